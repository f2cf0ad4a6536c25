/*
 * Helpers for proration processing: a filter for records whose effective period overlaps a date
 * range, a date-with-time replacement, lookups of hsas_calperson rows grouped by calmainid and of
 * hsas_caltable child rows, and a text key for a date range.
 */
package kd.swc.hsbp.business.proration;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * @Description 折算业务处理方法
 */
public class HandleProrationHelper {

    private static final Log logger = LogFactory.getLog(HandleProrationHelper.class);

    /**
     * Keeps rows that start on or before endDate and end after startDate, or have no end date at
     * all; a row starting after endDate or ending on or before startDate is excluded.
     */
    public static QFilter getDateFilter(Date startDate, Date endDate) {
        QFilter filter = new QFilter("bsed", "<=", endDate);
        QFilter brledFilter = new QFilter("bsled", ">", startDate);
        brledFilter.or(QFilter.isNull("bsled"));
        filter.and(brledFilter);
        return filter;
    }

    /**
     * Keeps the calendar day of date and swaps in the given time, for example "08:30:00" gives the
     * same day at 08:30:00. An empty time returns date unchanged, and an unparsable time is logged
     * and gives null.
     */
    public static Date replaceDateTime(Date date, String hhmmss) {
        if (StringUtils.isEmpty(hhmmss)) {
            return date;
        } else {
            String dateStr = SWCDateTimeUtils.format(date, "yyyy-MM-dd");
            try {
                return SWCDateTimeUtils.parseDate(dateStr + ' ' + hhmmss, "yyyy-MM-dd HH:mm:ss");
            } catch (ParseException e) {
                logger.error(e);
                return null;
            }
        }
    }

    public static Map<Long, List<DynamicObject>> getCaltableProrationData(List<Long> calTableIdList) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_calperson");
        String selectProperties = "id, calstatus, paystatus, onholdstatus,calmainid,taxstatus";
        // Matches both the listed rows themselves and rows whose calmainid points at one of them.
        QFilter qFilter = new QFilter("id", "in", calTableIdList)
                .or("calmainid", "in", calTableIdList);
        DynamicObject[] calTables = helper.query(selectProperties, new QFilter[]{qFilter});
        if (calTables == null || calTables.length == 0) {
            // Callers get null, not an empty map, when nothing matches.
            return null;
        }

        // Groups by calmainid, so each main id maps to the rows that reference it.
        return Arrays.stream(calTables)
                .collect(Collectors.groupingBy(calTable -> calTable.getLong("calmainid")));

    }

    public static DynamicObject[] getProrationChildDataList(List<Long> calTableIdList) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_caltable");
        QFilter qFilter = new QFilter("calmainid", "in", calTableIdList);
        return helper.query("calmainid,calstate, paystate, onholdstatus, allotstatus", new QFilter[]{qFilter});
    }

    public static String getDataRange(Date startDate, Date endDate) {
        String startDateStr = SWCDateTimeUtils.format(startDate, "yyyy-MM-dd");
        String endDateStr = SWCDateTimeUtils.format(endDate, "yyyy-MM-dd");
        // Produces "yyyy-MM-dd@yyyy-MM-dd", with the time of day dropped from both ends.
        return startDateStr + '@' + endDateStr;
    }

}
