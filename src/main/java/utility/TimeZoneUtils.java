package utility;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class TimeZoneUtils {
    private static long offset = 0L;
    private static TimeZone timeZone = TimeZone.getDefault();
    private static Calendar calendar = Calendar.getInstance();
    private static Date date = new Date();

    private static void updateOffset(long ms) {
        if(timeZone.useDaylightTime()) {
            date.setTime(ms);
            calendar.setTime(date);
            offset = (long)timeZone.getOffset(1, calendar.get(1), calendar.get(2), calendar.get(5), calendar.get(7), calendar.get(11) * 3600000 + calendar.get(12) * 60000 + calendar.get(13) * 1000 + calendar.get(14));
        } else {
            offset = (long)timeZone.getRawOffset();
        }

    }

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

    public static long dateToUtcMillis(Date date) {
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
