/*
 * Checks the import template written by ListTemplateExporter from column containers, an entity
 * type and an ImportConfig. The sheet starts with a caption row, a warning row and a zero-height
 * row of field keys, then one head row, or two when a group is present, before any data rows.
 * Captions of required fields get a leading "*" and a red font, and configured annotations become
 * cell comments. Combo fields get an inline list of values, while lists passed to
 * addConstraintInfo are written to a hidden sheet named dropdown_items_sheet and referenced by a
 * range formula.
 */
package kd.swc.hsbp.business.export;

import static kd.swc.hsbp.business.export.ListExporterTest.col;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.swc.hsbp.business.export.entity.ImportConfig;
import kd.swc.hsbp.common.entity.EntryColumnContainer;

class ListTemplateExporterTest {

    @Test
    void templateMarksRequiredFieldsAndOffersDropDowns() throws Exception {
        Map<String, Object> employee = col("empnumber", "Employee", 63, "text");
        employee.put("text-align", "left");
        List<Map<String, Object>> columns = new ArrayList<>(Arrays.asList(employee, col("amount", "Amount", 63, "decimal"),
                col("paytype", "Pay type", 63, "combo"), col("item", "Item", 63, "basedata"), col("paydate", "Date", 63, "date")));
        // Nothing is ignored, so all five columns are in the template.
        List<EntryColumnContainer> containers = SWCExportEntryHelper.getEntryColumnContainers(columns, new HashSet<>());
        // The entry's entity type supplies field metadata, such as the pay type values checked
        // below, which nothing else in this test provides.
        EntityType entryType = EntityMetadataCache.getDataEntityType("hsbp_dynentryform").getAllEntities().get("entryentity");
        ImportConfig config = new ImportConfig();
        config.setTemplateCaption("Payment import");
        config.setMustInputFields(new HashSet<>(Arrays.asList("empnumber", "amount")));
        config.setNotMustInputFields(Collections.singleton("amount"));
        // Maps a field key to the text of a comment on its head cell.
        config.setFieldAnnotation(Collections.singletonMap("paydate", "yyyy-MM-dd"));
        // The row count sets how far validations reach: 50 rows starting at row 5 give C5:C54.
        config.setRowCount(50);

        ListTemplateExporter exporter = new ListTemplateExporter(containers, entryType, config);
        Map<String, String[]> dropDowns = new LinkedHashMap<>();
        // An empty list for empnumber gives it no validation and no column on the hidden sheet.
        dropDowns.put("empnumber", new String[0]);
        dropDowns.put("item", new String[] {"A01", "A02"});
        exporter.addConstraintInfo(dropDowns);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exporter.flush(out);
        XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
        XSSFSheet sheet = wb.getSheetAt(0);

        // The sheet is named "Payments", not after the template caption.
        assertEquals("Payments", sheet.getSheetName());
        assertEquals("Payment import", sheet.getRow(0).getCell(0).getStringCellValue());
        assertEquals(config.getTemplateWarningInfo(), sheet.getRow(1).getCell(0).getStringCellValue());
        // The third row holds the field keys and is hidden by zero height; the fourth holds the
        // captions.
        assertTrue(sheet.getRow(2).getZeroHeight());
        List<String> keys = new ArrayList<>();
        List<String> heads = new ArrayList<>();
        for (int c = 0; c < 5; c++) {
            keys.add(sheet.getRow(2).getCell(c).getStringCellValue());
            heads.add(sheet.getRow(3).getCell(c).getStringCellValue());
        }
        assertEquals(Arrays.asList("empnumber", "amount", "paytype", "item", "paydate"), keys);
        // Required from the config; the not-required list wins for amount.
        assertEquals(Arrays.asList("*Employee", "Amount", "Pay type", "Item", "Date"), heads);
        XSSFCell required = sheet.getRow(3).getCell(0);
        // The font colour is found through the font index of the cell's style.
        assertEquals(IndexedColors.RED.getIndex(), wb.getFontAt(required.getCellStyle().getFontIndex()).getColor());
        assertEquals("yyyy-MM-dd", sheet.getRow(3).getCell(4).getCellComment().getString().getString());
        // A field without an annotation gets no comment.
        assertNull(sheet.getRow(3).getCell(0).getCellComment());
        // Only the left-aligned (non-date) column takes the text format.
        assertEquals("@", sheet.getColumnStyle(0).getDataFormatString());
        // amount keeps the General format.
        assertEquals("General", sheet.getColumnStyle(1).getDataFormatString());

        List<String> validations = new ArrayList<>();
        for (DataValidation validation : sheet.getDataValidations()) {
            DataValidationConstraint constraint = validation.getValidationConstraint();
            // Each validation is described by its first range followed by either its explicit
            // values joined with "|" or its formula.
            validations.add(validation.getRegions().getCellRangeAddress(0).formatAsString() + " "
                    + (constraint.getExplicitListValues() == null ? constraint.getFormula1()
                    : String.join("|", constraint.getExplicitListValues())));
            // Every validation uses the error box title "Error".
            assertEquals("Error", validation.getErrorBoxTitle());
        }
        Collections.sort(validations);
        // paytype's list is written inline over C5:C54, while item's two values are referenced on
        // the hidden sheet through $A$2:$A$501, a fixed 500-row range although only two values are
        // stored.
        assertEquals(Arrays.asList("C5:C54 Cash|Bank transfer", "D5:D54 dropdown_items_sheet!$A$2:$A$501"), validations);

        XSSFSheet hidden = wb.getSheet("dropdown_items_sheet");
        assertTrue(wb.isSheetHidden(1));
        // Each hidden column holds the field key in its first row and the values below it.
        assertEquals("item", hidden.getRow(0).getCell(0).getStringCellValue());
        assertArrayEquals(new String[] {"A01", "A02"}, new String[] {hidden.getRow(1).getCell(0).getStringCellValue(),
                hidden.getRow(2).getCell(0).getStringCellValue()});
        // Because empnumber's empty list takes no hidden column, item is in column A and B1 is
        // empty.
        assertNull(hidden.getRow(0).getCell(1));
    }

    @Test
    void twoLevelHeadMarksTheVisibleCaptionCells() throws Exception {
        List<Map<String, Object>> columns = new ArrayList<>(Arrays.asList(col("empnumber", "Employee", 63, "text"),
                col("pay", "Pay", 63, null, col("amount", "Amount", 63, "decimal"), col("paytype", "Pay type", 63, "combo")),
                col("item", "Item", 63, "basedata"), col("paydate", "Date", 63, "date")));
        EntityType entryType = EntityMetadataCache.getDataEntityType("hsbp_dynentryform").getAllEntities().get("entryentity");
        ImportConfig config = new ImportConfig();
        config.setMustInputFields(Collections.singleton("empnumber"));
        config.setFieldAnnotation(Collections.singletonMap("paydate", "yyyy-MM-dd"));
        ListTemplateExporter exporter = new ListTemplateExporter(
                SWCExportEntryHelper.getEntryColumnContainers(columns, new HashSet<>()), entryType, config);
        // There is one value per leaf field, in order: employee, amount, pay type, item and date.
        exporter.write(Collections.singletonList(Arrays.asList("E001", "100", "Cash", "A01", "2024-03-31")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exporter.flush(out);
        XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
        XSSFSheet sheet = wb.getSheetAt(0);

        // A written row comes under the five head rows, which keep their texts.
        assertEquals(config.getTemplateWarningInfo(), sheet.getRow(1).getCell(0).getStringCellValue());
        // Index 5 is the sixth row, coming after the caption, warning and key rows and the two
        // caption rows.
        assertEquals("E001", sheet.getRow(5).getCell(0).getStringCellValue());
        // A top-level field's caption is the top cell of its merged region A4:A5; a group's fields stand in row 5.
        XSSFCell employee = sheet.getRow(3).getCell(0);
        assertEquals("*Employee", employee.getStringCellValue());
        assertEquals(IndexedColors.RED.getIndex(), wb.getFontAt(employee.getCellStyle().getFontIndex()).getColor());
        // The date column is column E (index 4), after the two group fields, and its comment sits
        // on the top head cell.
        assertEquals("yyyy-MM-dd", sheet.getRow(3).getCell(4).getCellComment().getString().getString());
        assertEquals(Arrays.asList("Amount", "Pay type"), Arrays.asList(sheet.getRow(4).getCell(1).getStringCellValue(),
                sheet.getRow(4).getCell(2).getStringCellValue()));
    }

    @Test
    void ninthDropDownFieldReadsTheNinthHiddenColumn() throws Exception {
        // These are nine field keys of hsbs_hisbasedata, each a text column with a one-value list,
        // so the ninth key falls in column I.
        String[] keys = {"number", "name", "enable", "status", "createorg", "country", "creator", "modifier", "orgs"};
        List<Map<String, Object>> columns = new ArrayList<>();
        Map<String, String[]> dropDowns = new LinkedHashMap<>();
        for (String key : keys) {
            columns.add(col(key, key, 63, "text"));
            dropDowns.put(key, new String[] {key + "-1"});
        }
        EntityType baseData = EntityMetadataCache.getDataEntityType("hsbs_hisbasedata");
        // A default ImportConfig is used, and the validations then reach 1000 rows: I5:I1004.
        ListTemplateExporter exporter = new ListTemplateExporter(
                SWCExportEntryHelper.getEntryColumnContainers(columns, new HashSet<>()), baseData, new ImportConfig());
        exporter.addConstraintInfo(dropDowns);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exporter.flush(out);
        XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));

        List<String> formulas = new ArrayList<>();
        for (DataValidation validation : wb.getSheetAt(0).getDataValidations()) {
            // Only formula-based validations are collected, so the check looks at hidden-sheet
            // references alone.
            if (validation.getValidationConstraint().getFormula1() != null) {
                formulas.add(validation.getRegions().getCellRangeAddress(0).formatAsString() + " "
                        + validation.getValidationConstraint().getFormula1());
            }
        }
        assertTrue(formulas.contains("I5:I1004 dropdown_items_sheet!$I$2:$I$501"), formulas.toString());
        // Row index 1 and column index 8 is cell I2, the first value under the key orgs.
        assertEquals("orgs-1", wb.getSheet("dropdown_items_sheet").getRow(1).getCell(8).getStringCellValue());
    }
}
