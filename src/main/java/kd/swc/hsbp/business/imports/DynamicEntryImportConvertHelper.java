/*
 * Turns imported spreadsheet rows into values for a form's entry fields, in two steps.
 * loadBaseDataWithPermission gathers the distinct cell texts of each base-data column and queries
 * the matching base-data records. It can add permission, current-version and enable/status filters
 * to that query, and it returns field key → display value → record(s). convertToModelValue then
 * walks every row and turns each non-empty cell into a decimal, combo value, base-data record or
 * date, writing it into the row's own data map. Each step has one variant that reads field
 * metadata from an IDataModel and one that reads a plain descriptor map with keys such as "type",
 * "baseEntityId" and "displayProp".
 */
package kd.swc.hsbp.business.imports;

import com.google.common.collect.Maps;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.rpc.holders.StringHolder;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.imports.converter.DecimalConverter;
import kd.swc.hsbp.business.imports.perm.IPermissionHandler;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 *  数据动态实体转换帮助类
 */
public class DynamicEntryImportConvertHelper {

    private static final Log LOGGER = LogFactory.getLog(DynamicEntryImportConvertHelper.class);

    /**
     * Suffix of the companion column holding a base-data name; when the code cell of field "org"
     * is empty, the value is looked up through column and base-data entry "org_name".
     */
    private static final String SUFFIX_NAME = "_name";

    private static final String SPLIT = ",";

    /**
     * 加载基础资料数据
     *
     * @param bizDataEntList   数据
     * @param colKeyIndexMap   列索引map key:索引值 val:字段编码
     * @param model            模型
     * @param bdQueryPropMap   加载基础资料时用什么字段查询map
     * @param permissionHandlerMap 基础资料的权限过滤，key:字段编码 val：权限过滤handler
     */
    public static Map<String, Map<String, DynamicObject>> loadBaseDataWithPermission(List<ImportEntRowEntity> bizDataEntList,
                                                                                    Map<Integer, String> colKeyIndexMap,
                                                                                    IDataModel model,
                                                                                    Map<String, String> bdQueryPropMap,
                                                                                    Map<String, IPermissionHandler> permissionHandlerMap) {
        // Outer key is the field key; inner key is the value of the display property (or its
        // override from bdQueryPropMap) of each loaded record.
        Map<String, Map<String, DynamicObject>> map = new HashMap<>();

        for (Map.Entry<Integer, String> entry : colKeyIndexMap.entrySet()) {
            int colIndex = entry.getKey();
            String propName = entry.getValue();
            // Any column whose field is not single or multi base data is skipped and gets no entry
            // in the result.
            DynamicProperty property = (DynamicProperty) model.getProperty(propName);
            if (!(property instanceof BasedataProp) && !(property instanceof MulBasedataProp)) {
                continue;
            }
            String baseEntityId = null;
            // A holder is used because the key extractor lambda further down needs an effectively
            // final reference, while the property it reads may be replaced by the query override.
            StringHolder displayProp = new StringHolder();
            // A set collapses duplicate cell texts, so each value appears once in the IN filter.
            Set<String> values = new HashSet<>();
            if (property instanceof BasedataProp) {
                BasedataProp basedataProp = (BasedataProp) property;
                baseEntityId = basedataProp.getBaseEntityId();
                displayProp.value = basedataProp.getDisplayProp();
                bizDataEntList.stream().filter(row -> StringUtils.isNotEmpty(row.getData().get(colIndex)))
                        .forEach(row -> values.add(row.getData().get(colIndex)));
            }
            if (property instanceof MulBasedataProp) {
                MulBasedataProp basedataProp = (MulBasedataProp) property;
                // Multi-value cells are split on ";" with no trimming, so "A01;A02" adds "A01" and
                // "A02", while "A01; A02" adds " A02" with its leading space.
                bizDataEntList.stream().filter(row -> StringUtils.isNotEmpty(row.getData().get(colIndex)))
                        .forEach(row -> values.addAll(Arrays.asList(row.getData().get(colIndex).split(";"))));
                baseEntityId = basedataProp.getBaseEntityId();
                displayProp.value = basedataProp.getDisplayProp();
            }
            // An empty inner map is still stored so that later lookups by field key find a map
            // instead of null.
            if (StringUtils.isEmpty(baseEntityId) || StringUtils.isEmpty(displayProp.value) || values.isEmpty()) {
                map.put(propName, Maps.newHashMap());
                continue;
            }
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(baseEntityId);
            // The override replaces the display property both in the IN filter and as the result
            // key, so cell text is matched against that field.
            String prop = bdQueryPropMap != null ? bdQueryPropMap.get(propName) : null;

            if (prop != null) {
                displayProp.value = prop;
            }

            QFilter valueFilter = new QFilter(displayProp.value, "in", values);

            QFilter[] allFilter = new QFilter[]{valueFilter};
            IPermissionHandler permissionHandler = permissionHandlerMap.get(propName);
            if (permissionHandler != null) {
                QFilter[] permissionFilter = permissionHandler.getPermissionFilter();
                // Permission filters go in front of the value filter, and the query receives the
                // whole array.
                allFilter = ArrayUtils.addAll(permissionFilter, allFilter);
            }
            // For versioned base data, only the current version whose datastatus is not "-1" is
            // matched.
            if (dataEntityType.getProperty("iscurrentversion") != null) {
                allFilter = ArrayUtils.addAll(allFilter, new QFilter[]{new QFilter("iscurrentversion", "=", Boolean.TRUE), new QFilter("datastatus", "!=", "-1")});
            }
            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(baseEntityId);
            DynamicObject[] objects = serviceHelper.query(SWCHisBaseDataHelper.getSelectProperties(baseEntityId), allFilter);
            // Collectors.toMap throws IllegalStateException if two returned records share the same
            // key value; the list-based overload groups such records instead.
            Map<String, DynamicObject> dbData = Arrays.stream(objects).collect(Collectors.toMap(obj -> obj.getString(displayProp.value), Function.identity()));
            // putIfAbsent keeps the first map loaded when two column indexes point to the same
            // field key.
            map.putIfAbsent(propName, dbData);

        }
        return map;
    }

    /**
     * Passes a null queryAllKeySet, so the enable/status filters apply to every base-data column.
     */
    public static Map<String, Map<String, List<DynamicObject>>> loadBaseDataWithPermission(List<ImportEntRowEntity> bizDataEntList,
                                                                                    Map<Integer, String> colKeyIndexMap,
                                                                                    Map<String, Map<String, Object>> entryEntityPropMap,
                                                                                    Map<String, String> bdQueryPropMap,
                                                                                    Map<String, IPermissionHandler> permissionHandlerMap) {
        return loadBaseDataWithPermission(bizDataEntList, colKeyIndexMap, entryEntityPropMap, bdQueryPropMap, permissionHandlerMap, null);
    }

    /**
     * 加载基础资料数据
     *
     * @param bizDataEntList   数据
     * @param colKeyIndexMap   列索引map key:索引值 val:字段编码
     * @param entryEntityPropMap 动态实体映射map
     * @param bdQueryPropMap   加载基础资料时用什么字段查询map
     * @param permissionHandlerMap 基础资料的权限过滤，key:字段编码 val：权限过滤handler
     * @param queryAllKeySet  不需要进行业务数据过滤的基础资料字段
     */
    public static Map<String, Map<String, List<DynamicObject>>> loadBaseDataWithPermission(List<ImportEntRowEntity> bizDataEntList,
                                                                                    Map<Integer, String> colKeyIndexMap,
                                                                                    Map<String, Map<String, Object>> entryEntityPropMap,
                                                                                    Map<String, String> bdQueryPropMap,
                                                                                    Map<String, IPermissionHandler> permissionHandlerMap,
                                                                                    Set<String> queryAllKeySet) {
        Map<String, Map<String, List<DynamicObject>>> map = new HashMap<>();

        for (Map.Entry<Integer, String> entry : colKeyIndexMap.entrySet()) {
            int colIndex = entry.getKey();
            String propName = entry.getValue();
            // Field metadata comes from descriptor maps here; a column with no descriptor is
            // skipped.
            Map<String, Object> property = entryEntityPropMap.get(propName);
            if (property == null) {
                continue;
            }
            // String.valueOf turns a missing type into the text "null", which matches neither
            // base-data type, so the column is skipped.
            String type = String.valueOf(property.get("type"));
            if (!"BasedataProp".equals(type) && !"MulBasedataProp".equals(type)) {
                continue;
            }
            String baseEntityId = null;
            StringHolder displayProp = new StringHolder();
            Set<String> values = new HashSet<>();
            if ("BasedataProp".equals(type)) {
                baseEntityId = String.valueOf(property.get("baseEntityId"));
                displayProp.value = String.valueOf(property.get("displayProp"));
                bizDataEntList.stream().filter(row -> StringUtils.isNotEmpty(row.getData().get(colIndex)))
                        .forEach(row -> values.add(row.getData().get(colIndex)));
            }
            if ("MulBasedataProp".equals(type)) {
                bizDataEntList.stream().filter(row -> StringUtils.isNotEmpty(row.getData().get(colIndex)))
                        .forEach(row -> values.addAll(Arrays.asList(row.getData().get(colIndex).split(";"))));
                baseEntityId = String.valueOf(property.get("baseEntityId"));
                displayProp.value = String.valueOf(property.get("displayProp"));
            }
            if (StringUtils.isEmpty(baseEntityId) || StringUtils.isEmpty(displayProp.value) || values.isEmpty()) {
                map.put(propName, Maps.newHashMap());
                continue;
            }
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(baseEntityId);
            String prop = bdQueryPropMap != null ? bdQueryPropMap.get(propName) : null;

            if (prop != null) {
                displayProp.value = prop;
            }

            QFilter valueFilter = new QFilter(displayProp.value, "in", values);

            QFilter[] allFilter = new QFilter[]{valueFilter};
            IPermissionHandler permissionHandler = permissionHandlerMap.get(propName);
            if (permissionHandler != null) {
                QFilter[] permissionFilter = permissionHandler.getPermissionFilter();
                allFilter = ArrayUtils.addAll(permissionFilter, allFilter);
            }
            if (dataEntityType.getProperty("iscurrentversion") != null) {
                allFilter = ArrayUtils.addAll(allFilter, new QFilter[]{new QFilter("iscurrentversion", "=", Boolean.TRUE), new QFilter("datastatus", "!=", "-1")});
            }

            // The select list is comma-separated. The three checks match "enable" or "status" only
            // as a whole field name, so "id,number,enable" qualifies through the ",enable" suffix
            // while a field like "enablex" would not.
            String props = SWCHisBaseDataHelper.getSelectProperties(baseEntityId);
            // Fields listed in queryAllKeySet skip these extra filters, so their disabled or
            // not-yet-audited records can still be matched.
            if (queryAllKeySet == null || !queryAllKeySet.contains(propName)) {
                if (props.contains(",enable,") || props.startsWith("enable,") || props.endsWith(",enable")) {
                    allFilter = ArrayUtils.addAll(allFilter, new QFilter[]{new QFilter("enable", "=", "1")});
                }
                if (props.contains(",status,") || props.startsWith("status,") || props.endsWith(",status")) {
                    allFilter = ArrayUtils.addAll(allFilter, new QFilter[]{new QFilter("status", "=", "C")});
                }
            }

            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(baseEntityId);
            DynamicObject[] objects = serviceHelper.query(props, allFilter);
            // Grouping into lists keeps every record that shares a display value rather than
            // failing on duplicates.
            Map<String, List<DynamicObject>> dbData = convertToMap(displayProp, objects);
            map.putIfAbsent(propName, dbData);
        }
        return map;
    }

    /**
     * Returns an empty map for a null array. Otherwise it groups records by the display property
     * value in query order, and a null value becomes a null key, which HashMap allows.
     */
    private static Map<String, List<DynamicObject>> convertToMap(StringHolder displayProp, DynamicObject[] objects) {
        Map<String, List<DynamicObject>> dbData = new HashMap<>(16);
        if (objects == null) {
            return dbData;
        }
        for (DynamicObject obj : objects) {
            String propKey = obj.getString(displayProp.value);
            List<DynamicObject> datas = dbData.get(propKey);
            if (datas == null) {
                datas = new ArrayList<>(10);
                dbData.put(propKey, datas);
            }
            datas.add(obj);
        }
        return dbData;
    }


    /**
     * 转换成页面行对应属性的值，结果写入每行的数据map
     *
     * @param bizDataEntList 数据
     * @param colIdMap       列id(字段id)和int映射
     */
    public static Map<String, Map<String, Object>> convertToModelValue(List<ImportEntRowEntity> bizDataEntList,
                                                                       Map<String, Integer> colIdMap,
                                                                       Map<String, Map<String, DynamicObject>> baseDataMap,
                                                                       IDataModel model) {
        // This map is never filled and comes back empty; converted values are written into each
        // row's getDataMap instead.
        Map<String, Map<String, Object>> map = Maps.newHashMap();
        for (ImportEntRowEntity cellrowEntity : bizDataEntList) {
            Map<Integer, String> cellrow = cellrowEntity.getData();
            Map<String, Object> rowData = cellrowEntity.getDataMap();
            for (Map.Entry<String, Integer> keyIndexEntry : colIdMap.entrySet()) {
                String propName = keyIndexEntry.getKey();
                DynamicProperty property = (DynamicProperty) model.getProperty(propName);
                Integer colIndex = keyIndexEntry.getValue();
                String cellValue = cellrow.get(colIndex);
                Object cellObject = cellValue;
                // Empty cells add nothing to the row's data map.
                if (StringUtils.isNotEmpty(cellValue)) {

                    if (property instanceof DecimalProp) {
                        DecimalProp decimalProp = (DecimalProp) property;
                        // Precision, scale and data scope of the decimal field decide how the text
                        // is converted.
                        DecimalConverter converter = new DecimalConverter(decimalProp.getDataScope(), decimalProp.getPrecision(), decimalProp.getScale());
                        cellObject = converter.convert(cellValue);
                    }
                    if (property instanceof ComboProp) {
                        ComboProp comboProp = (ComboProp) property;
                        // Combo cells are matched against the displayed locale name of each item,
                        // not its stored value; text with no match is stored as null.
                        ValueMapItem valueMapItem = getComboItemByLocaleValue(cellValue, comboProp);
                        cellObject = valueMapItem == null ? null : valueMapItem.getValue();
                    }
                    if (property instanceof BasedataProp) {
                        // baseDataMap must hold an entry for every base-data column, since a
                        // missing one throws here; cell text with no loaded record gives null.
                        cellObject = baseDataMap.get(propName).get(cellValue);
                    }
                    if (property instanceof DateProp) {
                        DateProp dateProp = (DateProp) property;
                        cellObject = getDateValue(cellValue, dateProp);
                    }
                    // putIfAbsent leaves any value already in the row's map untouched, so earlier
                    // conversions or preset values win.
                    rowData.putIfAbsent(propName, cellObject);
                }
            }
        }
        return map;
    }


    /**
     * 转换成页面行对应属性的值，结果写入每行的数据map
     *
     * @param bizDataEntList 数据
     * @param colIdMap       列id(字段id)和int映射
     */
    public static Map<String, Map<String, Object>> convertToModelValue(List<ImportEntRowEntity> bizDataEntList,
                                                                       Map<String, Integer> colIdMap,
                                                                       Map<String, Map<String, DynamicObject>> baseDataMap,
                                                                       Map<String, Map<String, Object>> entryEntityPropMap) {
        Map<String, Map<String, Object>> map = Maps.newHashMap();
        for (ImportEntRowEntity cellrowEntity : bizDataEntList) {
            Map<Integer, String> cellrow = cellrowEntity.getData();
            Map<String, Object> rowData = cellrowEntity.getDataMap();
            for (Map.Entry<String, Integer> keyIndexEntry : colIdMap.entrySet()) {
                String propName = keyIndexEntry.getKey();
                // A field with no descriptor is left unconverted and absent from the row map.
                Map<String, Object> property = entryEntityPropMap.get(propName);
                if (property == null) {
                    continue;
                }
                String type = String.valueOf(property.get("type"));
                Integer colIndex = keyIndexEntry.getValue();
                String cellValue = cellrow.get(colIndex);
                Object cellObject = cellValue;
                if (StringUtils.isNotEmpty(cellValue)) {

                    if ("DecimalProp".equals(type)) {
                        // Precision and scale are cast to Integer, so the descriptor must store
                        // them as Integer objects.
                        DecimalConverter converter = new DecimalConverter(String.valueOf(property.get("dataScope")), (Integer) property.get("precision"), (Integer) property.get("scale"));
                        cellObject = converter.convert(cellValue);
                    }
                    if ("ComboProp".equals(type)) {
                        // The descriptor is expected to hold the combo items as a List of
                        // ValueMapItem; the cast is unchecked.
                        List<ValueMapItem> list = (List<ValueMapItem>) property.get("comboItems");
                        ValueMapItem valueMapItem = getComboItemByLocaleValue(cellValue, list);
                        cellObject = valueMapItem == null ? null : valueMapItem.getValue();
                    }
                    if ("BasedataProp".equals(type)) {
                        cellObject = baseDataMap.get(propName).get(cellValue);
                    }
                    if ("DateProp".equals(type)) {
                        cellObject = getDateValue(cellValue, (DateFormat) property.get("dateFormat"));
                    }
                    rowData.putIfAbsent(propName, cellObject);
                } else {
                    // 编码为空时按名称列匹配基础资料
                    if ("BasedataProp".equals(type) && !propName.endsWith(SUFFIX_NAME)) {
                        // The name column itself is excluded by the suffix check, so "org_name" is
                        // never looked up as "org_name_name".
                        Integer nameColIndex = colIdMap.get(propName + SUFFIX_NAME);
                        String nameCellValue = cellrow.get(nameColIndex);
                        // This entry exists only when the name column was also loaded as base
                        // data, through its own descriptor in the loader's column map.
                        Map<String, DynamicObject> namebdMap = baseDataMap.get(propName + SUFFIX_NAME);
                        if (namebdMap != null) {
                            // The record found by name is stored under the code field's key, not
                            // under the name column's key.
                            cellObject = namebdMap.get(nameCellValue);
                            rowData.putIfAbsent(propName, cellObject);
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * A parse failure is logged and yields null, which convertToModelValue stores like any other
     * value.
     */
    private static Object getDateValue(String cellValue, DateProp dateProp) {
        DateFormat df = dateProp.getDateFormat();
        try {
            return df.parse(cellValue);
        } catch (ParseException e) {
            LOGGER.error("parseDateValue error...", e);
            return null;
        }
    }

    public static Object getDateValue(String cellValue, DateFormat df) {
        try {
            return df.parse(cellValue);
        } catch (ParseException e) {
            LOGGER.error("parseDateValue error...", e);
            return null;
        }
    }

    /**
     * Linear scan in item order; the first item whose locale name equals the text wins, and
     * StringUtils.equals compares nulls without throwing.
     */
    private static ValueMapItem getComboItemByLocaleValue(String value, ComboProp comboProp) {
        for (ValueMapItem comboItem : comboProp.getComboItems()) {
            if (StringUtils.equals(comboItem.getName().getLocaleValue(), value)) {
                return comboItem;
            }
        }
        return null;
    }

    /**
     * Same lookup as the ComboProp version, for item lists taken from a descriptor map.
     */
    public static ValueMapItem getComboItemByLocaleValue(String value, List<ValueMapItem> comboItems) {
        for (ValueMapItem comboItem : comboItems) {
            if (StringUtils.equals(comboItem.getName().getLocaleValue(), value)) {
                return comboItem;
            }
        }
        return null;
    }

}
