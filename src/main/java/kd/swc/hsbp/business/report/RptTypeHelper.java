/*
 * Looks up a dynamic report type in hsbs_rpttype by its number and maps the record to an RptTypeVo
 * with its number, name, entity numbers and column width.
 */
package kd.swc.hsbp.business.report;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 薪酬报表-动态报表模板类型辅助服务类
 */
public class RptTypeHelper {

    public static String select = "number,name,permentitynum,queryentitynum,columnwidth";

    public static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hsbs_rpttype");

    /**
     * Matches the type's number against the given template identifier and returns a single record.
     */
    public static DynamicObject querytRptTypeDyn(String rptFormId) {
        QFilter filter = new QFilter("number", "=", rptFormId);
        return serviceHelper.queryOne(select, filter);
    }

    public static RptTypeVo querytRptTypeVo(String rptFormId) {
        return createRptTypeVo(querytRptTypeDyn(rptFormId));
    }

    /**
     * A null record yields null instead of a value object, so querytRptTypeVo returns null
     * whenever the lookup gives no record.
     */
    public static RptTypeVo createRptTypeVo(DynamicObject rptType) {
        if (rptType == null) {
            return null;
        }
        RptTypeVo rptTypeVo = new RptTypeVo();
        rptTypeVo.setNumber(rptType.getString("number"));
        rptTypeVo.setName(rptType.getString("name"));
        rptTypeVo.setPermEntityNum(rptType.getString("permentitynum"));
        rptTypeVo.setQueryEntityNum(rptType.getString("queryentitynum"));
        rptTypeVo.setColumnWidth(rptType.getInt("columnwidth"));
        return rptTypeVo;
    }
}
