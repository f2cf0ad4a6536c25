// Stand-in for the platform's entity type: a DynamicObjectType that is an entity (main entity, entry or sub-entry).
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.IFieldHandle;

public class EntityType extends DynamicObjectType {
    private static final long serialVersionUID = 1L;

    public EntityType() {
    }

    public EntityType(String name) {
        super(name);
    }

    /** This entity's own fields by name (not the key, the entry sequence, the "_id" companions or the entries). */
    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty property : getProperties()) {
            if (property instanceof IFieldHandle && property != getPrimaryKey()
                    && !(this instanceof EntryType && "seq".equals(property.getName()))) {
                fields.put(property.getName(), property);
            }
        }
        return fields;
    }
}
