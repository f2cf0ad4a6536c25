package kd.swc.hsbp.business.imports;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 导入的一行分录数据：按列索引的单元格文本，以及转换后按字段标识存放的值
 */
public class ImportEntRowEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<Integer, String> data;

    private Map<String, Object> dataMap = new HashMap<>(16);

    /**
     * Keeps the caller's cell map itself.
     */
    public ImportEntRowEntity(Map<Integer, String> data) {
        this.data = data;
    }

    /** Cell texts by column index. */
    public Map<Integer, String> getData() {
        return data;
    }

    /** Converted values by field key; starts empty and is filled by the converters. */
    public Map<String, Object> getDataMap() {
        return dataMap;
    }
}
