// Stand-in for the platform's query filter: a condition on a (dotted) field, joined with others by and/or, evaluated in memory.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final Pattern EXPRESSION = Pattern.compile(
            "\\s*([\\w.]+)\\s*(>=|<=|!=|<>|=|>|<|\\s+not\\s+in\\s+|\\s+in\\s+|\\s+like\\s+)\\s*\\(?\\s*\\?\\s*\\)?\\s*",
            Pattern.CASE_INSENSITIVE);

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    /** A filter from a simple expression such as "groupid=?" with its one parameter. */
    public static QFilter of(String expression, Object... params) {
        Matcher matcher = EXPRESSION.matcher(expression);
        if (!matcher.matches() || params == null || params.length != 1) {
            throw new IllegalArgumentException("Unsupported filter expression: " + expression);
        }
        return new QFilter(matcher.group(1), matcher.group(2).trim().replaceAll("\\s+", " "), params[0]);
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null, null);
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"and", filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"or", filter});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Every field this filter and its nested filters name. */
    public List<String> getAllProperties() {
        List<String> properties = new ArrayList<>();
        properties.add(property);
        for (Object[] nest : nests) {
            properties.addAll(((QFilter) nest[1]).getAllProperties());
        }
        return properties;
    }

    /** Evaluates the filter left to right: ((this and a) or b) ..., reading field values through the resolver. */
    public boolean test(Function<String, Object> resolver) {
        boolean result = testOwn(resolver.apply(property));
        for (Object[] nest : nests) {
            QFilter other = (QFilter) nest[1];
            if ("and".equals(nest[0])) {
                result = result && other.test(resolver);
            } else {
                result = result || other.test(resolver);
            }
        }
        return result;
    }

    private boolean testOwn(Object fieldValue) {
        if (fieldValue instanceof Collection) {
            // A field reached through a multi-valued path matches when one of its values does.
            Collection<?> values = (Collection<?>) fieldValue;
            boolean negative = cp.startsWith("not") || "!=".equals(cp) || "<>".equals(cp);
            if (values.isEmpty()) {
                return testOwn((Object) null);
            }
            for (Object one : values) {
                boolean match = testOwn(one);
                if (negative && !match) {
                    return false;
                }
                if (!negative && match) {
                    return true;
                }
            }
            return negative;
        }
        Object left = normalize(fieldValue);
        // As in SQL, a comparison with a null side matches nothing; only "is null" / "is not null" look at nulls.
        if ((left == null || value == null) && !cp.startsWith("is ")) {
            return false;
        }
        switch (cp) {
            case "=":
                return compare(left, value) == 0;
            case "!=":
            case "<>":
                return compare(left, value) != 0;
            case ">":
                return left != null && compare(left, value) > 0;
            case ">=":
                return left != null && compare(left, value) >= 0;
            case "<":
                return left != null && compare(left, value) < 0;
            case "<=":
                return left != null && compare(left, value) <= 0;
            case "in":
                return inValues(left);
            case "not in":
                return !inValues(left);
            case "like":
                return like(left);
            case "not like":
                return !like(left);
            case "ftlike":
                return left != null && value != null && left.toString().contains(value.toString());
            case "is null":
                return left == null;
            case "is not null":
                return left != null;
            default:
                throw new IllegalArgumentException("Unsupported compare operator: " + cp);
        }
    }

    private boolean inValues(Object left) {
        for (Object candidate : asCollection(value)) {
            if (compare(left, candidate) == 0) {
                return true;
            }
        }
        return false;
    }

    private boolean like(Object left) {
        if (left == null || value == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        for (char c : value.toString().toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(left.toString()).matches();
    }

    private static Collection<?> asCollection(Object value) {
        if (value == null) {
            return Collections.emptyList();
        }
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    /** Turns stored values into comparable ones: references to their ids, localized texts to the current text. */
    public static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return value;
    }

    /** Compares two values as numbers, dates, booleans or texts; returns non-zero when they differ. */
    public static int compare(Object a, Object b) {
        a = normalize(a);
        b = normalize(b);
        if (a == null || b == null) {
            return a == null && b == null ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(asBoolean(a), asBoolean(b));
        }
        BigDecimal na = asNumber(a);
        BigDecimal nb = asNumber(b);
        if (na != null && nb != null && (a instanceof Number || b instanceof Number)) {
            return na.compareTo(nb);
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        return a.toString().compareTo(b.toString());
    }

    private static boolean asBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = value.toString();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    private static BigDecimal asNumber(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String) {
            try {
                return new BigDecimal(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("(" + property + " " + cp + " " + value + ")");
        for (Object[] nest : nests) {
            text.append(' ').append(nest[0]).append(' ').append(nest[1]);
        }
        return text.toString();
    }
}
