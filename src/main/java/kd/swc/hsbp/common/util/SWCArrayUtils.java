/*
 * A null array counts as empty, as does one of length zero.
 */
package kd.swc.hsbp.common.util;

/**
 * 薪酬数组工具类
 */
public class SWCArrayUtils {

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
