// Stand-in for the platform's basedata property: a reference to one row of another entity, kept in step with its "_id" property.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.Features;
import kd.bos.orm.impl.EntityStore;

public class BasedataProp extends DynamicComplexProperty implements IFieldHandle {
    private static final long serialVersionUID = 1L;

    private String baseEntityId;
    private String refIdPropName;
    private DynamicSimpleProperty refIdProp;
    private String displayProp = "name";
    private int features = Features.ALL;
    private boolean mustInput;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    @Override
    public DynamicObjectType getComplexType() {
        DynamicObjectType type = super.getComplexType();
        if (type == null && baseEntityId != null) {
            // A target the schema does not describe is referenced by its id alone.
            type = EntityMetadataCache.exists(baseEntityId) ? EntityMetadataCache.getDataEntityType(baseEntityId)
                    : EntityStore.idOnlyType(baseEntityId);
            setComplexType(type);
        }
        return type;
    }

    public String getRefIdPropName() {
        return refIdPropName;
    }

    public void setRefIdPropName(String refIdPropName) {
        this.refIdPropName = refIdPropName;
    }

    public DynamicSimpleProperty getRefIdProp() {
        return refIdProp;
    }

    public void setRefIdProp(DynamicSimpleProperty refIdProp) {
        this.refIdProp = refIdProp;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    @Override
    public int getFeatures() {
        return features;
    }

    @Override
    public void setFeatures(int features) {
        this.features = features;
    }

    @Override
    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** Creates the long property that holds the id of the referenced row. */
    public DynamicSimpleProperty createRefIDProp() {
        return new RefIdProp(this);
    }

    @Override
    public Object convertValue(Object value) {
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        String text = value.toString().trim();
        if (text.isEmpty() || "0".equals(text)) {
            return null;
        }
        Object id = value instanceof String && !textKey() ? (Object) Long.valueOf(text) : value;
        return EntityStore.reference(getComplexType(), id);
    }

    /** Whether the referenced entity is keyed by text (such as an entity number), so ids stay strings. */
    private boolean textKey() {
        DynamicObjectType type = getComplexType();
        return type != null && type.getPrimaryKey() != null && type.getPrimaryKey().getPropertyType() == String.class;
    }

    @Override
    public void afterSet(DynamicObject owner, Object value) {
        String idName = refIdPropName != null ? refIdPropName : getName() + "_id";
        IDataEntityProperty idProp = owner.getDataEntityType().getProperties().get(idName);
        if (idProp != null && idProp != this) {
            Object pk = value == null ? null : ((DynamicObject) value).getPkValue();
            owner.setRaw(idProp.getName(), textKey() ? pk
                    : DynamicSimpleProperty.convert(idProp.getPropertyType(), pk == null ? 0L : pk));
        }
    }

    /** The "_id" property of a basedata: setting it sets the reference too. */
    private static final class RefIdProp extends DynamicSimpleProperty {
        private static final long serialVersionUID = 1L;
        private final BasedataProp owner;

        RefIdProp(BasedataProp owner) {
            super(owner.getName() + "_id", Long.class, 0L);
            this.owner = owner;
        }

        @Override
        public void afterSet(DynamicObject row, Object value) {
            if (row.getDataEntityType().getProperties().get(owner.getName()) == owner) {
                row.setRaw(owner.getName(), owner.convertValue(value));
            }
        }
    }
}
