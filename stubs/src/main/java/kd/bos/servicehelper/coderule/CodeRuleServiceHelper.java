// Stand-in for the platform's code-rule service helper: bill numbers from the code rule of an entity. Code rules are
// stored data: numbering from them belongs to a later issue.
package kd.bos.servicehelper.coderule;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public final class CodeRuleServiceHelper {

    private CodeRuleServiceHelper() {
    }

    public static String getNumber(String entityId, DynamicObject dataEntity, String orgId) {
        throw new UnsupportedOperationException("CodeRuleServiceHelper.getNumber: code rules are not in the store yet");
    }

    public static List<String> getNumbers(String entityId, List<DynamicObject> dataEntities) {
        throw new UnsupportedOperationException(
                "CodeRuleServiceHelper.getNumbers: code rules are not in the store yet");
    }

    public static String[] getBatchNumber(String entityId, DynamicObject dataEntity, String orgId, int count) {
        throw new UnsupportedOperationException(
                "CodeRuleServiceHelper.getBatchNumber: code rules are not in the store yet");
    }
}
