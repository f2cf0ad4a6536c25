/*
 * Checks how imported entry rows become model values. A row is a map from column index to cell
 * text. loadBaseDataWithPermission collects the cells of base-data columns and loads matching
 * records per column key, applying an optional lookup field and a permission filter per column.
 * convertToModelValue then writes typed values into each row's data map by column key. The
 * remaining tests check DecimalConverter's range, scale, length and type checks, and the enable
 * and status filters used when loading base data.
 */
package kd.swc.hsbp.business.imports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.DecimalProp;
import kd.bos.orm.impl.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.business.imports.converter.DecimalConverter;
import kd.swc.hsbp.business.imports.perm.IPermissionHandler;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;

class DynamicEntryImportConvertHelperTest {

    @BeforeEach
    void reset() {
        EntityStore.clear();
    }

    /**
     * Sets alternating field names and values, saves the object and returns the new id.
     */
    private static long save(String entity, Object... fieldValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj.getLong("id");
    }

    /**
     * Puts each cell under its position, counting from 0, to match the column indexes the helper
     * uses.
     */
    private static ImportEntRowEntity row(String... cells) {
        Map<Integer, String> data = new HashMap<>();
        for (int i = 0; i < cells.length; i++) {
            data.put(i, cells[i]);
        }
        return new ImportEntRowEntity(data);
    }

    @Test
    void importedCellsBecomeModelValues() throws Exception {
        // Three versions are saved: the current A01 in org 1, an older A01 that is not current and
        // has status -1, and A02 in org 2.
        long basePay = save("hsbs_hisbasedata", "number", "A01", "name", "Base pay", "createorg", 1L, "iscurrentversion", true, "datastatus", "1");
        save("hsbs_hisbasedata", "number", "A01", "name", "Base pay (old)", "createorg", 1L, "iscurrentversion", false, "datastatus", "-1");
        save("hsbs_hisbasedata", "number", "A02", "name", "Bonus", "createorg", 2L, "iscurrentversion", true, "datastatus", "1");
        long china = save("bd_country", "number", "CN", "name", "China");
        IDataModel model = new FormDataModel(BusinessDataServiceHelper.newDynamicObject("hsbp_dynentryform"));
        // Row two has an unknown pay type, an item outside org 1, an empty country and a date in
        // another pattern.
        List<ImportEntRowEntity> rows = Arrays.asList(row("E001", "1200.50", "Bank transfer", "A01", "China", "2024-03-31"),
                row("E002", "15", "Cheque", "A02", "", "31/03/2024"));
        String[] keys = {"empnumber", "amount", "paytype", "item", "country", "paydate"};
        // colKeyIndexMap and colIdMap are the two directions of the same index-to-key mapping;
        // loading uses the first and conversion the second.
        Map<Integer, String> colKeyIndexMap = new HashMap<>();
        Map<String, Integer> colIdMap = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            colKeyIndexMap.put(i, keys[i]);
            colIdMap.put(keys[i], i);
        }
        // Items are looked up by number, within org 1; countries by their name.
        IPermissionHandler orgOne = () -> new QFilter[] {new QFilter("createorg.id", "=", 1L)};

        // Only the item and country columns give base-data maps. Items are keyed by number within
        // org 1, so A02 is missing and A01 resolves to the current version, not the older one.
        // Countries are keyed by the name in the cell, and the empty cell adds nothing.
        Map<String, Map<String, DynamicObject>> baseData = DynamicEntryImportConvertHelper.loadBaseDataWithPermission(rows,
                colKeyIndexMap, model, Collections.singletonMap("item", "number"), Collections.singletonMap("item", orgOne));
        assertEquals(2, baseData.size());
        assertEquals(Collections.singleton("A01"), baseData.get("item").keySet());
        assertEquals(basePay, baseData.get("item").get("A01").getLong("id"));
        assertEquals(Collections.singleton("China"), baseData.get("country").keySet());

        // Conversion looks up base data in the maps just loaded and replaces cell text with typed
        // values in each row's data map.
        DynamicEntryImportConvertHelper.convertToModelValue(rows, colIdMap, baseData, model);
        Map<String, Object> first = rows.get(0).getDataMap();
        assertEquals("E001", first.get("empnumber"));
        assertEquals(new BigDecimal("1200.50"), first.get("amount"));
        // The label Bank transfer is stored as its combo value 2.
        assertEquals("2", first.get("paytype"));
        assertEquals(basePay, ((DynamicObject) first.get("item")).getLong("id"));
        assertEquals(china, ((DynamicObject) first.get("country")).getLong("id"));
        // The date is read in the yyyy-MM-dd pattern.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-31"), first.get("paydate"));
        // An unknown label, a number outside the permission filter and an unreadable date give null; an empty cell nothing.
        Map<String, Object> second = rows.get(1).getDataMap();
        assertTrue(second.containsKey("paytype"));
        assertNull(second.get("paytype"));
        assertTrue(second.containsKey("item"));
        assertNull(second.get("item"));
        assertTrue(second.containsKey("paydate"));
        assertNull(second.get("paydate"));
        // The empty country cell leaves no key, while the cells that failed keep their keys with
        // null.
        assertFalse(second.containsKey("country"));
    }

    @Test
    void decimalConverterChecksRangeScaleAndLength() {
        // Takes data scope, precision and scale from the form's amount field; the checks below
        // expect a range of [0,10000] and two decimals.
        DecimalProp amount = (DecimalProp) new FormDataModel(BusinessDataServiceHelper.newDynamicObject("hsbp_dynentryform"))
                .getProperty("amount");
        DecimalConverter converter = new DecimalConverter(amount.getDataScope(), amount.getPrecision(), amount.getScale());

        assertTrue(converter.checkVal("9999.99").isSuccess());
        assertEquals(Collections.singletonList("请填写数值在[0,10000]范围内的数据。"), converter.checkVal("20000").getErrorList());
        // 1.125 is passed as a number, and its three decimals exceed the scale of 2.
        assertEquals(Collections.singletonList("数据小数位超过规定长度2位，请确保不超过规定长度。"), converter.checkVal(1.125).getErrorList());
        assertEquals(Collections.singletonList("类型错误，请确保数据是数值类型。"), converter.checkVal("12a").getErrorList());

        // The scope [3,) has a lower bound of 3 and no upper bound. Precision 5 with scale 2
        // leaves 5 - 2 = 3 digits before the point, so 1234.5, with four, fails the length check.
        DecimalConverter atLeastThree = new DecimalConverter("[3,)", 5, 2);
        assertEquals(Collections.singletonList("存在<3的值，请填写>=3的值。"), atLeastThree.checkVal(1).getErrorList());
        assertEquals(Collections.singletonList("数据超过规定长度3位，请确保不超过规定长度。"), atLeastThree.checkVal("1234.5").getErrorList());
    }

    @Test
    void decimalConverterRejectsHexAndSuffixedNumbersAndTakesWholeDoubles() {
        DecimalConverter converter = new DecimalConverter("[0,10000]", 13, 2);
        // Hex and a type suffix are numbers to Java but not to BigDecimal: a type error, and no value.
        assertEquals(Collections.singletonList("类型错误，请确保数据是数值类型。"), converter.checkVal("0x1A").getErrorList());
        assertEquals(Collections.singletonList("类型错误，请确保数据是数值类型。"), converter.checkVal("12L").getErrorList());
        // convert returns null for 1.5f, which carries a type suffix.
        assertNull(converter.convert("1.5f"));

        // A whole number handed over as a Double or Float fits a field without decimals.
        DecimalConverter whole = new DecimalConverter(null, 5, 0);
        // A null data scope sets no range; with scale 0, 5.0 and 300f pass because their
        // fractional part is zero.
        assertTrue(whole.checkVal(5.0).isSuccess());
        assertTrue(whole.checkVal(300f).isSuccess());
        // assertEquals on BigDecimal compares scale too, so the converted 100.0 must come back as
        // 100 with scale 0, not as 100.0.
        assertEquals(new BigDecimal("100"), whole.convert(100.0));
        // 2.5 has a real fraction and fails the check for 0 decimals.
        assertEquals(Collections.singletonList("数据小数位超过规定长度0位，请确保不超过规定长度。"), whole.checkVal(2.5).getErrorList());
    }

    /**
     * Describes a base-data property as a plain map: its base entity, with number as the display
     * property, for the overload that takes property maps instead of a model.
     */
    private static Map<String, Object> basedataProp(String baseEntityId) {
        Map<String, Object> prop = new HashMap<>();
        prop.put("type", "BasedataProp");
        prop.put("baseEntityId", baseEntityId);
        prop.put("displayProp", "number");
        return prop;
    }

    @Test
    void enableAndStatusFiltersApplyWhenTheyEndTheSelectList() {
        // The select list of supporting items ends with status, that of code rules with enable.
        assertTrue(SWCHisBaseDataHelper.getSelectProperties("hsbs_supportitem").endsWith(",status"));
        assertTrue(SWCHisBaseDataHelper.getSelectProperties("bos_coderule").endsWith(",enable"));
        // S02 has status A and R02 has enable 0, so each entity has one row that must not match.
        save("hsbs_supportitem", "number", "S01", "enable", "1", "status", "C");
        save("hsbs_supportitem", "number", "S02", "enable", "1", "status", "A");
        save("bos_coderule", "number", "R01", "enable", "1");
        save("bos_coderule", "number", "R02", "enable", "0");
        Map<Integer, String> colKeyIndexMap = new HashMap<>();
        colKeyIndexMap.put(0, "support");
        colKeyIndexMap.put(1, "rule");
        Map<String, Map<String, Object>> props = new HashMap<>();
        props.put("support", basedataProp("hsbs_supportitem"));
        props.put("rule", basedataProp("bos_coderule"));

        // This overload takes the property maps directly, with no lookup-field map and no
        // permission handlers.
        Map<String, Map<String, List<DynamicObject>>> baseData = DynamicEntryImportConvertHelper.loadBaseDataWithPermission(
                Arrays.asList(row("S01", "R01"), row("S02", "R02")), colKeyIndexMap, props, null, Collections.emptyMap());
        // The unaudited item and the disabled rule do not match.
        assertEquals(Collections.singleton("S01"), baseData.get("support").keySet());
        assertEquals(Collections.singleton("R01"), baseData.get("rule").keySet());
    }
}
