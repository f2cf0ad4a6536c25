/*
 * Checks that renaming salary items yields a map from each old bracketed reference to its new one,
 * and that applying that map rewrites the stored formula expressions using an old reference. Each
 * test starts from an emptied in-memory entity store that holds three items with codes SL001 to
 * SL003. getChangeMap fills the code map it is given as a side effect, and updateCalElementName
 * then needs both that code map and the change map. The second test covers a rename no formula
 * uses, an unknown type prefix and an empty rename map.
 */
package kd.swc.hsbp.business.cal.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.orm.impl.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class FormulaHelperTest {

    /**
     * Ids of the three salary items saved before each test; the rename maps are keyed by these
     * ids.
     */
    private long base;
    private long bonus;
    private long tax;

    @BeforeEach
    void storeItemsAndFormulas() {
        // Emptying the store first keeps ids and rows from an earlier test out of the formula
        // lookups.
        EntityStore.clear();
        base = save("hsbs_salaryitem", "name", "Base", "uniquecode", "SL001");
        bonus = save("hsbs_salaryitem", "name", "Bonus", "uniquecode", "SL002");
        tax = save("hsbs_salaryitem", "name", "Tax", "uniquecode", "SL003");
    }

    @Test
    void swappedNamesAreRewrittenInEveryDependentFormula() {
        long f1 = save("hsas_formula", "name", "Gross", "originalexp", "SL[Base]+SL[Bonus]", "dependonsitem", "SL001,SL002");
        long f2 = save("hsas_formula", "name", "Double", "originalexp", "SL[Bonus]*2", "dependonsitem", "SL002");
        long f3 = save("hsas_formula", "name", "Net", "originalexp", "SL[Tax]", "dependonsitem", "SL003");

        Map<Long, String> newNames = new HashMap<>();
        newNames.put(base, "Bonus");
        newNames.put(bonus, "Base");
        // Tax keeps its own name, so the expected change map below has no entry for it: only names
        // that differ get an entry.
        newNames.put(tax, "Tax");
        Map<String, String> codes = new HashMap<>();
        Map<String, String> changes = FormulaHelper.getChangeMap(newNames, "SL", codes);
        Map<String, String> expected = new HashMap<>();
        expected.put("SL[Base]", "SL[Bonus]");
        expected.put("SL[Bonus]", "SL[Base]");
        assertEquals(expected, changes);
        // The code map is keyed by the old reference, so SL[Base] still points to SL001 after the
        // swap.
        assertEquals("SL001", codes.get("SL[Base]"));
        assertEquals("SL002", codes.get("SL[Bonus]"));

        // Base and Bonus are swapped, so the replacement must be done in one pass: rewriting
        // SL[Base] to SL[Bonus] and then SL[Bonus] to SL[Base] would turn SL[Base]+SL[Bonus] into
        // SL[Base]+SL[Base].
        FormulaHelper.updateCalElementName(changes, codes, "SL");
        assertEquals("SL[Bonus]+SL[Base]", exp(f1));
        assertEquals("SL[Base]*2", exp(f2));
        assertEquals("SL[Tax]", exp(f3));
        // Only the expression changes; the dependency list holds item codes, which a rename leaves
        // as they are.
        assertEquals("SL001,SL002", field(f1, "dependonsitem"));
        // the lock is given back
        DLock lock = DLock.create("_updateFormula");
        // A zero-wait tryLock can succeed here only if updateCalElementName released the lock it
        // took.
        assertTrue(lock.tryLock(0L));
        lock.unlock();
    }

    @Test
    void renameOfAnUnusedItemOrAnUnknownTypeChangesNothing() {
        long f1 = save("hsas_formula", "name", "Gross", "originalexp", "SL[Base]+SL[Bonus]", "dependonsitem", "SL001,SL002");
        Map<Long, String> newNames = new HashMap<>();
        newNames.put(tax, "Income tax");
        Map<String, String> codes = new HashMap<>();
        Map<String, String> changes = FormulaHelper.getChangeMap(newNames, "SL", codes);
        assertEquals("SL[Income tax]", changes.get("SL[Tax]"));
        FormulaHelper.updateCalElementName(changes, codes, "SL");
        // SL[Tax] is in the change map, but Gross never refers to it, so its expression stays as
        // saved.
        assertEquals("SL[Base]+SL[Bonus]", exp(f1));

        assertTrue(FormulaHelper.getChangeMap(newNames, "FC", codes).isEmpty());
        assertTrue(FormulaHelper.getChangeMap(new HashMap<>(), "SL", codes).isEmpty());
    }

    private static String exp(long formulaId) {
        return field(formulaId, "originalexp");
    }

    private static String field(long formulaId, String field) {
        return QueryServiceHelper.queryOne("hsas_formula", field, new QFilter[]{new QFilter("id", "=", formulaId)}).getString(field);
    }

    /**
     * Builds a row from alternating field names and values, so the count of arguments must be
     * even, saves it and returns the id the save set on the row.
     */
    private static long save(String entity, Object... fieldsAndValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row.getLong("id");
    }
}
