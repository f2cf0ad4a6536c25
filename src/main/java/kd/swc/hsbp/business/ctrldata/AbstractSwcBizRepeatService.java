package kd.swc.hsbp.business.ctrldata;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bd.ext.ChangeManageRightBusinessService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * <h1>HR业务基础数据统一授权 重复性校验业务处理抽象类 </h1>
 *
 */
@SuppressWarnings("all")
public abstract class AbstractSwcBizRepeatService implements ChangeManageRightBusinessService {

    @Override
    public List<Long> numberSameValidate(String entityId, Long targetOrgId, List<Long> dataIdList) {
        return Lists.newArrayList();
    }

    @Override
    public Map<Long, String> validateBeforeChange(String entityId, Long targetOrgId, List<Long> ids) {
        // 1.查询目标组织的维度数据
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(entityName());
        QFilter filter = new QFilter("createorg.id", "=", targetOrgId);
        filter.and("status", "!=", "E");
        filter = decorateFilter(filter);
        Set<Long> idSet = Sets.newHashSet(ids);
        filter.or("id", "in", idSet);
        DynamicObject[] query = serviceHelper.query(selectProperties(), new QFilter[]{filter});
        // 2.校验维度是否在目标组织存在，若存在，则该维度不能改变
        Map<String, DynamicObject> assObjOfBizKey = Maps.newHashMapWithExpectedSize(query.length);
        Map<String, DynamicObject> orgObjOfBizKey = Maps.newHashMapWithExpectedSize(query.length);
        for (DynamicObject object : query) {
            String bizKey = bizKeyOfExcludeOrg(object);
            if (idSet.contains(object.getLong("id"))) {
                // id在分配列表
                assObjOfBizKey.put(bizKey, object);
            } else {
                // id在目标组织中
                orgObjOfBizKey.put(bizKey, object);
            }
        }
        // 3.如果目标组织中有相同
        if (!CollectionUtils.isEmpty(orgObjOfBizKey)) {
            Map<Long, String> result = Maps.newHashMapWithExpectedSize(assObjOfBizKey.size());
            for (Map.Entry<String, DynamicObject> entry : assObjOfBizKey.entrySet()) {
                DynamicObject orgObj = orgObjOfBizKey.get(entry.getKey());
                if (orgObj == null) {
                    continue;
                }
                DynamicObject assObj = entry.getValue();
                result.put(assObj.getLong("id"), repeatMsg(assObj, orgObj));
            }
            return result;
        }
        return Maps.newHashMap();
    }

    /**
    * 获取某数据多个维度组成的唯一标识
    */
    protected String bizKeyOfExcludeOrg(DynamicObject object) {
        char spilt = '\u0000';
        String[] keyProperties = bizKeyPropertiesExcludeOrg();
        StringBuilder query = new StringBuilder();
        String countryId = object.getString(keyProperties[0]);
        query.append(countryId);
        for (int i = 1; i < keyProperties.length; i ++) {
            query.append(spilt).append(object.getString(keyProperties[i]));
        }
        return query.toString();
    }

    protected String selectProperties() {
        char spilt = ',';
        StringBuilder query = new StringBuilder("id,createorg.name,createorg.id");
        String[] keyProperties = this.bizKeyPropertiesExcludeOrg();
        for (String keyProperty : keyProperties) {
            query.append(spilt).append(keyProperty);
        }
        return query.toString();
    }

    /**
     * 对过滤器进行装饰
     */
    protected QFilter decorateFilter(QFilter filter) {
        return filter;
    }

    /**
    * 获取相同维度的信息
    * @param assObj 分配列表中的
    * @param orgObj 目标组织中的
    */
    protected abstract String repeatMsg(DynamicObject assObj, DynamicObject orgObj);

    /**
     * 获取业务唯一标识的维度字段
     */
    protected abstract String[] bizKeyPropertiesExcludeOrg();

    protected abstract String entityName();
}
