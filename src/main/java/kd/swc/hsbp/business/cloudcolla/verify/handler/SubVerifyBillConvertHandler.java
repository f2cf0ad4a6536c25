/*
 * Builds verify bill objects in formId from summary bills. Each summary bill is matched to an
 * existing verify bill by relbillid or copied into a new one, and its status, audit and time
 * fields are copied across. Entry rows are rebuilt from the collaboration values in
 * billFieldValues for the caller's appNumber. Only bills that have field values end up in the
 * returned list, and nothing is persisted here.
 */
package kd.swc.hsbp.business.cloudcolla.verify.handler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * 子表单验证单信息保存操作
 */
public class SubVerifyBillConvertHandler implements IVerifyBillDataHandler, Serializable {
    private static final long serialVersionUID = -8668155937385710885L;

    @Override
    public Map<String, Object> accept(Map<String, Object> param) {
        String appNumber = getAppNumber(param);
        String formId = getFormId(param);
        Map<String, Object> data = getData(param);

        return saveVerifyBill(appNumber, formId, data);
    }

    private Map<String, Object> saveVerifyBill(String appNumber, String formId, Map<String, Object> data) {
        // 子表单通过父表单的id关联
        DynamicObject[] summaryVerifyBill = (DynamicObject[]) data.get("summaryVerifyBill");
        SWCDataServiceHelper formHelper = new SWCDataServiceHelper(formId);
        // summaryVerifyBill must be present in data; a missing entry fails here with
        // NullPointerException on length.
        List<DynamicObject> saveDataObject = new ArrayList<>(summaryVerifyBill.length);

        // These are the ids of the summary bills, used to fetch in one query any verify bills
        // already linked to them through relbillid.
        Set<Long> billIds = Arrays.stream(summaryVerifyBill).map(item -> item.getLong("id")).collect(Collectors.toSet());
        DynamicObject[] relBills = formHelper.query(SWCHisBaseDataHelper.getSelectProperties(formId), new QFilter[]{
                new QFilter("relbillid", "in", billIds)
        });

        Map<Long, DynamicObject> idRels = new HashMap<>(16);
        if (relBills != null && relBills.length > 0) {
            // If two verify bills share a relbillid, the merge function keeps the first: rows 7
            // and 9 both linked to summary 5 leave only 7.
            idRels = Arrays.stream(relBills).collect(Collectors.toMap(item -> item.getLong("relbillid"), Function.identity(), (first, second) -> first));
        }

        // Nesting is summary bill id, then trigger id, then a map with appNumber, cardType,
        // objectNumber, objectValues and exeParams.
        Map<Long, Map<Long, Map<String, Object>>> billFieldValues = (Map<Long, Map<Long, Map<String, Object>>>) data.get("billFieldValues");
        for (DynamicObject entity : summaryVerifyBill) {
            long billId = entity.getLong("id");

            // 存在直接进行更新，否则为新增
            DynamicObject targetObject = generateDynamicObject(formHelper, idRels.get(billId), entity);

            // relbillid, the statuses, the dates and the users are overwritten from the summary
            // bill, for an existing verify bill and for a freshly copied one alike.
            targetObject.set("relbillid", billId);
            targetObject.set("auditstatus", entity.getString("auditstatus"));
            targetObject.set("billstatus", entity.getString("billstatus"));
            targetObject.set("auditdate", entity.getDate("auditdate"));
            targetObject.set("createtime",entity.getDate("createtime"));
            targetObject.set("modifytime",entity.getDate("modifytime"));
            targetObject.set("changetime",entity.getDate("changetime"));
            targetObject.set("creator",entity.get("creator"));
            targetObject.set("auditor",entity.get("auditor"));

            // This collection is assigned back to entryentity at the end, so the rows added below
            // become the bill's entry rows.
            DynamicObjectCollection entryEntity = formHelper.generateEmptyEntryCollection(targetObject, "entryentity");
            // 不为空才进行数据的处理
            if (!CollectionUtils.isEmpty(billFieldValues)) {
                // Summary bills with no entry in billFieldValues, or with an empty one, are built
                // but never added to the result.
                Map<Long, Map<String, Object>> finalData = billFieldValues.get(billId);
                if (!CollectionUtils.isEmpty(finalData)) {
                    finalData.forEach((triggerId, collaValue) -> {
                        String dataAppNumber = (String) collaValue.get("appNumber");
                        // Values for another app are skipped, compared case-insensitively; the
                        // return only ends this trigger's iteration.
                        if (!appNumber.equalsIgnoreCase(dataAppNumber)) {
                            return;
                        }

                        DynamicObject rowEntry = formHelper.generateEmptyEntryDynamicObject(targetObject, "entryentity");
                        entryEntity.add(rowEntry);
                        rowEntry.set("bizapp", new SWCDataServiceHelper("hbp_devportal_bizapp").queryOne(new QFilter[]{new QFilter("number", "=", appNumber)}));
                        rowEntry.set("cardtype", collaValue.get("cardType"));
                        rowEntry.set("bizobject", collaValue.get("objectNumber"));
                        // This second assignment replaces the raw objectNumber set just above with
                        // the bos_entityobject record of that number.
                        rowEntry.set("bizobject", new SWCDataServiceHelper("bos_entityobject").queryOne(new QFilter[]{new QFilter("number", "=", collaValue.get("objectNumber"))}));
                        rowEntry.set("triggercolla", new SWCDataServiceHelper("hsbs_triggercolla").generateDynamicObject(triggerId, "id,name,number"));

                        // Sub rows from objectValues and exeParams go into the same subentryentity
                        // collection, objectValues first, all with groupindex 0.
                        DynamicObjectCollection subEntryEntity = formHelper.generateEmptySubEntryCollection(targetObject, rowEntry, "subentryentity");
                        List<Map<String, Object>> objectValues = (List<Map<String, Object>>) collaValue.get("objectValues");
                        List<Map<String, Object>> exeParams = (List<Map<String, Object>>) collaValue.get("exeParams");
                        if (!CollectionUtils.isEmpty(objectValues)) {
                            for (Map<String, Object> objectValue : objectValues) {
                                DynamicObject dynamicObject = formHelper.generateEmptyEntryDynamicObject(targetObject, "subentryentity");
                                subEntryEntity.add(dynamicObject);
                                dynamicObject.set("fieldnumber", objectValue.get("fieldNumber"));
                                // getFieldValue turns a referenced object into its primary key and
                                // a Date into a formatted string before the value is stored.
                                dynamicObject.set("fieldvalue", getFieldValue(objectValue.get("fieldValue")));
                                dynamicObject.set("groupindex", 0);
                            }
                        }

                        if (!CollectionUtils.isEmpty(exeParams)) {
                            for (Map<String, Object> objectValue : exeParams) {
                                DynamicObject dynamicObject = formHelper.generateEmptyEntryDynamicObject(targetObject, "subentryentity");
                                subEntryEntity.add(dynamicObject);
                                dynamicObject.set("fieldnumber", objectValue.get("fieldNumber"));
                                // 可以是引用类型，因此多一层逻辑做处理
                                dynamicObject.set("fieldvalue", getFieldValue(objectValue.get("fieldValue")));
                                dynamicObject.set("groupindex", 0);
                            }
                        }
                    });

                    targetObject.set("entryentity", entryEntity);
                    // The bill is added even when every trigger was skipped for another app; in
                    // that case no entry rows were added to it.
                    saveDataObject.add(targetObject);
                }
            }
        }

        // Returns the built objects, unsaved, as success data; the list may be empty.
        return success(saveDataObject);
    }


    /**
     * Reuses the stored verify bill when one exists; otherwise creates an empty object of the form
     * and fills it from the summary bill with HRDynamicObjectUtils.copy.
     */
    public DynamicObject generateDynamicObject(SWCDataServiceHelper formHelper, DynamicObject existObject, DynamicObject entity) {
        if (existObject != null) {
            return existObject;
        } else {
            DynamicObject dynamicObject = formHelper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(entity, dynamicObject);
            return dynamicObject;
        }
    }

    /**
     * For example, a referenced bill object becomes its getPkValue, a Date becomes the
     * SWCDateTimeUtils.format string, a number or string passes through, and null stays null.
     */
    private Object getFieldValue(Object fieldValue) {
        if (fieldValue == null) {
            return null;
        } else if (fieldValue instanceof DynamicObject) {
            return ((DynamicObject)fieldValue).getPkValue();
        } else if (fieldValue instanceof Date) {
            return SWCDateTimeUtils.format((Date) fieldValue);
        } else {
            return fieldValue;
        }
    }
}
