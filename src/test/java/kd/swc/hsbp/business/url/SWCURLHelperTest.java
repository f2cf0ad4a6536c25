/*
 * Checks that SWCURLHelper.getSafeUrl saves a bos_exportlog row for a file path and returns a
 * download URL for it. Bill numbers come from the enabled code rule saved in setup: prefix EXP-,
 * four digits, current serial 6. So the first log is EXP-0007 and the next is EXP-0008. By
 * default, the URL's attachId resolves to cached permission parameters. With
 * attachment.checkFilePermission set to false, it equals the id built by
 * PermissionParam.genAttacId.
 */
package kd.swc.hsbp.business.url;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.UrlUtil;
import kd.bos.orm.impl.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.svc.util.PermissionParam;

class SWCURLHelperTest {

    @AfterEach
    void restoreContext() {
        RequestContext.set(null);
    }

    @BeforeEach
    void reset() {
        EntityStore.clear();
        // User 1001 is the current user and is expected as the log's creator.
        RequestContext.getOrCreate().setCurrUserId(1001L);
        DynamicObject rule = BusinessDataServiceHelper.newDynamicObject("bos_coderule");
        rule.set("number", "exportlog");
        rule.set("bizobject", "bos_exportlog");
        rule.set("prefix", "EXP-");
        // A serial length of 4 pads the serial to four digits, so serial 7 becomes 0007.
        rule.set("seriallength", 4);
        rule.set("currentserial", 6L);
        rule.set("enable", true);
        SaveServiceHelper.save(new DynamicObject[]{rule});
    }

    private static DynamicObject exportLog(String billNo) {
        // Finds the export log by its bill number, which is how the test reaches the row the
        // helper saved.
        return BusinessDataServiceHelper.loadSingle("bos_exportlog", null, new QFilter[]{new QFilter("billno", "=", billNo)});
    }

    /**
     * Reads attachId from the URL, resolves it to its permission parameter list, and requires
     * exactly one entry.
     */
    private static Map<String, Object> params(String url) {
        List<Map<String, Object>> params = PermissionParam.getPermissionParamList(UrlUtil.getParam(url, "attachId"));
        assertEquals(1, params.size());
        return params.get(0);
    }

    @Test
    void storesAnExportLogAndReturnsItsDownloadUrl() {
        String url = SWCURLHelper.getSafeUrl("hsas", "hsas_salaryfile", "/tmp/export/files.xlsx");
        DynamicObject log = exportLog("EXP-0007");
        assertEquals("hsas_salaryfile", log.getString("bizobject"));
        // The log is saved with bill status C and export status 0, and the file path is kept as
        // its download URL.
        assertEquals("C", log.getString("billstatus"));
        assertEquals("0", log.getString("exportstatus"));
        assertEquals(1001L, log.getLong("creator.id"));
        assertEquals("/tmp/export/files.xlsx", log.getString("downloadurl"));
        // The URL must be the local download.do address with an attachId parameter and a trailing
        // a=t; the URL itself is the failure message.
        assertTrue(url.startsWith("http://localhost:8080/app/attachment/download.do?attachId=") && url.endsWith("&a=t"), url);
        // the permission-checked URL carries a cached key for the log's parameters
        Map<String, Object> params = params(url);
        assertEquals("hsas", params.get("appId"));
        assertEquals("hsas_salaryfile", params.get("entityNum"));
        assertEquals("bos_exportlog", params.get("entityType"));
        // dataId is read through Number, so the comparison holds whichever numeric type is stored.
        assertEquals(log.getLong("id"), ((Number) params.get("dataId")).longValue());

        System.setProperty("attachment.checkFilePermission", "false");
        try {
            String plain = SWCURLHelper.getSafeUrl("hsas", "hsas_salaryfile", "/tmp/export/more.xlsx");
            // With the check off, attachId equals the id built from app, entity, type, the log's
            // id and an empty last argument. This second call takes EXP-0008.
            assertEquals(PermissionParam.genAttacId("hsas", "hsas_salaryfile", "bos_exportlog", exportLog("EXP-0008").getLong("id"), ""),
                    UrlUtil.getParam(plain, "attachId"));
        } finally {
            // Cleared in finally, so a failed assertion still leaves the default permission check
            // on for later tests.
            System.clearProperty("attachment.checkFilePermission");
        }
    }
}
