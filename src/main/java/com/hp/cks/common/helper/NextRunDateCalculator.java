package com.hp.cks.common.helper;

import com.hp.cks.concentra.core.exception.ReportException;
import com.hp.cks.concentra.core.opsreports.OpsReportUtils;
import com.hp.cks.concentra.core.property.OpsReportsPropertyLoader;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang.NumberUtils;

/**
 * Computes a report's next run date from frequency strings of the form "day-week-month". Every
 * field is either an index, "*" or "NA".
 */
public class NextRunDateCalculator {
	private final static String PST = "PST";
	private final static String GMT = "GMT";

	public final static TimeZone GMT_TIME_ZONE = TimeZone.getTimeZone(GMT);
	public final static TimeZone PST_TIME_ZONE = TimeZone.getTimeZone(PST);

	private static String REPORT_TYPE = null;
	private static final long TIME_DIFF_GMT_AND_PST = OpsReportUtils
			.getTimeDifferenceBwnGMTAndPST();

	private static Date getNextRunDateFromSingleFrequency(String freq,
			Calendar currentTimeCal) throws ReportException {

		// split drops trailing empty fields, so "2-*-" yields two parts and is rejected here.
		String[] freqIndexes = freq.split("-");
		if (freqIndexes.length != 3)
			throw new ReportException("Invalid frequency \"" + freq
					+ "\" for report type " + REPORT_TYPE);

		String dayOfWkIndex = freqIndexes[0].trim();
		String wkOfMonthIndex = freqIndexes[1].trim();
		String monthOfYearIndex = freqIndexes[2].trim();

		// A day index of "*" means daily. A digit day is a Calendar.DAY_OF_WEEK value (1 = Sunday
		// to 7 = Saturday), unless the week index is "NA"; then it is a day of month.
		if (!dayOfWkIndex.equals("*") && !NumberUtils.isDigits(dayOfWkIndex))
			throw new ReportException("Invalid frequency \"" + freq
					+ "\" for report type " + REPORT_TYPE
					+ ". Invalid day of week index \"" + dayOfWkIndex + "\"");

		// The limit of 7 is skipped for "NA" weeks, because the day field is then a day of month.
		if (NumberUtils.isDigits(dayOfWkIndex) && !wkOfMonthIndex.equalsIgnoreCase("NA")
				&& (Integer.parseInt(dayOfWkIndex) > 7))
			throw new ReportException("Invalid frequency \"" + freq
					+ "\" for report type " + REPORT_TYPE
					+ ". Current day index : \"" + dayOfWkIndex
					+ "\".  Day Index should not exceed 7");

		if ((!wkOfMonthIndex.equals("*") && !wkOfMonthIndex
				.equalsIgnoreCase("NA")) && !NumberUtils.isDigits(wkOfMonthIndex))
			throw new ReportException("Invalid frequency \"" + freq
					+ "\" for report type " + REPORT_TYPE
					+ ". Invalid week day of month index \"" + wkOfMonthIndex
					+ "\"");
		// A week of 5 passes this check, and the weekly path ignores the week field, but the
		// specific-week path below still rejects 5.
		if (NumberUtils.isDigits(wkOfMonthIndex)
				&& (Integer.parseInt(wkOfMonthIndex) > 5))
			throw new ReportException("Invalid frequency \"" + freq
					+ "\" for report type " + REPORT_TYPE
					+ ". Current week index : \"" + wkOfMonthIndex
					+ "\".  Week Index should not exceed 5");

		if (!monthOfYearIndex.equals("*")
				&& !NumberUtils.isDigits(monthOfYearIndex))
			throw new ReportException("Invalid frequency \"" + freq
					+ "\" for report type " + REPORT_TYPE
					+ ". Invalid month index of year \"" + monthOfYearIndex
					+ "\"");

		// Configured months are 1-based. A month of 0 passes this check and is mapped to January
		// on the day-of-month paths.
		if (NumberUtils.isDigits(monthOfYearIndex)
				&& (Integer.parseInt(monthOfYearIndex) > 12))
			throw new ReportException("Invalid frequency \"" + freq
					+ "\" for report type " + REPORT_TYPE
					+ ". Current month index : \"" + monthOfYearIndex
					+ "\".  Month Index should not exceed 12");

		// DAILY REPORT EXECUTION.
		if (dayOfWkIndex.equals("*")) {
			// A "*" day takes precedence over the other fields. After that, a "*" week means
			// weekly, whatever the month field holds.
			return getNextRunDateDaily(currentTimeCal);
		}
		// WEEKLY REPORT EXECUTION.
		else if (wkOfMonthIndex.equals("*")) {
			return getNextRunDateWeekly(currentTimeCal, freqIndexes);
		}
		// MONTHLY REPORT EXECUTION.

		// REPORT EXEECTION FOR SPECIFIC DAY IN A WEEK FOR A MONTH(S).
		else if (!wkOfMonthIndex.equalsIgnoreCase("NA")
				&& Integer.parseInt(dayOfWkIndex) <= 7) {
			int intDayIndex = Integer.parseInt(dayOfWkIndex);
			int intWkIndex = Integer.parseInt(wkOfMonthIndex);

			// The 5th week of a month is not supported here.
			if (intWkIndex > 4)
				throw new ReportException(
						"Invalid week day of month index " + intWkIndex
								+ " for report type " + REPORT_TYPE);

			// Read from the PST-shifted calendar passed in by getNextRunDate.
			int currentDayOfWeek = currentTimeCal.get(Calendar.DAY_OF_WEEK);
			int currentWkOfMonth = currentTimeCal.get(Calendar.WEEK_OF_MONTH);
			// REPORT EXEECTION FOR SPECIFIC DAY IN A WEEK FOR EVERY MONTH.
			if (monthOfYearIndex.equals("*"))
				return getNextRunDateForSpecificDayInSpecificWeekEveryMonth(
						currentTimeCal, intDayIndex, intWkIndex, currentDayOfWeek,
						currentWkOfMonth);
			// REPORT EXEECTION FOR SPECIFIC DAY IN A WEEK FOR SPECIFIC MONTH.
			else {
				// Configured months are 1-based and Calendar.MONTH is 0-based, so 12 becomes 11
				// (December).
				int intMonthIndex = Integer.parseInt(monthOfYearIndex) - 1;
				return getNextRunDateForSpecificDayInSpecificWeekInSpecificMonth(
						currentTimeCal, intDayIndex, intWkIndex, currentWkOfMonth,
						intMonthIndex);
			}
		}
		// REPORT EXEECTION FOR SPECIFIC DAY OF EVERY MONTH OR SPECIFIC
		// DAY/MONTH.
		else {
			// The week part is not used for these frequencies.
			freqIndexes[1] = "NA";
			if (NumberUtils.isDigits(monthOfYearIndex))
				return getNextRunDateForSpecificDayOfSpecificMonth(
						freqIndexes, currentTimeCal);
			else
				return getNextRunDateForSpecificDayOfEveryMonth(freqIndexes,
						currentTimeCal);
		}
	}

	/**
	 * Next run on the given weekday of the given week, in one month each year. After the push
	 * below, intWkIndex is in WEEK_OF_MONTH terms.
	 */
	private static Date getNextRunDateForSpecificDayInSpecificWeekInSpecificMonth(
			Calendar currentTimeCal, int intDayIndex, int intWkIndex,
			int currentWkOfMonth, int intMonthIndex) {
		// Records the push so it can be undone before recomputing against another month's first
		// weekday.
		boolean weekIndexPushed = false;
		Calendar todaysExecTime = NextRunDateCalculator.getDateInstance();
		// First day of the execution month
		todaysExecTime.set(Calendar.MONTH, intMonthIndex);
		todaysExecTime.set(Calendar.DAY_OF_MONTH, 1);
		// If first date value is greater than actual date value then push for
		// one week.
		if (todaysExecTime.get(Calendar.DAY_OF_WEEK) > intDayIndex) {
			// When the month starts on a later weekday than the target, the target's first
			// occurrence falls in the month's second calendar week. For example, in a month
			// starting on a Wednesday (4), the first Monday (2) is in week 2, so the nth Monday
			// sits in week n+1.
			intWkIndex += 1;
			weekIndexPushed = true;
		}

		Calendar execTime = NextRunDateCalculator
				.getTodaysExecTime(currentTimeCal);
		System.out.println("execTime today :"
				+ OpsReportUtils.formatDate(execTime));
		boolean setNextYearWeekIndexInMonth = false;
		boolean setThisYearWeekIndexInMonth = false;

		int currentMonthIndex = execTime.get(Calendar.MONTH);
		System.out.println("currentMonthIndex : " + currentMonthIndex
				+ " - intMonthIndex :" + intMonthIndex);
		// SAME CURRENT MONTH.
		if (currentMonthIndex == intMonthIndex) {
			// In the target week, the run is this year unless this week's run time has already
			// passed.
			if (currentWkOfMonth == intWkIndex) {
				// Calculating first day of week to find the exact date.

				int currentDayOfWeek = execTime
						.get(Calendar.DAY_OF_WEEK);
				// Steps back to the Sunday of the current week (day of week - 1 days), then
				// forward to the target. From Wednesday (4) to Friday (6) is -3, then +5. A
				// lenient Calendar carries days below 1 or past the month end into the
				// neighbouring month.
				execTime.set(Calendar.DAY_OF_MONTH, execTime
						.get(Calendar.DAY_OF_MONTH)
						- (currentDayOfWeek - 1));
				execTime.set(Calendar.DAY_OF_MONTH, execTime
						.get(Calendar.DAY_OF_MONTH)
						+ (intDayIndex - 1));

				// Current time is greater than this week's execution time,
				// so push to next year.
				if (currentTimeCal.after(execTime)) {
					setNextYearWeekIndexInMonth = true;
				}
			} else if (currentWkOfMonth > intWkIndex) {
				setNextYearWeekIndexInMonth = true;
			} else if (currentWkOfMonth < intWkIndex) {
				setThisYearWeekIndexInMonth = true;
			}
		}
		// GREATER MONTH.
		else if (currentMonthIndex > intMonthIndex) {
			setNextYearWeekIndexInMonth = true;
		}
		// LESSER MONTH.
		else if (currentMonthIndex < intMonthIndex) {
			setThisYearWeekIndexInMonth = true;
		}
		if (setNextYearWeekIndexInMonth) {
			// Undoes this year's push, because next year's month may begin on a different weekday;
			// it is re-checked below.
			if (weekIndexPushed)
				intWkIndex -= 1;

			execTime.set(Calendar.YEAR, execTime.get(Calendar.YEAR) + 1);
			// First day of the execution month in next year
			execTime.set(Calendar.MONTH, intMonthIndex);
			execTime.set(Calendar.DAY_OF_MONTH, 1);

			// If first date value is greater than actual date value then push
			// for one week.
			if (execTime.get(Calendar.DAY_OF_WEEK) > intDayIndex)
				intWkIndex += 1;

			// Lands in the requested calendar week. The next two steps move to that week's Sunday
			// and then to the target weekday.
			execTime.set(Calendar.WEEK_OF_MONTH, intWkIndex);
			int currentDayOfWeek = execTime.get(Calendar.DAY_OF_WEEK);
			execTime.set(Calendar.DAY_OF_MONTH, execTime
					.get(Calendar.DAY_OF_MONTH)
					- (currentDayOfWeek - 1));
			execTime.set(Calendar.DAY_OF_MONTH, execTime
					.get(Calendar.DAY_OF_MONTH)
					+ (intDayIndex - 1));
		} else if (setThisYearWeekIndexInMonth) {

			execTime.set(Calendar.MONTH, intMonthIndex);
			execTime.set(Calendar.WEEK_OF_MONTH, intWkIndex);
			int currentDayOfWeek = execTime.get(Calendar.DAY_OF_WEEK);
			execTime.set(Calendar.DAY_OF_MONTH, execTime
					.get(Calendar.DAY_OF_MONTH)
					- (currentDayOfWeek - 1));
			execTime.set(Calendar.DAY_OF_MONTH, execTime
					.get(Calendar.DAY_OF_MONTH)
					+ (intDayIndex - 1));
		}

		return execTime.getTime();
	}

	/**
	 * Next run on the given weekday of the given week, every month.
	 */
	private static Date getNextRunDateForSpecificDayInSpecificWeekEveryMonth(
			Calendar currentTimeCal, int intDayIndex, int intWkIndex,
			int currentDayOfWeek, int currentWkOfMonth) {
		boolean weekIndexPushed = false;
		Calendar todaysExecTime = NextRunDateCalculator.getDateInstance();

		// First day of month of current time
		todaysExecTime.set(Calendar.DAY_OF_MONTH, 1);

		// If first date value is greater than actual date value then push for
		// one week.
		if (todaysExecTime.get(Calendar.DAY_OF_WEEK) > intDayIndex) {
			intWkIndex++;
			weekIndexPushed = true;
		}

		Calendar execTime = NextRunDateCalculator
				.getTodaysExecTime(currentTimeCal);
		// Check for Today's execution of report for this frequency and then
		// make adjustments.
		currentDayOfWeek = execTime.get(Calendar.DAY_OF_WEEK);
		// SAME WEEK.
		if (currentWkOfMonth == intWkIndex) {
			if (currentDayOfWeek == intDayIndex) {
				// Current execution time of report for specified week and week
				// index == current week and current day of week

				// Current time is greater than today's execution time, so
				// push to next month.
				if (currentTimeCal.after(execTime)) {
					// Drops this month's push before re-checking against the first weekday of next
					// month.
					if (weekIndexPushed)
						intWkIndex--;
					// Next month First day of month
					Calendar nextMonthExecTime = NextRunDateCalculator
							.getDateInstance();
					// MONTH + 1 on December rolls into January of the next year.
					nextMonthExecTime.set(Calendar.MONTH, execTime
							.get(Calendar.MONTH) + 1);
					nextMonthExecTime.set(Calendar.DAY_OF_MONTH, 1);

					// If first date value is greater than actual date value
					// then
					// push for one week.
					if (nextMonthExecTime.get(Calendar.DAY_OF_WEEK) > intDayIndex)
						intWkIndex++;
					execTime.set(Calendar.MONTH, execTime.get(Calendar.MONTH) + 1);
					execTime.set(Calendar.WEEK_OF_MONTH, intWkIndex);

					// This month day.
					int execDayIndex = execTime.get(Calendar.DAY_OF_WEEK);

					if (execDayIndex < intDayIndex)
						execTime.set(Calendar.DAY_OF_MONTH, execTime
								.get(Calendar.DAY_OF_MONTH)
								- (intDayIndex - execDayIndex));
					if (execDayIndex > intDayIndex)
						execTime.set(Calendar.DAY_OF_MONTH, execTime
								.get(Calendar.DAY_OF_MONTH)
								+ (execDayIndex - intDayIndex));
				}
			} else if (currentDayOfWeek < intDayIndex) {
				System.out.println("currentDayOfWeek < intDayIndex ###");
				// A later weekday in the same week is reached by adding the difference; Tuesday
				// (3) to Thursday (5) is +2.
				execTime.set(Calendar.DAY_OF_MONTH, execTime
						.get(Calendar.DAY_OF_MONTH)
						+ (intDayIndex - currentDayOfWeek));
			} else if (currentDayOfWeek > intDayIndex) {
				System.out.println("currentDayOfWeek > intDayIndex @@@");
				if (weekIndexPushed)
					intWkIndex--;
				// Next month First day of month
				Calendar nextMonthExecTime = NextRunDateCalculator
						.getDateInstance();
				nextMonthExecTime.set(Calendar.MONTH, execTime
						.get(Calendar.MONTH) + 1);
				nextMonthExecTime.set(Calendar.DAY_OF_MONTH, 1);

				// If first date value is greater than actual date value then
				// push for one week.
				if (nextMonthExecTime.get(Calendar.DAY_OF_WEEK) > intDayIndex)
					intWkIndex++;
				execTime.set(Calendar.MONTH, execTime.get(Calendar.MONTH) + 1);
				execTime.set(Calendar.WEEK_OF_MONTH, intWkIndex);
				currentDayOfWeek = execTime.get(Calendar.DAY_OF_WEEK);
				execTime.set(Calendar.DAY_OF_MONTH, execTime
						.get(Calendar.DAY_OF_MONTH)
						- (currentDayOfWeek - 1));
				execTime.set(Calendar.DAY_OF_MONTH, execTime
						.get(Calendar.DAY_OF_MONTH)
						+ (intDayIndex - 1));
			}
		} else if (currentWkOfMonth < intWkIndex) {
			System.out.println("currentWkOfMonth < intWkIndex");
			execTime.set(Calendar.WEEK_OF_MONTH, intWkIndex);
			currentDayOfWeek = execTime.get(Calendar.DAY_OF_WEEK);
			execTime.set(Calendar.DAY_OF_MONTH, execTime
					.get(Calendar.DAY_OF_MONTH)
					- (currentDayOfWeek - 1));
			execTime.set(Calendar.DAY_OF_MONTH, execTime
					.get(Calendar.DAY_OF_MONTH)
					+ (intDayIndex - 1));
		} else if (currentWkOfMonth > intWkIndex) {
			// The helper counts occurrences of the weekday rather than calendar weeks, so this
			// month's push is removed before the call.
			execTime = getNextRunDateInNextMonth(intDayIndex, weekIndexPushed ? intWkIndex - 1 : intWkIndex,
					execTime, true);
		}
		return execTime.getTime();
	}

	/**
	 * Moves execTime to the given day of week in the given week of its month,
	 * optionally advancing to the next month first.
	 */
	private static Calendar getNextRunDateInNextMonth(int intDayIndex,
			int intWkIndex, Calendar execTime, boolean incrementMonth) {
		System.out.println("currentWkOfMonth > intWkIndex....3...");
		if (incrementMonth)
			execTime.set(Calendar.MONTH, execTime.get(Calendar.MONTH) + 1);

		// Here intWkIndex is the nth occurrence of the weekday counted from day 1, not a
		// WEEK_OF_MONTH value.
		execTime.set(Calendar.DAY_OF_MONTH, 1);

		int execDayOfWeek = execTime.get(Calendar.DAY_OF_WEEK);
		if (execDayOfWeek != intDayIndex) {
			if (execDayOfWeek < intDayIndex) {
				System.out.println("execDayOfWeek < intDayIndex");
				// For a month starting Tuesday (3), target Thursday (5), week 2: 1 + 2 = 3, then
				// +7 gives the 10th.
				execTime.set(Calendar.DAY_OF_MONTH, execTime
						.get(Calendar.DAY_OF_MONTH)
						+ (intDayIndex - execDayOfWeek));
				execTime.set(Calendar.DAY_OF_MONTH, execTime
						.get(Calendar.DAY_OF_MONTH)
						+ 7 * (intWkIndex - 1));
			} else {
				System.out.println("execDayOfWeek > intDayIndex");
				// Stepping back first lands on or before day 0, which the next get() resolves into
				// the previous month. Adding 7 * intWkIndex then reaches the nth occurrence. For a
				// month starting Wednesday (4), target Monday (2), week 1: 1 - 2 = -1, then +7
				// gives Monday the 6th.
				execTime.set(Calendar.DAY_OF_MONTH, execTime
						.get(Calendar.DAY_OF_MONTH)
						- (execDayOfWeek - intDayIndex));
				execTime.set(Calendar.DAY_OF_MONTH, execTime
						.get(Calendar.DAY_OF_MONTH)
						+ 7 * intWkIndex);
			}
		} else
			execTime.set(Calendar.DAY_OF_MONTH, execTime
					.get(Calendar.DAY_OF_MONTH)
					+ 7 * (intWkIndex - 1));
		return execTime;
	}

	/**
	 * Runs on a day of month each month. A day past the month's end, such as 31 in April, rolls
	 * into the next month because Calendar is lenient.
	 */
	static Date getNextRunDateForSpecificDayOfEveryMonth(String[] freqIndexes,
			Calendar currentTimeCal) {
		int intDayIndex = Integer.parseInt(freqIndexes[0].trim());

		int currentDayOfMonth = currentTimeCal.get(Calendar.DAY_OF_MONTH);

		Calendar execTime = NextRunDateCalculator
				.getTodaysExecTime(currentTimeCal);
		execTime.set(Calendar.DAY_OF_MONTH, intDayIndex);

		// If the day or its execution time has already passed, run next
		// month.
		if ((currentDayOfMonth > intDayIndex)
				|| currentTimeCal.after(execTime))
			execTime.set(Calendar.MONTH, (execTime.get(Calendar.MONTH) + 1));

		return execTime.getTime();
	}

	static Date getNextRunDateForSpecificDayOfSpecificMonth(
			String[] freqIndexes, Calendar currentTimeCal) {
		int intDayIndex = Integer.parseInt(freqIndexes[0].trim());

		int monthIndex = Integer.parseInt(freqIndexes[2].trim()) - 1;
		// A configured month of 0 would give -1, so it is clamped to January.
		if (monthIndex < 0)
			monthIndex = 0;
		int currentMonthIndex = currentTimeCal.get(Calendar.MONTH);

		Calendar execTime = NextRunDateCalculator
				.getTodaysExecTime(currentTimeCal);
		execTime.set(Calendar.DAY_OF_MONTH, intDayIndex);
		// Current month == execution month.
		if (currentMonthIndex == monthIndex) {
			int currentDayOfMonth = currentTimeCal.get(Calendar.DAY_OF_MONTH);
			// In the target month, only a passed day or a passed hour pushes the run to next year;
			// otherwise it runs this month.
			if ((currentDayOfMonth > intDayIndex)
					|| currentTimeCal.after(execTime))
				execTime.set(Calendar.YEAR, (execTime.get(Calendar.YEAR) + 1));
			// Else do NOT push for next year. It
			// will automatically run for this month.
			return execTime.getTime();
		}
		execTime.set(Calendar.MONTH, monthIndex);
		// Current Month > Execution month: push for next year.
		if (currentMonthIndex > monthIndex)
			execTime.set(Calendar.YEAR, (execTime.get(Calendar.YEAR) + 1));

		return execTime.getTime();
	}

	static Date getNextRunDateWeekly(Calendar currentTimeCal,
			String[] indexes) {
		int intDayIndex = Integer.parseInt(indexes[0].trim());

		int currentDayIndex = currentTimeCal.get(Calendar.DAY_OF_WEEK);

		Calendar execTime = NextRunDateCalculator
				.getTodaysExecTime(currentTimeCal);
		// On the same weekday the run is today, unless the hour has passed; then it is one week
		// later.
		if (intDayIndex == currentDayIndex) {
			if (currentTimeCal.after(execTime))
				return getNextWeekRunDate(execTime);
			else {
				return execTime.getTime();
			}
		} else if (intDayIndex < currentDayIndex) {
			// An earlier weekday means next week: from Thursday (5) to Monday (2) is -3 + 7 = +4
			// days.
			execTime.set(Calendar.DAY_OF_MONTH, execTime
					.get(Calendar.DAY_OF_MONTH)
					- (currentDayIndex - intDayIndex) + 7);
			return execTime.getTime();
		} else if (intDayIndex > currentDayIndex) {
			execTime.set(Calendar.DAY_OF_MONTH, execTime
					.get(Calendar.DAY_OF_MONTH)
					+ (intDayIndex - currentDayIndex));
		}
		return execTime.getTime();
	}

	/**
	 * Works on a copy, so the caller's calendar is left unchanged.
	 */
	static Date getNextWeekRunDate(Calendar todaysExecTime) {
		Calendar cal = NextRunDateCalculator.getDateInstance();
		cal.setTime(todaysExecTime.getTime());
		cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 7);
		return cal.getTime();
	}

	static Date getNextRunDateDaily(Calendar currentTimeCal) {
		Calendar todaysExecTime = NextRunDateCalculator
				.getTodaysExecTime(currentTimeCal);
		// If current time is past today's execution time, run at the same
		// time tomorrow.
		if (currentTimeCal.after(todaysExecTime)) {
			// Adding a day past the month end rolls into the next month, and past December into
			// the next year.
			todaysExecTime.set(Calendar.DAY_OF_MONTH, todaysExecTime
					.get(Calendar.DAY_OF_MONTH) + 1);
		}
		return todaysExecTime.getTime();
	}

	/**
	 * Get Next Run Date for multiple frequencies.
	 * 
	 * @param freq
	 * @param currentDayCal
	 * @return
	 * @throws ReportException
	 */
	private static Date getNextRunDateFromMultipleFrequency(String[] freq,
			Calendar currentDayCal) throws ReportException {

		// All entries share one week/month form, so the branch chosen from frequencies[0] applies
		// to every entry.
		String[][] frequencies = getFrequenciesIfValid(freq);

		// REPORT EXECUTION FOR MULTIPLE FREQUENCIES.
		if (frequencies[0][1].equalsIgnoreCase("NA")) {
			// REPORT EXEECTION FOR MULTIPLE SPECIFIC DAYS FOR ONLY EVERY MONTH.
			if (frequencies[0][2].equalsIgnoreCase("*")) {
				return getNextRunDateForSpecificDaysOfEveryMonth(frequencies,
						currentDayCal);
			}
			// REPORT EXEECTION FOR MULTIPLE SPECIFIC DAYS FOR SPECIFIC MONTH(S).
			else {
				return getNextRunDateForSpecificDaysOfSpecificMonth(
						frequencies, currentDayCal);
			}
		}
		// REPORT EXEECTION FOR MULTIPLE SPECIFIC DAYS OF A WEEK WITHIN A MONTH
		// FOR MONTHLY FREQUENCIES.
		else {
			// REPORT EXEECTION FOR MULTIPLE SPECIFIC DAYS OF A WEEK WITHIN A
			// MONTH FOR EVERY MONTH.
			if (frequencies[0][2].equalsIgnoreCase("*")) {
				return getNextRunDateForSpecificDayInSpecificWeekOfEveryMonth(frequencies,
						currentDayCal);
			}
			// REPORT EXEECTION FOR MULTIPLE SPECIFIC DAYS OF A WEEK WITHIN A
			// MONTH OF SPECIFIC MONTH(S) FROM A YEAR.
			else {
				return getNextRunDateForSpecificDayInSpecificWeekOfSpecificMonth(
						frequencies, currentDayCal);
			}
		}
	}

	/**
	 * Entries are tried in list order and the first one still ahead this month wins, so only an
	 * ascending list yields the earliest date. If none is ahead, the first entry is used in the
	 * next month.
	 */
	private static Date getNextRunDateForSpecificDayInSpecificWeekOfEveryMonth(
			String[][] frequencies, Calendar currentDayCal) {
		Date nextRunDate = null;
		Calendar execTime = NextRunDateCalculator
				.getTodaysExecTime(currentDayCal);
		int currentDayOfWeekIndex = currentDayCal.get(Calendar.DAY_OF_WEEK);
		int currentWeekIndex = currentDayCal.get(Calendar.WEEK_OF_MONTH);
		for (int i = 0; i < frequencies.length; i++) {
			String[] indexes = frequencies[i];
			int dayOfWeekIndex = Integer.parseInt(indexes[0]);
			int weekOfMonthIndex = Integer.parseInt(indexes[1]);

			Calendar todaysExecTime = NextRunDateCalculator.getDateInstance();
			// First day of month of current time
			todaysExecTime.set(Calendar.DAY_OF_MONTH, 1);
			// If first date value is greater than actual date value then push
			// for
			// one week.
			if (todaysExecTime.get(Calendar.DAY_OF_WEEK) > dayOfWeekIndex) {
				// The same first-weekday push as in the single-frequency case, computed for each
				// entry.
				weekOfMonthIndex++;
			}

			// Current Week index == execution week index
			if (currentWeekIndex == weekOfMonthIndex) {
				// Check for next execution date.
				if (currentDayOfWeekIndex == dayOfWeekIndex) {
					// Current time is greater than today's execution time for
					// this
					// frequency set.
					// Will Check for next frequency.
					if (!currentDayCal.after(execTime)) {
						nextRunDate = execTime.getTime();
						break;
					} else
						System.out
								.println("getNextRunDateForSpecificDayInSpecificWeekOfEveryMonth: Current time "
										+ OpsReportUtils
												.formatDate(currentDayCal)
										+ " is greater than execution time "
										+ OpsReportUtils.formatDate(execTime)
										+ " for frequency :" + indexes[0] + "-"
										+ indexes[1] + "-" + indexes[2]
										+ ", check for next frequency.");
				} else if (currentDayOfWeekIndex < dayOfWeekIndex) {
					execTime.set(Calendar.DAY_OF_MONTH, execTime
							.get(Calendar.DAY_OF_MONTH)
							+ (dayOfWeekIndex - currentDayOfWeekIndex));
					nextRunDate = execTime.getTime();
					break;
				} else if (currentDayOfWeekIndex > dayOfWeekIndex)
					System.out
							.println("getNextRunDateForSpecificDayInSpecificWeekOfEveryMonth: Current dayOfWeek "
									+ currentDayOfWeekIndex
									+ " is greater than execution day of week for frequency :"
									+ indexes[0] + "-" + indexes[1] + "-"
									+ indexes[2] + ", check for next frequency.");
			} else if (currentWeekIndex < weekOfMonthIndex) {
				execTime.set(Calendar.WEEK_OF_MONTH, weekOfMonthIndex);
				currentDayOfWeekIndex = execTime.get(Calendar.DAY_OF_WEEK);
				execTime.set(Calendar.DAY_OF_MONTH, execTime
						.get(Calendar.DAY_OF_MONTH)
						- (currentDayOfWeekIndex - 1));
				execTime.set(Calendar.DAY_OF_MONTH, execTime
						.get(Calendar.DAY_OF_MONTH)
						+ (dayOfWeekIndex - 1));
				nextRunDate = execTime.getTime();
				break;
			} else if (currentWeekIndex > weekOfMonthIndex) {
				System.out
						.println("getNextRunDateForSpecificDayInSpecificWeekOfEveryMonth: Current weekIndex "
								+ currentWeekIndex
								+ " is greater than execution day of week for frequency :"
								+ indexes[0] + "-" + indexes[1] + "-"
								+ indexes[2] + ", check for next frequency.");
			}
		}
		// No frequency left in this month, so return next run date for the
		// 1st frequency in next month.
		if (nextRunDate == null) {
			// Uses the configured week as it stands, because getNextRunDateInNextMonth counts
			// occurrences and needs no push.
			String[] indexes = frequencies[0];
			int dayOfWeekIndex = Integer.parseInt(indexes[0]);
			int weekOfMonthIndex = Integer.parseInt(indexes[1]);
			execTime = getNextRunDateInNextMonth(dayOfWeekIndex,
					weekOfMonthIndex, execTime, true);
			nextRunDate = execTime.getTime();
		}
		return nextRunDate;
	}

	/**
	 * Entries are tried in list order and the first still ahead this year wins; if none is, the
	 * first entry is used in the next year.
	 */
	private static Date getNextRunDateForSpecificDayInSpecificWeekOfSpecificMonth(
			String[][] frequencies, Calendar currentDayCal) {
		Date nextRunDate = null;
		Calendar execTime = NextRunDateCalculator
				.getTodaysExecTime(currentDayCal);
		int currentDayOfWeekIndex = currentDayCal.get(Calendar.DAY_OF_WEEK);
		int currentWeekIndex = currentDayCal.get(Calendar.WEEK_OF_MONTH);
		int currentMonthIndex = currentDayCal.get(Calendar.MONTH);
		for (int i = 0; i < frequencies.length; i++) {
			String[] indexes = frequencies[i];
			int dayOfWeekIndex = Integer.parseInt(indexes[0]);

			int weekOfMonthIndex = Integer.parseInt(indexes[1]);
			int monthOfYearIndex = Integer.parseInt(indexes[2]) - 1;

			// Current month == execution month(s)
			// EXECUTION MONTH == CURRENT MONTH
			if (currentMonthIndex == monthOfYearIndex) {
				Calendar todaysExecTime = NextRunDateCalculator
						.getDateInstance();
				// Current month.
				todaysExecTime.set(Calendar.MONTH, currentMonthIndex);
				// First day of current month
				todaysExecTime.set(Calendar.DAY_OF_MONTH, 1);
				// If first date value is greater than actual date value then
				// push
				// for one week.
				if (todaysExecTime.get(Calendar.DAY_OF_WEEK) > dayOfWeekIndex) {
					weekOfMonthIndex++;
				}
				// Current week == execution week of this month.
				if (currentWeekIndex == weekOfMonthIndex) {
					// Check for next execution date.
					if (currentDayOfWeekIndex == dayOfWeekIndex) {
						// Current time is greater than today's execution time
						// for
						// this frequency set.
						// Will Check for next frequency.
						if (!currentDayCal.after(execTime)) {
							nextRunDate = execTime.getTime();
							break;
						} else
							System.out
									.println("getNextRunDateForSpecificDayInSpecificWeekOfSpecificMonth: Current time "
											+ OpsReportUtils
													.formatDate(currentDayCal)
											+ " is greater than execution time "
											+ OpsReportUtils
													.formatDate(execTime)
											+ " for frequency :" + indexes[0]
											+ "-" + indexes[1] + "-"
											+ indexes[2]
											+ ", check for next frequency.");
					} else if (currentDayOfWeekIndex < dayOfWeekIndex) {
						execTime.set(Calendar.DAY_OF_MONTH, execTime
								.get(Calendar.DAY_OF_MONTH)
								+ (dayOfWeekIndex - currentDayOfWeekIndex));
						nextRunDate = execTime.getTime();
						break;
					} else if (currentDayOfWeekIndex > dayOfWeekIndex)
						System.out
								.println("getNextRunDateForSpecificDayInSpecificWeekOfSpecificMonth: Current dayOfWeek "
										+ currentDayOfWeekIndex
										+ " is greater than execution day of week for frequency :"
										+ indexes[0] + "-" + indexes[1] + "-"
										+ indexes[2]
										+ ", check for next frequency.");
				}
				// Current week < execution week.
				else if (currentWeekIndex < weekOfMonthIndex) {
					execTime.set(Calendar.WEEK_OF_MONTH, weekOfMonthIndex);
					currentDayOfWeekIndex = execTime.get(Calendar.DAY_OF_WEEK);
					execTime.set(Calendar.DAY_OF_MONTH, execTime
							.get(Calendar.DAY_OF_MONTH)
							- (currentDayOfWeekIndex - 1));
					execTime.set(Calendar.DAY_OF_MONTH, execTime
							.get(Calendar.DAY_OF_MONTH)
							+ (dayOfWeekIndex - 1));
					nextRunDate = execTime.getTime();
					break;
				} else if (currentWeekIndex > weekOfMonthIndex) {
					System.out
							.println("getNextRunDateForSpecificDayInSpecificWeekOfSpecificMonth: Current weekIndex "
									+ currentWeekIndex
									+ " is greater than execution week of month for frequency :"
									+ indexes[0]
									+ "-"
									+ indexes[1]
									+ "-"
									+ indexes[2]
									+ ", check for next frequency.");
				}
			}
			// EXECUTION MONTH(S) > CURRENT MONTH.
			else if (currentMonthIndex < monthOfYearIndex) {
				// The month is set here, so the helper is told not to advance it again.
				execTime.set(Calendar.MONTH, monthOfYearIndex);
				execTime = getNextRunDateInNextMonth(dayOfWeekIndex,
						weekOfMonthIndex, execTime, false);
				nextRunDate = execTime.getTime();
				break;
			} else if (currentMonthIndex > monthOfYearIndex) {
				System.out
						.println("getNextRunDateForSpecificDayInSpecificWeekOfSpecificMonth: Current monthIndex "
								+ currentMonthIndex
								+ " is greater than execution month of year for frequency :"
								+ indexes[0] + "-" + indexes[1] + "-"
								+ indexes[2] + ", check for next frequency.");
				// Will check for next frequency.
			}
		}

		// No frequency left in this year, so return next run date for the
		// 1st frequency in next year.
		if (nextRunDate == null) {
			String[] indexes = frequencies[0];
			int dayOfWeekIndex = Integer.parseInt(indexes[0]);
			int weekOfMonthIndex = Integer.parseInt(indexes[1]);
			int monthOfYearIndex = Integer.parseInt(indexes[2]) - 1;

			// Builds a new execution time for the current date, then moves it one year ahead into
			// the first entry's month.
			execTime = NextRunDateCalculator.getTodaysExecTime(currentDayCal);
			execTime.set(Calendar.YEAR, execTime.get(Calendar.YEAR) + 1);
			execTime.set(Calendar.MONTH, monthOfYearIndex);

			System.out.println("**********");
			execTime = getNextRunDateInNextMonth(dayOfWeekIndex,
					weekOfMonthIndex, execTime, false);
			nextRunDate = execTime.getTime();
		}
		return nextRunDate;
	}

	/**
	 * Entries are tried in list order and the first day still ahead this month wins; if none is,
	 * the first entry's day is used next month.
	 */
	private static Date getNextRunDateForSpecificDaysOfEveryMonth(
			String[][] frequencies, Calendar currentDayCal) {
		Date nextRunDate = null;
		Calendar execTime = NextRunDateCalculator
				.getTodaysExecTime(currentDayCal);
		int currentDayIndex = currentDayCal.get(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < frequencies.length; i++) {
			String[] indexes = frequencies[i];
			int dayIndex = Integer.parseInt(indexes[0]);
			if (currentDayIndex == dayIndex) {
				// Current time is greater than today's execution time for this
				// frequency set.
				// Will Check for next frequency.
				if (!currentDayCal.after(execTime)) {
					nextRunDate = execTime.getTime();
					break;
				} else
					System.out
							.println("getNextRunDateForSpecificDaysOfEveryMonth: Current time "
									+ OpsReportUtils
											.formatDate(currentDayCal)
									+ " is greater than execution time "
									+ OpsReportUtils.formatDate(execTime)
									+ " for frequency :" + indexes[0] + "-"
									+ indexes[1] + "-" + indexes[2]
									+ ", check for next frequency.");
			} else if (currentDayIndex < dayIndex) {
				execTime.set(Calendar.DAY_OF_MONTH, dayIndex);
				nextRunDate = execTime.getTime();
				break;
			} else if (currentDayIndex > dayIndex)
				System.out
						.println("getNextRunDateForSpecificDaysOfEveryMonth: Current date "
								+ currentDayIndex
								+ " is greater than execution date for frequency :"
								+ indexes[0] + "-" + indexes[1] + "-"
								+ indexes[2] + ", check for next frequency.");
		}

		// No frequency left in this month, so return next run date for the
		// 1st frequency in next month.
		if (nextRunDate == null) {
			String[] indexes = frequencies[0];
			System.out
					.println("Get Next Run Date for 1st frequency "
							+ indexes[0] + "-" + indexes[1] + "-" + indexes[2]
							+ " in next year");

			int dayIndex = Integer.parseInt(indexes[0]);
			// December + 1 rolls into January of the next year.
			execTime.set(Calendar.MONTH, execTime.get(Calendar.MONTH) + 1);
			execTime.set(Calendar.DAY_OF_MONTH, dayIndex);
			nextRunDate = execTime.getTime();
		}
		return nextRunDate;
	}

	/**
	 * Entries are tried in list order and the first still ahead this year wins; if none is, the
	 * first entry's day and month are used next year.
	 */
	private static Date getNextRunDateForSpecificDaysOfSpecificMonth(
			String[][] frequencies, Calendar currentDayCal) {
		Date nextRunDate = null;
		Calendar execTime = NextRunDateCalculator
				.getTodaysExecTime(currentDayCal);
		int currentDayIndex = currentDayCal.get(Calendar.DAY_OF_MONTH);
		int currentMonthIndex = currentDayCal.get(Calendar.MONTH);
		for (int i = 0; i < frequencies.length; i++) {
			String[] indexes = frequencies[i];
			int dayIndex = Integer.parseInt(indexes[0]);
			int monthIndex = Integer.parseInt(indexes[2]) - 1;
			// A configured month of 0 is clamped to January.
			if (monthIndex < 0)
				monthIndex = 0;
			// Current month == report execution month
			if (currentMonthIndex == monthIndex) {
				if (currentDayIndex == dayIndex) {
					// Current time is greater than today's execution time for
					// this
					// frequency set.
					// Will Check for next frequency.
					if (!currentDayCal.after(execTime)) {
						nextRunDate = execTime.getTime();
						break;
					} else
						System.out.println("Current time "
								+ OpsReportUtils.formatDate(currentDayCal)
								+ " is greater than execution time "
								+ OpsReportUtils.formatDate(execTime)
								+ " for frequency :" + indexes[0] + "-"
								+ indexes[1] + "-" + indexes[2]
								+ ", check for next frequency.");
				} else if (currentDayIndex < dayIndex) {
					execTime.set(Calendar.DAY_OF_MONTH, dayIndex);
					nextRunDate = execTime.getTime();
					break;
				} else if (currentDayIndex > dayIndex)
					System.out
							.println("Current date "
									+ currentDayIndex
									+ " is greater than execution date for frequency :"
									+ indexes[0] + "-" + indexes[1] + "-"
									+ indexes[2]
									+ ", check for next frequency.");
			}
			// Current month < report execution month.
			else if (currentMonthIndex < monthIndex) {
				execTime.set(Calendar.MONTH, monthIndex);
				execTime.set(Calendar.DAY_OF_MONTH, dayIndex);
				nextRunDate = execTime.getTime();
				break;
			}
			// Current month > report execution month.
			else if (currentMonthIndex > monthIndex)
				System.out.println("Current month " + currentMonthIndex
						+ " is greater than execution month "
						+ execTime.get(Calendar.MONTH) + " for frequency :"
						+ indexes[0] + "-" + indexes[1] + "-" + indexes[2]
						+ ", check for next frequency.");
		}

		// No frequency left in this year, so return next run date for the
		// 1st frequency in next year.
		if (nextRunDate == null) {
			String[] indexes = frequencies[0];
			System.out
					.println("Get Next Run Date for 1st frequency "
							+ indexes[0] + "-" + indexes[1] + "-" + indexes[2]
							+ " in next year");

			int dayIndex = Integer.parseInt(indexes[0]);
			int monthIndex = Integer.parseInt(indexes[2]) - 1;
			if (monthIndex < 0)
				monthIndex = 0;
			// The first entry's month and day, one year ahead.
			execTime.set(Calendar.YEAR, execTime.get(Calendar.YEAR) + 1);
			execTime.set(Calendar.MONTH, monthIndex);
			execTime.set(Calendar.DAY_OF_MONTH, dayIndex);
			nextRunDate = execTime.getTime();
		}
		return nextRunDate;
	}

	/**
	 * Retrieves frequencies for specific report frequency and makesvalidations.
	 * 
	 * @param freq
	 * @return String[][]
	 * @throws ReportException
	 */
	static String[][] getFrequenciesIfValid(String[] freq)
			throws ReportException {

		// Split each frequency into day, week and month index and validate
		// them.
		String[][] frequencies = new String[freq.length][3];
		// Mixing "NA" with digit weeks, or "*" with digit months, is rejected because the caller
		// chooses one branch from the first entry only. A "*" day or "*" week fails the checks
		// below, so multiple frequencies can be neither daily nor weekly.
		boolean naSpecifiedForWeek = false;
		boolean digitSpecifiedForWeek = false;
		boolean starSpecifiedForMonth = false;
		boolean digitSpecifiedForMonth = false;
		for (int i = 0; i < freq.length; i++) {
			String frequency = freq[i].trim();
			String[] indexes = frequency.split("-");
			if (indexes.length != 3)
				throw new ReportException("Invalid frequency \"" + frequency
						+ "\" set for report type " + REPORT_TYPE);

			indexes[0] = indexes[0].trim();
			indexes[1] = indexes[1].trim();
			indexes[2] = indexes[2].trim();
			frequencies[i] = indexes;

			// Validation for week day index.
			if (!NumberUtils.isDigits(indexes[0]))
				throw new ReportException("Invalid frequency \"" + frequency
						+ "\" set for report type " + REPORT_TYPE
						+ ". Invalid day index " + indexes[0]);

			// validation for week and month index.
			String weekIndex = indexes[1];
			String monthIndex = indexes[2];

			// week index
			if (!weekIndex.equalsIgnoreCase("NA")
					&& !NumberUtils.isDigits(weekIndex))

				throw new ReportException("Invalid frequency \"" + frequency
						+ "\" set for report type " + REPORT_TYPE
						+ ". Invalid week index " + weekIndex);

			// Month index
			if (!monthIndex.equals("*") && !NumberUtils.isDigits(monthIndex))
				throw new ReportException("Invalid frequency \"" + frequency
						+ "\" set for report type " + REPORT_TYPE
						+ ". Invalid month index :" + monthIndex);

			if (weekIndex.equalsIgnoreCase("NA"))
				naSpecifiedForWeek = true;
			if (NumberUtils.isDigits(weekIndex))
				digitSpecifiedForWeek = true;
			if (monthIndex.equals("*"))
				starSpecifiedForMonth = true;
			if (NumberUtils.isDigits(monthIndex))
				digitSpecifiedForMonth = true;
		}
		if (digitSpecifiedForWeek && naSpecifiedForWeek)
			throw new ReportException(
					"Invalid frequency set for report type "
							+ REPORT_TYPE
							+ ". Both 'NA' and 'number[0-9]' are ambiguous for week index");
		if (digitSpecifiedForMonth && starSpecifiedForMonth)
			throw new ReportException(
					"Invalid frequency set for report type "
							+ REPORT_TYPE
							+ ". Both '*' and 'number[0-9]' are ambiguous for month index");
		return frequencies;
	}

	/**
	 * Returns next run date for first valid frequency set. If no frequency
	 * set is still ahead then it will take the first set and push its date
	 * coordinates forward.
	 * 
	 * @param freqs
	 * @param currentDayCal
	 * @return
	 * @throws ReportException
	 */
	static Date getNextRunDate(String[] freqs, Calendar currentDayCal)
			throws ReportException {
		for (int i = 0; i < freqs.length; i++) {
			System.out.println("Freq " + (i + 1) + " : " + freqs[i]);
		}
		// A single entry takes the single-frequency path, which accepts "*" fields. An empty array
		// takes the multiple path and fails on frequencies[0] with ArrayIndexOutOfBoundsException.
		if (freqs.length == 1)
			return getNextRunDateFromSingleFrequency(freqs[0].trim(),
					currentDayCal);
		else
			return getNextRunDateFromMultipleFrequency(freqs, currentDayCal);
	}

	/**
	 * Calculates the next run date of the given report type from its
	 * configured frequencies.
	 * 
	 * @param reportType
	 * @return next run date
	 * @throws ReportException
	 */
	public static Date getNextRunDate(String reportType) throws ReportException {
		// Every calendar here keeps the GMT zone. Subtracting the offset below makes its fields
		// read as PST wall-clock values; with an 8-hour offset, 10:00 GMT reads as 02:00. All day,
		// week and month comparisons work on those shifted fields.
		Calendar currentDateCal = NextRunDateCalculator.getDateInstance();
		System.out.println("Current Time in GMT :" + currentDateCal.getTime());

		// Current dates are being searched in PST always, so shift the
		// current time from GMT to PST.
		currentDateCal
				.setTimeInMillis(currentDateCal.getTimeInMillis()
						- TIME_DIFF_GMT_AND_PST);

		String[] freq = OpsReportsPropertyLoader
				.getFrequenciesForReportType(reportType);
		// Kept in a static field only so validation messages can name the report type. It is set
		// before the calculation reads it.
		REPORT_TYPE = reportType;
		Date nextRunDate = getNextRunDate(freq, currentDateCal);

		// Convert back NextRunDate from PST to GMT.
		long time = nextRunDate.getTime() + TIME_DIFF_GMT_AND_PST;
		// Shifts the result back by the same offset, so the returned instant is real GMT; with an
		// 8-hour offset, a 06:00 wall-clock result becomes 14:00 GMT. The Date from the
		// calculation is changed in place.
		nextRunDate.setTime(time);
		return nextRunDate;
	}

	/**
	 * All calendars use the GMT zone. PST wall time comes from shifting the instant, not from the
	 * zone.
	 */
	public static Calendar getDateInstance() {
		return Calendar.getInstance(GMT_TIME_ZONE);
	}

	/**
	 * Returns the configured report execution hour on the date of the given
	 * calendar.
	 * 
	 * @param currentTimeCal
	 * @return Today's report execution Time
	 */
	static Calendar getTodaysExecTime(Calendar currentTimeCal) {
		Calendar todaysCal = NextRunDateCalculator.getDateInstance();
		todaysCal.set(Calendar.DAY_OF_MONTH, currentTimeCal
				.get(Calendar.DAY_OF_MONTH));
		todaysCal.set(Calendar.MONTH, currentTimeCal.get(Calendar.MONTH));
		todaysCal.set(Calendar.YEAR, currentTimeCal.get(Calendar.YEAR));
		// The hour comes from the property loader, and minutes and seconds are zeroed. A value of
		// 24 or more rolls into the next day under a lenient Calendar.
		todaysCal.set(Calendar.HOUR_OF_DAY, OpsReportsPropertyLoader
				.getReportExecutionTime());
		todaysCal.set(Calendar.MINUTE, 0);
		todaysCal.set(Calendar.SECOND, 0);
		return todaysCal;
	}

	/**
	 * Returns a fixed sample date (25 August 2009, 19:00).
	 * 
	 * @return sample calendar
	 */
	static Calendar getSampleDateCalendar() {
		Calendar todaysCal = NextRunDateCalculator.getDateInstance();
		todaysCal.set(Calendar.DAY_OF_MONTH, 25);
		// MONTH is 0-based, so 7 is August.
		todaysCal.set(Calendar.MONTH, 7);
		todaysCal.set(Calendar.YEAR, 2009);
		todaysCal.set(Calendar.HOUR_OF_DAY, 19);
		todaysCal.set(Calendar.MINUTE, 0);
		todaysCal.set(Calendar.SECOND, 0);
		return todaysCal;
	}

	public static void main(String[] args) throws ReportException {
		String[] reportTypes = new String[] { "DAILY", "WEEKLY", "MONTHLY",
				"BI_WEEKLY", "QUARTERLY" };
		// HashMap keeps no order, so the summary may list types in a different order from
		// reportTypes.
		Map map = new HashMap();
		for (int i = 0; i < reportTypes.length; i++) {
			System.out.println("########### " + reportTypes[i] + " ###########");
			Date nextRunDate = getNextRunDate(reportTypes[i]);
			map.put(reportTypes[i], nextRunDate);
		}

		System.out.println("****************************");
		Iterator iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			String type = (String) iterator.next();
			Date date = (Date) map.get(type);

			System.out.println("*******" + type + "**********");
			System.out.println("Next Run Date in PST: "
					+ OpsReportUtils.formatDate(date));
			System.out
					.println("Next Run Date in PST: "
							+ OpsReportUtils.getGMTDateInPSTFormat(date));
		}
	}
}
