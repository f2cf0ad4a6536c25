/*
 * Checks how JudeConditionHelper.judeCondition judges one condition for each parameter type and
 * operator. Each call builds a condition named "A" on the parameter "E.F", a row that holds the
 * actual value under "e.f" and a fixed date under "e.g", and a task map with last-period bounds.
 * The verdict is then read back from the result map under the condition's name.
 */
package kd.swc.hsbp.business.addperson.rulefilte;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.swc.hsbp.common.vo.ConditionInfo;

/** The condition operators that the calculation-list rule rests on. */
class JudeConditionHelperTest {

    /**
     * Org "1" maps to the id set {"1", "2"}. In the notAndNotSub case, 1L and 2L are judged false,
     * while 3L and null are judged true.
     */
    private static final Map<String, Set<String>> SUB_ORGS =
            Collections.singletonMap("1", new HashSet<>(Arrays.asList("1", "2")));

    /** Judges "e.f operator value" on a row whose e.f is actual and whose e.g is other. */
    private static boolean judge(String type, String operator, String value, String valueType, Object actual) {
        // A fresh condition is built on every call, so no operator or value from one case carries
        // into the next.
        ConditionInfo condition = new ConditionInfo();
        condition.setName("A");
        condition.setParam("E.F");
        condition.setParamType(type);
        condition.setOperators(operator);
        condition.setValue(value);
        condition.setValueType(valueType);
        Map<String, Object> data = new HashMap<>();
        data.put("e.f", actual);
        // "e.g" is fixed at 2024-03-10, so the lessThan cases with value type "1" compare against
        // that date: 2024-03-09 is less, and 2024-03-10 is not.
        data.put("e.g", Date.valueOf("2024-03-10"));
        Map<String, Object> taskMap = new HashMap<>();
        // The last period spans 2024-02-01 to 2024-02-29, so lastPeriod is true for 2024-02-29 and
        // false for 2024-03-01.
        taskMap.put("lastPeriodStartDate", Date.valueOf("2024-02-01"));
        taskMap.put("lastPeriodEndDate", Date.valueOf("2024-02-29"));
        Map<String, Boolean> result = new HashMap<>();
        JudeConditionHelper.judeCondition(data, result, condition, SUB_ORGS, taskMap);
        // The verdict is stored under the condition's name, so it is read back with the key "A".
        return result.get("A");
    }

    /**
     * Every value is judged with value type "0", meaning the value string itself is the operand.
     * The results keep the argument order, so each list compares position by position.
     */
    private static List<Boolean> judgeEach(String type, String operator, String value, Object... actuals) {
        Boolean[] results = new Boolean[actuals.length];
        for (int i = 0; i < actuals.length; i++) {
            results[i] = judge(type, operator, value, "0", actuals[i]);
        }
        return Arrays.asList(results);
    }

    @Test
    void operatorsByParameterType() {
        // thisMonth depends on the current date, so the cases are built from today: today and the
        // last day of this month pass, the first day of next month fails.
        LocalDate today = LocalDate.now();
        Date lastOfMonth = Date.valueOf(today.withDayOfMonth(today.lengthOfMonth()));
        Date firstOfNext = Date.valueOf(today.withDayOfMonth(1).plusMonths(1));
        assertEquals(Arrays.asList(true, true, false),
                judgeEach("date", "thisMonth", null, Date.valueOf(today), lastOfMonth, firstOfNext));
        assertEquals(Arrays.asList(true, false),
                judgeEach("date", "lastPeriod", null, Date.valueOf("2024-02-29"), Date.valueOf("2024-03-01")));
        // With 15 as the value, 2024-01-16 (day 16) fails and 2024-05-15 (day 15) passes; both
        // actual values are passed as strings.
        assertEquals(Arrays.asList(false, true), judgeEach("date", "lessOrEqualDay", "15", "2024-01-16", "2024-05-15"));
        // The value names another field of the row.
        assertEquals(Arrays.asList(true, false),
                Arrays.asList(judge("date", "lessThan", "E.G", "1", Date.valueOf("2024-03-09")),
                        judge("date", "lessThan", "E.G", "1", Date.valueOf("2024-03-10"))));
        // With greatThan 10, the integer 10 fails, the string "10.5" passes, and null fails.
        assertEquals(Arrays.asList(false, true, false), judgeEach("number", "greatThan", "10", 10, "10.5", null));
        assertEquals(Arrays.asList(true, false), judgeEach("string", "in", "a,b", "b", "c"));
        assertEquals(Arrays.asList(true, false), judgeEach("string", "notContains", "x", "abc", "axc"));
        assertEquals(Arrays.asList(false, false, true, true),
                judgeEach("dynamicobject", "notAndNotSub", "1", 1L, 2L, 3L, null));
    }
}
