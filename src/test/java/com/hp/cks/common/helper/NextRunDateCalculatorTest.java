package com.hp.cks.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

import com.hp.cks.concentra.core.exception.ReportException;
import com.hp.cks.concentra.core.opsreports.OpsReportUtils;
import com.hp.cks.concentra.core.property.OpsReportsPropertyLoader;

/**
 * The calculator works on "PST" (GMT minus OpsReportUtils' difference) and reads its rules and the
 * execution hour from /mnt/xdms/deploy/ops_reports.properties (see README). A rule is
 * day-of-week-week-of-month-month: the n-th given weekday of a month, * = every, NA = the first part is
 * a day of the month.
 */
public class NextRunDateCalculatorTest {
	static final long DIFF = OpsReportUtils.getTimeDifferenceBwnGMTAndPST();

	/** The first execution time at or after now (GMT) that one of the rules names, found day by day. */
	static long expected(String[] rules, long now) {
		Calendar day = NextRunDateCalculator.getDateInstance();
		day.setTimeInMillis(now - DIFF);
		day.set(Calendar.HOUR_OF_DAY, OpsReportsPropertyLoader.getReportExecutionTime());
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		for (int i = 0; i < 800; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
			if (day.getTimeInMillis() + DIFF + 999 < now)
				continue;
			for (int r = 0; r < rules.length; r++) {
				String[] p = rules[r].split("-");
				boolean ok = p[0].equals("*") || Integer.parseInt(p[0])
						== day.get(p[1].equals("NA") ? Calendar.DAY_OF_MONTH : Calendar.DAY_OF_WEEK);
				if (!p[1].equals("*") && !p[1].equals("NA"))
					ok &= (day.get(Calendar.DAY_OF_MONTH) - 1) / 7 + 1 == Integer.parseInt(p[1]);
				if (!p[2].equals("*"))
					ok &= day.get(Calendar.MONTH) + 1 == Integer.parseInt(p[2]);
				if (ok)
					return day.getTimeInMillis() + DIFF;
			}
		}
		throw new IllegalStateException("no day for the rules");
	}

	static String minute(long time) {
		SimpleDateFormat f = new SimpleDateFormat("EEE yyyy-MM-dd HH:mm");
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(time));
	}

	/** The calculator on the given rules at the given PST time, as the GMT time it returns. */
	static long next(String rules, Calendar pst) throws ReportException {
		return NextRunDateCalculator.getNextRunDate(rules.split(","), pst).getTime() + DIFF;
	}

	static Calendar pst(int year, int month, int day, int hour) {
		Calendar c = NextRunDateCalculator.getDateInstance();
		c.clear();
		c.set(year, month - 1, day, hour, 0, 0);
		return c;
	}

	@Test
	public void mainPrintsTheNextRunOfTheFiveTypes() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			NextRunDateCalculator.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String[] types = { "DAILY", "WEEKLY", "MONTHLY", "BI_WEEKLY", "QUARTERLY" };
		for (int i = 0; i < types.length; i++) {
			assertTrue(printed.toString(), printed.toString().contains("*******" + types[i] + "**********"));
			String[] rules = OpsReportsPropertyLoader.getFrequenciesForReportType(types[i]);
			long before = System.currentTimeMillis();
			String got = minute(NextRunDateCalculator.getNextRunDate(types[i]).getTime());
			// a run hour may pass between the readings of the clock
			assertTrue(types[i] + " " + got, got.equals(minute(expected(rules, before))) || got.equals(minute(expected(rules, System.currentTimeMillis()))));
		}
	}

	@Test
	public void weekOfMonthRulesGiveTheNthWeekdayOfTheMonth() throws Exception {
		String[] rules = { "3-2-*", "2-1-*,2-3-*", "2-2-3,2-4-9", "5-1-6" };
		for (int i = 0; i < rules.length; i++) {
			long now = System.currentTimeMillis();
			Calendar pst = NextRunDateCalculator.getDateInstance();
			pst.setTimeInMillis(now - DIFF);
			assertEquals(rules[i], minute(expected(rules[i].split(","), now)), minute(next(rules[i], pst)));
		}
	}

	@Test
	public void dailyWeeklyAndDayOfMonthRulesFromAGivenTime() throws Exception {
		int hour = OpsReportsPropertyLoader.getReportExecutionTime();
		// Wednesday 18 March 2026: before the execution hour it runs the same day, after it the next day
		assertEquals("Wed 2026-03-18", minute(next("*-*-*", pst(2026, 3, 18, hour - 1))).substring(0, 14));
		assertEquals("Thu 2026-03-19", minute(next("*-*-*", pst(2026, 3, 18, hour + 1))).substring(0, 14));
		// weekly on Mondays (day 2), on Wednesdays (4): today before the hour, else in a week
		assertEquals("Mon 2026-03-23", minute(next("2-*-*", pst(2026, 3, 18, hour + 1))).substring(0, 14));
		assertEquals("Wed 2026-03-18", minute(next("4-*-*", pst(2026, 3, 18, hour - 1))).substring(0, 14));
		assertEquals("Wed 2026-03-25", minute(next("4-*-*", pst(2026, 3, 18, hour + 1))).substring(0, 14));
		// NA: the first part is the day of the month, the third a month or every month
		assertEquals("Wed 2026-04-15", minute(next("15-NA-*", pst(2026, 3, 18, hour))).substring(0, 14));
		assertEquals("Sun 2026-03-15", minute(next("15-NA-*", pst(2026, 3, 10, hour))).substring(0, 14));
		assertEquals("Wed 2026-04-01", minute(next("1-NA-*,15-NA-*", pst(2026, 3, 18, hour))).substring(0, 14));
		assertEquals("Mon 2027-03-15", minute(next("15-NA-3", pst(2026, 3, 18, hour))).substring(0, 14));
		assertEquals(hour + DIFF / 3600000, Integer.parseInt(minute(next("15-NA-*", pst(2026, 3, 18, hour))).substring(15, 17)));
	}

	@Test
	public void invalidFrequenciesAreRefused() throws Exception {
		String[] bad = { "8-*-*", "2-6-*", "2-5-*", "x-*-*", "2-1", "2-1-13", "2-1-*,15-NA-*", "2-1-3,2-1-*" };
		for (int i = 0; i < bad.length; i++) {
			try {
				next(bad[i], pst(2026, 3, 18, 10));
				fail("accepted " + bad[i]);
			} catch (ReportException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid"));
			}
		}
		try {
			NextRunDateCalculator.getNextRunDate("NO_SUCH_TYPE");
			fail("accepted an unknown report type");
		} catch (ReportException e) {
			assertEquals("Frequency value not found for frequency type NO_SUCH_TYPE", e.getMessage());
		}
	}
}
