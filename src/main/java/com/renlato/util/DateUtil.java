package com.renlato.util;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Calendar;

/**
 * Parses and formats dates as day.month.four-digit-year with dots.
 */
public class DateUtil {

    private static final String DATE_PATTERN = "dd.MM.yyyy";
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern(DATE_PATTERN);

    /**
     * Returns the given date as a well formatted String. The above defined
     * {@link DateUtil#DATE_PATTERN} is used.
     *
     * @param date the date to be returned as a string
     * @return formatted string
     */
    public static String format(LocalDate date) {
        if (date == null) {
            return null;
        }
        return DATE_FORMATTER.format(date);
    }

    /**
     * Converts a String in the format of the defined {@link DateUtil#DATE_PATTERN} to a
     * {@link LocalDate} object.
     *
     * Returns null if the String could not be converted.
     *
     * @param dateString the date as String
     * @return the date object or null if it could not be converted
     */
    public static LocalDate parse(String dateString) {
        try {
            // Only DateTimeParseException maps to null. A null dateString throws
            // NullPointerException from the formatter. With the default SMART resolver, a day of
            // 31 in a shorter month resolves to that month's last day instead of failing.
            return DATE_FORMATTER.parse(dateString, LocalDate::from);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /**
     * Checks the String whether it is a valid date.
     *
     * @param dateString the date string
     * @return true if it is a valid date
     */
    public static boolean validDate(String dateString) {
        return DateUtil.parse(dateString) != null;
    }

    /**
     * 获取中国周几
     *
     * @return
     */
    public static int getWeekday() {
        Calendar c = Calendar.getInstance();
        // DAY_OF_WEEK is SUNDAY (1) to SATURDAY (7) whatever day the locale's week starts on.
        int weekday = c.get(Calendar.DAY_OF_WEEK);
        weekday--;
        if (weekday == 0) {
            weekday = 7;
        }
        return weekday;
    }

}
