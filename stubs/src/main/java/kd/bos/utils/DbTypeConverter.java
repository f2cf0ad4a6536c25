// Stand-in for the platform's database type converter: turns a value into the Java type of a column type.
package kd.bos.utils;

import java.math.BigDecimal;
import java.sql.Types;

public final class DbTypeConverter {

    private DbTypeConverter() {
    }

    /** The value as the column type wants it, or null where it cannot be converted. */
    public static Object safeConvert(int dbType, Object value) {
        if (value == null) {
            return null;
        }
        try {
            switch (dbType) {
                case Types.BIGINT:
                    return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
                case Types.INTEGER:
                    return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
                case Types.DECIMAL:
                    return new BigDecimal(value.toString().trim());
                case Types.VARCHAR:
                case Types.CHAR:
                    return value.toString();
                default:
                    return value;
            }
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
