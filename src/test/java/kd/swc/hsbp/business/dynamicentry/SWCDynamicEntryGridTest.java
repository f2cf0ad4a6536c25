/*
 * Drives SWCDynamicEntryGrid on a form view built with test plugins and checks how saved column
 * settings shape the columns it sends to the client. A plugin supplies the grid's column metadata
 * through loadCustomControlMetas. The grid combines that metadata with config rows from
 * GridConfigDAO or, when the form has one, from an IFormUserConfig service, then sends
 * createGridColumns followed by setRows. The settings round trip goes through listFieldsControl,
 * which opens a settings form, and closedCallBack, which takes the edited rows back. Sent columns
 * are read from the recorded client calls and turned into compact text for comparison.
 */
package kd.swc.hsbp.business.dynamicentry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.userconfig.UserConfig;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormUserConfig;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.userconfig.GridConfigDAO;

class SWCDynamicEntryGridTest {

    /** The payments grid: seq, rk, employee, a "pay" group (amount, pay type), date. */
    public static class PaymentsGridPlugin extends AbstractFormPlugin {
        @Override
        public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
            // The grid meta is keyed "entryentity", the same key grid(view) gives the control.
            Map<String, Object> grid = new HashMap<>();
            grid.put("id", "entryentity");
            // Leaf order is seq, rk, empnumber, amount, paytype, paydate, with amount and paytype
            // inside the "pay" group; the index-based edits in DisabledColumnsPlugin depend on
            // this order.
            grid.put("columns", new ArrayList<>(Arrays.asList(col("seq", "No.", null), col("rk", "Row", null),
                    col("empnumber", "Employee", null), col("pay", "Pay", Arrays.asList(col("amount", "Amount", null),
                            col("paytype", "Type", null))), col("paydate", "Date", null))));
            e.getItems().add(grid);
        }

        /**
         * Leaves get vi 63 and a pc width of "120.5px"; groups get a mutable copy of their
         * children and no vi or width. The settings form later offers that width as 120.
         */
        private static Map<String, Object> col(String key, String header, List<Map<String, Object>> children) {
            Map<String, Object> col = new HashMap<>();
            col.put("dataIndex", key);
            col.put("header", new LocaleString(header));
            if (children != null) {
                col.put("children", new ArrayList<>(children));
            } else {
                col.put("vi", 63);
                col.put("w", Collections.singletonMap("pc", "120.5px"));
            }
            return col;
        }
    }

    /** The same grid with the employee and amount columns disabled (enable bit 8 not set). */
    public static class DisabledColumnsPlugin extends PaymentsGridPlugin {
        @Override
        @SuppressWarnings("unchecked")
        public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
            super.loadCustomControlMetas(e);
            // Index 2 is empnumber and index 3 is the pay group, whose first child is amount; the
            // maps are edited in place after the parent has built them.
            List<Map<String, Object>> columns = (List<Map<String, Object>>) e.getItems().get(0).get("columns");
            columns.get(2).put("vi", 7);
            ((List<Map<String, Object>>) columns.get(3).get("children")).get(0).put("vi", 7);
        }
    }

    private static FormView view(DynamicObject data) {
        return view(data, PaymentsGridPlugin.class);
    }

    /**
     * Registers the plugin by class name on form hsbp_dynentryform and wraps the given object in
     * the data model.
     */
    private static FormView view(DynamicObject data, Class<?> plugin) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hsbp_dynentryform");
        parameter.addCustPlugin(plugin.getName());
        return new FormView(parameter, new FormDataModel(data));
    }

    /**
     * The key must be "entryentity" so that it matches the plugin's grid meta and the config key
     * used with GridConfigDAO and the settings form.
     */
    private static SWCDynamicEntryGrid grid(FormView view) {
        SWCDynamicEntryGrid grid = new SWCDynamicEntryGrid();
        grid.setKey("entryentity");
        view.addControl(grid);
        return grid;
    }

    /**
     * Only the hide and freeze flags vary in these tests; the caption and field key are both the
     * given key.
     */
    private static GridConfigurationRow config(String key, boolean hide, boolean freeze) {
        GridConfigurationRow row = new GridConfigurationRow(new LocaleString(key), 100, null, key);
        row.setHide(hide);
        row.setFreeze(freeze);
        return row;
    }

    /** The columns last sent with createGridColumns, as "key:vi" ("!" when frozen), groups with their children. */
    @SuppressWarnings("unchecked")
    private static String sentColumns(FormView view) {
        // Scans the recorded calls from the newest, so a second bindData is judged by its own
        // createGridColumns; returns null if none was sent.
        List<Map<String, Object>> calls = ((ClientViewProxy) view.getService(IClientViewProxy.class)).getInvokedMethods();
        for (int i = calls.size() - 1; i >= 0; i--) {
            if ("createGridColumns".equals(calls.get(i).get("methodName"))) {
                // The first argument is the grid meta map, whose columns list is described.
                Map<String, Object> meta = (Map<String, Object>) ((Object[]) calls.get(i).get("args"))[0];
                return describe((List<Map<String, Object>>) meta.get("columns"));
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static String describe(List<Map<String, Object>> columns) {
        StringBuilder text = new StringBuilder();
        for (Map<String, Object> col : columns) {
            text.append(col.get("dataIndex"));
            if (col.get("children") != null) {
                text.append('[').append(describe((List<Map<String, Object>>) col.get("children"))).append(']');
            } else {
                // A leaf reads like "paydate:63!" when isFixed is TRUE; a group reads like
                // "pay[amount:0 paytype:63]" and has no vi of its own.
                text.append(':').append(col.get("vi")).append(Boolean.TRUE.equals(col.get("isFixed")) ? "!" : "");
            }
            text.append(' ');
        }
        return text.toString().trim();
    }

    @Test
    void savedColumnSettingsShapeTheGrid() {
        // An empty saved config makes the first bind a first visit, so the rows passed to
        // initGridConfig take effect.
        new GridConfigDAO().saveGridConfig("hsbp_dynentryform", "entryentity", new ArrayList<>());
        DynamicObject data = BusinessDataServiceHelper.newDynamicObject("hsbp_dynentryform");
        // One entry row gives the grid something to send after the columns.
        data.getDynamicObjectCollection("entryentity").addNew().set("empnumber", "E001");
        FormView view = view(data);
        SWCDynamicEntryGrid grid = grid(view);

        // First visit: the amount column starts hidden.
        Map<String, GridConfigurationRow> init = new HashMap<>();
        init.put("amount", config("amount", true, false));
        grid.initGridConfig(init);
        grid.bindData(new BindingContext(data));
        // amount was set hidden and is sent with vi 0; every other leaf keeps its metadata vi of
        // 63.
        assertEquals("seq:63 rk:63 empnumber:63 pay[amount:0 paytype:63] paydate:63", sentColumns(view));
        List<Map<String, Object>> calls = ((ClientViewProxy) view.getService(IClientViewProxy.class)).getInvokedMethods();
        // setRows is the last call, so the rows follow the columns.
        assertEquals("setRows", calls.get(calls.size() - 1).get("methodName"));

        // The settings form shows the saved rows with joined group captions and metadata widths.
        grid.listFieldsControl(null);
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("ide_gridconfig", shown.getFormId());
        assertEquals("entryentity", shown.getCustomParam("gridConfigKey"));
        List<GridConfigurationRow> offered = JSON.parseArray(shown.getCustomParam("gridConfig"), GridConfigurationRow.class);
        // Four rows are offered for six leaf columns; the second is amount under its group
        // caption.
        assertEquals(4, offered.size());
        // The captions "Pay" and "Amount" are joined with "-".
        assertEquals("Pay-Amount", offered.get(1).getFieldName().getLocaleValue());
        // The metadata width "120.5px" is offered as 120.
        assertEquals(120, offered.get(1).getWidth());
        // The hide flag set on the first visit is still there.
        assertTrue(offered.get(1).isHide());

        // The user shows amount again and freezes the date column.
        Map<String, Object> returned = new HashMap<>();
        returned.put("action", "setConfig");
        returned.put("gridConfigKey", "entryentity");
        returned.put("gridConfig", JSON.toJSONString(Arrays.asList(config("amount", false, false), config("paydate", false, true))));
        // The returned map carries the action, the grid key and the rows as JSON; afterwards the
        // grid is the only control marked as updated.
        grid.closedCallBack(new ClosedCallBackEvent(view, "listFieldsControl", returned));
        assertEquals(Collections.singletonList("entryentity"), view.getUpdatedKeys());
        grid.bindData(new BindingContext(data));
        // paydate, now frozen, moves to just after seq and rk and is marked "!"; amount is shown
        // again with vi 63.
        assertEquals("seq:63 rk:63 paydate:63! empnumber:63 pay[amount:63 paytype:63]", sentColumns(view));

        // A form with a user-config service takes the setting from it.
        FormView other = view(data);
        UserConfig setting = new UserConfig();
        setting.setSetting(JSON.toJSONString(Collections.singletonList(config("paytype", true, false))));
        // The service answers only for the key "form id.grid key.gridconfig" and gives null for
        // any other key.
        other.addService(IFormUserConfig.class, key -> "hsbp_dynentryform.entryentity.gridconfig".equals(key) ? setting : null);
        grid(other).bindData(new BindingContext(data));
        // paydate is not frozen here, so the rows saved earlier through GridConfigDAO are not used
        // when the service gives a setting.
        assertEquals("seq:63 rk:63 empnumber:63 pay[amount:63 paytype:0] paydate:63", sentColumns(other));
    }

    @Test
    void disabledColumnLeavesLaterColumnsInTheConfig() {
        // With the saved config emptied, initGridConfig writes a new one built from the metadata,
        // which is read back below.
        new GridConfigDAO().saveGridConfig("hsbp_dynentryform", "entryentity", new ArrayList<>());
        DynamicObject data = BusinessDataServiceHelper.newDynamicObject("hsbp_dynentryform");
        SWCDynamicEntryGrid grid = grid(view(data, DisabledColumnsPlugin.class));

        // Only the disabled employee and amount columns are left out of the saved config.
        grid.initGridConfig(new HashMap<>());
        List<String> saved = new ArrayList<>();
        for (GridConfigurationRow row : new GridConfigDAO().getGridConfig("hsbp_dynentryform", "entryentity")) {
            saved.add(row.getFieldKey());
        }
        // The saved keys keep metadata order, and paytype, which comes after the disabled amount
        // in the same group, is kept.
        assertEquals(Arrays.asList("paytype", "paydate"), saved);
    }
}
