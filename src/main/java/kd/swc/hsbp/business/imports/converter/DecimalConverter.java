/*
 * Validates imported cell values as numbers and converts them to BigDecimal, checking them against
 * an optional interval text and precision and scale limits. checkVal runs checkType first, then
 * converts the value and tests the range, the decimal places and the integer digits in that order.
 * Only the first failure is reported. The bounds and their inclusiveness are parsed again from
 * dataScope on each call, and every result is a ValidateResults at ErrorLevel.Error that carries a
 * localized message when a check fails.
 */
package kd.swc.hsbp.business.imports.converter;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.MessageFormat;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.swc.hsbp.business.imports.ValidateResults;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 数值类型校验、转换
 *
 */
public class DecimalConverter implements Converter {
    // dataScope格式为：(1.0,2.0)、[1.5,2.5]、(,-2]、[3,)
    private String dataScope;
    // 精度(整数部分 + 小数部分)
    private int precision;
    // 小数位数(小数部分)
    private int scale;

    public DecimalConverter() {
        super();
    }

    public DecimalConverter(String dataScope, int precision, int scale) {
        this.dataScope = dataScope;
        this.precision = precision;
        this.scale = scale;
    }

    public String getDataScope() {
        return dataScope;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    @Override
    public ValidateResults checkType(Object val) {
        // val must not be null, since getClass is called on it. Boxed Integer, Byte, Long, Double,
        // Float and Short pass here, any other Number such as BigDecimal passes on the next check,
        // and a String passes only as decimal text.
        boolean checkPassed = checkBaseNumberType(val.getClass());
        if (!checkPassed && val instanceof Number) {
            checkPassed = true;
        }
        if (!checkPassed && val instanceof String) {
            checkPassed = isDecimalText((String)val);
        }
        // 定义校验结果
        ValidateResults result = new ValidateResults(ErrorLevel.Error);
        if (!checkPassed) {
            result.addErrorMsgs(Lists
                .newArrayList(ResManager.loadKDString("类型错误，请确保数据是数值类型。", "DecimalConverter_0", "swc-hsbp-business", new Object[0])));
        }
        return result;
    }

    @Override
    public ValidateResults checkVal(Object val) {
        // A type failure is returned as is, so convert below only sees values of a type it has a
        // branch for.
        ValidateResults typeResult = checkType(val);
        if (!typeResult.isSuccess()) {
            return typeResult;
        }
        BigDecimal convertVal = convert(val);
        // Example with precision 5 and scale 2, which allows 3 integer digits: 1234.5 has
        // precision 5 and scale 1, so it passes the scale check, but 5 - 1 = 4 integer digits is
        // more than 3. The value 0.123 fails on scale 3 > 2.
        boolean checkPassed = true;
        String errorMsg = null;
        // 值精度：整数位数 + 小数位数
        int precision = convertVal.precision();
        // 值精度：小数位数
        int scale = convertVal.scale();
        // 允许填写的整数位数
        int integerBit = this.precision - this.scale;
        // 校验是否在取值范围内
        if (!isInDataScope(convertVal)) {
            checkPassed = false;
            errorMsg = MessageFormat.format(ResManager.loadKDString("请填写数值在{0}范围内的数据。", "DecimalConverter_3", "swc-hsbp-business", new Object[0]), parseScopeValue());
            BigDecimal minScope = minScope();
            boolean minScopeMark = minScopeMark();
            boolean maxScopeMark = maxScopeMark();
            // When only a lower bound exists and the value lies below it, the range message is
            // replaced by one naming that bound. With dataScope [3,) and value 2, minScopeMark is
            // true, so the operators are < and >=.
            if (maxScope() == null && minScope != null && convertVal.compareTo(minScope) < 0) {
                String leftMarkStr = minScopeMark ? "<" : "<=";
                String rightMarkStr = minScopeMark ? ">=" : ">";
                errorMsg = ResManager.loadKDString("存在{0}{1}的值，请填写{2}{3}的值。", "DecimalConverter_4", "swc-hsbp-business",
                    new Object[]{leftMarkStr, minScope, rightMarkStr, minScope});
            }
        } else if (scale > this.scale) {
            checkPassed = false;
            errorMsg = MessageFormat.format(ResManager.loadKDString("数据小数位超过规定长度{0}位，请确保不超过规定长度。", "DecimalConverter_2", "swc-hsbp-business", new Object[0]), this.scale);
        } else if (precision - scale > integerBit) {
            checkPassed = false;
            errorMsg = MessageFormat.format(ResManager.loadKDString("数据超过规定长度{0}位，请确保不超过规定长度。", "DecimalConverter_1", "swc-hsbp-business", new Object[0]), integerBit);
        }
        // 定义校验结果
        ValidateResults result = new ValidateResults(ErrorLevel.Error);
        if (!checkPassed) {
            result.addErrorMsgs(Lists.newArrayList(errorMsg));
        }
        return result;
    }

    /**
     * Rebuilds the interval for messages and shows open ends as infinity, so (,-2] reads as
     * (-∞,-2].
     */
    private String parseScopeValue() {
        BigDecimal maxScope = maxScope();
        BigDecimal minScope = minScope();
        boolean maxScopeMark = maxScopeMark();
        boolean minScopeMark = minScopeMark();
        String left = minScopeMark ? "[" : "(";
        String right = maxScopeMark ? "]" : ")";
        String leftVal = (minScope == null ? "-∞" : minScope.toString());
        String rightVal = (maxScope == null ? "+∞" : maxScope.toString());
        return left + leftVal + "," + rightVal + right;
    }

    @Override
    public BigDecimal convert(Object val) {
        if (checkBaseNumberType(val.getClass())) {
            return convertFromBaseNumberType(val);
        } else if (val instanceof Number) {
            // 其他数值类型(如BigDecimal)，checkType已视为合法
            return new BigDecimal(val.toString());
        } else if (val instanceof String && isDecimalText((String)val)) {
            return new BigDecimal((String)val);
        }
        // Reached for input that checkType rejects, such as non-numeric text.
        return null;
    }

    /**
     * The upper bound is tested first, and the lower bound only if that passed. An empty or null
     * dataScope accepts every value. With [1.5,2.5] the value 2.5 passes because ] makes the bound
     * inclusive, while (1.0,2.0) rejects 2.0.
     */
    boolean isInDataScope(BigDecimal val) {
        if (StringUtils.isEmpty(dataScope)) {
            return true;
        }
        BigDecimal maxScope = maxScope();
        BigDecimal minScope = minScope();
        boolean maxScopeMark = maxScopeMark();
        boolean minScopeMark = minScopeMark();
        boolean result = true;
        if (maxScope != null) {
            if (maxScopeMark) {
                result = val.compareTo(maxScope) <= 0;
            } else {
                result = val.compareTo(maxScope) < 0;
            }
        }
        if (result && minScope != null) {
            if (minScopeMark) {
                result = val.compareTo(minScope) >= 0;
            } else {
                result = val.compareTo(minScope) > 0;
            }
        }
        return result;
    }

    /**
     * Matches these boxed classes exactly, so other Number types such as BigDecimal fall through
     * to the callers' instanceof Number branch.
     */
    private boolean checkBaseNumberType(Class<?> className) {
        return className.equals(Integer.class) || className.equals(int.class) || className.equals(Byte.class) || className.equals(byte.class)
            || className.equals(Long.class) || className.equals(long.class) || className.equals(Double.class) || className.equals(double.class) || className.equals(Float.class)
            || className.equals(float.class) || className.equals(Short.class) || className.equals(short.class);
    }

    /**
     * Integer, Byte, Long and Short give an exact BigDecimal of their value, while Double and
     * Float go through their text.
     */
    private BigDecimal convertFromBaseNumberType(Object val) {
        Class<?> className = val.getClass();
        if (className.equals(Integer.class) || className.equals(int.class)) {
            return new BigDecimal((Integer)val);
        } else if (className.equals(Byte.class) || className.equals(byte.class)) {
            return new BigDecimal((Byte)val);
        } else if (className.equals(Long.class) || className.equals(long.class)) {
            return new BigDecimal((Long)val);
        } else if (className.equals(Double.class) || className.equals(double.class)) {
            return fromFloatingText(val);
        } else if (className.equals(Float.class) || className.equals(float.class)) {
            return fromFloatingText(val);
        } else if (className.equals(Short.class) || className.equals(short.class)) {
            return new BigDecimal((Short)val);
        }
        return null;
    }

    /** A numeric text that BigDecimal can read: isNumber also takes hex and a type suffix ("0x1A", "12L", "1.5f"). */
    private static boolean isDecimalText(String val) {
        // The letter filter still allows e and E, so exponent text such as 1e3 passes and becomes
        // a BigDecimal with scale -3.
        return NumberUtils.isNumber(val) && StringUtils.containsNone(val, "xXlLfFdD");
    }

    /**
     * A double or float through its text, which gives 0.1 rather than the exact binary expansion. Its trailing
     * zeros are dropped, so a whole value such as 5.0 has scale 0.
     */
    private static BigDecimal fromFloatingText(Object val) {
        BigDecimal value = new BigDecimal(val.toString()).stripTrailingZeros();
        // A negative scale is reset to 0, so 500.0 becomes 500 with scale 0 rather than 5E+2 with
        // scale -2.
        return value.scale() < 0 ? value.setScale(0) : value;
    }

    /**
     * Takes the text after the first comma and drops its last character, the closing bracket. So
     * [1.5,2.5] gives 2.5, while [3,) leaves an empty string and therefore no upper bound.
     */
    private BigDecimal maxScope() {
        String scope = StringUtils.substringAfter(dataScope, ",");
        if (StringUtils.isBlank(scope)) {
            return null;
        }
        String maxValStr = scope.substring(0, scope.length() - 1);
        return StringUtils.isEmpty(maxValStr) ? null : new BigDecimal(maxValStr);
    }

    /**
     * Takes the text before the first comma and drops its first character, the opening bracket. So
     * [1.5,2.5] gives 1.5, (,-2] gives no lower bound, and a null or empty dataScope also gives
     * null.
     */
    private BigDecimal minScope() {
        String scope = StringUtils.substringBefore(dataScope, ",");
        if (StringUtils.isBlank(scope)) {
            return null;
        }
        String minValStr = scope.substring(1);
        return StringUtils.isEmpty(minValStr) ? null : new BigDecimal(minValStr);
    }

    /**
     * The upper bound is inclusive only when dataScope ends with ], and the lower bound only when
     * it starts with [.
     */
    private boolean maxScopeMark() {
        return StringUtils.isNotEmpty(dataScope) && dataScope.endsWith("]");
    }

    private boolean minScopeMark() {
        return StringUtils.isNotEmpty(dataScope) && dataScope.startsWith("[");
    }
}
