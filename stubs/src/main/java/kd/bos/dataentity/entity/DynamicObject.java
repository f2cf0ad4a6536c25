// Stand-in for the platform's DynamicObject: one data row of a DynamicObjectType, with its values by property and its state.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private transient Object parent;
    private transient java.util.function.Consumer<DynamicObject> loader;
    private final DataEntityState dataEntityState = new DataEntityState(this);

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObject(DynamicObjectType type, Object pk) {
        this(type);
        if (type.getPrimaryKey() != null) {
            set(type.getPrimaryKey(), pk);
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public boolean containsProperty(String name) {
        return type.getProperties().containsKey(name);
    }

    private IDataEntityProperty property(String name) {
        IDataEntityProperty property = type.getProperties().get(name);
        if (property == null) {
            throw new IllegalArgumentException("The property '" + name + "' does not exist in entity '" + type.getName() + "'.");
        }
        return property;
    }

    public Object getPkValue() {
        IDataEntityProperty key = type.getPrimaryKey();
        return key == null ? null : get(key);
    }

    public Object get(String name) {
        IDataEntityProperty property = type.getProperties().get(name);
        int dot = name.indexOf('.');
        if (property == null && dot > 0) {
            // A path through a basedata: "org.name", "paramcfg.id".
            Object ref = get(name.substring(0, dot));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).get(name.substring(dot + 1)) : null;
        }
        if (property == null && "multilanguagetext".equals(name)) {
            // The platform's rows of the localized texts, one per language.
            return LocaleDynamicObjectCollection.of(this);
        }
        if (property == null && name.endsWith("_id")) {
            IDataEntityProperty owner = type.getProperties().get(name.substring(0, name.length() - 3));
            if (owner instanceof DynamicComplexProperty) {
                DynamicObject ref = (DynamicObject) get(owner);
                return ref == null ? 0L : ref.getPkValue();
            }
        }
        return get(property == null ? property(name) : property);
    }

    public Object get(int index) {
        return get(type.getProperties().get(index));
    }

    /** Makes this object a reference whose other values are filled by the loader on first read. */
    public void setLoader(java.util.function.Consumer<DynamicObject> loader) {
        this.loader = loader;
    }

    public Object get(IDataEntityProperty property) {
        String name = property.getName();
        if (loader != null && property != type.getPrimaryKey()) {
            java.util.function.Consumer<DynamicObject> fill = loader;
            loader = null;
            fill.accept(this);
        }
        if (values.containsKey(name)) {
            return values.get(name);
        }
        Object value;
        if (property instanceof DynamicCollectionProperty) {
            value = new DynamicObjectCollection(((DynamicCollectionProperty) property).getItemType(), this);
        } else if (property instanceof DynamicProperty) {
            value = ((DynamicProperty) property).getDefaultValue();
        } else {
            value = null;
        }
        if (value != null) {
            values.put(name, value);
        }
        return value;
    }

    public void set(String name, Object value) {
        IDataEntityProperty property = type.getProperties().get(name);
        if (property == null && name.endsWith("_id")) {
            IDataEntityProperty owner = type.getProperties().get(name.substring(0, name.length() - 3));
            if (owner instanceof DynamicComplexProperty) {
                set(owner, value);
                return;
            }
        }
        set(property == null ? property(name) : property, value);
    }

    public void set(int index, Object value) {
        set(type.getProperties().get(index), value);
    }

    public void set(IDataEntityProperty property, Object value) {
        Object converted = property instanceof DynamicProperty ? ((DynamicProperty) property).convertValue(value) : value;
        if (converted instanceof DynamicObjectCollection && property instanceof DynamicCollectionProperty) {
            DynamicObjectCollection rows = (DynamicObjectCollection) converted;
            rows.setParent(this);
        }
        Object old = values.get(property.getName());
        values.put(property.getName(), converted);
        if (!DataEntityState.sameValue(old, converted)) {
            dataEntityState.changed(property);
        }
        if (property instanceof DynamicProperty) {
            ((DynamicProperty) property).afterSet(this, converted);
        }
    }

    /** Sets a value without any conversion, change flag or follow-up (used when copying and loading). */
    public void setRaw(String name, Object value) {
        values.put(name, value);
    }

    public boolean hasValue(String name) {
        return values.containsKey(name);
    }

    public String getString(String name) {
        return asString(get(name));
    }

    public String getString(int index) {
        return asString(get(index));
    }

    public String getString(IDataEntityProperty property) {
        return asString(get(property));
    }

    private static String asString(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return value.toString();
    }

    public long getLong(String name) {
        return asLong(get(name));
    }

    public long getLong(int index) {
        return asLong(get(index));
    }

    public long getLong(IDataEntityProperty property) {
        return asLong(get(property));
    }

    private static long asLong(Object value) {
        if (value == null) {
            return 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof DynamicObject) {
            return asLong(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? 0L : Long.parseLong(text);
    }

    public int getInt(String name) {
        return (int) asLong(get(name));
    }

    public int getInt(IDataEntityProperty property) {
        return (int) asLong(get(property));
    }

    public boolean getBoolean(String name) {
        return asBoolean(get(name));
    }

    public boolean getBoolean(IDataEntityProperty property) {
        return asBoolean(get(property));
    }

    private static boolean asBoolean(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = value.toString();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    public BigDecimal getBigDecimal(String name) {
        return asBigDecimal(get(name));
    }

    public BigDecimal getBigDecimal(IDataEntityProperty property) {
        return asBigDecimal(get(property));
    }

    private static BigDecimal asBigDecimal(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : new BigDecimal(text);
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public Date getDate(IDataEntityProperty property) {
        return (Date) get(property);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObject getDynamicObject(IDataEntityProperty property) {
        return (DynamicObject) get(property);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(IDataEntityProperty property) {
        return (DynamicObjectCollection) get(property);
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value == null || value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        return new LocaleString(value.toString());
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
