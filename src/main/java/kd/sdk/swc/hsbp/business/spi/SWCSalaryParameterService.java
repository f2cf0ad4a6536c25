package kd.sdk.swc.hsbp.business.spi;

import java.util.Map;

/**
 * 薪酬参数服务
 */
public interface SWCSalaryParameterService {

    /**
     * All values of the salary parameter with this number.
     */
    Map<String, Object> getSalaryParam(String paramCfgNmber);

    /**
     * One value of the salary parameter with this number.
     */
    Object getSalaryParam(String paramCfgNmber, String paramKey);
}
