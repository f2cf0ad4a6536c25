/*
 * A null list is treated the same as a list with no elements.
 */
package kd.swc.hsbp.common.util;

import java.util.List;

/**
 * 薪酬列表工具类
 */
public class SWCListUtils {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
