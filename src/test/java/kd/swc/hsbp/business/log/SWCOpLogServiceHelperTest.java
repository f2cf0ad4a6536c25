/*
 * Calls each SWCOpLogServiceHelper.addOpLog overload once and reads back the operation logs that
 * the log service kept in memory. The app is given either through a list or form view whose show
 * parameter names it, or as an app number. That number is looked up in hbp_devportal_bizapp, and
 * an app that cannot be found is logged as a single space. Operation names come either from the
 * operation key or from a passed message bridge.
 */
package kd.swc.hsbp.business.log;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.LogServiceImpl;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.impl.EntityStore;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class SWCOpLogServiceHelperTest {

    /**
     * The {0} placeholder is filled from the trailing description arguments, such as "3" for the
     * first log below.
     */
    private static final MultiLangEnumBridge DESC = new MultiLangEnumBridge("Saved {0} keys", "log_desc", "swc-hsbp");
    private static final MultiLangEnumBridge NAME = new MultiLangEnumBridge("Rotate", "log_name", "swc-hsbp");

    private String appId;

    @BeforeEach
    void reset() {
        EntityStore.clear();
        // Stores the app numbered "hsas". The helper swaps that number for this row's id, which is
        // why the logs carry appId rather than "hsas".
        DynamicObject app = BusinessDataServiceHelper.newDynamicObject("hbp_devportal_bizapp");
        app.set("number", "hsas");
        SaveServiceHelper.save(new DynamicObject[]{app});
        appId = app.getString("id");
    }

    private static List<OpLogAppInfo> logs() {
        // The service is cast to its in-memory implementation to read the logs it has collected.
        // EntityStore.clear does not empty them, hence the count taken before the calls.
        return ((LogServiceImpl) ServiceFactory.getService(ILogService.class)).getLogs();
    }

    @Test
    void eachFormStoresAnOperationLog() {
        ListShowParameter listParameter = new ListShowParameter();
        listParameter.setBillFormId("hsas_secretkey");
        listParameter.setAppId("hsas");
        FormShowParameter formParameter = new FormShowParameter();
        formParameter.setFormId("hsas_secretkey");
        formParameter.setAppId("nosuchapp");
        int before = logs().size();

        // With only an operation key, the name is looked up from the key, so "save" yields the
        // built-in save name.
        SWCOpLogServiceHelper.addOpLog(new ListView(listParameter), "save", "key-1", DESC, "3");
        // An unknown key yields an empty name, and the empty keyword comes back as null.
        SWCOpLogServiceHelper.addOpLog("hsas", "hsas_secretkey", "nosuchop", "", DESC);
        // A passed name bridge is kept as is and the plain operation name stays null. The
        // "nosuchapp" set on the form parameter resolves to no app.
        SWCOpLogServiceHelper.addOpLog(new FormView(formParameter, null), "rotate", NAME, "key-2", DESC, "1");
        // An empty app number also resolves to no app and gives the same single space.
        SWCOpLogServiceHelper.addOpLog("", "hsas_secretkey", "rotate", NAME, "key-3", DESC);

        List<OpLogAppInfo> logs = logs().subList(before, logs().size());
        assertEquals(4, logs.size());
        OpLogAppInfo list = logs.get(0);
        assertEquals(appId, list.getBizAppID());
        assertEquals("hsas_secretkey", list.getBizObjID());
        assertEquals("key-1", list.getKeyWord());
        assertEquals("save", list.getOpKey());
        assertEquals("保存", list.getOpName());
        assertSame(DESC, list.getOpDescBridge());
        assertArrayEquals(new String[]{"3"}, list.getOpDescArgs());

        OpLogAppInfo byNumber = logs.get(1);
        assertEquals(appId, byNumber.getBizAppID());
        assertEquals("", byNumber.getOpName());
        assertNull(byNumber.getKeyWord());

        OpLogAppInfo named = logs.get(2);
        assertEquals(" ", named.getBizAppID());
        assertEquals("hsas_secretkey", named.getBizObjID());
        assertSame(NAME, named.getOpNameBridge());
        assertNull(named.getOpName());
        assertEquals("key-2", named.getKeyWord());

        assertEquals(" ", logs.get(3).getBizAppID());
        assertEquals("rotate", logs.get(3).getOpKey());
    }
}
