package kd.swc.hsbp.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.impl.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.common.vo.SummaryObject;
import kd.swc.hsbp.common.vo.SummaryObjectList;

class SWCBaseDataSummaryHelperTest {

    @BeforeEach
    void reset() {
        EntityStore.clear();
    }

    private static DynamicObject save(String entity, String... fieldsAndValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            obj.set(fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    private static List<String> texts(List<SummaryObject> list) {
        return list.stream().map(obj -> obj.getKey() + "=" + obj.getName() + "/" + obj.getValue()).collect(Collectors.toList());
    }

    @Test
    void summaryParameterCarriesTheStoredRecordsSummary() throws Exception {
        DynamicObject org = save("bos_org", "name", "Head office");
        DynamicObject user = save("bos_user", "name", "Alice");
        DynamicObject country = save("bd_country", "name", "China", "logo", "cn.png");
        DynamicObject record = save("hsbs_hisbasedata", "name", "Grade A", "status", "B", "enable", "10");
        record.set("bsed", new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-31"));
        record.set("ismodify", true);
        record.set("country", country);
        record.set("createorg", org);
        record.set("creator", user);
        SaveServiceHelper.save(new DynamicObject[]{record});
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(record.getLong("id"), "hsbs_hisbasedata");
        FormView view = new FormView(new FormShowParameter(), new FormDataModel(stored));

        SummaryObject live = new SummaryObject();
        live.setKey("count");
        live.setValue("3");
        SummaryObjectList liveList = new SummaryObjectList();
        liveList.setSummaryList(Collections.singletonList(live));
        // "number" is empty, "currency" is no field of the form, "flagimg" passes the field check but has no summary.
        FormShowParameter parameter = SWCBaseDataSummaryHelper.getBaseDataSummaryFormShowParameter("summaryap", true,
                Arrays.asList("name", "number", "status", "enable", "bsed", "ismodify", "country", "countryimg", "createorg",
                        "creator", "currency", "flagimg"), liveList, view);

        assertEquals("hsbp_summary", parameter.getFormId());
        assertEquals(ShowType.InContainer, parameter.getOpenStyle().getShowType());
        assertEquals("summaryap", parameter.getOpenStyle().getTargetKey());
        assertEquals(Boolean.TRUE, parameter.getCustomParam("isShowDelimiter"));
        SummaryObjectList fix = JSON.parseObject((String) parameter.getCustomParam("fixSummaryObjectList"), SummaryObjectList.class);
        assertEquals(Arrays.asList("name=null/Grade A", "status=已提交/B", "enable=待启用/10", "bsed=null/2024-01-31",
                "ismodify=null/变更中", "country=null/China", "countryimg=null/cn.png", "createorg=null/Head office",
                "creator=null/Alice"), texts(fix.getSummaryList()));
        SummaryObjectList liveBack = JSON.parseObject((String) parameter.getCustomParam("liveSummaryObjectList"), SummaryObjectList.class);
        assertEquals(Collections.singletonList("count=null/3"), texts(liveBack.getSummaryList()));

        FormShowParameter liveOnly = SWCBaseDataSummaryHelper.getBaseDataSummaryFormShowParameter("summaryap", false,
                (SummaryObjectList) null, liveList);
        assertFalse(liveOnly.getCustomParams().containsKey("fixSummaryObjectList"));
        assertEquals((String) parameter.getCustomParam("liveSummaryObjectList"), liveOnly.getCustomParam("liveSummaryObjectList"));
        assertEquals(Boolean.FALSE, liveOnly.getCustomParam("isShowDelimiter"));
    }

    @Test
    void statusLabelsAndEmptySummaries() {
        assertEquals("已审核", SWCBaseDataSummaryHelper.getDataStatus("hsbs_hisbasedata", "C"));
        assertNull(SWCBaseDataSummaryHelper.getDataStatus("D"));
        assertEquals("", SWCBaseDataSummaryHelper.getDataStatus(""));
        assertEquals("禁用", SWCBaseDataSummaryHelper.getUseStatus("0"));
        assertNull(SWCBaseDataSummaryHelper.getUseStatus("2"));
        assertEquals("", SWCBaseDataSummaryHelper.getModifyStatus(false));
        assertEquals("半月", SWCBaseDataSummaryHelper.getPayHZ("3"));
        assertEquals("银行转账和现金发放", SWCBaseDataSummaryHelper.getPaymethod("3"));
        assertEquals("共享", SWCBaseDataSummaryHelper.getSharable(true));

        SummaryObject nameOnly = new SummaryObject();
        nameOnly.setKey("name");
        nameOnly.setName("Label");
        assertTrue(SWCBaseDataSummaryHelper.isEmptySummary(nameOnly));
        nameOnly.setValue("x");
        assertTrue(SWCBaseDataSummaryHelper.isNotEmptySummary(nameOnly));
        assertTrue(SWCBaseDataSummaryHelper.isNew(BusinessDataServiceHelper.newDynamicObject("hsbs_hisbasedata")));
    }
}
