/*
 * Copies summary verify bills from the request data into records of the form named by formId, one
 * record per bill whose verify apps include the calling app number. A record already linked to the
 * bill through relbillid is reused; otherwise a new one is built by copying the bill, and status,
 * date and user fields are then taken from the bill. Entry rows are rebuilt from billFieldValues:
 * one row per trigger of this app, with sub-entry rows for objectValues followed by exeParams. All
 * records go to the database in a single save at the end, and forms listed in notSaveBillFromIds
 * are skipped before any query.
 */
package kd.swc.hsbp.business.cloudcolla.verify.handler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.swc.hsbp.business.cloudcolla.verify.VerifyBillDataService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.MapUtils;

public class SubVerifyBillSaveHandler implements IVerifyBillDataHandler, Serializable {

    private static final long serialVersionUID = -8668155937385710885L;

    @Override
    public Map<String, Object> accept(Map<String, Object> param) {

        String appNumber = getAppNumber(param);
        String formId = getFormId(param);
        Map<String, Object> data = getData(param);

        return saveVerifyBill(appNumber, formId, data);
    }

    /**
     * Expects summaryVerifyBill to be a non-null array, because its length is read without a
     * check, and expects appNumber to name an app known to AppMetadataCache.
     */
    private Map<String, Object> saveVerifyBill(String appNumber, String formId, Map<String, Object> data) {

        Set<String> ignoredFormIds = getIgnoredFormIds(data);
        // Returning here comes before the query, so an ignored form is neither read nor written.
        if (ignoredFormIds.contains(formId)) {
            return success(null);
        }

        DynamicObject[] summaryVerifyBill = (DynamicObject[]) data.get("summaryVerifyBill");

        SWCDataServiceHelper formHelper = new SWCDataServiceHelper(formId);

        List<DynamicObject> saveDataObject = new ArrayList<>(summaryVerifyBill.length);

        // Ids go into a set so the relbillid query lists each bill only once.
        Set<Long> billIds = Arrays.stream(summaryVerifyBill)
                .map(item -> item.getLong("id"))
                .collect(Collectors.toSet());
        DynamicObject[] relBills = formHelper.query(SWCHisBaseDataHelper.getSelectProperties(formId), new QFilter[]{new QFilter("relbillid", QCP.in, billIds)});
        // With no linked records the map stays empty, so each lookup returns null and a new record
        // is built.
        Map<Long, DynamicObject> idRels = new HashMap<>(16);
        if (relBills != null && relBills.length > 0) {
            // If two records share a relbillid, the merge keeps the first one returned, and only
            // that record is updated for the bill.
            idRels = Arrays.stream(relBills).collect(Collectors.toMap(item -> item.getLong("relbillid"), Function.identity(), (f, s) -> f));
        }

        // Nesting is bill id, then trigger id, then a map holding appNumber, objectNumber,
        // cardType, objectValues and exeParams.
        Map<Long, Map<Long, Map<String, Object>>> billFieldValues = (Map<Long, Map<Long, Map<String, Object>>>) data.get("billFieldValues");

        AppInfo appInfoByNumber = AppMetadataCache.getAppInfoByNumber(appNumber);
        // The app's id, not its number, is stored in each entry row's bizapp.
        String appId = appInfoByNumber.getId();

        for (DynamicObject entity : summaryVerifyBill) {

            // Bills whose verifyapp list lacks this app number produce no record and are not
            // saved.
            if (!parseFormIdSet(entity).contains(appNumber)) {
                continue;
            }

            long billId = entity.getLong("id");

            DynamicObject targetObject = generateDynamicObject(formHelper, idRels.get(billId), entity);
            // Runs after generateDynamicObject, so a reused record also gets its status, dates and
            // users refreshed from the bill.
            setCommonFieldValue(entity, billId, targetObject);
            // The record is queued before its entries are filled, so the continue statements below
            // still save it.
            saveDataObject.add(targetObject);

            // A fresh collection is filled below and assigned to the record only when the loop
            // reaches the end of this body.
            DynamicObjectCollection entryEntity = formHelper.generateEmptyEntryCollection(targetObject, "entryentity");

            if (CollectionUtils.isEmpty(billFieldValues)) {
                continue;
            }

            Map<Long, Map<String, Object>> finalData = billFieldValues.get(billId);
            if (CollectionUtils.isEmpty(finalData)) {
                continue;
            }

            finalData.forEach((triggerId, collaValue) -> {

                String dataAppNumber = MapUtils.getString(collaValue, "appNumber");
                String objectNumber = MapUtils.getString(collaValue, "objectNumber");
                // Matching on the app number ignores case; a trigger without an object number gets
                // no entry row.
                if (!appNumber.equalsIgnoreCase(dataAppNumber) || SWCStringUtils.isEmpty(objectNumber)) {
                    return;
                }

                DynamicObject rowEntry = formHelper.generateEmptyEntryDynamicObject(targetObject, "entryentity");
                entryEntity.add(rowEntry);
                rowEntry.set("bizapp", appId);
                rowEntry.set("cardtype", collaValue.get("cardType"));
                rowEntry.set("bizobject", objectNumber);
                rowEntry.set("triggercolla", triggerId);

                DynamicObjectCollection subEntryEntity = formHelper.generateEmptySubEntryCollection(targetObject, rowEntry, "subentryentity");
                List<Map<String, Object>> objectValues = (List<Map<String, Object>>) collaValue.get("objectValues");
                List<Map<String, Object>> exeParams = (List<Map<String, Object>>) collaValue.get("exeParams");

                if (!CollectionUtils.isEmpty(objectValues)) {

                    // Object values get seq 1, 2, 3 in list order, all in group 0.
                    for (int i = 0; i < objectValues.size(); i++) {

                        Map<String, Object> objectValue = objectValues.get(i);
                        DynamicObject dynamicObject = formHelper.generateEmptyEntryDynamicObject(targetObject, "subentryentity");
                        subEntryEntity.add(dynamicObject);

                        dynamicObject.set("fieldnumber", objectValue.get("fieldNumber"));
                        dynamicObject.set("fieldvalue", getFieldValue(objectValue.get("fieldValue")));
                        dynamicObject.set("seq", i + 1);
                        dynamicObject.set("groupindex", 0);
                    }
                }

                if (!CollectionUtils.isEmpty(exeParams)) {

                    // Numbering continues after the object values: with three of them, the first
                    // exec parameter gets seq 4.
                    int index = subEntryEntity.size();
                    for (Map<String, Object> objectValue : exeParams) {

                        DynamicObject dynamicObject = formHelper.generateEmptyEntryDynamicObject(targetObject, "subentryentity");
                        subEntryEntity.add(dynamicObject);

                        // Parameter field numbers are combined with the trigger's object number by
                        // VerifyBillDataService, unlike the object values above.
                        dynamicObject.set("fieldnumber",
                                VerifyBillDataService.getInstance().formatFieldNumber((String) objectValue.get("fieldNumber"), (String) collaValue.get("objectNumber")));
                        dynamicObject.set("fieldvalue", getFieldValue(objectValue.get("fieldValue")));
                        dynamicObject.set("seq", ++index);
                        dynamicObject.set("groupindex", 0);
                    }
                }
            });

            targetObject.set("entryentity", entryEntity);

        }

        // A single save covers every queued bill; when no bill matched, the array is empty.
        formHelper.save(saveDataObject.toArray(new DynamicObject[0]));

        return success(null);
    }

    /**
     * 获取核对单上所有核对应用的编码
     *
     * @param verifyBill 核对单
     * @return 应用编码集合
     */
    private Set<String> parseFormIdSet(final DynamicObject verifyBill) {

        // A null bill yields an empty set, so the caller skips it.
        if (verifyBill == null) {
            return Collections.emptySet();
        }

        DynamicObjectCollection verifyApps = verifyBill.getDynamicObjectCollection("verifyapp");
        // Each selected app contributes its number, and repeated numbers collapse into one.
        return verifyApps.stream().map(item -> item.getString("fbasedataid.number")).collect(Collectors.toSet());
    }

    /**
     * 获取哪些表单id不需要写入数据
     *
     * @param data 数据
     * @return 表单id集合
     */
    private Set<String> getIgnoredFormIds(Map<String, Object> data) {

        // Missing data or a blank notSaveBillFromIds means no form is ignored.
        if (CollectionUtils.isEmpty(data)) {
            return Collections.emptySet();
        }

        String notSaveBillFromIds = (String) data.get("notSaveBillFromIds");
        if (SWCStringUtils.isEmpty(notSaveBillFromIds)) {
            return Collections.emptySet();
        }

        // For example, "a, b,,c" splits into "a", " b", "" and "c"; the empty piece is dropped and
        // " b" is trimmed, giving {a, b, c}.
        String[] split = notSaveBillFromIds.split(",");
        Set<String> ignoredFormIds = new HashSet<>(split.length);
        for (String formId : split) {
            if (!SWCStringUtils.isEmpty(formId)) {
                ignoredFormIds.add(formId.trim());
            }
        }

        return ignoredFormIds;
    }

    /**
     * 设置核对单到影子数据的统一字段
     *
     * @param entity        核对单
     * @param billId        单据Id
     * @param targetObject  影子数据单据
     */
    private static void setCommonFieldValue(final DynamicObject entity, final long billId, final DynamicObject targetObject) {
        // relbillid links the record back to its bill; the lookup in saveVerifyBill and the delete
        // handler both match on it.
        targetObject.set("relbillid", billId);
        targetObject.set("auditstatus", entity.getString("auditstatus"));
        targetObject.set("billstatus", entity.getString("billstatus"));
        targetObject.set("auditdate", entity.getDate("auditdate"));
        targetObject.set("createtime", entity.getDate("createtime"));
        targetObject.set("modifytime", entity.getDate("modifytime"));
        targetObject.set("changetime", entity.getDate("changetime"));
        targetObject.set("creator", entity.get("creator"));
        targetObject.set("auditor", entity.get("auditor"));
    }

    /**
     * 获取影子数据对象
     *
     * @param formHelper  数据库操作工具类
     * @param existObject 现有影子数据对象
     * @param entity      核对单对象
     * @return 影子数据
     */
    public DynamicObject generateDynamicObject(SWCDataServiceHelper formHelper, DynamicObject existObject, DynamicObject entity) {

        // An existing record is returned untouched, so only the fields written afterwards change
        // on it.
        if (existObject != null) {
            return existObject;
        }

        DynamicObject dynamicObject = formHelper.generateEmptyDynamicObject();
        // A new record starts as an empty object of the target form and takes the bill's fields
        // through HRDynamicObjectUtils.copy.
        HRDynamicObjectUtils.copy(entity, dynamicObject);
        return dynamicObject;
    }

    /**
     * 转换写入分录的字段值
     *
     * @param fieldValue 字段值
     * @return 值
     */
    private Object getFieldValue(Object fieldValue) {

        if (fieldValue == null) {
            return null;
        }

        if (fieldValue instanceof DynamicObject) {
            // A base data object is stored as its primary key value.
            return ((DynamicObject) fieldValue).getPkValue();
        }

        if (fieldValue instanceof Date) {
            // Dates are stored as text formatted by SWCDateTimeUtils; all other values pass
            // through unchanged.
            return SWCDateTimeUtils.format((Date) fieldValue);
        }

        return fieldValue;
    }

}
