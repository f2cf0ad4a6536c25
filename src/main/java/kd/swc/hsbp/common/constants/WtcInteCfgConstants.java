package kd.swc.hsbp.common.constants;

/**
 * 考勤集成配置常量：薪酬参数 wtcinte 中 "scheme" 的取值
 */
public interface WtcInteCfgConstants {

    Integer FIELD_SCHEME_ONE = 1;

    Integer FIELD_SCHEME_TWO = 2;

    Integer FIELD_SCHEME_THREE = 3;
}
