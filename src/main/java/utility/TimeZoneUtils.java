/*
 * Converts between local wall-clock milliseconds and UTC, using the default time zone read when
 * the class loads. Every call first recomputes the shared offset, reusing one static Date and
 * Calendar.
 */
package utility;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class TimeZoneUtils {
    private static long offset = 0L;
    private static TimeZone timeZone = TimeZone.getDefault();
    private static Calendar calendar = Calendar.getInstance();
    private static Date date = new Date();

    /**
     * With daylight saving, the offset is the zone's offset at the moment ms names, built field by
     * field from the calendar; otherwise it is the fixed raw offset.
     */
    private static void updateOffset(long ms) {
        if(timeZone.useDaylightTime()) {
            date.setTime(ms);
            calendar.setTime(date);
            offset = timeZone.getOffset(GregorianCalendar.AD, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_WEEK), calendar.get(Calendar.HOUR_OF_DAY) * 3600000 + calendar.get(Calendar.MINUTE) * 60000 + calendar.get(Calendar.SECOND) * 1000 + calendar.get(Calendar.MILLISECOND));
        } else {
            offset = timeZone.getRawOffset();
        }

    }

    /**
     * Subtracts the offset. Example: in a zone 8 hours ahead with no daylight saving, offset is
     * 28800000, so 36000000 becomes 7200000.
     */
    public static long localToUtc(long ms) {
        updateOffset(ms);
        if(offset != 0L) {
            ms -= offset;
        }

        return ms;
    }

    public static Date localToDate(long ms) {
        updateOffset(ms);
        if(offset != 0L) {
            ms -= offset;
        }

        return new Date(ms);
    }

    /**
     * Works in the reverse direction: adds the offset for the date's instant.
     */
    public static long dateToLocalMillis(Date date) {
        long ms = 0L;
        updateOffset(date.getTime());
        if(offset != 0L) {
            ms = date.getTime() + offset;
        } else {
            ms = date.getTime();
        }

        return ms;
    }
}
