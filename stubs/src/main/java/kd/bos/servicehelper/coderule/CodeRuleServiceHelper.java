// Stand-in for the platform's code-rule service helper: bill numbers from the stored code rule of an entity
// ("bos_coderule": prefix + serial of a fixed length), or a plain running sequence where the entity has none.
package kd.bos.servicehelper.coderule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public final class CodeRuleServiceHelper {
    private static final String RULE_ENTITY = "bos_coderule";
    private static final Map<String, AtomicLong> SEQUENCES = new ConcurrentHashMap<>();

    private CodeRuleServiceHelper() {
    }

    /**
     * This stub ignores dataEntity and orgId, so rules whose segments depend on the bill's field
     * values or on the organisation give plain prefix-and-serial numbers here.
     */
    public static String getNumber(String entityId, DynamicObject dataEntity, String orgId) {
        return next(entityId, 1)[0];
    }

    public static List<String> getNumbers(String entityId, List<DynamicObject> dataEntities) {
        List<String> numbers = new ArrayList<>();
        for (String number : next(entityId, dataEntities.size())) {
            numbers.add(number);
        }
        return numbers;
    }

    public static String[] getBatchNumber(String entityId, DynamicObject dataEntity, String orgId, int count) {
        return next(entityId, count);
    }

    private static synchronized String[] next(String entityId, int count) {
        String[] numbers = new String[count];
        DynamicObject rule = BusinessDataServiceHelper.loadSingle(RULE_ENTITY, null,
                new QFilter[]{new QFilter("bizobject", "=", entityId), new QFilter("enable", "=", Boolean.TRUE)});
        if (rule == null) {
            AtomicLong sequence = SEQUENCES.computeIfAbsent(entityId, key -> new AtomicLong());
            for (int i = 0; i < count; i++) {
                numbers[i] = String.valueOf(sequence.incrementAndGet());
            }
            return numbers;
        }
        long serial = rule.getLong("currentserial");
        int length = rule.getInt("seriallength");
        for (int i = 0; i < count; i++) {
            String text = String.valueOf(++serial);
            if (length > 0 && text.length() > length) {
                throw new KDException(new ErrorCode("CodeRule_Specific_PageCacheKey_propertiesMap",
                        "The serial number of code rule {0} is longer than {1} digits."), rule.getString("number"), length);
            }
            StringBuilder number = new StringBuilder(rule.getString("prefix"));
            for (int pad = text.length(); pad < length; pad++) {
                number.append('0');
            }
            numbers[i] = number.append(text).toString();
        }
        rule.set("currentserial", serial);
        SaveServiceHelper.update(new DynamicObject[]{rule});
        return numbers;
    }
}
