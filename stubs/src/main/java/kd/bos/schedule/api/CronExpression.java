// Stand-in part of the platform's scheduler: evaluates a plan's cron expression
// (seconds minutes hours day-of-month month day-of-week [year]; *, ?, lists, ranges, steps; day-of-week 1 = Sunday).
package kd.bos.schedule.api;

import java.time.DayOfWeek;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.BitSet;

final class CronExpression {

    private static final int MAX_STEPS = 200000;

    private final BitSet seconds;
    private final BitSet minutes;
    private final BitSet hours;
    private final BitSet daysOfMonth;
    private final BitSet months;
    private final BitSet daysOfWeek;
    private final BitSet years;

    CronExpression(String expression) {
        String[] fields = expression.trim().split("\\s+");
        if (fields.length < 6 || fields.length > 7) {
            throw new IllegalArgumentException("Invalid cron expression: " + expression);
        }
        seconds = parse(fields[0], 0, 59);
        minutes = parse(fields[1], 0, 59);
        hours = parse(fields[2], 0, 23);
        daysOfMonth = parse(fields[3], 1, 31);
        months = parse(fields[4], 1, 12);
        daysOfWeek = parse(fields[5], 1, 7);
        years = fields.length == 7 ? parse(fields[6], 1970, 2199) : null;
    }

    private static BitSet parse(String field, int min, int max) {
        BitSet bits = new BitSet(max + 1);
        for (String part : field.split(",")) {
            int step = 1;
            String range = part;
            int slash = part.indexOf('/');
            if (slash >= 0) {
                step = Integer.parseInt(part.substring(slash + 1));
                range = part.substring(0, slash);
            }
            int from;
            int to;
            if ("*".equals(range) || "?".equals(range)) {
                from = min;
                to = max;
            } else if (range.indexOf('-') > 0) {
                from = Integer.parseInt(range.substring(0, range.indexOf('-')));
                to = Integer.parseInt(range.substring(range.indexOf('-') + 1));
            } else {
                from = Integer.parseInt(range);
                to = slash >= 0 ? max : from;
            }
            if (from < min || to > max || from > to || step < 1) {
                throw new IllegalArgumentException("Invalid cron field: " + field);
            }
            for (int i = from; i <= to; i += step) {
                bits.set(i);
            }
        }
        return bits;
    }

    /** The first time strictly after the given one that matches, or null when none within the search range. */
    ZonedDateTime next(ZonedDateTime after) {
        ZonedDateTime t = after.truncatedTo(ChronoUnit.SECONDS).plusSeconds(1);
        for (int i = 0; i < MAX_STEPS; i++) {
            if (years != null && !years.get(t.getYear())) {
                if (t.getYear() >= 2199) {
                    return null;
                }
                t = t.withDayOfYear(1).truncatedTo(ChronoUnit.DAYS).plusYears(1);
            } else if (!months.get(t.getMonthValue())) {
                t = t.withDayOfMonth(1).truncatedTo(ChronoUnit.DAYS).plusMonths(1);
            } else if (!daysOfMonth.get(t.getDayOfMonth()) || !daysOfWeek.get(cronDayOfWeek(t.getDayOfWeek()))) {
                t = t.truncatedTo(ChronoUnit.DAYS).plusDays(1);
            } else if (!hours.get(t.getHour())) {
                t = t.truncatedTo(ChronoUnit.HOURS).plusHours(1);
            } else if (!minutes.get(t.getMinute())) {
                t = t.truncatedTo(ChronoUnit.MINUTES).plusMinutes(1);
            } else if (!seconds.get(t.getSecond())) {
                t = t.plusSeconds(1);
            } else {
                return t;
            }
        }
        return null;
    }

    private static int cronDayOfWeek(DayOfWeek day) {
        // Sunday = 1 ... Saturday = 7
        return day.getValue() % 7 + 1;
    }
}
