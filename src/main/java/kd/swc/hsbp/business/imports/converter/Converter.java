package kd.swc.hsbp.business.imports.converter;

import kd.swc.hsbp.business.imports.ValidateResults;

/**
 * Checks and converts one value read from the import grid; checkVal covers both type and value
 * range.
 */
public interface Converter {
    /**
     * 从导入网格读取数据类型检查
     * @param val
     * @return
     */
    ValidateResults checkType(Object val);
    /**
     * 从导入网格读取数据验证(类型+值范围验证)
     * @return
     */
    ValidateResults checkVal(Object val);
    /**
     * 转换数据格式
     * @param val
     * @return
     */
    Object convert(Object val);
}
