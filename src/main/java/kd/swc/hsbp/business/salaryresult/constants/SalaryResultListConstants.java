/*
 * Holds string keys for a salary result list: parameter names for payroll group, calculation rule
 * and pay subject version ids, the query panel container id, three operation keys and an
 * application cache name.
 */
package kd.swc.hsbp.business.salaryresult.constants;

public class SalaryResultListConstants {
    public static final String PAYROLL_GROUP_VID = "payRollGroupVid";
    public static final String CALRULE_VID = "calRuleVid";
    public static final String PAYSUBJECT_VID = "paySubjectVid";
    // 查询面板容器ID
    public static final String FILTERCONTAINERID = "filtercontainerap";
    // 导出操作
    public static final String OP_EXPORT = "donothing_export";
    // 刷新操作
    public static final String OP_REFRESH = "donothing_refresh";
    // 切换模板操作
    public static final String OP_SWITCHTPL = "donothing_switchtpl";

    public static final String HSAS_CALRESULTTPL_APPCACHE = "hsas_calresulttpl_appcache";

}
