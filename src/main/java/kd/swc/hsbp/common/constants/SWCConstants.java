package kd.swc.hsbp.common.constants;

import kd.bos.db.DBRoute;

/**
 * 薪酬公共常量
 */
public interface SWCConstants {

    /** Database route of the payroll cloud's tables (T_HSAS_*, ...). */
    DBRoute SWC_ROUETE = DBRoute.of("swc");
}
