/*
 * Turns a java.util.Date into "year-month-day time" text and into numeric day, month and
 * seconds-of-day values by cutting apart the string from Date.toString(). Every public method
 * first calls parseFields, which stores each piece in static fields, then reads back only the
 * pieces it needs. Because that state is static and rewritten on each call, a result is only valid
 * until the next call on any thread.
 */
package parser;

import java.util.Date;

public final class DateFormatter {
    public static String format(Date date) {
        // Produces, for example, "2024-Mar-05 14:07:09": the month stays the three-letter name
        // from Date.toString(), not its number.
        DateFormatter.parseFields(date.toString());
        return DateFormatter.year + "-" + DateFormatter.month + "-" + DateFormatter.dayOfMonth + " "
                + DateFormatter.timeOfDay;
    }

    public static int getDayOfMonth(Date date) {
        DateFormatter.parseFields(date.toString());
        return Integer.parseInt(DateFormatter.dayOfMonth);
    }

    public static int getMonth(Date date) {
        DateFormatter.parseFields(date.toString());
        return Integer.parseInt(DateFormatter.monthNumber);
    }

    public static int getSecondsOfDay(Date date) {
        DateFormatter.parseFields(date.toString());
        // For a time of 14:07:09 this gives 9 + 7*60 + 14*3600 = 50829.
        return DateFormatter.second + DateFormatter.minute * 60 + DateFormatter.hour * 3600;
    }

    // Splits the output of Date.toString() into its parts.
    private static void parseFields(String dateString) {
        // Date.toString() has the form "dow mon dd hh:mm:ss zzz yyyy", so the month lies between
        // the first and second spaces, the day between the second and third, and the time between
        // the third and fourth.
        int spaceIndex = dateString.indexOf(" ", 0);
        int nextSpaceIndex = dateString.indexOf(" ", ++spaceIndex);
        DateFormatter.month = dateString.substring(spaceIndex, nextSpaceIndex);

        spaceIndex = dateString.indexOf(" ", ++nextSpaceIndex);
        DateFormatter.dayOfMonth = dateString.substring(nextSpaceIndex, spaceIndex);

        nextSpaceIndex = dateString.indexOf(" ", ++spaceIndex);
        DateFormatter.timeOfDay = dateString.substring(spaceIndex, nextSpaceIndex);

        int colonIndex = 0;
        int nextColonIndex = 0;
        nextColonIndex = DateFormatter.timeOfDay.indexOf(":", colonIndex);
        // Hours run up to the first colon, minutes up to the second, and seconds to the end of the
        // time text.
        DateFormatter.hour = Integer.parseInt(DateFormatter.timeOfDay.substring(colonIndex, nextColonIndex));

        colonIndex = ++nextColonIndex;
        nextColonIndex = DateFormatter.timeOfDay.indexOf(":", colonIndex);
        DateFormatter.minute = Integer.parseInt(DateFormatter.timeOfDay.substring(colonIndex, nextColonIndex));

        colonIndex = ++nextColonIndex;
        nextColonIndex = DateFormatter.timeOfDay.length();
        DateFormatter.second = Integer.parseInt(DateFormatter.timeOfDay.substring(colonIndex, nextColonIndex));

        // The year is taken as the last four characters, which relies on the year ending the
        // toString() text.
        DateFormatter.year = dateString.substring(dateString.length() - 4, dateString.length());

        for (int i = 0; i < 12; i++) {
            if (DateFormatter.month.equals(DateFormatter.MONTH_NAMES[i])) {
                // A match at index i gives month i + 1, zero-padded; "Mar" at index 2 becomes
                // "03", which getMonth parses to 3.
                DateFormatter.monthNumber = i < 10 ? "0" + Integer.toString(i + 1) : Integer.toString(i + 1);
                break;
            }
        }
    }

    /**
     * Shared by all calls; each parseFields call overwrites them, and monthNumber keeps its
     * previous value if no month name matches.
     */
    private static String month;
    private static String monthNumber;
    private static String dayOfMonth;
    private static String year;
    private static String timeOfDay;
    private static int hour;
    private static int minute;
    private static int second;

    private static final String[] MONTH_NAMES = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
            "Nov", "Dec" };
}
