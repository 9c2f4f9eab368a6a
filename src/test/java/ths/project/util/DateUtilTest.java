/*
 * Checks DateUtil's string date handling on fixed calendar facts. It detects the pattern of an
 * input string, parses and formats in that pattern, applies offsets that keep the input's pattern,
 * and computes day differences, weekdays, week numbers, seasons and month or year boundaries. It
 * also converts to java.sql types. Invalid input yields "", null or false depending on the method,
 * and clock-based methods are compared against java.time.
 */
package ths.project.util;

import static org.junit.Assert.*;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import ths.project.util.ems.DateWeek;

public class DateUtilTest {

	/** Detect, parse, convert, offset, compare, week, sql type, boundaries, week number. */
	@Test
	public void parseOffsetDiffWeekAndBoundaries() {
		assertEquals("yyyy-MM-dd", DateUtil.getDateStyle("2024-01-31"));
		assertEquals("2024-01-31", DateUtil.dateOfStr("2024/01/31 08:05:09"));
		// 2024 is a leap year, so Jan 31 plus one month clamps to Feb 29.
		assertEquals("2024-02-29", DateUtil.monthOffset("2024-01-31", 1));
		// First date minus second, returned as a string: Jan 3 − Jan 1 = "2".
		assertEquals("2", DateUtil.dayDiff("2024-01-03", "2024-01-01"));
		assertEquals(DateWeek.MONDAY, DateUtil.getWeek("2024-01-15"));
		// 2024-01-13 is a Saturday, so it is not a work day.
		assertFalse(DateUtil.isWorkDay("2024-01-13"));
		assertEquals("2024-01-15", DateUtil.strToSqlDate("2024-01-15").toString());
		assertEquals("2024-09-30", DateUtil.getThisSeasonLastDay("2024-08-15"));
		// Weeks begin on Sunday and week 1 holds Jan 1, so Monday Dec 30, 2024 falls in week 53.
		assertEquals(53, DateUtil.getWeekOfDay("2024-12-30"));
	}

	/** Exactly one non-lenient style of the input's length must match; anything else is no date. */
	@Test
	public void styleDetectionAndParsing() {
		assertEquals("yyyy-MM", DateUtil.getDateStyle("2024-01"));
		assertEquals("yyyy/MM/dd HH:mm", DateUtil.getDateStyle("2024/01/15 10:30"));
		assertEquals("yyyy年MM月dd日 HH:mm:ss", DateUtil.getDateStyle("2024年01月15日 10:30:00"));
		assertEquals("HH:mm:ss", DateUtil.getDateStyle("10:30:00"));
		// "01-15" matches no style, Feb 30 fails strict parsing, and unpadded "2024-1-5" fits no
		// pattern of its length; all three, "" and null are treated as no date.
		for (String bad : new String[] { "01-15", "2024-02-30", "2024-1-5", "", null }) {
			assertEquals(bad, "", DateUtil.getDateStyle(bad));
			assertFalse(bad, DateUtil.isDate(bad));
			assertNull(bad, DateUtil.strToDate(bad));
		}
		// With an explicit pattern, the trailing "x" is ignored and the date prefix still parses.
		assertEquals("2024-01-15", DateUtil.dateToStr(DateUtil.strToDate("2024-01-15x", "yyyy-MM-dd")));
		assertNull(DateUtil.strToDate("x", "yyyy-MM-dd"));
		assertEquals("", DateUtil.dateToStr(null));
		assertEquals("", DateUtil.dateToStr(new Date(), ""));
		assertEquals("20240305", DateUtil.dateOfStr("2024年03月05日", "yyyyMMdd"));
		assertEquals("", DateUtil.dateOfStr("2024-03-05", ""));
		assertEquals("2024|03|05", DateUtil.getYear("2024-03-05 10:00") + "|" + DateUtil.getMonth("2024-03-05 10:00") + "|"
				+ DateUtil.getDay("2024-03-05 10:00"));
		// parseStringDate is lenient: month 13 of 2024 rolls over to January 2025.
		assertEquals("2025-01-01", DateUtil.formatJavaUtilDate(DateUtil.parseStringDate("2024-13-01", "yyyy-MM-dd"), "yyyy-MM-dd"));
		assertEquals("2024/03/05", DateUtil.formatDateStr("20240305", "yyyyMMdd", "yyyy/MM/dd"));
		// Calendar.MONTH is zero-based, so August gives 7.
		assertEquals(7, DateUtil.getDateField("2024-08-15", "yyyy-MM-dd", Calendar.MONTH));
		// The millisecond string round-trips through getLongToDateStr, which defaults to
		// yyyy-MM-dd; a non-numeric string gives "".
		String millis = String.valueOf(DateUtil.strToDate("2024-01-15 10:30:00").getTime());
		assertEquals("2024-01-15", DateUtil.getLongToDateStr(millis));
		assertEquals("10:30", DateUtil.getLongToDateStr(millis, "HH:mm"));
		assertEquals("", DateUtil.getLongToDateStr("abc"));
	}

	/** Offsets keep the input's style and clamp short months; differences truncate whole days. */
	@Test
	public void offsetsAndDifferences() {
		// Feb 29 plus one year clamps to Feb 28, 2025.
		assertEquals("2025-02-28", DateUtil.yearOffset("2024-02-29", 1));
		// One hour past 23:30 on Jan 31 crosses into February, and the yyyy-MM-dd HH:mm style is
		// kept.
		assertEquals("2024-02-01 00:30", DateUtil.hourOffset("2024-01-31 23:30", 1));
		assertEquals("09:45", DateUtil.minuteOffset("10:30", -45));
		// The Chinese-style input keeps its style after rolling into the next year.
		assertEquals("2025年01月01日", DateUtil.dayOffset("2024年12月31日", 1));
		assertEquals("20240116", DateUtil.offsetDate("2024-01-15", "yyyyMMdd", Calendar.DATE, 1));
		assertEquals("", DateUtil.dayOffset("2024-02-30", 1));
		assertEquals("-2", DateUtil.dayDiff("2024-01-01", "2024-01-03"));
		// 23 hours apart truncates to "0" whole days.
		assertEquals("0", DateUtil.dayDiff("2024-01-02 10:00", "2024-01-01 11:00"));
		assertEquals("", DateUtil.dayDiff("2024-01-02", "x"));
		// Five days after Dec 30 crosses the year: 2025-01-04.
		assertEquals("2025-01-04", DateUtil.afterByDayCount("2024-12-30", 5));
		assertEquals("2024-02-01", DateUtil.getAfterDayStr("2024-01-31", "yyyy-MM-dd", 1));
		assertNull(DateUtil.getAfterDayStr("x", "yyyy-MM-dd", 1));
		assertEquals("2023-02-28", DateUtil.getAfterYearStr("2024-02-29", "yyyy-MM-dd", -1));
		assertEquals("2023-02-28", DateUtil.getLastSameDateStr("2024-02-29", "yyyy-MM-dd"));
		assertEquals("2024-01-02 01:00", DateUtil.getAfterHourStr("2024-01-01 23:00", "yyyy-MM-dd HH:mm", 2));
		assertEquals("2024-01-01 00:10", DateUtil.getAfterMinutesStr("2023-12-31 23:50", "yyyy-MM-dd HH:mm", 20));
	}

	@Test
	public void weeksWorkdaysAndSqlTypes() {
		DateWeek sunday = DateUtil.getWeek("2024-01-14");
		assertEquals(DateWeek.SUNDAY, sunday);
		assertEquals(7, sunday.getNumber());
		assertNull(DateUtil.getWeek("x"));
		assertTrue(DateUtil.isWorkDay("2024-01-15"));
		assertFalse(DateUtil.isWorkDay("2024-01-14"));
		assertFalse(DateUtil.isWorkDay("x"));
		// The number is a Calendar day constant within the same Sunday-first week: 2 (Monday)
		// gives Jan 15 and 1 (Sunday) gives Jan 14.
		assertEquals("2024-01-15", DateUtil.getDayOfWeekByStringDate("2024-01-17", "yyyy-MM-dd", 2));
		assertEquals("2024-01-14", DateUtil.getDayOfWeekByStringDate("2024-01-17", "yyyy-MM-dd", 1));
		assertEquals("2024-01-15", DateUtil.dateToStr(DateUtil.getMonday(DateUtil.strToDate("2024-01-17"))));
		assertEquals(1, DateUtil.getWeekOfDay("2024-01-01"));
		// Jan 7, 2024 is a Sunday, so it opens week 2.
		assertEquals(2, DateUtil.getWeekOfDay("2024-01-07"));
		Date d = DateUtil.strToDate("2024-08-15");
		// With a null pattern, the week string is the year, a dash and the two-digit week.
		assertEquals("2024-" + DateUtil.getWeekStr(d, "WW"), DateUtil.getWeekStr(d, null));
		assertEquals(3, DateUtil.getSeasonOfMonth(8));
		assertEquals(4, DateUtil.getSeasonOfMonth(10));
		// Months 7–9 are season 3 and 10 is season 4; 13 is out of range and falls back to 1.
		assertEquals(1, DateUtil.getSeasonOfMonth(13));
		assertEquals("10:30:00", DateUtil.strToSqlTime("10:30:00").toString());
		// Timestamp.toString adds ".0" for zero nanoseconds.
		assertEquals("2024-01-15 10:30:00.0", DateUtil.strToSqlTimestamp("2024-01-15 10:30:00").toString());
		assertNull(DateUtil.strToSqlDate("x"));
		assertNull(DateUtil.strToSqlTime("x"));
		assertNull(DateUtil.strToSqlTimestamp("x"));
	}

	/** Current-time strings against java.time's clock (skipped if the day turns mid-test). */
	@Test
	public void currentTimeStrings() {
		// Every value is captured first; if the date changed during capture the comparisons are
		// skipped rather than failing.
		LocalDateTime now = LocalDateTime.now();
		LocalDate today = now.toLocalDate();
		String[] got = { DateUtil.getCurrentData(), DateUtil.getYesterDay(), DateUtil.getSevenDaysTime(),
				DateUtil.getSysYear() + DateUtil.getSysMonth() + DateUtil.getSysDay(), DateUtil.getAfterDayStr("yyyy-MM-dd", 1),
				DateUtil.getAfterMonthStr("yyyy-MM", -1), DateUtil.getAfterYearStr("yyyy", 2), DateUtil.getCurrentTime("yyyyMMdd"),
				DateUtil.getFormatTime("yyyy/MM/dd"), DateUtil.getAfterYearStr(DateUtil.strToDate("2024-02-29"), "yyyy-MM-dd", 1),
				DateUtil.getAfterHourStr("yyyy-MM-dd", 0), DateUtil.getAfterMinutesStr("yyyy-MM-dd", 0) };
		if (!today.equals(LocalDate.now())) return;
		assertEquals(today.toString(), got[0]);
		assertEquals(today.minusDays(1).toString(), got[1]);
		assertEquals(today.minusDays(7).toString(), got[2]);
		assertEquals(today.format(DateTimeFormatter.ofPattern("yyyyMMdd")), got[3]);
		assertEquals(today.plusDays(1).toString(), got[4]);
		assertEquals(today.minusMonths(1).toString().substring(0, 7), got[5]);
		assertEquals(String.valueOf(today.getYear() + 2), got[6]);
		assertEquals(got[3], got[7]);
		assertEquals(today.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")), got[8]);
		// The fixed date 2024-02-29 plus one year clamps to 2025-02-28.
		assertEquals("2025-02-28", got[9]);
		assertEquals(today.toString(), got[10]);
		assertEquals(today.toString(), got[11]);
	}

	@Test
	public void monthSeasonAndYearBoundaries() {
		// Seasons are quarters: Nov 2 lies in Oct–Dec, so the first day is Oct 1.
		assertEquals("2024-10-01", DateUtil.getThisSeasonFirstDay("2024-11-02"));
		assertEquals("2024-01-01", DateUtil.getThisSeasonFirstDay("2024-02-10"));
		assertEquals("2024-03-31", DateUtil.getThisSeasonLastDay("2024-02-10"));
		assertEquals("2024-06-30", DateUtil.getThisSeasonLastDay("2024-05-10"));
		assertEquals("2024-12-31", DateUtil.getThisSeasonLastDay("2024-11-02"));
		// 2000 is divisible by 400 and so is a leap year; 1900 is divisible by 100 but not 400, so
		// it is not.
		assertEquals(29, DateUtil.getLastDayOfMonth(2000, 2));
		assertEquals(28, DateUtil.getLastDayOfMonth(1900, 2));
		assertEquals(30, DateUtil.getLastDayOfMonth(2023, 4));
		// An invalid month 13 gives 0 days.
		assertEquals(0, DateUtil.getLastDayOfMonth(2023, 13));
		assertEquals(28, DateUtil.getNowMonthDays("2023", "2"));
		assertEquals("2024-08-01", DateUtil.getFirstDayOfMonthByStringDate("2024-08-15"));
		assertEquals("2024-02-29", DateUtil.getLastDayOfMonthByStringDate("2024-02-10"));
		assertEquals("2024-01-01", DateUtil.getFirstDayOfYearByStringDate("2024-08-15"));
		assertEquals("2024-12-31", DateUtil.getLastDayOfYear("2024/08/15", "yyyy/MM/dd"));
		assertEquals("2024-01", DateUtil.getFirstMonthOfYearByStringDate("2024-08"));
		assertEquals("2023-12", DateUtil.getTopMonthByUtilDate("2024-01"));
		assertEquals("2023", DateUtil.getTopYearByUtilDate("2024"));
		// "last" and "next" move a yyyyMM month across year ends; any other word returns the input
		// unchanged.
		assertEquals("202312", DateUtil.getMonth("202401", "last"));
		assertEquals("202501", DateUtil.getMonth("202412", "next"));
		assertEquals("202405", DateUtil.getMonth("202405", "x"));
		// Leading zeros are dropped from month and day.
		assertEquals("2024-3-5", DateUtil.formatTime("2024-03-05"));
		Date d = DateUtil.strToDate("2024-02-10 12:00");
		long t = d.getTime();
		assertEquals("2024-02-29", DateUtil.getLastDayOfMonthByUtilDate(d));
		assertEquals("2024-02-01", DateUtil.getFirstDayOfMonthByUtilDate(d));
		// 30 days before Feb 10: 10 days back reach Jan 31, and 20 more give Jan 11.
		assertEquals("2024-01-11", DateUtil.getTop30ByUtilDate(d));
		// The helpers leave the passed Date's time unchanged.
		assertEquals(t, d.getTime());
		assertEquals("2024-02-01", DateUtil.dateToStr(DateUtil.getFirstDayOfMonth(d)));
		assertEquals("2024-02-29", DateUtil.dateToStr(DateUtil.getLastDayOfMonth(d)));
	}
}
