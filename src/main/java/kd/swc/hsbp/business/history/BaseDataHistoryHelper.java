/*
 * Builds a fixed end date, 2999-12-31, used as the default end of validity for base data.
 */
package kd.swc.hsbp.business.history;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseDataHistoryHelper {

    /**
     * 获取缺省的码表终结生效日期 2999-12-31
     */
    public static Date getDefBsled() {

        Date endDate = null;
        try {
            // The date is parsed in the JVM default time zone, so the result is local midnight.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            endDate = sdf.parse("2999-12-31");
        } catch (Exception e) {
            // never happened
        }
        return endDate;
    }
}
