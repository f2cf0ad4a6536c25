/*
 * Tests RptDisplayService, RptShowNodeHelper and RptTypeHelper against shown-node rows
 * (hsbs_rptshownode) grouped under a report type (hsbs_rpttype). A fresh salary report type is
 * saved before each test. The test then adds nested, fixed, dimension, more-filter and hidden
 * nodes, plus nodes and types of other reports. It checks the column tree built for the report,
 * its fixed columns, its more-filter nodes and its default width, and what each method returns for
 * a report without nodes or without a type.
 */
package kd.swc.hsbp.business.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.common.entity.RptDisplayColumnEntity;

class RptDisplayServiceTest {

    /**
     * Id of the salary report type saved before each test, with default width 150 and query entity
     * hsas_caltable.
     */
    private long salaryRpt;

    @BeforeEach
    void reset() {
        EntityStore.clear();
        salaryRpt = save("hsbs_rpttype", "number", "salaryrpt", "name", "Salary report", "columnwidth", 150,
                "queryentitynum", "hsas_caltable").getLong("id");
    }

    private static DynamicObject save(String entity, Object... fieldsAndValues) {
        // The arguments come in pairs of field and value, and the object is saved before it is
        // returned.
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            obj.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    /** A shown node of the salary report. */
    private long node(String number, long parent, int index, int fixIndex, Object... more) {
        // Defaults for each node: the name is the number in upper case, width is 80 + index, the
        // query field is "f_" + number, and the node is shown.
        Object[] fields = {"number", number, "name", number.toUpperCase(), "group", salaryRpt, "parent", parent,
                "index", index, "fixfieldindex", fixIndex, "isshow", true, "columnwidth", 80 + index,
                "queryfield", "f_" + number};
        // The extra pairs are added after the defaults, so a field given twice (isshow false at
        // the hidden "note" node) takes the later value.
        Object[] all = Arrays.copyOf(fields, fields.length + more.length);
        System.arraycopy(more, 0, all, fields.length, more.length);
        return save("hsbs_rptshownode", all).getLong("id");
    }

    /** "value(name,width,dimension flag)[children]" of each column. */
    private static String describe(List<RptDisplayColumnEntity> cols) {
        // Prints value(name,width,isdimension) and, in brackets, the children; a missing dimension
        // flag prints as "0", as the expected string shows.
        return cols.stream().map(c -> c.getFieldValue() + "(" + c.getFieldName() + "," + c.getColumnWidth() + ","
                + c.getCustomParams().get("isdimension") + ")" + (c.getChildren().isEmpty() ? "" : "[" + describe(c.getChildren()) + "]"))
                .collect(Collectors.joining(" "));
    }

    @Test
    void columnTreeIsBuiltFromTheShownNodes() {
        // Pay (index 3) holds bonus (2) and basepay (1); empname (2) and empno (1) are fixed
        // dimension columns; note is hidden.
        long pay = node("pay", 0L, 3, 0);
        node("bonus", pay, 2, 0, "secondheadname", "Variable");
        node("basepay", pay, 1, 0, "ismorefilter", true);
        node("empname", 0L, 2, 2, "isdimension", true);
        node("empno", 0L, 1, 1, "isdimension", true);
        node("note", 0L, 4, 0, "isshow", false);
        // otherrpt has neither nodes nor a column width.
        save("hsbs_rpttype", "number", "otherrpt");
        // A shown node under a third type, which must not appear in salaryrpt's columns.
        save("hsbs_rptshownode", "number", "elsewhere", "group", save("hsbs_rpttype", "number", "x").getLong("id"),
                "isshow", true);

        List<RptDisplayColumnEntity> cols = RptDisplayService.getRptDisplayColumnEntity("salaryrpt");
        // Roots and children are both ordered by index (empno 1, empname 2, pay 3; basepay 1,
        // bonus 2), and the hidden note is left out; for example pay's width is 80 + 3 = 83.
        assertEquals("empno(EMPNO,81,1) empname(EMPNAME,82,1) pay(PAY,83,0)[basepay(BASEPAY,81,0) bonus(BONUS,82,0)]",
                describe(cols));
        RptDisplayColumnEntity bonus = cols.get(2).getChildren().get(1);
        // The alias comes from queryfield and the secondary header from secondheadname.
        assertEquals("f_bonus", bonus.getFieldAlias());
        assertEquals("Variable", bonus.getSecondaryHeader());

        // Only nodes with a fixfieldindex are fixed columns, in the order 1, 2.
        assertEquals("empno(EMPNO,81,1) empname(EMPNAME,82,1)", describe(RptDisplayService.getFixColumns("salaryrpt")));
        assertEquals(Arrays.asList("basepay"), RptShowNodeHelper.getMoreFilterNodes("salaryrpt").stream()
                .map(RptShowNodeVo::getNumber).collect(Collectors.toList()));
        // The report's default width comes from its type row.
        assertEquals(150, RptDisplayService.getDefaultColWidth("salaryrpt"));
        assertEquals("hsas_caltable", RptTypeHelper.querytRptTypeVo("salaryrpt").getQueryEntityNum());

        // A report without nodes or type: no columns, no fixed columns, the default width.
        assertNull(RptDisplayService.getRptDisplayColumnEntity("otherrpt"));
        assertNull(RptDisplayService.getFixColumns("otherrpt"));
        assertNull(RptShowNodeHelper.getMoreFilterNodes("otherrpt"));
        // A type saved without a width gives 0, while a report with no type row gives 120.
        assertEquals(0, RptDisplayService.getDefaultColWidth("otherrpt"));
        assertEquals(120, RptDisplayService.getDefaultColWidth("none"));
        assertNull(RptTypeHelper.querytRptTypeVo("none"));
    }
}
