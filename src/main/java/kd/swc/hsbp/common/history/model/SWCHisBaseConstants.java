package kd.swc.hsbp.common.history.model;

/**
 * 薪酬历史版本基础资料常量
 */
public class SWCHisBaseConstants {

    /**
     * Data statuses of the versions that count as valid: "0", "1" and "2".
     */
    public static String[] getValidStatus() {
        return new String[] {"0", "1", "2"};
    }
}
