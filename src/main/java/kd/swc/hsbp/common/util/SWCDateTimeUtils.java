package kd.swc.hsbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 薪酬日期时间工具类
 */
public class SWCDateTimeUtils {

    /** Date pattern, e.g. 2024-01-31. */
    public static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd";

    /** Date and time pattern, e.g. 2024-01-31 08:30:00. */
    public static final String DEFAULT_DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Formats with yyyy-MM-dd HH:mm:ss. A null date gives null.
     */
    public static String format(Date date) {
        return format(date, DEFAULT_DATETIME_PATTERN);
    }

    /**
     * Formats with the pattern. A null date gives null.
     */
    public static String format(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Like format, but a null or empty pattern means yyyy-MM-dd.
     */
    public static String formatDate(Date date, String pattern) {
        return format(date, SWCStringUtils.isEmpty(pattern) ? DEFAULT_DATE_PATTERN : pattern);
    }

    /**
     * Parses a yyyy-MM-dd HH:mm:ss text, or else a yyyy-MM-dd text (midnight).
     */
    public static Date parseDate(String text) throws ParseException {
        try {
            return parseDate(text, DEFAULT_DATETIME_PATTERN);
        } catch (ParseException e) {
            return parseDate(text, DEFAULT_DATE_PATTERN);
        }
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    public static Date addDay(Date date, long days) {
        return add(date, Calendar.DATE, days);
    }

    public static Date addHour(Date date, long hours) {
        return add(date, Calendar.HOUR_OF_DAY, hours);
    }

    private static Date add(Date date, int field, long amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, (int) amount);
        return calendar.getTime();
    }

    /**
     * Day of month, 1 to 31.
     */
    public static int getDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The same day at 00:00:00.000. A null date gives null.
     */
    public static Date getDateWithoutTime(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date truncateDate(Date date) {
        return getDateWithoutTime(date);
    }

    public static Date getTodayDateWithoutTime() {
        return getDateWithoutTime(new Date());
    }

    /**
     * True when date lies in [startDate, endDate], both ends included. A null bound is open.
     */
    public static boolean isCover(Date date, Date startDate, Date endDate) {
        if (date == null) {
            return false;
        }
        return (startDate == null || !date.before(startDate)) && (endDate == null || !date.after(endDate));
    }
}
