/*
 * Reports whether cost accounting is enabled by reading the salary parameters identified by
 * COST_PARAM_ID and checking their enableCost entry.
 */
package kd.swc.hsbp.business.cost;

import java.util.Map;

import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;

/**
 * 核算成本参数判断类
 *
 */
public class CostHelper {

	// 核算参数标识
	public final static Long COST_PARAM_ID = 1327398602317814784L;
	
	public static boolean isEnableCost() {
		
		Map<String, Object> paramMap = SWCSalaryParameterServiceHelper.getSalaryParam(COST_PARAM_ID);

		if (paramMap != null && (Boolean) paramMap.get("enableCost")) {
			return true;
		}
		
		return false;
	}
}
