// Stand-in for the platform's simple dynamic property: a scalar value of a given Java type.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {
    private static final long serialVersionUID = 1L;

    private Class<?> propertyType = Object.class;
    private Object defaultValue;
    private boolean primaryKey;

    public DynamicSimpleProperty() {
    }

    public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
        super(name);
        this.propertyType = propertyType;
        this.defaultValue = defaultValue;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(Class<?> propertyType) {
        this.propertyType = propertyType;
    }

    @Override
    public Object getDefaultValue() {
        if (defaultValue instanceof LocaleString) {
            return new LocaleString();
        }
        return defaultValue;
    }

    @Override
    public int getDbType() {
        Class<?> type = propertyType;
        if (type == Long.class || type == long.class) {
            return java.sql.Types.BIGINT;
        }
        if (type == Integer.class || type == int.class) {
            return java.sql.Types.INTEGER;
        }
        if (type == BigDecimal.class) {
            return java.sql.Types.DECIMAL;
        }
        if (Date.class.isAssignableFrom(type)) {
            return java.sql.Types.TIMESTAMP;
        }
        if (type == Boolean.class || type == boolean.class) {
            return java.sql.Types.CHAR;
        }
        return java.sql.Types.VARCHAR;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public Object convertValue(Object value) {
        return convert(propertyType, value);
    }

    /** Widens a value to the property's Java type where the two are both numbers, texts or booleans. */
    public static Object convert(Class<?> type, Object value) {
        if (value == null || type == null || type.isInstance(value)) {
            return value;
        }
        if ((type == Long.class || type == long.class) && value instanceof Number) {
            return ((Number) value).longValue();
        }
        if ((type == Long.class || type == long.class) && value instanceof String && !((String) value).isEmpty()) {
            return Long.parseLong(((String) value).trim());
        }
        if ((type == Integer.class || type == int.class) && value instanceof Number) {
            return ((Number) value).intValue();
        }
        if ((type == Integer.class || type == int.class) && value instanceof String && !((String) value).isEmpty()) {
            return Integer.parseInt(((String) value).trim());
        }
        if (type == BigDecimal.class && value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (type == BigDecimal.class && value instanceof String && !((String) value).isEmpty()) {
            return new BigDecimal(((String) value).trim());
        }
        if ((type == Boolean.class || type == boolean.class) && !(value instanceof Boolean)) {
            String text = value.toString();
            return "1".equals(text) || "true".equalsIgnoreCase(text);
        }
        if (type == String.class && !(value instanceof LocaleString)) {
            return value instanceof Date ? value : value.toString();
        }
        if (type == LocaleString.class && value instanceof String) {
            return new LocaleString((String) value);
        }
        if (type == Date.class && value instanceof java.time.LocalDate) {
            return java.sql.Date.valueOf((java.time.LocalDate) value);
        }
        return value;
    }
}
