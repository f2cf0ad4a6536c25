/*
 * Evaluates one rule condition against a row of person data and records whether it matched.
 * judeCondition resolves the configured operand, either a literal or another field of the same
 * row, and reads the row's own value for the condition's parameter. It then dispatches by
 * parameter type to a type-specific judge, which dispatches by operator to a small predicate, and
 * the boolean lands in resultMap under the condition's name. Throughout, paramValue is the row's
 * actual value and value is the configured operand. Date predicates first pass both sides through
 * tranStrToDate so that comparisons work on whole days, and an unhandled type or operator yields
 * false.
 */
package kd.swc.hsbp.business.addperson.rulefilte;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.KDDateUtils;
import kd.swc.hsbp.common.enums.RuleOperatorEnum;
import kd.swc.hsbp.common.enums.RuleParamTypeEnum;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.ConditionInfo;

/**
 * 判断条件工具类
 */
public class JudeConditionHelper {

    /**
     * Shared logger; in the shown code only tranStrToDate writes to it, when a date string fails
     * to parse.
     */
    public static final Log log = LogFactory.getLog(JudeConditionHelper.class);

    /**
     * Evaluates conditionInfo against data and stores the outcome in resultMap keyed by the
     * condition name, so a second condition with the same name overwrites the first.
     * subAdminOrgMap is consulted only by business-object conditions and taskMap only by date
     * conditions, for the last-period operator; the other branches ignore both maps.
     */
    public static void judeCondition(Map<String, Object> data, Map<String, Boolean> resultMap, ConditionInfo conditionInfo,
                                     Map<String, Set<String>> subAdminOrgMap, Map<String, Object> taskMap) {

        // Parameter names are lowercased before lookup, so data is expected to use lowercase keys;
        // a parameter configured as "EmpNo" reads data.get("empno").
        String paramName = conditionInfo.getParam().toLowerCase();
        Object value = conditionInfo.getValue();

        // 值类型为1时，值是字段名，需从数据中取值
        if (SWCStringUtils.equals(conditionInfo.getValueType(), "1")) {
            // When the value type is "1" the configured value must be a String naming another
            // field. It is lowercased like the parameter name and then replaced by that field's
            // value in the same row, so a rule can compare two fields of one record; if that field
            // is absent the operand becomes null.
            value = ((String) value).toLowerCase();
            value = data.get(value);
        }
        Object paramValue = data.get(paramName);

        String operators = conditionInfo.getOperators();
        String paramType = conditionInfo.getParamType();
        // Type and operator codes are mapped to enums once here. The chosen branch below decides
        // which operators it understands, and an operator that branch lacks falls to its default
        // and leaves the result false.
        RuleParamTypeEnum typeEnum = RuleParamTypeEnum.getEnum(paramType);
        RuleOperatorEnum operatorEnum = RuleOperatorEnum.getEnum(operators);
        // Starts false so that the default branch of the type switch still records a non-match
        // instead of leaving the entry out of resultMap.
        boolean isFit = false;

        // 按参数类型分别判断
        switch (typeEnum) {
            case BOOLEAN:
                isFit = judgeBooleanCondition(value, paramValue, operatorEnum);
                break;
            case DATE:
                isFit = judgeDateCondition(value, paramValue, operatorEnum, taskMap);
                break;
            case STRING:
                isFit = judgeStringCondition(value, paramValue, operatorEnum);
                break;
            case NUMBER:
                isFit = judgeNumberCondition(value, paramValue, operatorEnum);
                break;
            case ENUM:
                isFit = judgeEnumCondition(value, paramValue, operatorEnum);
                break;
            case DYNAMICOBJECT:
                isFit = judgeObjCondition(value, paramValue, operatorEnum, subAdminOrgMap);
                break;
            default:
                break;
        }
        resultMap.put(conditionInfo.getName(), isFit);
    }

    // 布尔类型的比较
    public static boolean judgeBooleanCondition(Object value, Object paramValue, RuleOperatorEnum operatorEnum) {
        // Only EQUAL and NOT_EQUAL are supported for booleans; every other operator, IS_NULL
        // included, returns false.
        boolean isFit = false;
        switch (operatorEnum) {
            // 等于
            case EQUAL:
                isFit = booleanEquals(value, paramValue);
                break;
            case NOT_EQUAL:
                isFit = booleanNotEquals(value, paramValue);
                break;
            default:
                break;
        }
        return isFit;
    }

    // 不等于
    public static boolean booleanNotEquals(Object value, Object paramValue) {
        boolean isFit = false;
        // Comparison is by text, so Boolean.TRUE and the string "true" are equal. A missing row
        // value never matches, while a present row value with a null operand counts as different.
        if (paramValue != null && value != null) {
            isFit = !SWCStringUtils.equals(paramValue.toString(), value.toString());
        } else if (paramValue != null && value == null) {
            isFit = true;
        }
        return isFit;
    }

    // 等于
    public static boolean booleanEquals(Object value, Object paramValue) {
        boolean isFit = false;
        // Both sides must be present; a null on either side means no match.
        if (paramValue != null && value != null) {
            isFit = SWCStringUtils.equals(paramValue.toString(), value.toString());
        }
        return isFit;
    }

    // 日期类型的比较
    public static boolean judgeDateCondition(Object value, Object paramValue, RuleOperatorEnum operatorEnum, Map<String, Object> taskMap) {
        boolean isFit = false;
        // The first group compares the row date with the configured operand; TODAY through
        // NEXT_YEAR compare it with ranges taken from the current clock; the *_DAY operators
        // compare only day numbers; LAST_PERIOD uses bounds stored in taskMap. IS_NULL and
        // IS_NOT_NULL look only at the row value.
        switch (operatorEnum) {
            // 日期类型的比较,“等于”，“不等于”，“小于”，“小于等于“，”大于“，“大于等于”
            case EQUAL:
                isFit = dateEquals(value, paramValue);
                break;
            case NOT_EQUAL:
                isFit = dateNotEquals(value, paramValue);
                break;
            case IS_NULL:
                // Only null counts as empty here, so an empty string row value is treated as
                // present.
                isFit = paramValue == null;
                break;
            case IS_NOT_NULL:
                isFit = paramValue != null;
                break;
            case LESS_THAN:
                isFit = dateLessThan(value, paramValue);
                break;
            case LESS_OR_EQUAL:
                isFit = dateLessOrEqual(value, paramValue);
                break;
            case GREATER_THAN:
                isFit = dateGreaterThan(value, paramValue);
                break;
            case GREATER_OR_EQUAL:
                isFit = dateGreaterOrEqual(value, paramValue);
                break;
            // 今天
            case TODAY:
                isFit = dateToday(paramValue);
                break;
            // 昨天
            case YESTERDAY:
                isFit = dateYesterday(paramValue);
                break;
            // 明天
            case TOMORROW:
                isFit = dateTomorrow(paramValue);
                break;
            // 本周
            case THIS_WEEK:
                isFit = dateThisWeek(paramValue);
                break;
            // 上周
            case LAST_WEEK:
                isFit = dateLastWeek(paramValue);
                break;
            // 下周
            case NEXT_WEEK:
                isFit = dateNextWeek(paramValue);
                break;
            case THIS_MONTH:
                isFit = dateThisMonth(paramValue);
                break;
            case LAST_MONTH:
                isFit = dateLastMonth(paramValue);
                break;
            case NEXT_MONTH:
                isFit = dateNextMonth(paramValue);
                break;
            case LAST3MONTH:
                isFit = dateLast3Month(paramValue);
                break;
            case NEXT3MONTH:
                isFit = dateNext3Month(paramValue);
                break;
            case THIS_QUARTER:
                isFit = dateThisQuarter(paramValue);
                break;
            case LAST_QUARTER:
                isFit = dateLastQuarter(paramValue);
                break;
            case NEXT_QUARTER:
                isFit = dateNextQuarter(paramValue);
                break;
            case THIS_YEAR:
                isFit = dateThisYear(paramValue);
                break;
            case LAST_YEAR:
                isFit = dateLastYear(paramValue);
                break;
            case NEXT_YEAR:
                isFit = dateNextYear(paramValue);
                break;
            case LESS_THAN_DAY:
                isFit = dateLessThanDay(value, paramValue);
                break;
            case GREATER_THAN_DAY:
                isFit = dateGreaterThanDay(value, paramValue);
                break;
            case LESS_OR_EQUAL_DAY:
                isFit = dateLessOrEqualDay(value, paramValue);
                break;
            case GREATER_OR_EQUAL_DAY:
                isFit = dateGreateROrEqualDay(value, paramValue);
                break;
            // 上一个计算周期
            case LAST_PERIOD:
                isFit = dateLastPeriod(paramValue, taskMap);
                break;
            default:
                break;
        }
        return isFit;
    }

    // 等于
    public static boolean dateEquals(Object value, Object paramValue) {
        boolean isFit = false;
        // Both sides are reduced to midnight by tranStrToDate before Date.equals, so two
        // timestamps on the same day match; a row value of 09:30 and an operand of 17:00 on that
        // day are equal.
        if (paramValue != null && value != null) {
            value = tranStrToDate(value);
            paramValue = tranStrToDate(paramValue);
            isFit = value.equals(paramValue);
        }
        return isFit;
    }

    // 不等于
    public static boolean dateNotEquals(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            value = tranStrToDate(value);
            paramValue = tranStrToDate(paramValue);
            isFit = !value.equals(paramValue);
        } else if (paramValue != null && value == null) {
            isFit = true;
        }
        return isFit;
    }

    // 小于
    public static boolean dateLessThan(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            Date valueDate = tranStrToDate(value);
            Date paramValueDate = tranStrToDate(paramValue);
            // Strictly earlier by whole days: the row date must fall on a day before the operand's
            // day, so the same day gives false.
            isFit = paramValueDate.before(valueDate);
        }
        return isFit;
    }

    // 小于等于
    public static boolean dateLessOrEqual(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            Date valueDate = tranStrToDate(value);
            Date paramValueDate = tranStrToDate(paramValue);
            // Written as not-after so the same day counts: with the operand on the 10th, a row
            // date on the 10th gives true and one on the 11th gives false.
            isFit = !paramValueDate.after(valueDate);
        }
        return isFit;
    }

    // 大于
    public static boolean dateGreaterThan(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            Date valueDate = tranStrToDate(value);
            Date paramValueDate = tranStrToDate(paramValue);
            // Strictly later by whole days; the same day gives false.
            isFit = paramValueDate.after(valueDate);
        }
        return isFit;
    }

    // 大于等于
    public static boolean dateGreaterOrEqual(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            Date valueDate = tranStrToDate(value);
            Date paramValueDate = tranStrToDate(paramValue);
            // Written as not-before, so a row date on the operand's day or any later day matches.
            isFit = !paramValueDate.before(valueDate);
        }
        return isFit;
    }

    // 今天
    public static boolean dateToday(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            // The current time goes through the same normalization as the row value, so both are
            // midnight values and equals compares days only.
            Date today = tranStrToDate(new Date());
            isFit = paramValueDate.equals(today);
        }
        return isFit;
    }

    // 昨天
    public static boolean dateYesterday(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            Calendar calendar = Calendar.getInstance();
            // Calendar carries across month and year boundaries, so on
            // the 1st this yields the last day of the previous month.
            calendar.add(Calendar.DATE, -1);
            // Yesterday is normalized to midnight so equals compares only the day, not the time of
            // the call.
            Date yesterday = tranStrToDate(calendar.getTime());
            isFit = paramValueDate.equals(yesterday);
        }
        return isFit;
    }

    // 明天
    public static boolean dateTomorrow(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            Calendar calendar = Calendar.getInstance();
            // Calendar moves one day forward with month and year carry, so on the last day of a
            // month tomorrow is the 1st of the next month.
            calendar.add(Calendar.DATE, 1);
            Date tomorrow = tranStrToDate(calendar.getTime());
            isFit = paramValueDate.equals(tomorrow);
        }
        return isFit;
    }

    // 本周
    public static boolean dateThisWeek(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            // Week bounds come from KDDateUtils with offset 0 for the current week. The test is
            // half-open: a row date matches when it is on or after the normalized start and
            // strictly before the normalized end.
            Date startDate = tranStrToDate(KDDateUtils.getTheWeekStart(0));
            Date endDate = tranStrToDate(KDDateUtils.getTheWeekEnd(0));
            isFit = !paramValueDate.before(startDate) && paramValueDate.before(endDate);
        }
        return isFit;
    }

    // 上周
    public static boolean dateLastWeek(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            // Offset -1 selects the previous week; the same half-open test as for the current week
            // applies.
            Date startDate = tranStrToDate(KDDateUtils.getTheWeekStart(-1));
            Date endDate = tranStrToDate(KDDateUtils.getTheWeekEnd(-1));
            isFit = !paramValueDate.before(startDate) && paramValueDate.before(endDate);
        }
        return isFit;
    }

    // 下周
    public static boolean dateNextWeek(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            // Offset 1 selects the following week, with the same half-open test.
            Date startDate = tranStrToDate(KDDateUtils.getTheWeekStart(1));
            Date endDate = tranStrToDate(KDDateUtils.getTheWeekEnd(1));
            isFit = !paramValueDate.before(startDate) && paramValueDate.before(endDate);
        }
        return isFit;
    }

    // 本月
    public static boolean dateThisMonth(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            // Month offsets work as for weeks, 0 current, -1 previous and 1 next, with the same
            // half-open bounds here and in the previous-month and next-month methods.
            Date startDate = tranStrToDate(KDDateUtils.getTheMonthStart(0));
            Date endDate = tranStrToDate(KDDateUtils.getTheMonthEnd(0));
            isFit = !paramValueDate.before(startDate) && paramValueDate.before(endDate);
        }
        return isFit;
    }

    // 上月
    public static boolean dateLastMonth(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            Date startDate = tranStrToDate(KDDateUtils.getTheMonthStart(-1));
            Date endDate = tranStrToDate(KDDateUtils.getTheMonthEnd(-1));
            isFit = !paramValueDate.before(startDate) && paramValueDate.before(endDate);
        }
        return isFit;
    }

    // 上一计算周期
    public static boolean dateLastPeriod(Object paramValue, Map<String, Object> taskMap) {
        boolean isFit = false;
        // Period bounds are read from taskMap under lastPeriodStartDate and lastPeriodEndDate and
        // must be Date values; if either is missing the row never matches.
        Date lastPeriodStartDate = (Date)taskMap.get("lastPeriodStartDate");
        Date lastPeriodEndDate = (Date)taskMap.get("lastPeriodEndDate");
        if (paramValue != null && lastPeriodStartDate != null && lastPeriodEndDate != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            Date startDate = tranStrToDate(lastPeriodStartDate);
            // One day is added to the stored end so the half-open test still includes the end day:
            // for a period ending on the 31st, the exclusive bound becomes the 1st of the next
            // month and a row date on the 31st matches.
            Date endDate = tranStrToDate(SWCDateTimeUtils.addDay(lastPeriodEndDate, 1L));
            isFit = !paramValueDate.before(startDate) && paramValueDate.before(endDate);
        }
        return isFit;
    }

    // 下月
    public static boolean dateNextMonth(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            Date startDate = tranStrToDate(KDDateUtils.getTheMonthStart(1));
            Date endDate = tranStrToDate(KDDateUtils.getTheMonthEnd(1));
            isFit = !paramValueDate.before(startDate) && paramValueDate.before(endDate);
        }
        return isFit;
    }

    // 最近三个月
    public static boolean dateLast3Month(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            // The window runs from the same calendar day three months back up to and including
            // today; if today is the 15th, the 15th three months earlier matches, today matches,
            // tomorrow does not.
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(new Date());
            // GregorianCalendar clamps the day of month, so going back
            // three months from the 31st into a 30-day month lands on the 30th.
            calendar.add(Calendar.MONTH, -3);
            Date startDate = tranStrToDate(calendar.getTime());
            // Adding one day to now before normalizing makes today's date fall strictly before the
            // end bound, which is what lets today pass the half-open test.
            Date endDate = tranStrToDate(KDDateUtils.addDays(new Date(), 1));
            isFit = !paramValueDate.before(startDate) && paramValueDate.before(endDate);
        }
        return isFit;
    }

    // 未来三个月
    public static boolean dateNext3Month(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(new Date());
            calendar.add(Calendar.MONTH, 3);
            // The window starts today, inclusive, and ends on the same calendar day three months
            // ahead, which is excluded; if today is the 15th, the 14th three months later matches
            // but the 15th does not.
            Date endDate = tranStrToDate(calendar.getTime());
            Date startDate = tranStrToDate(new Date());
            isFit = !paramValueDate.before(startDate) && paramValueDate.before(endDate);
        }
        return isFit;
    }

    // 本季度
    public static boolean dateThisQuarter(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            // Quarter bounds come from KDDateUtils with offset 0 here, -1 and 1 in the next two
            // methods, tested half-open like weeks and months.
            Date startDate = tranStrToDate(KDDateUtils.getTheQuarterStart(0));
            Date endDate = tranStrToDate(KDDateUtils.getTheQuarterEnd(0));
            isFit = !paramValueDate.before(startDate) && paramValueDate.before(endDate);
        }
        return isFit;
    }

    // 上季度
    public static boolean dateLastQuarter(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            Date startDate = tranStrToDate(KDDateUtils.getTheQuarterStart(-1));
            Date endDate = tranStrToDate(KDDateUtils.getTheQuarterEnd(-1));
            isFit = !paramValueDate.before(startDate) && paramValueDate.before(endDate);
        }
        return isFit;
    }

    // 下季度
    public static boolean dateNextQuarter(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            Date startDate = tranStrToDate(KDDateUtils.getTheQuarterStart(1));
            Date endDate = tranStrToDate(KDDateUtils.getTheQuarterEnd(1));
            isFit = !paramValueDate.before(startDate) && paramValueDate.before(endDate);
        }
        return isFit;
    }

    // 本年
    public static boolean dateThisYear(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            // Year bounds use offset 0 here, -1 and 1 in the next two methods, with the same
            // half-open test.
            Date startDate = tranStrToDate(KDDateUtils.getTheYearStart(0));
            Date endDate = tranStrToDate(KDDateUtils.getTheYearEnd(0));
            isFit = !paramValueDate.before(startDate) && paramValueDate.before(endDate);
        }
        return isFit;
    }

    // 上年
    public static boolean dateLastYear(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            Date startDate = tranStrToDate(KDDateUtils.getTheYearStart(-1));
            Date endDate = tranStrToDate(KDDateUtils.getTheYearEnd(-1));
            isFit = !paramValueDate.before(startDate) && paramValueDate.before(endDate);
        }
        return isFit;
    }

    // 下年
    public static boolean dateNextYear(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            Date startDate = tranStrToDate(KDDateUtils.getTheYearStart(1));
            Date endDate = tranStrToDate(KDDateUtils.getTheYearEnd(1));
            isFit = !paramValueDate.before(startDate) && paramValueDate.before(endDate);
        }
        return isFit;

    }

    // X号前
    public static boolean dateLessThanDay(Object value, Object paramValue) {
        boolean isFit = false;
        int valueDay;
        // Only day numbers are compared, never months or years. A String operand is read as a
        // plain day number, so "15" means the 15th and non-numeric text throws
        // NumberFormatException; any other operand is treated as a date and its day number is
        // taken. With operand "15" and a row date on the 10th, 10 < 15 matches.
        if (paramValue != null && value != null) {
            if (value instanceof String) {
                valueDay = Integer.parseInt((String)value);
            } else {
                Date valueDate = tranStrToDate(value);
                valueDay = SWCDateTimeUtils.getDay(valueDate);
            }
            Date paramValueDate = tranStrToDate(paramValue);
            int paramValueDay = SWCDateTimeUtils.getDay(paramValueDate);
            isFit = paramValueDay < valueDay;
        }
        return isFit;
    }

    // X号后
    public static boolean dateGreaterThanDay(Object value, Object paramValue) {
        boolean isFit = false;
        int valueDay;
        if (paramValue != null && value != null) {
            if (value instanceof String) {
                valueDay = Integer.parseInt((String)value);
            } else {
                Date valueDate = tranStrToDate(value);
                valueDay = SWCDateTimeUtils.getDay(valueDate);
            }
            Date paramValueDate = tranStrToDate(paramValue);
            int paramValueDay = SWCDateTimeUtils.getDay(paramValueDate);
            // Strict: with operand "15", a row date on the 16th matches and one on the 15th does
            // not.
            isFit = paramValueDay > valueDay;
        }
        return isFit;
    }

    // X号或X号前
    public static boolean dateLessOrEqualDay(Object value, Object paramValue) {
        boolean isFit = false;
        int valueDay;
        if (paramValue != null && value != null) {
            if (value instanceof String) {
                valueDay = Integer.parseInt((String)value);
            } else {
                Date valueDate = tranStrToDate(value);
                valueDay = SWCDateTimeUtils.getDay(valueDate);
            }
            Date paramValueDate = tranStrToDate(paramValue);
            int paramValueDay = SWCDateTimeUtils.getDay(paramValueDate);
            // Inclusive: with operand "15", row dates on the 10th and the 15th both match, the
            // 16th does not.
            isFit = paramValueDay <= valueDay;
        }
        return isFit;
    }

    // X号或X号后
    public static boolean dateGreateROrEqualDay(Object value, Object paramValue) {
        boolean isFit = false;
        int valueDay;
        if (paramValue != null && value != null) {
            if (value instanceof String) {
                valueDay = Integer.parseInt((String)value);
            } else {
                Date valueDate = tranStrToDate(value);
                valueDay = SWCDateTimeUtils.getDay(valueDate);
            }
            Date paramValueDate = tranStrToDate(paramValue);
            int paramValueDay = SWCDateTimeUtils.getDay(paramValueDate);
            // Inclusive on the operand's day: with operand "15", the 15th and the 20th match, the
            // 14th does not.
            isFit = paramValueDay >= valueDay;
        }
        return isFit;
    }

    // 时间转化
    public static Date tranStrToDate(Object value) {
        // 转为只有年月日的日期
        if (value instanceof String) {
            try {
                value = SWCDateTimeUtils.parseDate((String)value, "yyyy-MM-dd");
            } catch (ParseException e) {
                // On a parse failure the error is only logged and value keeps the original string.
                log.error("时间转化报错", e);
            }
        } else if (value instanceof Date) {
            value = SWCDateTimeUtils.getDateWithoutTime((Date)value);
        }
        return (Date)value;
    }

    // 字符串类型比较
    public static boolean judgeStringCondition(Object value, Object paramValue, RuleOperatorEnum operatorEnum) {
        // IS_NULL and IS_NOT_NULL look only at the row value and treat an empty string like null.
        // The list and substring operators cast both sides to String, so they need text values,
        // while EQUAL and NOT_EQUAL go through toString and accept any type.
        boolean isFit = false;
        switch (operatorEnum) {
            case EQUAL:
                isFit = stringEquals(value, paramValue);
                break;
            case NOT_EQUAL:
                isFit = stringNotEquals(value, paramValue);
                break;
            case IS_NULL:
                isFit = SWCStringUtils.isEmpty((String)paramValue);
                break;
            case IS_NOT_NULL:
                isFit = SWCStringUtils.isNotEmpty((String)paramValue);
                break;
            case IN:
                isFit = stringIn((String)value, (String)paramValue);
                break;
            case NOT_IN:
                isFit = stringNotIn((String)value, (String)paramValue);
                break;
            case CONTAINS:
                // For the substring operators the configured operand is searched for inside the
                // row value: operand "ab" matches row value "xaby", not the other way round.
                isFit = stringContains((String)value, (String)paramValue);
                break;
            case NOT_CONTAINS:
                isFit = stringNotContains((String)value, (String)paramValue);
                break;
            case STARTS_WITH:
                isFit = stringStartsWith((String)value, (String)paramValue);
                break;
            case ENDS_WITH:
                isFit = stringEndsWith((String)value, (String)paramValue);
                break;
            default:
                break;
        }
        return isFit;
    }

    // 数字类型比较
    public static boolean judgeNumberCondition(Object value, Object paramValue, RuleOperatorEnum operatorEnum) {
        // Both sides are turned into BigDecimal through their text by the helpers below, so
        // Integer, Long, BigDecimal and numeric strings can be mixed.
        boolean isFit = false;
        // 数字类型的比较,“等于”，“不等于”，“小于”，“小于等于“，”大于“，“大于等于”
        switch (operatorEnum) {
            case EQUAL:
                isFit = numberEquals(value, paramValue);
                break;
            case NOT_EQUAL:
                isFit = numberNotEquals(value, paramValue);
                break;
            // lessThan指小于,lessOrEqual指小于等于
            case LESS_THAN:
                isFit = numberLessThanEquals(value, paramValue);
                break;
            case LESS_OR_EQUAL:
                isFit = numberLessOrEquals(value, paramValue);
                break;
            // greatThan指大于,greatOrEqual是大于等于
            case GREATER_THAN:
                isFit = numberGreaterThanEquals(value, paramValue);
                break;
            case GREATER_OR_EQUAL:
                isFit = numberGreaterOrEquals(value, paramValue);
                break;
            default:
                break;
        }
        return isFit;
    }

    // 枚举类型比较
    public static boolean judgeEnumCondition(Object value, Object paramValue, RuleOperatorEnum operatorEnum) {
        // Enum values are compared as strings with the same helpers as plain text; substring,
        // prefix and suffix operators are not offered for enums and yield false.
        boolean isFit = false;
        switch (operatorEnum) {
            case EQUAL:
                isFit = stringEquals(value, paramValue);
                break;
            case NOT_EQUAL:
                isFit = stringNotEquals(value, paramValue);
                break;
            case IS_NULL:
                isFit = SWCStringUtils.isEmpty((String)paramValue);
                break;
            case IS_NOT_NULL:
                isFit = SWCStringUtils.isNotEmpty((String)paramValue);
                break;
            case IN:
                isFit = stringIn((String)value, (String)paramValue);
                break;
            case NOT_IN:
                isFit = stringNotIn((String)value, (String)paramValue);
                break;
            default:
                break;
        }
        return isFit;
    }

    // 业务对象类型比较
    public static boolean judgeObjCondition(Object value, Object paramValue, RuleOperatorEnum operatorEnum, Map<String, Set<String>> subAdminOrgMap) {
        // Business-object values are compared through toString, which for ids is their numeric
        // text. The row value "0" is treated like null by IS_NULL and IS_NOT_NULL, so a reference
        // stored as zero counts as empty.
        boolean isFit = false;
        switch (operatorEnum) {
            case EQUAL:
                isFit = objEquals(value, paramValue);
                break;
            case NOT_EQUAL:
                isFit = objNotEquals(value, paramValue);
                break;
            case IS_NULL:
                isFit = paramValue == null || SWCStringUtils.equals(paramValue.toString(), "0");
                break;
            case IS_NOT_NULL:
                isFit = paramValue != null && !SWCStringUtils.equals(paramValue.toString(), "0");
                break;
            case IN:
                isFit = objIn(value, paramValue);
                break;
            case NOT_IN:
                isFit = objNotIn(value, paramValue);
                break;
            case IS_OR_IS_SUB:
                // NOT_AND_NOTSUB is the plain negation of isSub, so it is true whenever the
                // configured org has no entry in subAdminOrgMap or the row value is null.
                isFit = isSub(value, paramValue, subAdminOrgMap);
                break;
            case NOT_AND_NOTSUB:
                isFit = !isSub(value, paramValue, subAdminOrgMap);
                break;
            default:
                break;
        }
        return isFit;
    }

    // paramValue是否在value对应的下级集合中
    private static boolean isSub(Object value, Object paramValue, Map<String, Set<String>> subAdminOrgMap) {
        boolean isFit = false;
        if (value != null) {
            // subAdminOrgMap is keyed by the configured org's text and holds the ids counted under
            // it. Only membership in that set decides, so the configured org itself matches only
            // if its own id is in its set; key "100" mapping to {"100","101"} gives true for row
            // value 101 and false for 102.
            Set<String> allSub = subAdminOrgMap.get(value.toString());
            if (allSub != null) {
                isFit = paramValue != null && allSub.contains(paramValue.toString());
            }
        }
        return isFit;
    }

    // 等于
    public static boolean stringEquals(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            // Exact, case-sensitive text comparison after toString; both sides must be present.
            isFit = SWCStringUtils.equals(value.toString(), paramValue.toString());
        }
        return isFit;
    }

    // 不等于
    public static boolean stringNotEquals(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            // A present row value with a null operand counts as not equal; a null row value never
            // matches.
            isFit = !SWCStringUtils.equals(value.toString(), paramValue.toString());
        } else if (paramValue != null && value == null) {
            isFit = true;
        }
        return isFit;
    }

    // 在其中
    public static boolean stringIn(String value, String paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            // The configured operand is a comma-separated list and the row value must equal one
            // entry exactly, with no trimming: "A,B,C" matches "B", but "A, B" does not, since
            // that entry is " B". The loop keeps scanning after a hit, which does not change the
            // result.
            String[] strs = value.split(",");
            for (String str : strs) {
                if (SWCStringUtils.equals(str, paramValue)) {
                    isFit = true;
                }
            }
        }
        return isFit;
    }

    // 不在其中
    public static boolean stringNotIn(String value, String paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            isFit = true;
            // Starts true and returns false on the first equal entry. With a row value present and
            // no list configured the row counts as not in it, while a null row value never
            // matches.
            String[] strs = value.split(",");
            for (String str : strs) {
                if (SWCStringUtils.equals(str, paramValue)) {
                    isFit = false;
                    return isFit;
                }
            }
        } else if (paramValue != null && value == null) {
            isFit = true;
        }
        return isFit;
    }

    // 不包含
    public static boolean stringNotContains(String value, String paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            // True when the operand text does not occur in the row value; a missing operand makes
            // every present row value match.
            isFit = !paramValue.contains(value);
        } else if (paramValue != null && value == null) {
            isFit = true;
        }
        return isFit;
    }

    // 包含
    public static boolean stringContains(String value, String paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            // The row value must contain the operand text, case-sensitively: operand "Ma" matches
            // "Manager" but not "manager".
            isFit = paramValue.contains(value);
        }
        return isFit;
    }

    // 开始为
    public static boolean stringStartsWith(String value, String paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            // The row value must begin with the operand: operand "HR" matches "HR01".
            isFit = paramValue.startsWith(value);
        }
        return isFit;
    }

    // 结束为
    public static boolean stringEndsWith(String value, String paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            // The row value must end with the operand: operand "01" matches "HR01".
            isFit = paramValue.endsWith(value);
        }
        return isFit;
    }

    // 以下为数字比较的相关方法，paramValue为人员数据中的实际值，value为配置的要比较的值
    // 数字类型比较：等于
    public static boolean numberEquals(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            // compareTo ignores scale, so "1.0" and "1" are equal here, whereas BigDecimal.equals
            // would not treat them as equal; text that is not a number makes the constructor throw
            // NumberFormatException.
            BigDecimal decimalValue = new BigDecimal(value.toString());
            BigDecimal decimalParamValue = new BigDecimal(paramValue.toString());
            isFit = decimalValue.compareTo(decimalParamValue) == 0;
        }
        return isFit;
    }

    // 数字类型比较：不等于
    public static boolean numberNotEquals(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            BigDecimal decimalValue = new BigDecimal(value.toString());
            BigDecimal decimalParamValue = new BigDecimal(paramValue.toString());
            // As with the other not-equal checks, a present row number with no operand counts as
            // different, and a missing row number never matches.
            isFit = decimalValue.compareTo(decimalParamValue) != 0;
        } else if (paramValue != null && value == null) {
            isFit = true;
        }
        return isFit;
    }

    // 数字类型比较：小于
    public static boolean numberLessThanEquals(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            BigDecimal decimalValue = new BigDecimal(value.toString());
            BigDecimal decimalParamValue = new BigDecimal(paramValue.toString());
            // Strict: with operand 100, a row value of 99.99 matches and 100 does not.
            isFit = decimalParamValue.compareTo(decimalValue) < 0;
        }
        return isFit;
    }

    // 数字类型比较：大于
    public static boolean numberGreaterThanEquals(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            BigDecimal decimalValue = new BigDecimal(value.toString());
            BigDecimal decimalParamValue = new BigDecimal(paramValue.toString());
            // Strict: with operand 100, a row value of 100.01 matches and 100.00 does not.
            isFit = decimalParamValue.compareTo(decimalValue) > 0;
        }
        return isFit;
    }

    // 数字类型比较：小于等于
    public static boolean numberLessOrEquals(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            BigDecimal decimalValue = new BigDecimal(value.toString());
            BigDecimal decimalParamValue = new BigDecimal(paramValue.toString());
            // Inclusive: with operand 100, a row value of 100.0 matches because compareTo ignores
            // scale.
            isFit = decimalParamValue.compareTo(decimalValue) <= 0;
        }
        return isFit;
    }

    // 数字类型比较：大于等于
    public static boolean numberGreaterOrEquals(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            BigDecimal decimalValue = new BigDecimal(value.toString());
            BigDecimal decimalParamValue = new BigDecimal(paramValue.toString());
            // Inclusive: with operand 100, row values 100 and 150 match, 99 does not.
            isFit = decimalParamValue.compareTo(decimalValue) >= 0;
        }
        return isFit;
    }

    // 业务对象等于
    public static boolean objEquals(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            // Same text comparison as stringEquals, applied to business-object values such as ids.
            isFit = SWCStringUtils.equals(value.toString(), paramValue.toString());
        }
        return isFit;
    }

    // 业务对象不等于
    public static boolean objNotEquals(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            isFit = !SWCStringUtils.equals(value.toString(), paramValue.toString());
        } else if (paramValue != null && value == null) {
            isFit = true;
        }
        return isFit;
    }

    // 业务对象在其中
    public static boolean objIn(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            // The operand is turned into text and split on commas, and the row value's text must
            // equal one entry exactly: operand "100,200" matches a row id 200.
            String valueStr = value.toString();
            String[] strs = valueStr.split(",");
            for (String str : strs) {
                if (SWCStringUtils.equals(str, paramValue.toString())) {
                    isFit = true;
                }
            }
        }
        return isFit;
    }

    // 业务对象不在
    public static boolean objNotIn(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            isFit = true;
            // Mirrors stringNotIn but converts both sides with toString first, returning false on
            // the first entry equal to the row value.
            String valueStr = value.toString();
            String[] strs = valueStr.split(",");
            for (String str : strs) {
                if (SWCStringUtils.equals(str, paramValue.toString())) {
                    isFit = false;
                    return isFit;
                }
            }
        } else if (paramValue != null && value == null) {
            isFit = true;
        }
        return isFit;
    }
}
