package kd.swc.hsbp.common.constants;

/**
 * 报表展示常量
 */
public interface RptDisplayConstants {
}
