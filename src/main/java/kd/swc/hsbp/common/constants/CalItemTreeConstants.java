package kd.swc.hsbp.common.constants;

/**
 * 计算项目树常量
 */
public interface CalItemTreeConstants {
}
