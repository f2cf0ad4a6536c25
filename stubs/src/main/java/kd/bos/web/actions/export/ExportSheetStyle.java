// Stand-in for the platform's ExportSheetStyle: the cell styles and fonts of an exported sheet, made once per workbook and alignment.
package kd.bos.web.actions.export;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class ExportSheetStyle {
    private final SXSSFWorkbook wb;
    private final Map<String, CellStyle> titleStyles = new HashMap<>();
    private final Map<String, CellStyle> textStyles = new HashMap<>();
    private Font titleFont;
    private Font redFont;

    public ExportSheetStyle(SXSSFWorkbook wb) {
        this.wb = wb;
    }

    /** The head style: bold, grey background, centred. */
    public CellStyle getTitleStyle() {
        return getTitleStyle(HorizontalAlignment.CENTER.name());
    }

    /** The head style with the given alignment ("LEFT", "CENTER", "RIGHT"; any other text centres). */
    public CellStyle getTitleStyle(String align) {
        HorizontalAlignment alignment = alignment(align, HorizontalAlignment.CENTER);
        return titleStyles.computeIfAbsent(alignment.name(), k -> {
            CellStyle style = wb.createCellStyle();
            style.setFont(getTitleFont());
            style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
            style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            style.setAlignment(alignment);
            style.setVerticalAlignment(VerticalAlignment.CENTER);
            return style;
        });
    }

    /** The data style with the given alignment ("left", "center", "right"; "default" and others: general). */
    public CellStyle getTextStyle(String align) {
        HorizontalAlignment alignment = alignment(align, HorizontalAlignment.GENERAL);
        return textStyles.computeIfAbsent(alignment.name(), k -> {
            CellStyle style = wb.createCellStyle();
            style.setAlignment(alignment);
            style.setVerticalAlignment(VerticalAlignment.CENTER);
            return style;
        });
    }

    /** A red font (marks required columns). */
    public Font getRedFont() {
        if (redFont == null) {
            redFont = wb.createFont();
            redFont.setColor(IndexedColors.RED.getIndex());
            redFont.setBold(true);
        }
        return redFont;
    }

    private Font getTitleFont() {
        if (titleFont == null) {
            titleFont = wb.createFont();
            titleFont.setBold(true);
        }
        return titleFont;
    }

    private static HorizontalAlignment alignment(String align, HorizontalAlignment otherwise) {
        if (align == null) {
            return otherwise;
        }
        switch (align.toUpperCase(Locale.ROOT)) {
            case "LEFT":
                return HorizontalAlignment.LEFT;
            case "CENTER":
                return HorizontalAlignment.CENTER;
            case "RIGHT":
                return HorizontalAlignment.RIGHT;
            default:
                return otherwise;
        }
    }
}
