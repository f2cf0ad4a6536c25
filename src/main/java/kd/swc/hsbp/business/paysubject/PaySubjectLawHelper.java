/*
 * Keeps the legal-entity relation of pay subjects (hsbs_paysubject) in step with the hbss service
 * after pay subjects change, and reads whether a legal entity is mandatory. relLawEntity compares
 * each submitted record's legal entity with the stored current record and sends save or delete
 * batches. relLawEntityAfterHis compares it with the previous version found through sourcevid and
 * sends delete or audit batches. Both act only when the legal entity differs and
 * SWCDateTimeUtils.isCover(now, bsed, bsled) holds. A missing legal entity is represented as id 0
 * throughout.
 */
package kd.swc.hsbp.business.paysubject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCMServiceUtils;

/**
 * @Description 工资项目扩展实体-法人实体字段辅助类
 */
public class PaySubjectLawHelper {

    /**
     * Property key of the legal-entity reference; with ".id" appended it reads the referenced id
     * directly.
     */
    private static final String LAW_ENTITY = "lawentity";

    /**
     * @return 法人实体是否必录
     */
    public static Boolean getLawIsMust() {
        // A missing parameter map or missing "needlaw" key both give FALSE.
        Map<String, Object> paramMap = SWCSalaryParameterServiceHelper.getSalaryParam("paysubject");
        if (paramMap == null) {
            return Boolean.FALSE;
        }
        return (Boolean) paramMap.getOrDefault("needlaw", Boolean.FALSE);
    }

    /**
     * @Description 工资项目调整后进行工资项目法人实体匹配
     */
    public static void relLawEntityAfterHis(DynamicObject[] dataEntities, List<Long> ids) {
        List<DynamicObject> dataEntityDeleteList = new ArrayList<>(dataEntities.length);
        List<DynamicObject> dataEntityAuditList = new ArrayList<>(dataEntities.length);
        SWCDataServiceHelper paySubjectHelper = new SWCDataServiceHelper("hsbs_paysubject");
        // Keyed by id but looked up below by boid, so a current record is found only where its id
        // equals the entity's boid.
        Map<Long, DynamicObject> curMap = buildOldMap(ids);
        Date dateNow = new Date();
        // Previous versions keyed by boid; an entity whose boid has no previous version is handled
        // as a first version.
        Map<Long, DynamicObject> map = buildPreVersionMap(dataEntities, ids);
        for (DynamicObject dataEntity : dataEntities) {
            Long newOrgId = buildNewOrgId(dataEntity);
            DynamicObject perData = map.get(dataEntity.getLong("boid"));
            DynamicObject curObj = curMap.get(dataEntity.getLong("boid"));
            // 首版
            if (perData == null) {
                // A first version is audited only if it carries a legal entity; nothing needs
                // deleting.
                if (newOrgId != 0L) {
                    dataEntityAuditList.add(curObj);
                }
            } else {
                Long oldOrgId = perData.getLong(PaySubjectLawHelper.LAW_ENTITY + ".id");
                // 法人实体发生变化
                if (!newOrgId.equals(oldOrgId)) {
                    if (SWCDateTimeUtils.isCover(dateNow, dataEntity.getDate("bsed"),
                            dataEntity.getDate("bsled"))) {
                        // The delete payload is a fresh object holding only the current record's
                        // id and a reference to the old legal entity, not the loaded record.
                        DynamicObject paySubject = paySubjectHelper.generateEmptyDynamicObject();
                        paySubject.set("id", curObj.getLong("id"));
                        paySubject.set(PaySubjectLawHelper.LAW_ENTITY, PaySubjectLawHelper
                                .getDynamicObjectById("hbss_lawentity", oldOrgId));
                        dataEntityDeleteList.add(paySubject);
                        // Clearing the legal entity only deletes; a non-zero new entity is also
                        // queued for audit.
                        if (newOrgId != 0L) {
                            dataEntityAuditList.add(curObj);
                        }
                    }
                }
            }
        }
        // Each non-empty list becomes one remote call, deletes before audits; empty lists make no
        // call.
        if (!dataEntityDeleteList.isEmpty()) {
            SWCMServiceUtils.invokeBizService("hrmp",
                    "hbss", "IHBSSService",
                    "relLawEntity", new Object[] {"hsbs_paysubject", "delete",
                    dataEntityDeleteList.toArray(new DynamicObject[0])});
        }
        if (!dataEntityAuditList.isEmpty()) {
            SWCMServiceUtils.invokeBizService("hrmp",
                    "hbss", "IHBSSService",
                    "relLawEntity", new Object[] {"hsbs_paysubject", "audit",
                    dataEntityAuditList.toArray(new DynamicObject[0])});
        }
    }

    /**
     * @Description 工资项目调整后进行工资项目法人实体匹配
     */
    public static void relLawEntity(DynamicObject[] dataEntities, List<Long> ids) {
        List<DynamicObject> dataEntitySaveList = new ArrayList<>(dataEntities.length);
        List<DynamicObject> dataEntityDeleteList = new ArrayList<>(dataEntities.length);
        Map<Long, DynamicObject> map = buildOldMap(ids);
        Date dateNow = new Date();
        for (DynamicObject dataEntity : dataEntities) {
            Long newOrgId = buildNewOrgId(dataEntity);
            DynamicObject curObj = map.get(dataEntity.getLong("boid"));
            if (curObj != null) {
                // Example: stored 100 and submitted 200 saves the record with 200; stored 100 and
                // submitted none deletes it; stored and submitted both 100 do nothing.
                Long oldOrgId = curObj.getLong(PaySubjectLawHelper.LAW_ENTITY + ".id");
                // 法人实体发生变化
                if (!newOrgId.equals(oldOrgId)) {
                    // 处于生效期内
                    if (SWCDateTimeUtils.isCover(dateNow, dataEntity.getDate("bsed"),
                            dataEntity.getDate("bsled"))) {
                        // The loaded current record is changed in memory to the submitted legal
                        // entity before being sent, so the remote service receives the new value.
                        curObj.set(PaySubjectLawHelper.LAW_ENTITY,
                                dataEntity.get(PaySubjectLawHelper.LAW_ENTITY));
                        if (newOrgId == 0L) {
                            dataEntityDeleteList.add(curObj);
                        } else {
                            dataEntitySaveList.add(curObj);
                        }
                    }
                }
            }
        }
        // Saves are sent before deletes, each as at most one batched call.
        if (!dataEntitySaveList.isEmpty()) {
            SWCMServiceUtils.invokeBizService("hrmp",
                    "hbss", "IHBSSService",
                    "relLawEntity", new Object[] {"hsbs_paysubject", "save",
                    dataEntitySaveList.toArray(new DynamicObject[0])});
        }
        if (!dataEntityDeleteList.isEmpty()) {
            SWCMServiceUtils.invokeBizService("hrmp",
                    "hbss", "IHBSSService",
                    "relLawEntity", new Object[] {"hsbs_paysubject", "delete",
                            dataEntityDeleteList.toArray(new DynamicObject[0])});
        }
    }

    /**
     * @Description 按来源版本id查询上一版本数据，以boid为键
     */
    private static Map<Long, DynamicObject> buildPreVersionMap(DynamicObject[] dataEntities, List<Long> ids) {
        // One source version id per entity, so the list is empty only when dataEntities is.
        List<Long> sourceIdList = new ArrayList<>(dataEntities.length);
        for (DynamicObject data : dataEntities) {
            sourceIdList.add(data.getLong("sourcevid"));
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_paysubject");
        Map<Long, DynamicObject> map = new HashMap<>(16);
        if (!sourceIdList.isEmpty()) {
            QFilter filter = new QFilter("id", "in", sourceIdList);
            // Only the legal entity and boid are loaded; if two source versions share a boid, the
            // later one in the result replaces the earlier.
            DynamicObject[] dataArray = helper.query(PaySubjectLawHelper.LAW_ENTITY + ","
                    + "boid" , new QFilter[] {filter});
            for (DynamicObject data : dataArray) {
                map.put(data.getLong("boid"), data);
            }
        }
        return map;
    }

    /**
     * @Description 按id查询当前数据，以id为键
     */
    private static Map<Long, DynamicObject> buildOldMap(List<Long> ids) {
        SWCDataServiceHelper currEntityHelper = new SWCDataServiceHelper("hsbs_paysubject");
        Map<Long, DynamicObject> map = new HashMap<>(16);
        // An empty id list returns an empty map without querying.
        if (!ids.isEmpty()) {
            QFilter filter = new QFilter("id", "in", ids);
            DynamicObject[] dataArray = currEntityHelper.query(PaySubjectLawHelper.LAW_ENTITY , new QFilter[] {filter});
            for (DynamicObject data : dataArray) {
                map.put(data.getLong("id"), data);
            }
        }
        return map;
    }

    /**
     * 获得新的法人实体
     * @param dataEntity
     * @return
     */
    private static Long buildNewOrgId(DynamicObject dataEntity) {
        // Returns the legal entity's primary key, or 0 when none is set; callers compare against 0
        // to mean none.
        DynamicObject newCorporateOrg = (DynamicObject) dataEntity.get(PaySubjectLawHelper.LAW_ENTITY);
        if (!Objects.isNull(newCorporateOrg)) {
            return (Long) newCorporateOrg.getPkValue();
        }
        return 0L;
    }

    /**
     * 根据entityName和id获取DynamicObject对象
     * @param entityName 实体名
     * @param id
     * @return DynamicObject
     */
    private static DynamicObject getDynamicObjectById(String entityName, Long id) {
        // Builds a bare reference object holding only the type and id, without loading the record;
        // null or 0 ids give null.
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        return id != null && id != 0L ? new DynamicObject(type, id) : null;
    }
}
