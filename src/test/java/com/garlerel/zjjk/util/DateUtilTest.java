/*
 * Plain JVM tests of DateUtil covering Monday-to-Sunday weeks, month and year bounds both in
 * milliseconds and as strings, and parsing in PATTERN_1, PATTERN_3 and PATTERN_5. Expected
 * instants come from at(), which parses the full date and time form in the default time zone, the
 * same one DateUtil works in.
 */
package com.garlerel.zjjk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class DateUtilTest {

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" style text, as the strings passed to it show, into epoch
     * milliseconds.
     */
    private static long at(String time) {
        return DateUtil.convertStrTime2Long(time, DateUtil.PATTERN_2);
    }

    private static Calendar day(int year, int month, int dayOfMonth) {
        // clear() wipes every field, including seconds and milliseconds, before the date is set.
        Calendar c = Calendar.getInstance();
        c.clear();
        // Calendar months count from 0, hence month - 1. A time of 15:30 makes sure the week is
        // taken from the day, not from midnight.
        c.set(year, month - 1, dayOfMonth, 15, 30);
        return c;
    }

    @Test
    public void weekRunsMondayToSundayEvenAtItsEdges() {
        String[] week = { "2024-04-29", "2024-05-05" };
        // 2024-04-29 is a Monday and 2024-05-05 a Sunday, so both ends of the week map to the same
        // range.
        assertArrayEquals(week, DateUtil.getWeek(day(2024, 4, 29)));
        assertArrayEquals(week, DateUtil.getWeek(day(2024, 5, 5)));
        // 2025-01-01 falls on a Wednesday, so its week starts on 2024-12-30, in the year before.
        assertArrayEquals(new String[] { "2024-12-30", "2025-01-05" }, DateUtil.getWeek(day(2025, 1, 1)));
    }

    @Test
    public void monthAndYearRangesHoldTheirWholeFirstAndLastDays() {
        long[] feb = DateUtil.getMonthStartAndEndLong(2024, 2);
        assertEquals(at("2024-02-01 00:00:00"), feb[0]);
        // The end is one millisecond before the next month starts. For leap-year February 2024
        // that is 29 Feb at 23:59:59.999, matching the "2024-02-29" end string.
        assertEquals(at("2024-03-01 00:00:00") - 1, feb[1]);
        assertArrayEquals(new String[] { "2024-02-01", "2024-02-29" }, DateUtil.getMonthStartAndEndStr(2024, 2));

        long[] dec = DateUtil.getMonthStartAndEndLong(2023, 12);
        assertEquals(at("2023-12-01 00:00:00"), dec[0]);
        // For December the end rolls over into January of the next year.
        assertEquals(at("2024-01-01 00:00:00") - 1, dec[1]);

        long[] year = DateUtil.getYearStartAndEndLong(2024);
        // The year starts exactly where its January starts.
        assertEquals(DateUtil.getMonthStartAndEndLong(2024, 1)[0], year[0]);
        assertEquals(at("2025-01-01 00:00:00") - 1, year[1]);
    }

    @Test
    public void patternsReadWhatTheScreensWrite() {
        // a note is stored at midnight of its day, and the day name shows in the day rows
        long note = DateUtil.convertStrTime2Long("2024-02-29", DateUtil.PATTERN_1);
        assertEquals(at("2024-02-29 00:00:00"), note);
        // 2024-02-29 was a Thursday, and PATTERN_5 keeps only the year.
        assertEquals("周四", DateUtil.getWeekDay(note));
        assertEquals("2024", DateUtil.convertLongTime2Str(note, DateUtil.PATTERN_5));
        // the estimate-time picker writes hour and minute without leading zeros
        assertEquals(at("2024-05-01 09:05:00"), DateUtil.convertStrTime2Long("2024-05-01 9:5", DateUtil.PATTERN_3));
    }
}
