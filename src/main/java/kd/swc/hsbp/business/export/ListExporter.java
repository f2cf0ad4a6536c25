/*
 * Writes a list export to a streaming Excel sheet. The constructor builds and merges the multi-row
 * header from the column containers, sizes the columns and borders the title style; write then
 * appends data rows below the header. rowCount carries the last written row index between calls,
 * so the header must be laid out before any write. Each data row is matched to the field captions
 * by position.
 */
package kd.swc.hsbp.business.export;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.mvc.export.ExcelWriter;
import kd.bos.web.actions.export.ExportSheetStyle;
import kd.swc.hsbp.business.export.entity.ImportConfig;
import kd.swc.hsbp.common.entity.EntryColumnContainer;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;

public class ListExporter extends ExcelWriter {

    protected SXSSFSheet sheet;
    protected ExportSheetStyle styles;
    protected List<KeyValue> fieldCaptions;
    protected EntityType entryType;
    protected int rowCount = 0;
    protected ImportConfig importConfig;

    public ListExporter(String sheetName, List<EntryColumnContainer> containers) {
        super();
        sheet = wb.createSheet(sheetName);
        styles = new ExportSheetStyle(wb);

        // The caption count sets the number of data columns, and writeLine reads each row by the
        // same index.
        Map<String, KeyValue> captions = SWCExportEntryHelper.getEntryFieldCaptions(containers);
        fieldCaptions = new ArrayList<>(captions.values());

        // The array has one row per header level computed from the containers and one column per
        // caption.
        String[][] headArray = new String[SWCExportEntryHelper.calcSheetHeadHeight(containers)][captions.size()];
        SWCExportEntryHelper.fillSheetHeadArray(containers, headArray, 0, 0);
        SWCExportEntryHelper.setAndMergeHeadCell(sheet, headArray, styles, 0, containers);
        // Points at the last head row: with a two-row header it is 1, so the first data row lands
        // at index 2.
        rowCount = headArray.length - 1;

        // 按表头文字长度计算列宽
        int[] colLenArray = this.getMaxColWidth(headArray, 0);
        setColumnWidth(colLenArray, containers);

        // 标题样式加边框
        this.setBorderStyle(styles.getTitleStyle());
    }

    public ListExporter() {
    }

    public void write(List<List<Object>> dataRows) {
        // 写数据
        for (List<Object> row : dataRows) {
            // rowCount is pre-incremented, so the first data row follows the head rows, and numbering
            // continues across repeated write calls.
            writeLine(row, ++rowCount);
        }
    }

    /**
     * Width is in POI units of 1/256 character. A caption of 4 characters gives (4+1)*2*256 =
     * 2560, while a container width of 150 gives 150*20 = 3000, which is larger and wins. Columns
     * without a matching container keep the text-based width.
     */
    protected final void setColumnWidth(int[] colLenArray, List<EntryColumnContainer> containers) {
        int isHasRk = 0;
        // 首列为rk字段时，列序号偏移一位
        if (containers != null && containers.size() >= 1) {
            if ("rk".equals(containers.get(0).getKey())) {
                isHasRk = 1;
            }
        }
        // 一个汉字按两个字宽计算，容器宽度更大时取容器宽度
        for (int col = 0; col < colLenArray.length; col++) {
            int width = (colLenArray[col] + 1) * 2 * 256;
            if (containers != null && containers.size() - 1 >= (col + isHasRk) && containers.get(col + isHasRk).getWidth() != null
                && containers.get(col + isHasRk).getWidth() * 20 > width) {
                width = containers.get(col + isHasRk).getWidth() * 20;
            }
            sheet.setColumnWidth(col, width);
        }
    }

    /**
     * Returns each column's longest caption length in characters over the head rows from rowIndex
     * down, counting null cells as 0. The column count is taken from the first row.
     */
    protected final int[] getMaxColWidth(String[][] headArray, int rowIndex) {
        int[] result = new int[headArray[0].length];
        for (int i = rowIndex; i < headArray.length; i++) {
            for (int j = 0; j < headArray[i].length; j++) {
                int colLength = headArray[i][j] == null ? 0 : headArray[i][j].length();
                result[j] = result[j] > colLength ? result[j] : colLength;
            }
        }
        return result;
    }

    /**
     * The row must hold at least as many values as there are captions, since every index up to the
     * caption count is read.
     */
    public void writeLine(List<Object> row, int rownum) {

        int col = 0;
        Object value;
        for (int i = 0; i < fieldCaptions.size(); i++) {
            value = row.get(i);
            // Blank values still advance the column, so later values stay aligned with their
            // captions; no cell is created for them.
            if (StringUtils.isBlank(value)) {
                col++;
                continue;
            }
            String align = "default";
            SXSSFRow rowData = getRow(sheet, rownum);
            SXSSFCell cell = createCell(wb, rowData, col++, styles.getTextStyle(align));
            // toPlainString keeps a BigDecimal such as 1E+3 written as 1000 instead of in exponent
            // notation.
            cell.setCellValue(value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : (value == null ? "" : value.toString()));
        }
    }

    protected final void setBorderStyle(CellStyle style) {
        style.setBorderTop(BorderStyle.THIN);
        style.setBorderBottom(BorderStyle.THIN);
        style.setBorderLeft(BorderStyle.THIN);
        style.setBorderRight(BorderStyle.THIN);
    }

    public EntityType getEntryType() {
        return entryType;
    }

    public void setEntryType(EntityType entryType) {
        this.entryType = entryType;
    }

    public ImportConfig getImportConfig() {
        return importConfig;
    }

    public void setImportConfig(ImportConfig importConfig) {
        this.importConfig = importConfig;
    }

}
