/*
 * Reads the column layout of a dynamic entry grid from a form's runtime control metadata, turns it
 * into a tree of EntryColumnContainer groups and fields, and uses that tree to build Excel header
 * rows with Apache POI. readRuntimeEntryColumn reflectively fills a metadata map and finds the
 * node whose id equals the entry key. convertToEntryColumnInfo then builds the tree from that
 * node's column maps, and removeIgnoreColumn prunes it with key sets from getIgnoreColumn or
 * getIgnoreColumnByFeatures. For headers, calcSheetHeadHeight gives the row count, and
 * fillSheetHead or fillSheetHeadArray lays labels into a grid. mergeSheetHeadCell or
 * setAndMergeHeadCell then writes the grid and merges repeated or empty cells. Every method is
 * static, and the logger is the only shared state.
 */
package kd.swc.hsbp.business.export;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.Features;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.ReflectionUtils;
import kd.bos.web.actions.export.ExportSheetStyle;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainerBaseHelper;
import kd.swc.hsbp.common.entity.EntryColumnContainer;
import kd.swc.hsbp.common.entity.EntryColumnWrapper;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class SWCExportEntryHelper {

    /**
     * Used only by getWidth, to record a width value that cannot be parsed.
     */
    private static final Log logger = LogFactory.getLog(SWCExportEntryHelper.class);

    public static EntryColumnWrapper readEntryColumnInfo(IFormView entryView, String entryKey){
        // getEntryColumnsFromMeta returns null when no node carries the entry key, and the
        // conversion loop does not test for null, so the key must exist in the form's metadata.
        return convertToEntryColumnInfo(readRuntimeEntryColumn(entryView,entryKey));
    }

    /**
     * 获取前端动态表格 grid 的列信息
     *
     * @param entryView
     * @param entryKey
     * @return
     */
    public static List<Map<String, Object>> readRuntimeEntryColumn(IFormView entryView, String entryKey) {

        // The returned map is filled by the reflective call, and the grid metadata tree sits under
        // its "metas" key.
        Map<String, Object> map = invokeLoadCustomControlMetas(entryView);
        return getEntryColumnsFromMeta ((Map) map.get("metas"), entryKey);
   }


    /**
     * 获取导出字段
     */
    public static List<EntryColumnContainer> getEntryColumnContainers(List<Map<String, Object>> columns,Set<String> ignoreSet){
        // The tree is built first and then pruned in place, so the returned list is the same list
        // the wrapper holds.
        EntryColumnWrapper wrapper = convertToEntryColumnInfo(columns);
        List<EntryColumnContainer> containers = wrapper.getContainers();
        //移除特殊字段
        removeIgnoreColumn(containers, ignoreSet);
        return containers;
    }

    /**
     * 移除排除字段
     * @param containers
     * @param ignoreColumns
     */
    public static void removeIgnoreColumn(List<EntryColumnContainer> containers,Set<String> ignoreColumns){
        // Either an empty ignore set or an empty container list leaves the list unchanged. The
        // recursive call on each child list also stops here.
        if(CollectionUtils.isEmpty(ignoreColumns) || CollectionUtils.isEmpty(containers)){
            return;
        }
        // An explicit iterator is used so that iterator.remove can drop entries during the walk
        // without a ConcurrentModificationException.
        for (Iterator<EntryColumnContainer> iterator = containers.iterator(); iterator.hasNext();) {
            EntryColumnContainer entryColumnContainer = iterator.next();
            //排除字段直接移除
            if(ignoreColumns.contains(entryColumnContainer.getKey())){
                iterator.remove();
                continue;
            }
            // Children are pruned before the emptiness test below, so a group loses its place once
            // all of its fields were ignored. Example: group g holding only f1, with ignore set
            // {f1}, first loses f1 and is then removed itself.
            removeIgnoreColumn(entryColumnContainer.getChild(),ignoreColumns);
            //如果分录组下没有字段 则移除
            if (EntryColumnContainer.EntryColumnTypeEnum.ENTRY_GROUP.getCode() == entryColumnContainer.getType()
                && CollectionUtils.isEmpty(entryColumnContainer.getChild())) {
                iterator.remove();
            }
        }
    }

    /**
     * 从 formShowParameter 中获取到前端表格的原始数据
     *
     * @param entryView
     * @return
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> invokeLoadCustomControlMetas(IFormView entryView) {

        FormShowParameter parameter = entryView.getFormShowParameter();
        // A fresh plugin list is created from the show parameter and handed to the invoked method
        // together with the empty map.
        List<IFormPlugin> plugins = parameter.createPlugin();
        Map<String, Object> map = new HashMap<>();
        // The invoked method fills the map passed in. Any exception from the lookup or the call is
        // rethrown, since every caller reads the metas from the map.
        try {
            // getDeclaredMethod only finds a method declared on FormShowParameter itself, not an
            // inherited one. makeAccessible lets a non-public method be invoked.
            Method customControlMetas = FormShowParameter.class.getDeclaredMethod("loadCustomControlMetas", List.class,
                Map.class);
            ReflectionUtils.makeAccessible(customControlMetas);
            customControlMetas.invoke(parameter, plugins, map);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getEntryMeta(Map<String, Object> metas, String entryKey) {
        // Depth-first search of the metadata tree. A node matches when its "id" equals the entry
        // key; otherwise its "items" are searched in order and the first match wins. The result is
        // null when no node matches or a node has no items.
        String id = (String) metas.get("id");
        if (SWCStringUtils.equals(entryKey, id)) {
            return metas;
        } else {
            List<Map> items = (List<Map>) metas.get("items");
            if (CollectionUtils.isEmpty(items)) {
                return null;
            }
            for (Map<String, Object> itemMap : items) {
                Map<String, Object> result = getEntryMeta(itemMap, entryKey);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * 获取动态表格的 grid metas
     * 
     * @param metas
     * @param entryKey
     * @return
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> getEntryColumnsFromMeta(Map<String, Object> metas, String entryKey) {
        // Returns null in three cases: no node has the key, the matched node is an empty map, or
        // its "columns" value is empty by SWCObjectUtils.isEmpty.
        Map<String, Object> entryMeta = getEntryMeta(metas, entryKey);
        if (null != entryMeta && entryMeta.size() > 0) {
            Object obj = entryMeta.get("columns");
            if (!SWCObjectUtils.isEmpty(obj)) {
                return (List<Map<String, Object>>)obj;
            }
        }
        return null;
    }

    /**
     * 获取高级表格样式的列要移除的字段
     * @return
     */
    public static Set<String> getIgnoreColumn(List<Map<String, Object>> columns){
        // Collects the dataIndex of every column, at any depth, that is marked by the rules in the
        // private overload below.
        HashSet<String> ignoreSet = Sets.newHashSet();
        getIgnoreColumn(columns,ignoreSet);
        return ignoreSet;
    }

    @SuppressWarnings("unchecked")
    private static void getIgnoreColumn(List<Map<String, Object>> columns,Set<String> ignoreColSet){
        // A group column can itself be added to the set, and its children are still examined
        // whether or not it was added.
        for (Map<String, Object> col : columns) {
            String backColor = (String)col.get("bc");
            String dataIndex = (String) col.get("dataIndex");
            List<Map<String, Object>> children = (List<Map<String, Object>>) col.get("children");
            //背景颜色不为空或 dgff&lookup -- 下拉框联动 跳过
            if((null != backColor && !backColor.isEmpty()) || "dgff&lookup".equals(dataIndex)){
                ignoreColSet.add(dataIndex);
            }
            if (null != children && !children.isEmpty()) {
                getIgnoreColumn(children,ignoreColSet);
            }
        }
    }

    /**
     * 转换为EntryColumnInfo
     * @param columns
     * @return
     */
    public static EntryColumnWrapper convertToEntryColumnInfo(List<Map<String, Object>> columns) {
        // "rk" and "seq" count as fields even when their column map has no "editor" entry.
        EntryColumnWrapper wrapper = new EntryColumnWrapper(Lists.newArrayList());
        Set<String> defaultColSet = Sets.newHashSet("rk", "seq");
        convertToEntryColumn(columns,wrapper.getContainers(),defaultColSet);
        return wrapper;
    }

    /**
     * convert
     * @param columns
     * @param containers
     */
    @SuppressWarnings("unchecked")
    public static void convertToEntryColumn(List<Map<String, Object>> columns, List<EntryColumnContainer> containers,Set<String> defaultColSet) {
        // Each column map becomes one container. A column is a field when its dataIndex is a
        // default column or when it has an "editor" key; otherwise it is a group, and its children
        // are converted recursively into the group's own child list. Order follows the metadata
        // order.
        for (Map<String, Object> col : columns) {
            String dataIndex = (String) col.get("dataIndex");
            String textAlign = (String) col.get("text-align");
            Integer width = getWidth(col);
            List<Map<String, Object>> children = (List<Map<String, Object>>) col.get("children");
            LocaleString header = (LocaleString)col.get("header");
            // Visibility comes from "visible" when that value is Boolean true. Otherwise it is
            // true only when "vi" is an Integer equal to 63.
            boolean visible = false;
            Object visibleValue = col.get("visible");
            if(visibleValue != null && (Boolean)visibleValue){
                visible = true;
            }else{
                Object vi = col.get("vi");
                visible = vi instanceof Integer && (Integer)vi == 63;
            }

            // containsKey is used, so a column whose "editor" key maps to null still counts as a
            // field.
            if (defaultColSet.contains(dataIndex) || col.containsKey("editor")) {
                // 实体字段
                EntryColumnContainer entryField = new EntryColumnContainer();
                entryField.setKey(dataIndex);
                entryField.setHeader(header);
                entryField.setVisible(visible);
                entryField.setType(EntryColumnContainer.EntryColumnTypeEnum.ENTRY_FILED.getCode());
                entryField.setTextAlign(textAlign);
                entryField.setWidth(width);
                containers.add(entryField);
                Map editorMap = (Map) col.get("editor");
                if (editorMap != null) {
                    String type = String.valueOf(editorMap.get("type"));
                    // Date editors are forced to center alignment, which overrides any
                    // "text-align" read above. The field was already added to the list, but it is
                    // the same object, so the change shows there.
                    if ("date".equals(type)) {
                        entryField.setTextAlign("center");
                    }
                }
            } else {
                // 分录组
                if (children == null || children.isEmpty()) {
                    // A group column with no children is dropped together with its header and is
                    // not added to the tree.
                    continue;
                }
                EntryColumnContainer group = new EntryColumnContainer();
                group.setHeader(header);
                group.setKey(dataIndex);
                group.setVisible(visible);
                group.setType(EntryColumnContainer.EntryColumnTypeEnum.ENTRY_GROUP.getCode());
                // The child list is attached before the recursion so that the recursive call adds
                // into the group's own list.
                group.setChild(new ArrayList<>());
                group.setTextAlign(textAlign);
                group.setWidth(width);
                containers.add(group);
                convertToEntryColumn(children, group.getChild(),defaultColSet);
            }
        }
    }

    /**
     * 获取元数据列宽
     * @param col
     * @return
     */
    private static Integer getWidth(Map<String, Object> col){
        // Falls back to 200 when "w" is absent. The value is assigned only after parsing succeeds,
        // so an unparseable value also leaves 200 after the error is logged.
        Integer width = 200;
        try {
            Object wObj = col.get("w");
            if(wObj != null){
                String widthStr = wObj.toString();
                // The "px" suffix is stripped and the fraction is truncated: "120.5px" parses as
                // 120.5 and gives 120.
                widthStr = widthStr.replace("px","");
                width =
                    wObj == null ? null : new Double(widthStr).intValue();
            }
        }catch(Exception e){
            logger.error("SWCExportEntryHelper.getWidth...",e);
        }
        return width;
    }

    /**
     * 递归获取所有节点 kv 不带前缀的
     * @param columns
     * @return
     */
    public static List<Map<String, Object>> getAllFields(List<Map<String, Object>> columns) {
        // Flattens the column tree to its leaves in order. A column whose "children" value is
        // non-null contributes only its descendants, never itself, so a column with an empty
        // children list contributes nothing.
        ArrayList<Map<String, Object>> result = Lists.newArrayListWithCapacity(columns.size());
        for (Map<String, Object> col : columns) {
            Object children = col.get("children");
            if (children != null) {
                result.addAll(getAllFields((List<Map<String, Object>>)children));
                continue;
            }
            result.add(col);
        }
        return result;
    }

    public static Map<String/* field key */, KeyValue> getEntryFieldCaptions(List<EntryColumnContainer> containers) {
        // Gathers the visible leaf fields in tree order by walking every top-level container.
        List<EntryColumnContainer> visibleFields = new ArrayList<>(10);

        for (EntryColumnContainer container : containers) {
            fetchEntryFieldCaption(container, visibleFields);
        }

        // LinkedHashMap keeps header order as column order. On a duplicate key, the first position
        // is kept and the later caption replaces the earlier one.
        Map<String, KeyValue> captions = new LinkedHashMap<>(16);
        // 生成表头的主键信息
        for (EntryColumnContainer column : visibleFields) {
            captions.put(column.getKey(), new KeyValue(column.getKey(), column.getHeader().toString()));
        }
        return captions;
    }

    /**
     * 获取所有分录字段
     * 
     * @param container
     * @param list
     */
    public static void fetchEntryFieldCaption(EntryColumnContainer container, List<EntryColumnContainer> list) {
        // A group is always descended into, because its own visible flag is not consulted here.
        // Only a field marked visible is added.
        if (container.getType() == EntryColumnContainer.EntryColumnTypeEnum.ENTRY_GROUP.getCode()) {
            for (EntryColumnContainer childContainer : container.getChild()) {
                fetchEntryFieldCaption(childContainer, list);
            }
        } else if (container.getType() == EntryColumnContainer.EntryColumnTypeEnum.ENTRY_FILED.getCode()
            && container.isVisible()) {
            list.add(container);
        }
    }

    /**
     * 计算生成的模版表头的高度
     * 
     * @param containers
     * @return
     */
    public static int calcSheetHeadHeight(List<EntryColumnContainer> containers) {
        // Returns the number of header rows the tree needs: a field takes one row, and a group
        // takes one plus its deepest child. Example: group A holding group B holding field f gives
        // 3. An empty list gives 0. Hidden containers are counted as well.
        int height = 0;
        for (EntryColumnContainer container : containers) {
            int tempHeight = 1;
            if (container.getType() == EntryColumnContainer.EntryColumnTypeEnum.ENTRY_GROUP.getCode()) {
                tempHeight += calcSheetHeadHeight(container.getChild());
            }
            if (tempHeight > height) {
                height = tempHeight;
            }
        }
        return height;
    }

    /**
     * 初始化并不填充
     * @param width
     * @param height
     * @return
     */
    public static List<List<String>> initSheetHeadContainer(int width, int height) {
        List<List<String>> containerArr = new ArrayList<>(height);
        for (int i = 0 ; i < height ; i ++) {
            // Collections.nCopies returns an immutable list, so it is copied into an ArrayList so
            // that set can later place labels. Cells left null mean "no label", and
            // mergeSheetHeadCell relies on that.
            containerArr.add(new ArrayList (Collections.nCopies(width, null)));
        }
        return containerArr;
    }

    public static void fillSheetHead(List<EntryColumnContainer> containers, List<List<String>> headlist, int rowStart,
                                     int columnStart) {
        // A group's header is repeated across all its leaf columns on its row. Its children start
        // one row below at the same column. Hidden containers take no column, and a group spans
        // only its visible leaves. Example: group "A" with
        // fields f1, f2 at column 0 gives row0 ["A","A"], row1 ["f1","f2"]. Writing stops once the
        // grid width is reached.
        int row = rowStart;
        int col = columnStart;
        // The row test runs first, so headlist.get(0) is read only when the list has at least one
        // row. A start below the last row or past the last column writes nothing.
        if (rowStart >= headlist.size() || columnStart >= headlist.get(0).size())
            return;
        for (int i = 0; i < containers.size(); i++) {
            if (!containers.get(i).isVisible())
                continue;
            String headerName = containers.get(i).getHeader().toString();
            headlist.get(row).set(col, headerName);
            if (EntryColumnContainer.EntryColumnTypeEnum.ENTRY_GROUP.getCode() == containers.get(i).getType()) {
                EntryColumnContainer entryGroup = containers.get(i);
                fillSheetHead(entryGroup.getChild(), headlist, row + 1, col);
                // A group with no visible leaves counts 0, so col does not move and the next
                // container overwrites the group's label at the same cell.
                int fieldCount = getEntryFieldNum(entryGroup);
                for (int j = col; j < col + fieldCount; j++) {
                    headlist.get(row).set(j, headerName);
                }
                col = col + fieldCount;
            } else {
                col++;
            }
            if (col >= headlist.get(0).size())
                return;
        }
    }

    /**
     * Counts the visible leaf fields under a container, as the captions do. A group with an empty
     * child list counts 0, and a visible field counts 1.
     */
    private static int getEntryFieldNum(EntryColumnContainer container) {
        int sum = 0;
        if (EntryColumnContainer.EntryColumnTypeEnum.ENTRY_GROUP.getCode() == container.getType()) {
            for (EntryColumnContainer columnContainer : container.getChild()) {
                sum += getEntryFieldNum(columnContainer);
            }
        } else if (container.isVisible()) {
            sum++;
        }
        return sum;
    }

    /**
     * Merges the header regions on the sheet in two passes over a grid where null means empty.
     * Rows are scanned for runs of equal text, and columns are scanned for labels followed by
     * empty cells below. Every row must have the width of row 0.
     */
    public static void mergeSheetHeadCell(List<List<String>> headlist, SXSSFSheet sheet) {
        int height = headlist.size();
        int width = headlist.get(0).size();
        // In each row, colsource marks the start of the current run and coltarget moves right.
        // Example: ["A","A","B"] merges columns 0 to 1, and "B" alone is not merged. With width 1,
        // the loop never runs.
        for (int r = 0; r < height; r++) {
            int colsource = 0;
            int coltarget = 1;
            while (colsource < width && coltarget < width) {
                if (headlist.get(r).get(colsource) == null) {
                    // 列号为0的时候，若第一个单元格没有值就需要跳过，不合并
                    colsource++;
                    coltarget++;
                    continue;
                }
                // A null in the last column ends the scan of that row. A null elsewhere after a
                // label is passed over without closing the run.
                if (headlist.get(r).get(coltarget) == null && coltarget == width - 1) {
                    break;
                }
                if (!(headlist.get(r).get(coltarget) == null)) {
                    // A different text starts a new run at the target column.
                    if (!headlist.get(r).get(coltarget).equals(headlist.get(r).get(colsource))) {
                        colsource = coltarget;
                    }

                    // A run is merged where it ends: at the row end or before a different text. A single cell is not merged.
                    if (colsource == coltarget || coltarget + 1 < width && headlist.get(r).get(colsource).equals(headlist.get(r).get(coltarget + 1))
                            && !(headlist.get(r).get(coltarget + 1) == null)) {
                    } else {
                        sheet.addMergedRegion(new CellRangeAddress(r, r, colsource, coltarget));
                    }
                }
                coltarget++;
            }
        }

        // Each column is scanned downward, and a label is stretched over the nulls beneath it.
        // Example: column ["A","f",null] advances rowsource to row 1 and merges rows 1 to 2.
        // Column ["A","B","C"] produces no merge.
        for (int c = 0; c < width; c++) {
            int rowsource = 0;
            int rowtarget = 1;
            while (rowsource < height && rowtarget < height) {
                if (headlist.get(rowsource).get(c) == null) {
                    rowsource++;
                    rowtarget++;
                    continue;
                }
                // Empty cells that reach the bottom row are merged up to the label above them, and
                // the scan of this column stops.
                if (headlist.get(rowtarget).get(c) == null && rowtarget == height - 1 && rowsource < rowtarget) {
                    sheet.addMergedRegion(new CellRangeAddress(rowsource, rowtarget, c, c));
                    break;
                }
                if (!(headlist.get(rowtarget).get(c) == null)) {
                    if (rowsource == rowtarget - 1) {
                        rowsource++;
                    }
                    // A label followed by one or more empty rows and then another label is merged
                    // down to the row just above the next label.
                    if (rowsource < rowtarget - 1) {
                        sheet.addMergedRegion(new CellRangeAddress(rowsource, rowtarget - 1, c, c));
                        rowsource = rowtarget;
                    }
                }
                rowtarget++;
            }

        }
    }
    /**
     * 填充导出数据的 表头信息，向 二维数组 填充数据
     * 
     * @param containers
     * @param arr
     * @param rowStart
     * @param columnStart
     */
    public static void fillSheetHeadArray(List<EntryColumnContainer> containers, String[][] arr, int rowStart,
        int columnStart) {
        // Unlike fillSheetHead, a group's label is written only at its first column, and the cells
        // it spans stay null. setAndMergeHeadCell later merges those empty cells with the label.
        int row = rowStart;
        int col = columnStart;
        if (rowStart >= arr.length || columnStart >= arr[0].length)
            return;
        for (int i = 0; i < containers.size(); i++) {
            if (!containers.get(i).isVisible()) {
                continue;
            }
            String headerName = containers.get(i).getHeader().toString();
            arr[row][col] = headerName;
            if (EntryColumnContainer.EntryColumnTypeEnum.ENTRY_GROUP.getCode() == containers.get(i).getType()) {
                EntryColumnContainer entryGroup = containers.get(i);
                fillSheetHeadArray(entryGroup.getChild(), arr, row + 1, col);
                int fieldCount = getEntryFieldNum(entryGroup);
                col = col + fieldCount;
            } else {
                col++;
            }
            if (col >= arr[0].length) {
                return;
            }
        }
    }

    /**
     * set and merged
     */

    public static void setAndMergeHeadCell(SXSSFSheet sheet,String[][] array,ExportSheetStyle styles,int startRow,List<EntryColumnContainer> containers){
        // Per-column alignment is taken from the top-level containers through the sheet styles.
        setAndMergeHeadCellCore(sheet, array,null, startRow,styles,containers);
    }

    public static void setAndMergeHeadCell(SXSSFSheet sheet,String[][] array,CellStyle style,int startRow){
        // One style, centered by getCellStyle, is applied to every cell.
        setAndMergeHeadCellCore(sheet, array,style, startRow,null, null);
    }

    /**
     * Rows from startRow to the end of the array are created and filled, one cell per array entry.
     * Then empty cells are merged: vertically, when the last row of a column is empty, and
     * horizontally, for empty cells that follow a label in the other rows.
     */
    private static void setAndMergeHeadCellCore(SXSSFSheet sheet, String[][] array, CellStyle style, int startRow, ExportSheetStyle styles, List<EntryColumnContainer> containers){
        // 向行中添加单元格
        for (int i = startRow; i < array.length; i++) {
            SXSSFRow row = sheet.createRow(i);
            for (int j = 0; j < array[i].length; j++) {
                SXSSFCell cell = row.createCell(j);
                CellStyle cellStyle = getCellStyle(j,style,styles,containers);
                cell.setCellStyle(cellStyle);
                cell.setCellValue(array[i][j]);
            }
        }
        //合并单元格,跳跃合并的
        Map<Integer,List<Integer>> map = new HashMap<>();
        // For each column whose bottom cell is empty, the scan goes upward to the first non-empty
        // row and merges from there to the bottom row. The empty rows passed on the way are
        // recorded in map as row to column indexes, so the horizontal pass leaves them alone.
        for (int c = 0; c < array[array.length-1].length; c++) {
            String value = array[array.length-1][c];
            if(SWCStringUtils.isEmpty(value)){
                for (int r = array.length - 2; r >= startRow; r--) {
                    //有值跳出
                    if(SWCStringUtils.isNotEmpty(array[r][c])){
                        sheet.addMergedRegion(new CellRangeAddress(r,  array.length-1, c, c));
                        break;
                    }
                    List<Integer> list = map.get(r);
                    if(null == list || list.isEmpty()) {
                        list = new ArrayList<>();
                        list.add(c);
                        map.put(r,list);
                    }else{
                        list.add(c);
                        map.put(r,list);
                    }
                }
            }
        }
        // The counter lives outside the row loop, but each row ends with it at zero. The last
        // column either closes a pending run or is a recorded column handled by the check at the
        // end of the loop.
        int mergerNum = 0;
        // The bottom row is left out of the horizontal pass. Example: rows ["G",null,"x"] and
        // ["f1","f2",null] merge column 2 over rows 0 to 1 above, and here "x" closes the run,
        // merging "G" over columns 0 to 1 of row 0.
        for (int r = startRow; r < array.length-1; r++) {
            for (int c = 0; c < array[r].length; c++) {
                List<Integer> list = map.get(r);
                //掠过特殊下标的
                if(list != null && list.contains(c)){

                }else{
                    //空
                    if(SWCStringUtils.isEmpty(array[r][c])){
                        mergerNum++;
                        if(mergerNum == 0){
                            continue;
                        }
                        //行尾直接合并
                        if(c == array[r].length-1){
                            // An empty run reaching the row end is merged together with the label
                            // cell just before it. Example: row ["G",null] merges columns 0 to 1.
                            sheet.addMergedRegion(new CellRangeAddress(r, r, c - mergerNum, c));
                            mergerNum = 0;
                        }
                        continue;
                        //非空
                    }else {
                        //非空时若前面有待合并的空单元格则合并
                        if (mergerNum == 0) {
                            continue;
                        }
                        // The run of empty cells is merged with the label before it, ending at the
                        // cell before the current non-empty one.
                        sheet.addMergedRegion(new CellRangeAddress(r, r, c - mergerNum - 1, c - 1));
                        mergerNum = 0;
                    }
                }
                // A recorded vertical-merge column ends any pending horizontal run just before it,
                // so the two merged regions do not overlap.
                if(mergerNum != 0 && (list !=null && list.contains(c))){
                    sheet.addMergedRegion(new CellRangeAddress(r, r, c - mergerNum - 1, c - 1));
                    mergerNum = 0;
                }
            }
        }
    }

    private static CellStyle getCellStyle(int index,CellStyle style,ExportSheetStyle styles,List<EntryColumnContainer> containers){

        // The single style object is changed in place and returned for every cell, so all cells
        // share it.
        if(style != null){
            style.setAlignment(HorizontalAlignment.CENTER);
            style.setVerticalAlignment(VerticalAlignment.CENTER);
            return style;
        }
        // Column index j maps to the top-level container j+1 when the first container's key is
        // "rk". Example: with containers [rk, name, amount], column 0 takes the alignment of name.
        // Only top-level containers are consulted.
        int isHasRk = 0;//是否有rk标识
        if(containers != null && containers.size() >= 1){
            EntryColumnContainer columnContainer = containers.get(0);
            if("rk".equals(columnContainer.getKey())){
                isHasRk = 1;
            }
        }
        if(containers !=null && containers.size() > index+isHasRk){
            EntryColumnContainer entryColumn = containers.get(index+isHasRk);
            String textAlign = entryColumn.getTextAlign();
            // "left" and "right" map to their POI alignments. Any other value, including null,
            // stays centered.
            HorizontalAlignment alignment = HorizontalAlignment.CENTER;
            if("left".equals(textAlign)){
                alignment = HorizontalAlignment.LEFT;
            }else if("right".equals(textAlign)){
                alignment = HorizontalAlignment.RIGHT;
            }
            //控制边框
            CellStyle styleCell = styles.getTitleStyle(alignment.name());
            styleCell.setVerticalAlignment(VerticalAlignment.CENTER);
            styleCell.setBorderTop(BorderStyle.THIN);
            styleCell.setBorderBottom(BorderStyle.THIN);
            styleCell.setBorderLeft(BorderStyle.THIN);
            styleCell.setBorderRight(BorderStyle.THIN);
            return styleCell;
        }

        // Columns beyond the container list fall back to the default title style.
        return styles.getTitleStyle();
    }






    /**
     * 模版表头部分的填充
     * 
     * @param templateFixedInfoArr
     * @param templateCaption
     * @param warningInfo
     * @param captions
     */
    public static void fillTemplateFixedInfo(String[][] templateFixedInfoArr, String templateCaption,
        String warningInfo, List<KeyValue> captions) {
        // Row 0 gets the caption and row 1 the warning, both in column 0. Row 2 gets the caption
        // keys in order, so that row needs at least captions.size() columns. Rows after index 2
        // are left untouched.
        for (int i = 0; i < templateFixedInfoArr.length; i++) {
            if (i == 0) {
                templateFixedInfoArr[i][0] = templateCaption;
            }
            if (i == 1) {
                templateFixedInfoArr[i][0] = warningInfo;
            }
            if (i == 2) {
                for (int j = 0; j < captions.size(); j++) {
                    templateFixedInfoArr[i][j] = captions.get(j).key;
                }
            }
        }
    }

    /**
     * 设置模版信息cell
     * 
     * @param sheet
     * @param templateFixedInfoArr
     * @param styles
     * @param wb
     */
    public static void setTemplateFixedInfoCell(final SXSSFSheet sheet, String[][] templateFixedInfoArr,
        ExportSheetStyle styles, final SXSSFWorkbook wb) {
        // Only the first three rows of the array are written, in the same layout
        // fillTemplateFixedInfo uses. Each call creates new cell styles and fonts in the workbook.
        for (int i = 0; i < templateFixedInfoArr.length; i++) {
            if (i == 0) {
                final SXSSFRow captionRow = sheet.createRow(i);
                // i is 0 in this branch, so the caption goes into column 0.
                final SXSSFCell captionCell = captionRow.createCell(i);
                captionCell.setCellValue(templateFixedInfoArr[i][0]);
                CellStyle cellStyle = wb.createCellStyle();
                captionCell.setCellStyle(cellStyle);
                Font headerFont = wb.createFont();
                headerFont.setBold(true);
                // The font is set after the style was assigned to the cell; it still applies
                // because the cell holds the same style object.
                cellStyle.setFont(headerFont);
            }
            if (i == 1) {
                final SXSSFRow warningRow = sheet.createRow(i);
                final SXSSFCell warningCell = warningRow.createCell(0);
                warningCell.setCellValue(templateFixedInfoArr[i][0]);
                CellStyle warningStyle = wb.createCellStyle();
                warningCell.setCellStyle(warningStyle);
                Font font = wb.createFont();
                warningStyle.setFont(font);
                font.setColor(Font.COLOR_RED);
            }
            if (i == 2) {
                final SXSSFRow keyRow = sheet.createRow(i);
                // The key row is written but hidden, so the field keys are in the file without
                // showing in the sheet.
                keyRow.setHidden(Boolean.TRUE);
                for (int j = 0; j < templateFixedInfoArr[i].length; j++) {
                    final SXSSFCell fieldKeyCell = keyRow.createCell(j);
                    fieldKeyCell.setCellValue(templateFixedInfoArr[i][j]);
                }
            }
        }
    }

    /**
     * 针对后端的方式
     * 
     * @return
     */
    public static XSSFCellStyle createBorderStyle(XSSFWorkbook workbook) {
        // For a non-streaming XSSFWorkbook: thin borders on all sides, a solid 25% grey fill, and
        // centered text. A new style is created on every call.
        XSSFCellStyle style = workbook.createCellStyle();
        style.setBorderTop(BorderStyle.THIN);
        style.setBorderBottom(BorderStyle.THIN);
        style.setBorderLeft(BorderStyle.THIN);
        style.setBorderRight(BorderStyle.THIN);
        style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        style.setAlignment(HorizontalAlignment.CENTER);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        return style;
    }

    /**
     * 按照feature过滤要移除的字段列表
     * @param properties 实体属性，假定所有属性都是field
     * @param importFlag true: 导入  false: 导出
     * @return 要移除的属性名称列表
     */
    public static Set<String> getIgnoreColumnByFeatures(DataEntityPropertyCollection properties, boolean importFlag) {
        // Every property is cast to IFieldHandle, so every property in the collection must
        // implement it.
        Set<String> result = Sets.newHashSetWithExpectedSize(properties.size());
        Features initFeature = EntryParamContainerBaseHelper.createInitFeature(false);
        if (importFlag) {
            initFeature.setImportable(true);
        } else {
            initFeature.setExportable(true);
        }
        // The mask is the initial feature value with either the importable or the exportable flag
        // set. A property is ignored when its features share no bit with the mask.
        int value = initFeature.getValue();
        for (IDataEntityProperty prop : properties) {
            int features = ((IFieldHandle) prop).getFeatures();
            if ((features & value) == 0) {
                result.add(prop.getName());
            }
        }
        return result;
    }

    /**
     * 获取所有的 字段 属性层
     * @param container
     * @return
     */
    public static List<EntryColumnContainer> getFieldContainer(List<EntryColumnContainer> container) {
        // Flattens the tree to its field containers in tree order. Hidden fields are kept, unlike
        // fetchEntryFieldCaption, and a group with an empty child list contributes nothing.
        List<EntryColumnContainer> fieldList = Lists.newArrayListWithExpectedSize(container.size());
        for (EntryColumnContainer columnContainer : container) {
            getFieldContainerFromOne(columnContainer, fieldList);
        }
        return fieldList;
    }

    /**
     * 获取所有的字段，只增加 字段 属性层
     * @param columnContainer
     * @param fieldList
     */
    private static void getFieldContainerFromOne(EntryColumnContainer columnContainer, List<EntryColumnContainer> fieldList) {
        if (EntryColumnContainer.EntryColumnTypeEnum.ENTRY_GROUP.getCode() == columnContainer.getType()) {
            if (!CollectionUtils.isEmpty(columnContainer.getChild())) {
                for (EntryColumnContainer entryColumnContainer : columnContainer.getChild()) {
                    getFieldContainerFromOne(entryColumnContainer, fieldList);
                }
            }
        } else {
            fieldList.add(columnContainer);
        }
    }
}
