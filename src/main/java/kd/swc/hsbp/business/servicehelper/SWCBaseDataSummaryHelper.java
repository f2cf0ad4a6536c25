/*
 * Builds the open parameters for the "hsbp_summary" form, shown inside a container of the current
 * view. It also turns that view's data entity into summary key/value entries. The overloads that
 * take a key list call getBaseDataSummaryObjectList, which walks the keys and asks
 * getFixSummaryObject to read and format each value; keys with no value are dropped. Each summary
 * list is serialized with pojo2Json and passed to the form as a custom parameter. The remaining
 * static methods map stored codes and flags to localized display text through ResManager, and test
 * summary entries and records for emptiness.
 */
package kd.swc.hsbp.business.servicehelper;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.SummaryObject;
import kd.swc.hsbp.common.vo.SummaryObjectList;

/**
 * Stateless helper: every member is static and each call builds its own objects, so nothing is
 * shared between callers.
 */
public class SWCBaseDataSummaryHelper {

    /**
     * 获取摘要显示参数
     */
    public static final FormShowParameter getBaseDataSummaryFormShowParameter(String targetKey, boolean isShowDelimiter,
                                                                              SummaryObjectList fixSummaryObjectList, SummaryObjectList liveSummaryObjectList) {
        FormShowParameter formShowParameter = new FormShowParameter();

        // The summary form is embedded in the caller's page, in the container whose key is
        // targetKey, instead of opening as a separate window.
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(targetKey);
        formShowParameter.setFormId("hsbp_summary");

        // 固定摘要
        if (null != fixSummaryObjectList) {
            // A null list is skipped, so the parameter is absent from the form rather than
            // carrying serialized null.
            formShowParameter.setCustomParam("fixSummaryObjectList", SWCBaseUtils.pojo2Json(fixSummaryObjectList));
        }
        // 动态摘要
        if (null != liveSummaryObjectList) {
            formShowParameter.setCustomParam("liveSummaryObjectList", SWCBaseUtils.pojo2Json(liveSummaryObjectList));
        }
        // 是否显示分隔符
        formShowParameter.setCustomParam("isShowDelimiter", isShowDelimiter);

        return formShowParameter;
    }

    /**
     * 获取摘要显示参数
     *
     * @param targetKey   摘要容器
     * @param fixSummarykeyList 摘要字段集合
     * @param iFormView     IFormView
     */
    public static final FormShowParameter getBaseDataSummaryFormShowParameter(String targetKey, boolean isShowDelimiter,
                                                                              List<String> fixSummarykeyList, IFormView iFormView) {
        // Unlike the first overload, the fixed list is always set here, even when no key produced
        // an entry. In that case it is serialized with an empty summary list.
        SummaryObjectList fixSummaryObjectList = getBaseDataSummaryObjectList(fixSummarykeyList, iFormView);
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(targetKey);
        formShowParameter.setFormId("hsbp_summary");
        // 固定摘要
        formShowParameter.setCustomParam("fixSummaryObjectList", SWCBaseUtils.pojo2Json(fixSummaryObjectList));

        // 是否显示分隔符
        formShowParameter.setCustomParam("isShowDelimiter", isShowDelimiter);
        return formShowParameter;
    }

    /**
     * 获取固定摘要列表
     */
    public static final SummaryObjectList getBaseDataSummaryObjectList(List<String> fixSummarykeyList, IFormView iFormView) {
        SummaryObjectList fixSummaryObjectList = new SummaryObjectList();
        List<SummaryObject> summaryObjectList = Lists.newArrayListWithExpectedSize(10);
        // Keys are processed in list order, so the summary shows them in the caller's order. A
        // null key list throws here.
        for (String key : fixSummarykeyList) {
            Object property = iFormView.getModel().getProperty(key);
            // A key passes if the model defines a property with that name, or if the name contains
            // "img". This lets "countryimg", whose value getFixSummaryObject reads from
            // country.logo, through even when the model has no property of that name.
            if (null != property || key.indexOf("img") >= 0) {
                SummaryObject sObject = SWCBaseDataSummaryHelper.getFixSummaryObject(key, iFormView);
                // Null means the key is not handled by getFixSummaryObject or its value was empty,
                // so nothing is added for it.
                if (null != sObject) {
                    summaryObjectList.add(sObject);
                }
            }
        }
        fixSummaryObjectList.setSummaryList(summaryObjectList);
        return fixSummaryObjectList;
    }

    /**
     * 获取摘要显示参数
     */
    public static final FormShowParameter getBaseDataSummaryFormShowParameter(String targetKey, boolean isShowDelimiter,
                                                                              List<String> fixSummarykeyList, SummaryObjectList liveSummaryObjectList, IFormView iFormView) {
        // Delegates so the fixed list is built from the view first. The live list is added
        // afterwards, only when it is non-null.
        FormShowParameter formShowParameter = getBaseDataSummaryFormShowParameter(targetKey, isShowDelimiter,
                fixSummarykeyList, iFormView);
        // 动态摘要
        if (null != liveSummaryObjectList) {
            formShowParameter.setCustomParam("liveSummaryObjectList", SWCBaseUtils.pojo2Json(liveSummaryObjectList));
        }
        return formShowParameter;
    }

    /**
     * 获取数据的固定摘要
     */
    private static SummaryObject getFixSummaryObject(String key, IFormView iFormView) {
        // Each case returns the entry only when its formatted value is non-empty; otherwise it
        // breaks to the final return null. An unrecognised key also ends in null. Several cases
        // rebuild summaryObj with the same key, which leaves the result unchanged.
        SummaryObject summaryObj = new SummaryObject();
        summaryObj.setKey(key);

        DynamicObject dataEntity = iFormView.getModel().getDataEntity();
        switch (key) {
            case "name":
                String valueString = dataEntity.getString("name");
                if (SWCStringUtils.isNotEmpty(valueString)) {
                    summaryObj.setValue(valueString);
                    return summaryObj;
                }
                break;
            case "number":
                valueString = dataEntity.getString("number");
                if (SWCStringUtils.isNotEmpty(valueString)) {
                    summaryObj.setValue(valueString);
                    return summaryObj;
                }
                break;
            case "bsed":
                Date date = dataEntity.getDate("bsed");
                if (null != date) {
                    // Only the date part is shown, for example a bsed of 2020-03-05 10:30 becomes
                    // "2020-03-05"; createtime below uses the one-argument format instead.
                    valueString = SWCDateTimeUtils.format(date, "yyyy-MM-dd");
                    if (SWCStringUtils.isNotEmpty(valueString)) {
                        summaryObj.setValue(valueString);
                        return summaryObj;
                    }
                }
                break;
            case "status":
                valueString = dataEntity.getString("status");
                if (SWCStringUtils.isNotEmpty(valueString)) {
                    // The raw code stays in value and its localized label goes in name; for
                    // example "C" keeps value "C" and gets the audited label. The formId argument
                    // does not change the lookup.
                    summaryObj.setName(getDataStatus(iFormView.getEntityId(), valueString));
                    summaryObj.setValue(valueString);
                    return summaryObj;
                }
                break;
            case "enable":
                summaryObj = new SummaryObject();
                summaryObj.setKey("enable");
                valueString = dataEntity.getString("enable");
                if (SWCStringUtils.isNotEmpty(valueString)) {
                    // "1", "0" and "10" get localized labels. Any other non-empty code still
                    // yields an entry, with a null name and the raw value.
                    summaryObj.setName(getUseStatus(valueString));
                    summaryObj.setValue(valueString);
                    return summaryObj;
                }
                break;
            case "ismodify":
                // The flag is read only when the entity defines ismodify. A false flag maps to "",
                // so no entry is added and the summary only shows the in-change marker.
                Object ismodifyProperty = iFormView.getModel().getProperty("ismodify");
                if (null != ismodifyProperty) {
                    summaryObj = new SummaryObject();
                    summaryObj.setKey("ismodify");
                    boolean isModify = dataEntity.getBoolean("ismodify");
                    valueString = getModifyStatus(isModify);
                    if (SWCStringUtils.isNotEmpty(valueString)) {
                        summaryObj.setValue(valueString);
                        return summaryObj;
                    }
                }
                break;
            case "currency":
                summaryObj = new SummaryObject();
                summaryObj.setKey("currency");
                DynamicObject currency = dataEntity.getDynamicObject("currency");
                if (null != currency) {
                    // Name and sign are joined with no separator into a single display string.
                    valueString = currency.getString("name") + currency.getString("sign");
                    if (SWCStringUtils.isNotEmpty(valueString)) {
                        summaryObj.setValue(valueString);
                        return summaryObj;
                    }
                }
                break;
            case "country":
                summaryObj = new SummaryObject();
                summaryObj.setKey("country");
                // The dotted path reads the name of the referenced country record rather than its
                // id.
                valueString = dataEntity.getString("country.name");
                if (SWCStringUtils.isNotEmpty(valueString)) {
                    summaryObj.setValue(valueString);
                    return summaryObj;
                }
                break;
            case "countryimg":
                summaryObj = new SummaryObject();
                summaryObj.setKey("countryimg");
                valueString = dataEntity.getString("country.logo");
                if (SWCStringUtils.isNotEmpty(valueString)) {
                    summaryObj.setValue(valueString);
                    return summaryObj;
                }
                break;
            case "createtime":
                date = dataEntity.getDate("createtime");
                if (null != date) {
                    // Uses SWCDateTimeUtils' one-argument format rather than bsed's fixed
                    // "yyyy-MM-dd" pattern.
                    valueString = SWCDateTimeUtils.format(date);
                    if (SWCStringUtils.isNotEmpty(valueString)) {
                        summaryObj.setValue(valueString);
                        return summaryObj;
                    }
                }
                break;
            case "createorg":
                summaryObj = new SummaryObject();
                summaryObj.setKey("createorg");
                // Shows the referenced organization's name; an empty or missing name gives no
                // entry.
                String value = dataEntity.getString("createorg.name");
                if (SWCStringUtils.isNotEmpty(value)) {
                    summaryObj.setValue(value);
                    return summaryObj;
                }
                break;
            case "creator":
                summaryObj = new SummaryObject();
                summaryObj.setKey("creator");
                value = dataEntity.getString("creator.name");
                if (SWCStringUtils.isNotEmpty(value)) {
                    summaryObj.setValue(value);
                    return summaryObj;
                }
                break;
            case "issharescheme":
                Object isShareSchemeProp = iFormView.getModel().getProperty("issharescheme");
                // Same pattern as ismodify: only read when the property exists, and false maps to
                // "", so only shared schemes get an entry.
                if (isShareSchemeProp != null) {
                    summaryObj = new SummaryObject();
                    summaryObj.setKey("issharescheme");
                    boolean isShare = dataEntity.getBoolean("issharescheme");
                    value = getSharable(isShare);
                    if (SWCStringUtils.isNotEmpty(value)) {
                        summaryObj.setValue(value);
                        return summaryObj;
                    }
                }
                break;
            default:
                break;
        }
        return null;
    }

    public static boolean isEmptySummary(SummaryObject obj) {
        // An entry counts as non-empty only when both key and value are non-empty; a name alone
        // does not make it non-empty.
        if (!SWCStringUtils.isEmpty(obj.getKey()) && !SWCStringUtils.isEmpty(obj.getValue())) {
            return false;
        }
        return true;
    }

    public static boolean isNotEmptySummary(SummaryObject obj) {
        return !isEmptySummary(obj);
    }

    /**
     * Maps pay-method codes "1" to "3" to localized text. An empty key returns "", but an unmapped
     * key returns null from the map.
     */
    public static String getPaymethod(String key) {
        if (SWCStringUtils.isEmpty(key)) {
            return "";
        }
        // The lookup map is rebuilt on every call, so labels are loaded through ResManager each
        // time.
        Map<String, String> PAYMETHOD = new HashMap<>(16);
        PAYMETHOD.put("1", ResManager.loadKDString("银行转账", "SWCBaseDataSummaryHelper_0", "swc-hsbp-business",
                new Object[0]));
        PAYMETHOD.put("2", ResManager.loadKDString("现金发放", "SWCBaseDataSummaryHelper_1", "swc-hsbp-business",
                new Object[0]));
        PAYMETHOD.put("3", ResManager.loadKDString("银行转账和现金发放", "SWCBaseDataSummaryHelper_2",
                "swc-hsbp-business", new Object[0]));

        return PAYMETHOD.get(key);
    }

    /**
     * Maps document status codes "A", "B" and "C" to localized text; empty gives "" and unknown
     * codes give null.
     */
    public static String getDataStatus(String key) {
        if (SWCStringUtils.isEmpty(key)) {
            return "";
        }
        Map<String, String> DATASTATUS = new HashMap<>(16);
        DATASTATUS.put("A", ResManager.loadKDString("暂存", "SWCBaseDataSummaryHelper_3", "swc-hsbp-business",
                new Object[0]));
        DATASTATUS.put("B", ResManager.loadKDString("已提交", "SWCBaseDataSummaryHelper_4", "swc-hsbp-business",
                new Object[0]));
        DATASTATUS.put("C", ResManager.loadKDString("已审核", "SWCBaseDataSummaryHelper_5", "swc-hsbp-business",
                new Object[0]));
        return DATASTATUS.get(key);
    }

    /**
     * formId is not used; the result depends on key alone.
     */
    public static String getDataStatus(String formId, String key) {
        return getDataStatus(key);
    }

    /**
     * Maps enable codes "1", "0" and "10" to localized text; empty gives "" and other codes give
     * null.
     */
    public static String getUseStatus(String key) {
        if (SWCStringUtils.isEmpty(key)) {
            return "";
        }
        Map<String, String> USESTATUS = new HashMap<>(16);
        USESTATUS.put("1", ResManager.loadKDString("可用", "SWCBaseDataSummaryHelper_6", "swc-hsbp-business",
                new Object[0]));
        USESTATUS.put("0", ResManager.loadKDString("禁用", "SWCBaseDataSummaryHelper_7", "swc-hsbp-business",
                new Object[0]));
        USESTATUS.put("10", ResManager.loadKDString("待启用", "SWCBaseDataSummaryHelper_16",
                "swc-hsbp-business", new Object[0]));
        return USESTATUS.get(key);
    }

    /**
     * True returns the localized in-change text; false returns "", which getFixSummaryObject
     * treats as no value.
     */
    public static String getModifyStatus(boolean key) {
        if (key) {
            return ResManager.loadKDString("变更中", "SWCBaseDataSummaryHelper_8", "swc-hsbp-business",
                    new Object[0]);
        }
        return "";
    }

    /**
     * Maps pay-frequency codes "1" to "7", from weekly up to yearly, to localized text. Empty
     * gives "" and unmapped codes give null.
     */
    public static String getPayHZ(String key) {
        if (SWCStringUtils.isEmpty(key)) {
            return "";
        }
        Map<String, String> PAYHZ = new HashMap<>(16);
        PAYHZ.put("1", ResManager.loadKDString("周", "SWCBaseDataSummaryHelper_9", "swc-hsbp-business",
                new Object[0]));
        PAYHZ.put("2", ResManager.loadKDString("双周", "SWCBaseDataSummaryHelper_10", "swc-hsbp-business",
                new Object[0]));
        PAYHZ.put("3", ResManager.loadKDString("半月", "SWCBaseDataSummaryHelper_11", "swc-hsbp-business",
                new Object[0]));
        PAYHZ.put("4", ResManager.loadKDString("月", "SWCBaseDataSummaryHelper_12", "swc-hsbp-business",
                new Object[0]));
        PAYHZ.put("5", ResManager.loadKDString("季度", "SWCBaseDataSummaryHelper_13", "swc-hsbp-business",
                new Object[0]));
        PAYHZ.put("6", ResManager.loadKDString("半年", "SWCBaseDataSummaryHelper_14", "swc-hsbp-business",
                new Object[0]));
        PAYHZ.put("7", ResManager.loadKDString("年", "SWCBaseDataSummaryHelper_15", "swc-hsbp-business",
                new Object[0]));
        return PAYHZ.get(key);
    }

    public static boolean isNew(DynamicObject obj) {
        // A record whose number is empty is treated as new.
        return SWCStringUtils.isEmpty(obj.getString("number"));
    }

    /**
     * True returns the localized shared text; false returns "", so getFixSummaryObject adds no
     * issharescheme entry.
     */
    public static String getSharable(boolean isShare) {
        if (isShare) {
            return ResManager.loadKDString("共享", "SWCBaseDataSummaryHelper_18", "swc-hsbp-business",
                    new Object[0]);
        }
        return "";
    }
}
