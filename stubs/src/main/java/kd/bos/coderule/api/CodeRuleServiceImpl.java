// Stand-in for the platform's code-rule service: numbers through the code-rule service helper.
package kd.bos.coderule.api;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

public class CodeRuleServiceImpl implements ICodeRuleService {

    @Override
    public String getNumber(String entityId, DynamicObject dataEntity, String orgId) {
        return CodeRuleServiceHelper.getNumber(entityId, dataEntity, orgId);
    }
}
