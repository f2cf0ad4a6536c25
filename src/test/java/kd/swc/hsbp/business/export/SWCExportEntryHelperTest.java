/*
 * Checks how SWCExportEntryHelper turns an entry grid's column metadata into export headers. The
 * first test opens a form view whose plugin adds a grid at run time. It reads the raw columns,
 * wraps them into EntryColumnContainer trees, and checks captions, head height and column removal.
 * The second test builds containers from plain column maps, fills a two-row head and checks the
 * merged regions written to a streaming Excel sheet. describe flattens a container tree into short
 * text so a whole tree can be compared in one assertion.
 */
package kd.swc.hsbp.business.export;

import static kd.swc.hsbp.business.export.ListExporterTest.col;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.swc.hsbp.common.entity.EntryColumnContainer;
import kd.swc.hsbp.common.entity.EntryColumnWrapper;

class SWCExportEntryHelperTest {

    /** Builds the payments grid at run time, inside a panel. */
    public static class PaymentsGridPlugin extends AbstractFormPlugin {
        /**
         * Nests the grid inside a panel rather than at the top level, so the reader must find it
         * by id among nested items. The columns cover each case the first test checks: a zero
         * third argument (rk, paytype), a nested group (pay) and a group with no children
         * (nothing).
         */
        @Override
        public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
            Map<String, Object> amount = col("amount", "Amount", 63, "decimal");
            // Only this child sets text-align, and it comes back as the :right suffix in the
            // expected description.
            amount.put("text-align", "right");
            Map<String, Object> grid = new HashMap<>();
            grid.put("id", "entryentity");
            grid.put("columns", new ArrayList<>(Arrays.asList(col("seq", "No.", 63, null), col("rk", "Row", 0, null),
                    col("empnumber", "Employee", 63, "text"), col("pay", "Pay", 63, null, amount,
                            col("paytype", "Pay type", 0, "combo")), col("nothing", "Nothing", 63, null),
                    col("paydate", "Date", 63, "date"))));
            Map<String, Object> panel = new HashMap<>();
            panel.put("id", "panel");
            panel.put("items", Collections.singletonList(grid));
            e.getItems().add(panel);
        }
    }

    /**
     * Writes each container as its key, then a '-' when not visible, then ':' plus the alignment
     * when one is set, with children in brackets and spaces between entries. For example, the pay
     * group becomes pay[amount:right paytype-]. The final trim drops the space left after the last
     * entry.
     */
    private static String describe(List<EntryColumnContainer> containers) {
        StringBuilder text = new StringBuilder();
        for (EntryColumnContainer c : containers) {
            text.append(c.getKey()).append(c.isVisible() ? "" : "-").append(c.getTextAlign() == null ? "" : ":" + c.getTextAlign());
            if (c.getChild() != null) {
                text.append('[').append(describe(c.getChild())).append(']');
            }
            text.append(' ');
        }
        return text.toString().trim();
    }

    @Test
    void entryColumnsComeFromTheFormsRuntimeMetadata() {
        // Opens the form through FormView with the custom plugin attached, so its
        // loadCustomControlMetas adds the panel and grid that the helper then reads.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hsbp_dynentryform");
        parameter.addCustPlugin(PaymentsGridPlugin.class.getName());
        FormView view = new FormView(parameter, new FormDataModel(BusinessDataServiceHelper.newDynamicObject("hsbp_dynentryform")));

        List<Map<String, Object>> raw = SWCExportEntryHelper.readRuntimeEntryColumn(view, "entryentity");
        // All six raw columns come back, including the hidden ones and the group with no children;
        // a key not on the form gives null rather than an empty list.
        assertEquals(6, raw.size());
        assertNull(SWCExportEntryHelper.readRuntimeEntryColumn(view, "otherentry"));

        EntryColumnWrapper wrapper = SWCExportEntryHelper.readEntryColumnInfo(view, "entryentity");
        // The childless group is dropped; a date editor is centred; hidden columns stay, marked hidden.
        assertEquals("seq rk- empnumber pay[amount:right paytype-] paydate:center", describe(wrapper.getContainers()));
        // The group keeps its caption as a localised header and is typed ENTRY_GROUP rather than
        // as a field.
        EntryColumnContainer pay = wrapper.getContainers().get(3);
        assertEquals(EntryColumnContainer.EntryColumnTypeEnum.ENTRY_GROUP.getCode(), pay.getType());
        assertEquals("Pay", pay.getHeader().getLocaleValue());
        // Captions are listed only for visible leaf fields, in column order: rk and paytype are
        // hidden and pay is a group, so four keys remain.
        assertEquals(Arrays.asList("seq", "empnumber", "amount", "paydate"),
                new ArrayList<>(SWCExportEntryHelper.getEntryFieldCaptions(wrapper.getContainers()).keySet()));
        // One level of grouping gives a head two rows high.
        assertEquals(2, SWCExportEntryHelper.calcSheetHeadHeight(wrapper.getContainers()));

        // Hiding every field of a group removes the group too.
        List<EntryColumnContainer> containers = wrapper.getContainers();
        // seq is removed outright; amount and paytype are the only children of pay, so pay goes
        // too, while rk stays because it is not in the set.
        SWCExportEntryHelper.removeIgnoreColumn(containers, new HashSet<>(Arrays.asList("amount", "paytype", "seq")));
        assertEquals("rk- empnumber paydate:center", describe(containers));
    }

    @Test
    void headWithTwoGroupsMergesEachRunOnce() throws Exception {
        // Two adjacent groups of two fields each plus one plain column give a head five leaf
        // columns wide.
        List<Map<String, Object>> columns = new ArrayList<>(Arrays.asList(
                col("pay", "Pay", 63, null, col("amount", "Amount", 63, "decimal"), col("paytype", "Pay type", 63, "combo")),
                col("deduct", "Deduction", 63, null, col("tax", "Tax", 63, "decimal"), col("fee", "Fee", 63, "decimal")),
                col("paydate", "Date", 63, "date")));
        List<EntryColumnContainer> containers = SWCExportEntryHelper.getEntryColumnContainers(columns, new HashSet<>());
        // The head is a grid of strings, one list per row, sized from the leaf count 5 and the
        // computed height 2.
        List<List<String>> head = SWCExportEntryHelper.initSheetHeadContainer(5, SWCExportEntryHelper.calcSheetHeadHeight(containers));
        // Group captions fill the first-row cell above each of their children; the start row and
        // column are both 0.
        SWCExportEntryHelper.fillSheetHead(containers, head, 0, 0);
        assertEquals(Arrays.asList("Pay", "Pay", "Deduction", "Deduction", "Date"), head.get(0));

        try (SXSSFWorkbook wb = new SXSSFWorkbook()) {
            SXSSFSheet sheet = wb.createSheet();
            SWCExportEntryHelper.mergeSheetHeadCell(head, sheet);
            List<String> merged = new ArrayList<>();
            // Each region is turned into A1-style text and sorted, so the assertion does not
            // depend on the order the sheet returns them in.
            for (CellRangeAddress region : sheet.getMergedRegions()) {
                merged.add(region.formatAsString());
            }
            Collections.sort(merged);
            // Each group caption merges once across its two columns in row 1, and Date, having no
            // group, merges down both rows as E1:E2.
            assertEquals(Arrays.asList("A1:B1", "C1:D1", "E1:E2"), merged);
        }
    }
}
