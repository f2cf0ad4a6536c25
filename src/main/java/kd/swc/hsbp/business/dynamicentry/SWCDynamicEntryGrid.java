/*
 * Applies a saved per-form, per-entry column layout (hidden, frozen, text alignment) to an entry
 * grid before its rows are bound, and lets the user edit that layout in a modal form. bindData
 * loads the saved rows from the user config service or from GridConfigDAO. It writes them into the
 * column metadata and moves frozen leaf columns ahead of the other data columns. It then asks the
 * client to rebuild the columns and calls the parent's bindPageData by reflection.
 * listFieldsControl and closedCallBack open the editor and save its result, while initGridConfig
 * seeds the database and caches default hide/freeze values in the page cache for
 * setCustomInitConfig.
 */
package kd.swc.hsbp.business.dynamicentry;

import com.google.common.collect.Lists;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.userconfig.UserConfig;
import kd.bos.filter.ListColumnCompareHelper;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormUserConfig;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.ReflectionUtils;
import kd.bos.userconfig.GridConfigDAO;
import kd.swc.hsbp.business.export.SWCExportEntryHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Description: 动态分录控件，处理分录自定义功能
 * < 1、适用于分录需要自定义列显隐性、冻结、排序功能的页面 >
 * 
 */
public class SWCDynamicEntryGrid extends EntryGrid {

    /**
     * Instance logger shared by every method of the grid.
     */
    private Log LOGGER = LogFactory.getLog(SWCDynamicEntryGrid.class);

    @Override
    public void bindData(BindingContext bctx) {
        LOGGER.info("SWCDynamicEntryGrid...bindData...");
        // Stays null only if the DAO branch returns null; the service branch always yields a list,
        // empty when the stored setting is blank.
        List<GridConfigurationRow> gridConfigurationRows = null;
        // Without an IFormUserConfig service the layout is read straight from GridConfigDAO; with
        // it, the user config is looked up under a key built from the form id and entry key.
        IFormUserConfig service = view.getService(IFormUserConfig.class);
        // 分录配置信息
        if (service == null) {
            GridConfigDAO gridConfigDAO = new GridConfigDAO();
            gridConfigurationRows = gridConfigDAO.getGridConfig(view.getFormShowParameter().getFormId(), this.getEntryKey());
        } else {
            String key = GridConfigDAO.buildUserConfigKey(view.getFormShowParameter().getFormId(), this.getEntryKey());
            UserConfig userConfig = service.loadUserConfig(key);
            if (userConfig != null && !StringUtils.isBlank(userConfig.getSetting())) {
                LOGGER.info("SWCDynamicEntryGrid...bindData...getSetting...");
                gridConfigurationRows = SerializationUtils.fromJsonStringToList(userConfig.getSetting(), GridConfigurationRow.class);
            } else {
                gridConfigurationRows = new ArrayList<>();
            }
        }
        // With no saved rows the metadata is left as is and the client keeps its default columns,
        // but page data is still bound below.
        if (gridConfigurationRows != null && !gridConfigurationRows.isEmpty()) {
            // 加载自定义控件元数据
            Map<String, Object> map = SWCExportEntryHelper.invokeLoadCustomControlMetas(this.getView());
            // 获取控件列表meta数据
            Map<String, Object> entryMeta = SWCExportEntryHelper.getEntryMeta((Map<String, Object>) map.get("metas"), this.getEntryKey());
            if (entryMeta != null) {
                // The first row for a field key wins and later duplicates are skipped, e.g. rows
                // [a hidden, a shown] leave a hidden.
                Map<String, GridConfigurationRow> gridConfigMap = new HashMap<>(16);
                for (GridConfigurationRow row : gridConfigurationRows) {
                    // 解决 Duplicate key 问题
                    if (gridConfigMap.containsKey(row.getFieldKey())) {
                        LOGGER.info("SWCDynamicEntryGrid...bindData...containsKey= {}", row.getFieldKey());
                        continue;
                    }
                    gridConfigMap.put(row.getFieldKey(), row);
                }
                LOGGER.info("SWCDynamicEntryGrid...bindData...gridConfigMap.keySet= {}", gridConfigMap.keySet());
                // 获取控件列表列数据
                List<Map<String, Object>> colMeta = (List<Map<String, Object>>) entryMeta.get("columns");
                // 初始化时操作符
                setColumnCompareOperators(view, colMeta);
                // 多级表头合并处理
                mergeConfigAndMeta(colMeta, gridConfigMap);
                // 冻结列处理
                colMeta = moveFixedField(colMeta);
                // The returned list is stored back because moveFixedField may return a reordered
                // list rather than the one it received.
                entryMeta.put("columns", colMeta);
                IClientViewProxy proxy = view.getService(IClientViewProxy.class);
                // The client rebuilds the grid columns from the whole entry metadata, including
                // the merged vi, isFixed and text-align values.
                proxy.invokeControlMethod(this.getEntryKey(), "createGridColumns", new Object[] {entryMeta});
            }
        }

        // getDeclaredMethod is called on EntryGrid itself because it does not search superclasses;
        // makeAccessible allows the call from this subclass.
        Method bindPageData;
        try {
            bindPageData = EntryGrid.class.getDeclaredMethod("bindPageData", BindingContext.class);
            ReflectionUtils.makeAccessible(bindPageData);
            bindPageData.invoke(this, bctx);
        } catch (Exception e) {
            // Any lookup or invocation failure is logged and rethrown unchecked, so binding fails
            // instead of leaving the grid without data.
            LOGGER.error("SWCDynamicEntryGrid bindData is: ", e);
            throw new RuntimeException(e);
        }
        // Runs after the page data is bound, so the page-config action is added on top of the
        // binding output.
        setEntryGridPageConfig();
    }

    /**
     * 将固定列还原到对应位置
     * @param columnMeta
     * @return
     */
    private List<Map<String, Object>> moveFixedField(List<Map<String, Object>> columnMeta) {
        // 1.取出固定列
        List<Map<String, Object>> fixedColumnMeta = doMoveFixedField(columnMeta);
        // With no frozen leaves the original order is returned untouched.
        if (fixedColumnMeta.isEmpty()){
            return columnMeta;
        }
        // 2. 找到正确位置插入
        int sysFieldEndIndex = 0;
        for (int i = 0; i < columnMeta.size(); i++){
            String dataIndex = (String) columnMeta.get(i).getOrDefault("dataIndex", "");
            if (!StringUtils.equals(dataIndex, "rk") && !StringUtils.equals(dataIndex, "seq")){
                sysFieldEndIndex = i;
                break;
            }
        }
        // columnMeta here no longer holds the frozen leaves, because doMoveFixedField removed
        // them, so nothing is duplicated.
        columnMeta.addAll(sysFieldEndIndex, fixedColumnMeta);
        return columnMeta;
    }

    /**
     * 将冻结到最左边列，移到中间
     * @param columnMeta
     * @return
     */
    private List<Map<String, Object>> doMoveFixedField(List<Map<String, Object>> columnMeta) {
        // The copy is taken before either removal because both passes change their lists in place.
        // Group maps and child lists are new and group dataIndex gets "#C", but leaf maps are
        // shared. A group split across frozen and unfrozen leaves thus ends up with two distinct
        // dataIndex values.
        List<Map<String, Object>> columnMetaCopy = copyColumnWithRename(columnMeta);
        // 1.删除所有冻结列
        recursionRemoveWithCondition(columnMeta, objectMap -> {
            Boolean fixed = (Boolean) objectMap.getOrDefault("isFixed", Boolean.FALSE);
            if (objectMap.get("children") == null && fixed) {
                return true;
            }
            return false;
        });
        // 2.删除所有未冻结列
        recursionRemoveWithCondition(columnMetaCopy, objectMap -> {
            Boolean fixed = (Boolean) objectMap.getOrDefault("isFixed", Boolean.FALSE);
            if (objectMap.get("children") == null && !fixed) {
                return true;
            }
            return false;
        });
        return columnMetaCopy;
    }
    /**
     * 复制，然后设置唯一
     * @param columnMeta
     * @return
     */
    private List<Map<String, Object>> copyColumnWithRename(List<Map<String, Object>> columnMeta) {
        return doCopyColumnWithRename(columnMeta);
    }

    /**
     * Recursive copy: for group g with children [x frozen, y], it produces g#C with a new list [x,
     * y]; after both passes the copy holds g#C[x] and the original holds g[y].
     */
    private List<Map<String, Object>> doCopyColumnWithRename(List<Map<String, Object>> columnMeta) {
        List<Map<String, Object>> result = Lists.newArrayListWithExpectedSize(columnMeta.size());
        for (Map<String, Object> colMeta : columnMeta) {
            Object children = colMeta.get("children");
            String dataIndex = (String) colMeta.get("dataIndex");
            if (children != null) {
                HashMap<String, Object> colMetaCopy = new HashMap<>(colMeta);
                colMetaCopy.put("dataIndex", dataIndex + "#C");
                List<Map<String, Object>> childrenListCopy = doCopyColumnWithRename((List<Map<String, Object>>) children);
                colMetaCopy.put("children", childrenListCopy);
                result.add(colMetaCopy);
                continue;
            }
            result.add(colMeta);
        }
        return result;
    }

    /**
     * 移除符合condition条件的字段
     * @param metaColumn
     * @param mapBooleanFunction
     */
    private void recursionRemoveWithCondition(List<Map<String, Object>> metaColumn,
        Function<Map<String, Object>, Boolean> mapBooleanFunction) {
        // Depth-first: a group is removed once its child list is empty after recursion, even if it
        // was already empty; the predicate is applied only to leaves. Lists must be mutable
        // because removal goes through the iterator.
        Iterator<Map<String, Object>> iterator = metaColumn.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> colMeta = iterator.next();
            Object children = colMeta.get("children");
            if (children != null) {
                List<Map<String, Object>> childrenList = (List<Map<String, Object>>) children;
                recursionRemoveWithCondition(childrenList, mapBooleanFunction);
                if (childrenList.isEmpty()) {
                    iterator.remove();
                }
                continue;
            }
            if (mapBooleanFunction.apply(colMeta)) {
                iterator.remove();
            }
        }
    }

    private void setEntryGridPageConfig() {
        // Only in server filter mode does the client get a grid config with isServerFilterModle
        // set to true.
        if (this.isServerFilterModle()) {
            Map<String, Object> returnData = new HashMap<String, Object>(1);
            returnData.put("isServerFilterModle", true);
            Map<String, Object> map = new HashMap<String, Object>(1);
            map.put("grid", returnData);
            setPageConfigAction(map);
        }
    }

    /**
     * 向前端添加 setPageConfig 指令
     * 
     * @param configData
     *            配置
     */
    private void setPageConfigAction(Map<String, Object> configData) {
        IClientViewProxy proxy = view.getService(IClientViewProxy.class);
        // Drops any setPageConfig action already queued so the client receives only this one.
        proxy.removeAction("setPageConfig");
        Map<String, Object> paraMap = new HashMap<String, Object>();
        paraMap.put("config", configData);
        paraMap.put("pageId", view.getPageId());
        proxy.addAction("setPageConfig", paraMap);
    }

    /**
     * 自定义列表显隐
     * 
     * @param columnsWidthInFrontEnd
     */
    public void listFieldsControl(List<Map<String, Object>> columnsWidthInFrontEnd) {
        // Builds the editor's data from two sources: runtime rows derived from the current
        // metadata, and rows stored in the database.
        String entryId = this.getEntryKey();
        String formId = this.getView().getFormShowParameter().getFormId();
        // 1.拿到数据库和前端的数据
        GridConfigDAO gridConfigDAO = new GridConfigDAO();
        // Runtime rows carry metadata width, alignment and freeze, then setCustomInitConfig
        // overlays the cached default hide/freeze values.
        List<GridConfigurationRow> configurationRows = getRuntimeColInfo(entryId);
        // 设置自定义初始化配置
        setCustomInitConfig(configurationRows);
        List<GridConfigurationRow> gridConfigByDB = gridConfigDAO.getGridConfig(formId, entryId);

        // 1.3 *** 将数据库设置中删除了，而前端显示中新增的行删除
        Iterator<GridConfigurationRow> it = gridConfigByDB.iterator();
        // Stored rows with no equal runtime row are dropped; the name of every stored row whose
        // field key matches a runtime row is refreshed, so current header text is shown.
        while (it.hasNext()) {
            GridConfigurationRow gridConfigurationRowByDB = it.next();
            if (!configurationRows.contains(gridConfigurationRowByDB)) {
                // 1.3.1 字段对不上就删除配置的
                it.remove();
            }
            for (GridConfigurationRow gridConfigurationRowByMeta : configurationRows) {
                // 1.3.2 字段名校准
                if (StringUtils.equals(gridConfigurationRowByDB.getFieldKey(), gridConfigurationRowByMeta.getFieldKey())) {
                    gridConfigurationRowByDB.setFieldName(gridConfigurationRowByMeta.getFieldName());
                }
            }
        }
        // 1.4 若数据库中新增
        gridConfigByDB
            .addAll(configurationRows.stream().filter(row -> !gridConfigByDB.contains(row)).collect(Collectors.toList()));

        // 2.拼装动态表单返回数据，拿到返回
        CloseCallBack closeCallBack = new CloseCallBack(this.getClass().getName(), "listFieldsControl");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ide_gridconfig");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(closeCallBack);
        // gridConfig is the merged working list, while resetGridConfig passes the runtime defaults
        // so the editor can restore them.
        parameter.setCustomParam("gridConfig", SerializationUtils.toJsonString(gridConfigByDB));
        parameter.setCustomParam("gridConfigKey", entryId);
        parameter.setCustomParam("entityNum", formId);
        parameter.setCustomParam("sourceType", "listFieldsControl");
        parameter.setCustomParam("resetGridConfig", SerializationUtils.toJsonString(configurationRows));
        this.getView().showForm(parameter);
    }

    /**
     * 设置自定义初始化配置
     * @param configurationRows
     */
    private void setCustomInitConfig(List<GridConfigurationRow> configurationRows) {
        // Reads the defaults that initGridConfig put in the page cache under customGridInitConf.
        List<GridConfigurationRow> initConfigRows = SerializationUtils
            .fromJsonStringToList(getView().getPageCache().get("customGridInitConf"), GridConfigurationRow.class);
        if (CollectionUtils.isNotEmpty(initConfigRows)) {
            // Collectors.toMap throws IllegalStateException if two runtime rows share a field key.
            Map<String, GridConfigurationRow> fieldConfMap =
                configurationRows.stream().collect(Collectors.toMap(GridConfigurationRow::getFieldKey, Function.identity()));
            for (GridConfigurationRow configurationRow : initConfigRows) {
                GridConfigurationRow gridConfigurationRow = fieldConfMap.get(configurationRow.getFieldKey());
                if (gridConfigurationRow != null) {
                    // Only hide and freeze are copied from the defaults; width and alignment keep
                    // their metadata values.
                    gridConfigurationRow.setHide(configurationRow.isHide());
                    gridConfigurationRow.setFreeze(configurationRow.isFreeze());
                }
            }
        }
    }

    /**
     * 设置自定义控制列表
     * @param initConf
     */
    public void initGridConfig(Map<String, GridConfigurationRow> initConf) {
        // The defaults are cached on every call, even when a layout is already stored, so
        // listFieldsControl can apply them later.
        getView().getPageCache().put("customGridInitConf", SerializationUtils.toJsonString(initConf.values()));

        String entryId = this.getEntryKey();
        String formId = this.getView().getFormShowParameter().getFormId();
        GridConfigDAO gridConfigDAO = new GridConfigDAO();
        List<GridConfigurationRow> gridConfigByDB = gridConfigDAO.getGridConfig(formId, entryId);
        // The database is written only on first use, when nothing is stored for this form and
        // entry; existing saved layouts are not touched.
        if (gridConfigByDB.isEmpty()) {
            // 首次进入页面更新数据库表
            List<GridConfigurationRow> configurationRows = getRuntimeColInfo(entryId);
            for (GridConfigurationRow configurationRow : configurationRows) {
                String fieldKey = configurationRow.getFieldKey();
                GridConfigurationRow initConfRow = initConf.get(fieldKey);
                if (initConfRow != null) {
                    configurationRow.setHide(initConfRow.isHide());
                    configurationRow.setFreeze(initConfRow.isFreeze());
                }
            }
            gridConfigDAO.saveGridConfig(formId, entryId, configurationRows);
        }
    }

    /**
     * 列表控制回调
     * 
     * @param evt
     */
    public void closedCallBack(ClosedCallBackEvent evt) {
        // The action id is compared case-insensitively against the one set in listFieldsControl.
        if ("listFieldsControl".equalsIgnoreCase(evt.getActionId())) {
            IFormView view = evt.getView();
            Map<String, Object> result = (Map<String, Object>) evt.getReturnData();
            if (result != null) {
                String action = (String) result.get("action");
                GridConfigDAO gridConfigDAO = new GridConfigDAO();
                String entryKey = ((String) result.get("gridConfigKey"));
                // Only the setConfig action saves rows; any other returned action just refreshes
                // the entry.
                if ("setConfig".equals(action)) {
                    String gridConfigStr = (String) result.get("gridConfig");
                    List<GridConfigurationRow> configRows =
                        SerializationUtils.fromJsonStringToList(gridConfigStr, GridConfigurationRow.class);
                    // The form id comes from the event's view, and the entry key from the returned
                    // data.
                    gridConfigDAO.saveGridConfig(view.getFormShowParameter().getFormId(), entryKey, configRows);
                }
                // 更新前端分录视图
                view.updateView(entryKey);
            }
        }
    }

    /**
     * 获取列表显示属性，用于初始化列表显示
     * 
     * @param entryId
     * @return
     */
    private List<GridConfigurationRow> getRuntimeColInfo(final String entryId) {
        Map<String, Object> map = SWCExportEntryHelper.invokeLoadCustomControlMetas(this.getView());
        List<Map<String, Object>> columnsFromMeta =
            SWCExportEntryHelper.getEntryColumnsFromMeta((Map<String, Object>) map.get("metas"), entryId);
        List<GridConfigurationRow> gridConfigRows = Lists.newArrayListWithCapacity(columnsFromMeta.size());
        // 移除seq列,rk列
        columnsFromMeta.remove(0);
        columnsFromMeta.remove(0);
        createConfigRowWithColumnInfo(gridConfigRows, columnsFromMeta, null);
        return gridConfigRows;
    }

    /**
     * columns转成GridConfigurationRow
     * 
     * @param gridConfigRows
     * @param colMetas
     * @param parent
     */
    @SuppressWarnings("unchecked")
    private void createConfigRowWithColumnInfo(final List<GridConfigurationRow> gridConfigRows,
        final List<Map<String, Object>> colMetas, final Map<String, Object> parent) {

        for (Map<String, Object> colMeta : colMetas) {
            // 如果不是根节点，则连接表头
            LocaleString header = (LocaleString) colMeta.get("header");
            // Group headers are joined with "-" and written back before recursing, so nesting A >
            // B > C yields leaf header A-B-C.
            if (parent != null) {
                LocaleString parentHeader = (LocaleString) parent.get("header");
                header = SWCStringUtils.joinLocaleString("-", parentHeader, header);
                // 给colMeta Header重新赋值
                colMeta.put("header", header);
            }
            Object obj = colMeta.get("children");
            if (obj != null) {
                createConfigRowWithColumnInfo(gridConfigRows, (List<Map<String, Object>>) obj, colMeta);
            } else {
                // 是否启用 8
                int visible = Integer.parseInt(colMeta.get("vi").toString());
                if ((visible & 8) != 8) {
                    continue;
                }
                // For bill views each status needs its own bit: ADDNEW 1, EDIT 2, VIEW 4, SUBMIT
                // 16, AUDIT 32. vi 12 is kept in VIEW but skipped in EDIT.
                if (view instanceof IBillView) {
                    BillOperationStatus billOperationStatus = ((BillShowParameter)view.getFormShowParameter()).getBillStatus();
                    if ((billOperationStatus == BillOperationStatus.ADDNEW && (visible & 1) != 1)
                        || (billOperationStatus == BillOperationStatus.EDIT && (visible & 2) != 2)
                        || (billOperationStatus == BillOperationStatus.VIEW && (visible & 4) != 4)
                        || (billOperationStatus == BillOperationStatus.SUBMIT && (visible & 16) != 16)
                        || (billOperationStatus == BillOperationStatus.AUDIT && (visible & 32) != 32)) {
                        continue;
                    }
                } else {
                    // Non-bill views check only the ADDNEW, EDIT and VIEW bits; other statuses
                    // keep the column.
                    OperationStatus operationStatus = view.getFormShowParameter().getStatus();
                    // 新增时，判断 ADDVISIBLE
                    if ((operationStatus == OperationStatus.ADDNEW && (visible & 1) != 1)
                        || (operationStatus == OperationStatus.EDIT && (visible & 2) != 2)
                        || (operationStatus == OperationStatus.VIEW && (visible & 4) != 4)) {
                        continue;
                    }
                }
                Object align = colMeta.get("text-align");
                // Non-string alignment falls back to "default".
                String textAlign = align instanceof String ? (String)align : "default";
                Object dataIndex = colMeta.get("dataIndex");
                String key = dataIndex instanceof String ? (String)dataIndex : null;
                // Width is the first non-blank, non-percent value found: "120.5px" becomes "120.5"
                // and then 120. Percent values are skipped, and the width stays 0 if none
                // qualifies.
                int width = 0;
                if (colMeta.get("w") != null) {
                    Map<String, String> w = (Map<String, String>)colMeta.get("w");
                    for (Map.Entry<String, String> entry : w.entrySet()) {
                        if (StringUtils.isNotBlank(entry.getValue()) && !entry.getValue().contains("%")) {
                            width = Integer.parseInt(entry.getValue().replace("px", "").split("\\.")[0]);
                            break;
                        }
                    }
                }
                Object isFixedObj = colMeta.get("isFixed");
                // A missing isFixed counts as not frozen.
                boolean isFixed = isFixedObj != null && (boolean)isFixedObj;
                GridConfigurationRow bean = new GridConfigurationRow(header, width, textAlign, key);
                bean.setFreeze(isFixed);
                gridConfigRows.add(bean);
            }
        }
    }

    /**
     * 对列展示进行控制
     * 
     * @param columnMeta
     * @param setting
     */
    private static void mergeConfigAndMeta(List<Map<String, Object>> columnMeta, Map<String, GridConfigurationRow> setting) {
        for (int i = 0; i < columnMeta.size(); i++) {
            Map<String, Object> colMeta = columnMeta.get(i);
            Object children = colMeta.get("children");
            if (children != null) {
                mergeConfigAndMeta((List<Map<String, Object>>)children, setting);
            } else {
                String dataIndex = (String)colMeta.get("dataIndex");
                // Leaves with no saved row keep their metadata values unchanged.
                GridConfigurationRow bean = setting.get(dataIndex);
                if (bean != null) {
                    // vi 0 clears every status bit, so the column is hidden everywhere; 63 is
                    // 1+2+4+8+16+32, which makes it visible in every status.
                    if (bean.isHide()) {
                        colMeta.put("vi", 0);
                    } else {
                        colMeta.put("vi", 63);
                    }
                    // isFixed is always written for configured leaves, and moveFixedField reads it
                    // next.
                    colMeta.put("isFixed", bean.isFreeze());
                    if (bean.getTextAlign() != null) {
                        colMeta.put("text-align", bean.getTextAlign());
                    }
                }
            }
        }
    }

    // 设置列的排序、过滤及比较操作符
    private static void setColumnCompareOperators(IFormView view, List<Map<String, Object>> columnMeta) {
        // The trace span is closed by try-with-resources whether the loop ends normally or throws.
        try (EntityTraceSpan span = EntityTracer.create("GridConfigUitls", "setColumnCompareOperators")) {
            Iterator iterator = columnMeta.iterator();
            // The outer loop runs only once: the inner loop visits every column, then the method
            // returns.
            while (true) {
                while (iterator.hasNext()) {
                    Map<String, Object> column = (Map<String, Object>)iterator.next();
                    String fieldName = (String)column.get("dataIndex");
                    ArrayList children = column.get("children") == null ? null : (ArrayList)column.get("children");
                    // Child columns are processed recursively first, then the group column itself
                    // is processed with its own dataIndex.
                    if (!kd.bos.orm.util.CollectionUtils.isEmpty(children)) {
                        setColumnCompareOperators(view, (List<Map<String, Object>>)children);
                    }
                    IDataEntityProperty property = view.getModel().getProperty(fieldName);
                    // Multi-basedata, item-class and flex columns get neither sort nor filter;
                    // time columns can be sorted but not filtered.
                    if (property instanceof MulBasedataProp || property instanceof ItemClassProp || property instanceof FlexProp) {
                        column.put("sort", false);
                        column.put("filter", false);
                    } else if (property instanceof TimeProp) {
                        column.put("sort", true);
                        column.put("filter", false);
                    } else {
                        String type = null;
                        // Basedata fields are filtered on their first display property as text,
                        // e.g. dept with display prop name becomes dept.name.
                        String[] displayProps = EntityTypeUtil.getBasedataDisplayProps(property);
                        if (displayProps != null && displayProps.length > 0) {
                            fieldName = fieldName + "." + displayProps[0];
                            type = "text";
                        }
                        FilterField filterField = FilterField.create(view.getModel().getDataEntityType(), fieldName);
                        // Tags are added only when the span records in real time, avoiding the
                        // JSON serialization otherwise.
                        if (span.isRealtime()) {
                            span.addTag("fieldname", fieldName);
                            span.addLocaleTag("compareTypes", filterField == null ? "null" : SerializationUtils.toJsonString(filterField.getCompareTypes()));
                        }

                        // The helper writes the compare operators for this field into the column
                        // map.
                        ListColumnCompareHelper.setColumnCompareOperators(filterField, column, new HashMap(0), (String)null, type, (Function)null, (Function)null, new ArrayList(), false);
                    }
                }
                return;
            }
        }
    }
}
