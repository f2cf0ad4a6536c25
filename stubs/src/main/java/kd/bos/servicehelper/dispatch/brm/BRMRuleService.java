// Stand-in for the rule engine app's rule service: runs the stored policies (brm_policy) and their rule designs (brm_ruledesign).
package kd.bos.servicehelper.dispatch.brm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BRMRuleService {

    /**
     * Runs each policy of "executePolicyIds" (0 skipped) on "inputParams": every rule design of the policy whose
     * condition (param, operator, value; no param means always) holds gives its results. The answer is
     * {responseCode "200", policyResults: [{policyId, ruleResults: [{ruleDesignId, matchResults}], defaultResults}]},
     * each result {field, value}; an unknown policy gives responseCode "500" with errorMsg.
     */
    public Map<String, Object> callRuleEngineForOriginal(Map<String, Object> request) {
        Map<String, Object> inputs = (Map<String, Object>) request.get("inputParams");
        List<Map<String, Object>> policyResults = new ArrayList<>();
        for (Object policyId : new LinkedHashSet<>((List<?>) request.get("executePolicyIds"))) {
            if (policyId == null || ((Number) policyId).longValue() == 0L) {
                continue;
            }
            DynamicObject policy = BusinessDataServiceHelper.loadSingle(policyId, "brm_policy");
            Map<String, Object> answer = new HashMap<>(4);
            if (policy == null) {
                answer.put("responseCode", "500");
                answer.put("errorMsg", "Policy " + policyId + " does not exist.");
                return answer;
            }
            List<Map<String, Object>> ruleResults = new ArrayList<>();
            DynamicObject[] rules = BusinessDataServiceHelper.load("brm_ruledesign", null,
                    new QFilter[]{new QFilter("policy.id", "=", policyId)}, "number");
            for (DynamicObject rule : rules) {
                if (matches(rule, inputs)) {
                    Map<String, Object> ruleResult = new HashMap<>(4);
                    ruleResult.put("ruleDesignId", rule.getPkValue());
                    ruleResult.put("matchResults", results(rule, "resultentry"));
                    ruleResults.add(ruleResult);
                }
            }
            Map<String, Object> policyResult = new HashMap<>(4);
            policyResult.put("policyId", policy.getPkValue());
            policyResult.put("ruleResults", ruleResults);
            policyResult.put("defaultResults", results(policy, "defaultentry"));
            policyResults.add(policyResult);
        }
        Map<String, Object> answer = new HashMap<>(4);
        answer.put("responseCode", "200");
        answer.put("policyResults", policyResults);
        return answer;
    }

    private static List<Map<String, Object>> results(DynamicObject owner, String entry) {
        List<Map<String, Object>> results = new ArrayList<>();
        for (DynamicObject row : owner.getDynamicObjectCollection(entry)) {
            Map<String, Object> result = new HashMap<>(4);
            result.put("field", row.getString("field"));
            result.put("value", row.getString("value"));
            results.add(result);
        }
        return results;
    }

    private static boolean matches(DynamicObject rule, Map<String, Object> inputs) {
        String param = rule.getString("param");
        if (param == null || param.isEmpty()) {
            return true;
        }
        Object input = inputs == null ? null : inputs.get(param);
        if (input == null) {
            return false;
        }
        int cmp = compare(String.valueOf(input), rule.getString("value"));
        String operator = rule.getString("operator");
        if ("!=".equals(operator)) {
            return cmp != 0;
        } else if (">".equals(operator)) {
            return cmp > 0;
        } else if (">=".equals(operator)) {
            return cmp >= 0;
        } else if ("<".equals(operator)) {
            return cmp < 0;
        } else if ("<=".equals(operator)) {
            return cmp <= 0;
        }
        return cmp == 0;
    }

    /** Numbers compare by value, anything else as text. */
    private static int compare(String left, String right) {
        try {
            return new BigDecimal(left.trim()).compareTo(new BigDecimal(right.trim()));
        } catch (NumberFormatException e) {
            return left.compareTo(right);
        }
    }
}
