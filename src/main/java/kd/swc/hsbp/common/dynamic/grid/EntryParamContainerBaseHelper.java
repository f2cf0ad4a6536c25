package kd.swc.hsbp.common.dynamic.grid;

import kd.bos.entity.Features;

/**
 * 动态分录参数辅助类
 */
public class EntryParamContainerBaseHelper {

    /**
     * A new feature set with the import and export flags both set to value; the caller then adds
     * the flags it wants.
     */
    public static Features createInitFeature(boolean value) {
        Features features = new Features();
        features.setImportable(value);
        features.setExportable(value);
        return features;
    }
}
