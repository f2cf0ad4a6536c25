// Stand-in for the platform's date utilities: start and end days of weeks, months, quarters and years relative to today
// (each end is the first day after the period), as yyyy-MM-dd strings.
package kd.bos.service;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;

public final class KDDateUtils {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private KDDateUtils() {
    }

    private static String format(LocalDate day) {
        return day.format(DAY);
    }

    /** Monday of the week that is offset weeks from this one. */
    public static String getTheWeekStart(int offset) {
        return format(weekStart(offset));
    }

    /** Monday of the week after (exclusive end of that week). */
    public static String getTheWeekEnd(int offset) {
        return format(weekStart(offset).plusWeeks(1));
    }

    public static String getTheMonthStart(int offset) {
        return format(monthStart(offset));
    }

    public static String getTheMonthEnd(int offset) {
        return format(monthStart(offset).plusMonths(1));
    }

    public static String getTheQuarterStart(int offset) {
        return format(quarterStart(offset));
    }

    public static String getTheQuarterEnd(int offset) {
        return format(quarterStart(offset).plusMonths(3));
    }

    public static String getTheYearStart(int offset) {
        return format(LocalDate.now().withDayOfYear(1).plusYears(offset));
    }

    public static String getTheYearEnd(int offset) {
        return format(LocalDate.now().withDayOfYear(1).plusYears(offset + 1L));
    }

    /** The date days days after the given one (same time of day). */
    public static Date addDays(Date date, int days) {
        return Date.from(date.toInstant().atZone(ZoneId.systemDefault()).plusDays(days).toInstant());
    }

    private static LocalDate weekStart(int offset) {
        return LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).plusWeeks(offset);
    }

    private static LocalDate monthStart(int offset) {
        return LocalDate.now().withDayOfMonth(1).plusMonths(offset);
    }

    private static LocalDate quarterStart(int offset) {
        LocalDate now = LocalDate.now();
        int firstMonth = (now.getMonthValue() - 1) / 3 * 3 + 1;
        return LocalDate.of(now.getYear(), firstMonth, 1).plusMonths(3L * offset);
    }
}
