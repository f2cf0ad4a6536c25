/*
 * Checks that ListExporter writes an Excel sheet from column containers built by
 * SWCExportEntryHelper. getIgnoreColumn picks the coloured column and getIgnoreColumnByFeatures
 * picks the field without an export feature; getEntryColumnContainers then turns the remaining
 * column metas into containers. The exporter takes a sheet name and the containers, write adds
 * data rows in container order, and flush writes the workbook to a stream, which is read back with
 * POI. Plain columns give one head row; a group gives two head rows with merged cells.
 */
package kd.swc.hsbp.business.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.Features;
import kd.bos.entity.property.TextProp;
import kd.swc.hsbp.common.entity.EntryColumnContainer;

class ListExporterTest {

    /** A grid column meta; editor null for a group, children for a group. */
    @SafeVarargs
    static Map<String, Object> col(String key, String header, int vi, String editor, Map<String, Object>... children) {
        Map<String, Object> col = new HashMap<>();
        col.put("dataIndex", key);
        col.put("header", new LocaleString(header));
        col.put("vi", vi);
        if (editor != null) {
            col.put("editor", Collections.singletonMap("type", editor));
        }
        if (children.length > 0) {
            col.put("children", new ArrayList<>(Arrays.asList(children)));
        }
        return col;
    }

    private static TextProp field(String name, int features) {
        TextProp field = new TextProp();
        field.setName(name);
        field.setFeatures(features);
        return field;
    }

    private static XSSFSheet readBack(ListExporter exporter) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exporter.flush(out);
        return new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0);
    }

    private static String text(XSSFSheet sheet, int row, int col) {
        // Returns null for a missing cell, which is how an empty value shows in the sheet.
        return sheet.getRow(row).getCell(col) == null ? null : sheet.getRow(row).getCell(col).getStringCellValue();
    }

    private static List<String> merged(XSSFSheet sheet) {
        List<String> merged = new ArrayList<>();
        for (CellRangeAddress region : sheet.getMergedRegions()) {
            // Ranges are sorted as text such as "A1:A2", so the comparison does not depend on the
            // order POI returns them in.
            merged.add(region.formatAsString());
        }
        Collections.sort(merged);
        return merged;
    }

    @Test
    void exportWritesHeadAndRowsUnderTheirCaptions() throws Exception {
        // rk is hidden, the coloured column is left out, the employee column is left-aligned.
        Map<String, Object> employee = col("empnumber", "Employee number", 63, "text");
        employee.put("text-align", "left");
        Map<String, Object> coloured = col("note", "Note", 63, "text");
        coloured.put("bc", "#ff0000");
        List<Map<String, Object>> columns = new ArrayList<>(Arrays.asList(col("rk", "Row", 0, null), employee,
                col("amount", "Amount", 63, "decimal"), coloured, col("remark", "Remark", 63, "text"),
                col("paydate", "Date", 63, "date")));
        // The remark field is importable only, so it is not exported.
        DataEntityPropertyCollection fields = new DataEntityPropertyCollection();
        fields.add(field("amount", Features.ALL));
        fields.add(field("remark", Features.IMPORTABLE));
        // With true, no field is ignored here, not even remark; only the false call below leaves
        // remark out.
        assertEquals(Collections.emptySet(), SWCExportEntryHelper.getIgnoreColumnByFeatures(fields, true));
        // rk, hidden with vi 0, is not in this set, yet it is still missing from the head row
        // below.
        Set<String> ignored = SWCExportEntryHelper.getIgnoreColumn(columns);
        ignored.addAll(SWCExportEntryHelper.getIgnoreColumnByFeatures(fields, false));
        assertEquals(new HashSet<>(Arrays.asList("note", "remark")), ignored);
        // Containers follow the column order without the left-out columns, so the sheet columns
        // are employee, amount and date.
        List<EntryColumnContainer> containers = SWCExportEntryHelper.getEntryColumnContainers(columns, ignored);

        ListExporter exporter = new ListExporter("Payments", containers);
        // Values follow container order; the BigDecimal 1E+3 is written as "1000", and an empty
        // string leaves no cell at all.
        exporter.write(Arrays.asList(Arrays.asList("E001", new BigDecimal("1E+3"), "2024-03-31"),
                Arrays.asList("E002", "", "2024-04-30")));
        XSSFSheet sheet = readBack(exporter);

        assertEquals("Payments", sheet.getSheetName());
        assertEquals(Arrays.asList("Employee number", "Amount", "Date"),
                Arrays.asList(text(sheet, 0, 0), text(sheet, 0, 1), text(sheet, 0, 2)));
        assertEquals(HorizontalAlignment.LEFT, sheet.getRow(0).getCell(0).getCellStyle().getAlignment());
        // A head cell without a text-align setting is centred, while the employee column's "left"
        // gives LEFT.
        assertEquals(HorizontalAlignment.CENTER, sheet.getRow(0).getCell(1).getCellStyle().getAlignment());
        assertEquals(Arrays.asList("E001", "1000", "2024-03-31"),
                Arrays.asList(text(sheet, 1, 0), text(sheet, 1, 1), text(sheet, 1, 2)));
        assertEquals("E002", text(sheet, 2, 0));
        assertNull(sheet.getRow(2).getCell(1));
        assertEquals("2024-04-30", text(sheet, 2, 2));
        // A 15-character caption is wider than the default column width (200 * 20); "Amount" is not.
        assertEquals(16 * 2 * 256, sheet.getColumnWidth(0));
        assertEquals(200 * 20, sheet.getColumnWidth(1));
        // A head with no groups needs no merged cells.
        assertEquals(0, sheet.getNumMergedRegions());
    }

    @Test
    void groupedColumnsGiveMergedHeadRows() throws Exception {
        List<Map<String, Object>> columns = new ArrayList<>(Arrays.asList(col("empnumber", "Employee", 63, "text"),
                col("pay", "Pay", 63, null, col("amount", "Amount", 63, "decimal"), col("paytype", "Type", 63, "combo")),
                col("empty", "Empty group", 63, null), col("paydate", "Date", 63, "date")));
        // An empty ignore set keeps every column meta, including the group that has no children.
        List<EntryColumnContainer> containers = SWCExportEntryHelper.getEntryColumnContainers(columns, new HashSet<>());

        ListExporter exporter = new ListExporter("Payments", containers);
        exporter.write(Collections.singletonList(Arrays.asList("E001", "100", "Cash", "2024-03-31")));
        XSSFSheet sheet = readBack(exporter);

        // C1 is the second cell of Pay's merged span and holds an empty string; the group without
        // children takes no column, so Date stands in D.
        assertEquals(Arrays.asList("Employee", "Pay", "", "Date"),
                Arrays.asList(text(sheet, 0, 0), text(sheet, 0, 1), text(sheet, 0, 2), text(sheet, 0, 3)));
        assertEquals(Arrays.asList("Amount", "Type"), Arrays.asList(text(sheet, 1, 1), text(sheet, 1, 2)));
        // The data row comes under the two head rows.
        assertEquals(Arrays.asList("E001", "100", "Cash", "2024-03-31"),
                Arrays.asList(text(sheet, 2, 0), text(sheet, 2, 1), text(sheet, 2, 2), text(sheet, 2, 3)));
        // Top-level fields span both head rows (A1:A2 and D1:D2), while Pay spans its two fields
        // in the first row (B1:C1).
        assertEquals(Arrays.asList("A1:A2", "B1:C1", "D1:D2"), merged(sheet));
    }

    @Test
    void groupSpansOnlyItsVisibleFields() throws Exception {
        List<Map<String, Object>> columns = new ArrayList<>(Arrays.asList(col("empnumber", "Employee", 63, "text"),
                col("pay", "Pay", 63, null, col("amount", "Amount", 63, "decimal"), col("paytype", "Pay type", 0, "combo")),
                col("paydate", "Date", 63, "date")));
        ListExporter exporter = new ListExporter("Payments", SWCExportEntryHelper.getEntryColumnContainers(columns, new HashSet<>()));
        // The data row has three values because the hidden paytype has no column.
        exporter.write(Collections.singletonList(Arrays.asList("E001", "100", "2024-03-31")));
        XSSFSheet sheet = readBack(exporter);

        assertEquals(Arrays.asList("Employee", "Pay", "Date"), Arrays.asList(text(sheet, 0, 0), text(sheet, 0, 1), text(sheet, 0, 2)));
        assertEquals("Amount", text(sheet, 1, 1));
        assertEquals("2024-03-31", text(sheet, 2, 2));
        // With paytype hidden, Pay covers only amount, a single cell, so no merge is made for it;
        // the fields beside it still span both head rows.
        assertEquals(Arrays.asList("A1:A2", "C1:C2"), merged(sheet));
    }
}
