/*
 * Implements the SDK salary parameter service by forwarding both lookups, the whole parameter map
 * for a configuration number and one value for a key, to SWCSalaryParameterServiceHelper's static
 * methods.
 */
package kd.swc.hsbp.business.sdkservice;

import java.util.Map;

import kd.sdk.swc.hsbp.business.spi.SWCSalaryParameterService;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;

/**
 * 获取薪酬参数相关平台接口实现类
 */
public class SWCSalaryParameterServiceImpl implements SWCSalaryParameterService {

	@Override
	public Map<String, Object> getSalaryParam(String paramCfgNmber) {

		return SWCSalaryParameterServiceHelper.getSalaryParam(paramCfgNmber);
	}

	@Override
	public Object getSalaryParam(String paramCfgNmber, String paramKey) {

		return SWCSalaryParameterServiceHelper.getSalaryParam(paramCfgNmber, paramKey);
	}

}
