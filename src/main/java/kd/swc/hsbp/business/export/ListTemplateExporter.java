/*
 * Builds an Excel import template entirely in the constructor. The sheet gets fixed information
 * rows, the multi-row field header, per-column caption styles that mark required fields with a
 * star and a red font, optional cell comments, text formatting for left-aligned columns, and
 * drop-down validations for combo fields. Callers may then add a hidden sheet of lookup values
 * with list validations pointing into it, and take the workbook through getWb. templateHeadHeight,
 * set in the constructor, marks the first data row for every validation range.
 */
package kd.swc.hsbp.business.export;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.web.actions.export.ExportSheetStyle;
import kd.swc.hsbp.business.export.entity.ImportConfig;
import kd.swc.hsbp.common.entity.EntryColumnContainer;
import kd.swc.hsbp.common.util.ReflectUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFDrawing;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDataValidationConstraint;
import org.apache.poi.xssf.usermodel.XSSFDataValidationHelper;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

public class ListTemplateExporter extends ListExporter {

    /**
     * These rows are reserved above the field header for fixed template information, so the field
     * header rows start at this index.
     */
    private static final int templateFixedRowNum = 3;

    public SXSSFWorkbook getWb() {
        return wb;
    }

    // 模板表头总行数
    protected int templateHeadHeight = 4;

    /**
     * 导出字段模板列表构造
     **/
    public ListTemplateExporter(List<EntryColumnContainer> container, EntityType entryType, ImportConfig importConfig) {

        // The implicit super call runs ListExporter's empty constructor, so the sheet, styles and
        // header are all built here. The sheet is named after the entity's localized display name.
        sheet = wb.createSheet(entryType.getDisplayName().getLocaleValue());
        styles = new ExportSheetStyle(wb);

        this.entryType = entryType;
        this.importConfig = importConfig;

        Map<String, KeyValue> captions = SWCExportEntryHelper.getEntryFieldCaptions(container);
        fieldCaptions = new ArrayList<>(captions.values());

        // 表头高度 = 字段表头高度 + 固定信息行数
        int headHeight = SWCExportEntryHelper.calcSheetHeadHeight(container);
        // With a two-row field header this allocates 5 rows, so templateHeadHeight becomes 5 and
        // data validations start at row index 5.
        String[][] headArray = new String[headHeight + templateFixedRowNum][captions.size()];
        templateHeadHeight = headArray.length;

        // 填充表头固定信息
        SWCExportEntryHelper.fillTemplateFixedInfo(headArray, importConfig.getTemplateCaption(), importConfig.getTemplateWarningInfo(), fieldCaptions);

        // 填充表头
        SWCExportEntryHelper.fillSheetHeadArray(container, headArray, templateFixedRowNum, 0);

        // 表头单元格设置
        SWCExportEntryHelper.setTemplateFixedInfoCell(sheet, headArray, styles, wb);
        SWCExportEntryHelper.setAndMergeHeadCell(sheet, headArray, styles, templateFixedRowNum, container);
        // As in ListExporter, this is the last head row index (4 in that example), so later writes
        // continue below the header.
        rowCount = headArray.length - 1;

        // 按字段表头文字长度计算列宽
        int[] colLenArray = this.getMaxColWidth(headArray, templateFixedRowNum);
        setColumnWidth(colLenArray, container);

        // 标题样式加边框
        this.setBorderStyle(styles.getTitleStyle());

        List<EntryColumnContainer> fieldContainer = getFieldContainer(container);
        // 构造一列默认样式，文本格式。
        XSSFCellStyle colStyle = wb.getXSSFWorkbook().createCellStyle();
        DataFormat dataFormat = wb.createDataFormat();
        // The "@" format makes Excel keep typed values as text, so codes with leading zeros are
        // not turned into numbers.
        colStyle.setDataFormat(dataFormat.getFormat("@"));
        SXSSFDrawing drawingPatriarch = sheet.createDrawingPatriarch();
        Set<String> keySet = new HashSet<>(16);
        // 是否必填信息
        Set<String> mustInputFields = importConfig.getMustInputFields();
        Set<String> notMustInputFields = importConfig.getNotMustInputFields();
        for (int i = 0; i < fieldCaptions.size(); i++) {
            KeyValue keyValue = fieldCaptions.get(i);
            DynamicProperty property = entryType.getProperty(keyValue.key);
            keySet.add(keyValue.key);
            // 特殊处理，处理名称重复的情况
            String keyOrg = keyValue.key.replace("_name", "");
            // A key ending in _name with no property of its own borrows the property of its base
            // key, unless the base key already appeared as an earlier column. For columns org then
            // org_name, org_name stays without a property, so the field itself does not mark it
            // required.
            if (property == null && keyValue.key.endsWith("_name")) {
                if (!keySet.contains(keyOrg)) {
                    property = entryType.getProperty(keyOrg);
                }
            }
            // 读取字段的必填属性，导入配置可覆盖
            boolean isMustInput = false;
            // Required state comes from the property first, is then forced on by mustInputFields
            // and finally forced off by notMustInputFields. A key in both lists therefore ends up
            // optional, and a missing value leaves it optional.
            Object value = ReflectUtils.getFieldValue("mustInput", property);
            if (value != null) {
                isMustInput = (boolean) value;
            }
            if (mustInputFields != null && mustInputFields.contains(keyValue.key)) {
                isMustInput = true;
            }
            if (notMustInputFields != null && notMustInputFields.contains(keyValue.key)) {
                isMustInput = false;
            }
            // Each cell gets its own style, because the red font for required fields and the
            // alignment differ per column; a shared style would mark every column.
            // The caption stands in the lowest head row whose cell for this column is filled; below it the cell is merged.
            int captionRow = headArray.length - 1;
            while (captionRow > templateFixedRowNum && StringUtils.isEmpty(headArray[captionRow][i])) {
                captionRow--;
            }
            SXSSFCell cell = sheet.getRow(captionRow).getCell(i);
            // 创建XSSFCellStyle对象的实例，并设置边框
            XSSFCellStyle borderStyle = SWCExportEntryHelper.createBorderStyle(wb.getXSSFWorkbook());
            // 设置对齐方式
            this.setCellOtherStyle(borderStyle, i, fieldContainer);
            // 将边框样式设置到需要的单元格
            cell.setCellStyle(borderStyle);
            // 对标有 * 的必填字段则是要特别设置
            if (isMustInput) {
                // Required captions get a star prefix and the red font; because the style belongs
                // to this cell alone, only this caption turns red.
                String original = cell.getStringCellValue();
                cell.setCellValue("*" + original);
                borderStyle.setFont(styles.getRedFont());
            }
            Map<String, String> fieldAnnotation = importConfig.getFieldAnnotation();
            if (fieldAnnotation != null) {
                String annotationStr = fieldAnnotation.get(keyValue.key);
                if (StringUtils.isNotEmpty(annotationStr)) {
                    // The comment box is anchored at the caption cell and reaches one column to
                    // the right and two rows down.
                    Comment comment = drawingPatriarch.createCellComment(new XSSFClientAnchor(cell.getColumnIndex(), cell.getRowIndex(), cell.getColumnIndex() + 1,
                        cell.getRowIndex() + 2, cell.getColumnIndex(), cell.getRowIndex(), cell.getColumnIndex() + 1, cell.getRowIndex() + 2));
                    comment.setString(new XSSFRichTextString(annotationStr));
                    comment.setAuthor("system");

                    cell.setCellComment(comment);
                }
            }

            // 左对齐且非日期字段，整列默认设为文本格式
            if (HorizontalAlignment.LEFT.equals(borderStyle.getAlignment()) && !(property instanceof DateProp)) {
                // Date properties are left out, so their columns keep the default format even when
                // left-aligned.
                sheet.setDefaultColumnStyle(i, colStyle);
            }
        }

        // 下拉框限制 start
        // 增加选择框数据是否有效
        setConstraintInfo(templateHeadHeight);
        // 下拉框限制 end
    }

    private List<EntryColumnContainer> getFieldContainer(List<EntryColumnContainer> container) {
        return SWCExportEntryHelper.getFieldContainer(container);
    }

    /**
     * Alignment defaults to center and follows the container's left or right text alignment. With
     * an rk first container, column index i is looked up as container i+1. Columns past the
     * container list keep the style's existing alignment.
     */
    private void setCellOtherStyle(XSSFCellStyle borderStyle, int index, List<EntryColumnContainer> containers) {
        int isHasRk = 0;
        // 首列为rk字段时，列序号偏移一位
        if (containers != null && containers.size() >= 1 && "rk".equals(containers.get(0).getKey())) {
            isHasRk = 1;
        }
        if (containers != null && containers.size() > (index + isHasRk)) {
            EntryColumnContainer entryColumn = containers.get(index + isHasRk);
            String textAlign = entryColumn.getTextAlign();
            HorizontalAlignment alignment = HorizontalAlignment.CENTER;
            if ("left".equals(textAlign)) {
                alignment = HorizontalAlignment.LEFT;
                borderStyle.setAlignment(alignment);
            } else if ("right".equals(textAlign)) {
                alignment = HorizontalAlignment.RIGHT;
            }
            borderStyle.setAlignment(alignment);
        }
    }

    private void setConstraintInfo(int startRow) {
        // 增加选择框数据是否有效
        int lastRow = startRow + importConfig.getRowCount();
        // A configured row count of 0 falls back to 1000 rows: starting at row 5, the range covers
        // indexes 5 to 1004.
        if (importConfig.getRowCount() == 0) {
            lastRow = startRow + 1000;
        }
        String errorBoxMsg = ResManager.loadKDString("请选择下拉框中的数据。", "ListTemplateExporter_0", "swc-hsbp-business", new Object[0]);
        String promptBoxTip = ResManager.loadKDString("提示", "ListTemplateExporter_1", "swc-hsbp-business", new Object[0]);
        String promptBoxMsg = ResManager.loadKDString("请选择下拉框中的数据。", "ListTemplateExporter_2", "swc-hsbp-business", new Object[0]);
        for (int i = 0; i < fieldCaptions.size(); i++) {
            KeyValue keyValue = fieldCaptions.get(i);
            DynamicProperty property = entryType.getProperty(keyValue.key);
            // Only combo properties found directly by key get a list here. The names of the
            // visible items, in the current locale, are written inline into the validation, and
            // hidden items are not offered.
            if (property instanceof ComboProp) {
                // 枚举型字段，填充枚举项

                List<ValueMapItem> comboItems = ((ComboProp) property).getComboItems();
                String[] textlist =
                    // 去除隐藏
                    comboItems.stream().filter(ValueMapItem::isItemVisible)
                        // 转为String
                        .map(item -> item.getName().getLocaleValue()).toArray(String[]::new);

                XSSFDataValidationConstraint constraint = new XSSFDataValidationConstraint(textlist);

                CellRangeAddressList regions = new CellRangeAddressList(startRow, lastRow - 1, i, i);
                DataValidationHelper help = new XSSFDataValidationHelper(wb.getXSSFWorkbook().getSheet(sheet.getSheetName()));
                DataValidation validation = help.createValidation(constraint, regions);
                validation.setShowPromptBox(true);
                validation.setShowErrorBox(true);
                validation.createErrorBox("Error", errorBoxMsg);
                validation.createPromptBox(promptBoxTip, promptBoxMsg);
                sheet.addValidationData(validation);
            }
        }
    }

    /**
     * 增加excel 查询值对应的sheet
     */
    public void addConstraintSheet(String sheetName, Map<String, String[]> constraintMap) {
        SXSSFSheet sheetNew = wb.createSheet(sheetName);
        // Hides sheet index 1, which is the new sheet only when it is created as the second sheet,
        // right after the template sheet.
        wb.setSheetHidden(1, true);
        CellStyle cellStyle = wb.createCellStyle();
        setBorderStyle(cellStyle);
        String align = "default";
        int colIndex = 0;
        // 第一行为字段名称 第二行开始为字段值
        SXSSFRow keyRow = sheetNew.createRow(0);
        // Each non-empty entry fills one column, with its key in row 0 and values from row 1 down.
        // Null or empty arrays are skipped without using up a column, so column letters follow the
        // order of the non-empty entries.
        for (Map.Entry<String, String[]> entry : constraintMap.entrySet()) {
            String[] dataArr = entry.getValue();
            if (dataArr == null || dataArr.length == 0) {
                continue;
            }
            // 设置定义sheet 列宽
            sheetNew.setColumnWidth(colIndex, 256 * 20);
            SXSSFCell fieldKeyCell = keyRow.createCell(colIndex);
            fieldKeyCell.setCellStyle(cellStyle);
            fieldKeyCell.setCellValue(entry.getKey());
            // 填充单元格数据
            for (int j = 0; j < dataArr.length; j++) {
                String value = dataArr[j];
                SXSSFRow dataRow = getRow(sheetNew, j + 1);
                SXSSFCell cell = createCell(wb, dataRow, colIndex, styles.getTextStyle(align));
                cell.setCellValue(value == null ? "" : value);
            }
            colIndex++;
        }
    }

    public void addConstraintInfo(Map<String, String[]> constraintMap) {
        // 增加隐藏的sheet，记录所有需要应用常量值
        addConstraintSheet("dropdown_items_sheet", constraintMap);
        // The lookup sheet must exist before the validations that refer to it are added.
        addConstraintInfo("dropdown_items_sheet", constraintMap);
    }

    public void addConstraintInfo(String sheetName, Map<String, String[]> constraintMap) {
        // 增加选择框数据是否有效
        int lastRow = templateHeadHeight + importConfig.getRowCount();
        if (importConfig.getRowCount() == 0) {
            lastRow = templateHeadHeight + 1000;
        }
        // 增加选择框数据是否有效
        String errorBoxMsg = ResManager.loadKDString("请选择下拉框中的数据。", "ListTemplateExporter_0", "swc-hsbp-business", new Object[0]);
        String promptBoxTip = ResManager.loadKDString("提示", "ListTemplateExporter_1", "swc-hsbp-business", new Object[0]);
        String promptBoxMsg = ResManager.loadKDString("请选择下拉框中的数据。", "ListTemplateExporter_2", "swc-hsbp-business", new Object[0]);
        int dataColIndex = 0;
        for (int i = 0; i < fieldCaptions.size(); i++) {
            KeyValue keyValue = fieldCaptions.get(i);
            DynamicProperty property = entryType.getProperty(keyValue.key);
            // A column without its own property falls back to its key with _name removed, and the
            // list is then found under that property's name. Columns with no property at all get
            // no validation.
            if (property == null) {
                property = entryType.getProperty(keyValue.key.replace("_name", ""));
            }
            if (property == null) {
                continue;
            }
            // 取该字段的下拉值
            String[] textlist = constraintMap.get(property.getName());
            if (textlist == null || textlist.length < 1) {
                continue;
            }
            // The lookup column is counted in caption order, so the list for the n-th field with
            // values must sit in the n-th filled column of the lookup sheet. The first such field
            // gives A and the formula dropdown_items_sheet!$A$2:$A$501, which covers up to 500
            // values.
            String dataCol = CellReference.convertNumToColString(dataColIndex++);
            String strFormula = sheetName + "!$" + dataCol + "$2:$" + dataCol + "$501";

            XSSFDataValidationConstraint constraint = new XSSFDataValidationConstraint(DataValidationConstraint.ValidationType.LIST, strFormula);

            // Uses the same row range as setConstraintInfo, from templateHeadHeight up to lastRow
            // - 1, in this field's column only.
            CellRangeAddressList regions = new CellRangeAddressList(templateHeadHeight, lastRow - 1, i, i);
            DataValidationHelper help = new XSSFDataValidationHelper(wb.getXSSFWorkbook().getSheet(sheet.getSheetName()));
            DataValidation validation = help.createValidation(constraint, regions);
            validation.setShowPromptBox(true);
            validation.setShowErrorBox(true);
            validation.createErrorBox("Error", errorBoxMsg);
            validation.createPromptBox(promptBoxTip, promptBoxMsg);
            sheet.addValidationData(validation);

        }
    }
}
