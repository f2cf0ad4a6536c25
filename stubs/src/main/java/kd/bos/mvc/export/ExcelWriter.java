// Stand-in for the platform's ExcelWriter: base of Excel exports, a streaming workbook over a POI XSSFWorkbook with row and cell helpers.
package kd.bos.mvc.export;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelWriter {
    /** Rows kept in memory per sheet before older rows are flushed to disk. */
    private static final int ROW_ACCESS_WINDOW = 1000;

    protected SXSSFWorkbook wb;

    public ExcelWriter() {
        wb = new SXSSFWorkbook(new XSSFWorkbook(), ROW_ACCESS_WINDOW);
    }

    /** Row rownum of the sheet, created when it does not exist yet. */
    protected SXSSFRow getRow(SXSSFSheet sheet, int rownum) {
        SXSSFRow row = sheet.getRow(rownum);
        return row == null ? sheet.createRow(rownum) : row;
    }

    /** A new cell of the row at column col with the style. */
    protected SXSSFCell createCell(SXSSFWorkbook workbook, SXSSFRow row, int col, CellStyle style) {
        SXSSFCell cell = row.createCell(col);
        cell.setCellStyle(style);
        return cell;
    }

    /** Writes the workbook as an .xlsx file to out and frees its temporary files. */
    public void flush(OutputStream out) throws IOException {
        wb.write(out);
        wb.dispose();
    }
}
