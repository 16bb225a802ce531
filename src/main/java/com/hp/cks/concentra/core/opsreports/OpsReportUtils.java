package com.hp.cks.concentra.core.opsreports;

import com.seldevia.fc.common.IDfTime;
import com.hp.cks.common.helper.ConcentraDateUtils;
import com.hp.cks.common.helper.NextRunDateCalculator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Utility methods for the ops reports
 */

public class OpsReportUtils {

	/**
	 * These two patterns describe the same layout in DQL and Java syntax. Change them together, or
	 * the text built in getDqlDateString no longer matches the pattern sent with it.
	 */
	public static final String DFC_DATE_FORMAT = "yyyy/mm/dd hh:mi:ss";
	public static final String JAVA_DATE_FORMAT_FOR_DFC = "yyyy/MM/dd HH:mm:ss";
	public static final TimeZone GMT_TIME_ZONE = TimeZone.getTimeZone("GMT");
	public static final TimeZone PST_TIME_ZONE = TimeZone.getTimeZone("PST");
	public static String DQL_EXECUTION_FAILED = "DQL execution failed; Incorrect DQL";
	public static String CSV_GENEARATION_FAILED = "CSV generation failed";
	public static String METADATA_GENEARATION_FAILED = "Metadata generation failed";
	public static String ZIP_GENEARATION_FAILED = "Zip generation failed";	
	public static String METADATA_UPLOAD_FAILED ="Metadata upload failed";
	public static String ZIP_UPLOAD_FAILED ="Zip upload failed";	
	public static String REPORT_UPLOAD_SUCCESS ="Metadata and zip files uploaded successfully";
	
	/**
	 * Null in, null out.
	 */
	public static Date convertIDFTimeToDate(IDfTime idfDate) {
		if (idfDate != null) {
			return idfDate.getDate();
		}
		return null;
	}

	/**
	 * Method to get the date for the given year, month and day
	 * 
	 * @return
	 */
	public static Date getCalendarDate(String year, String month, String day) {
		Calendar cal = getDateInstance();
		// Only year, month and day are set, so the time of day stays at the current GMT time
		// rather than midnight. Month input is 1-based, hence the minus one. Non-numeric parts
		// throw NumberFormatException.
		cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer
				.parseInt(day));
		return cal.getTime();
	}

	/**
	 * Methods returns server time in the format ddMMyyyyHHmmss.
	 * 
	 * @return Returns server time in the format ddMMyyyyHHmmss.
	 */
	public static String serverTimeStamp() {
		// The formatter uses the JVM default time zone, not the calendar's GMT zone, because
		// getTime() yields a zone-free instant.
		DateFormat df = new SimpleDateFormat("ddMMyyyyHHmmss");
		Date today = getDateInstance().getTime();
		if (today == null) {
			return "";
		}

		return df.format(today);

	}

	/**
	 * Builds a comma list of quoted group names with quotes doubled, e.g. A and O'Neil give
	 * 'A','O''Neil'. A null or empty list gives a single empty literal, so the result is never
	 * blank. Every element must be a workGroupBean, or the cast fails.
	 */
	public static String sqlStringFormat(ArrayList list) {
		if (list != null && list.size() > 0) {
			workGroupBean wgBean = (workGroupBean) list.get(0);
			String sqlStr = "'" + escapeQuotes(wgBean.getWgname()) + "'";
			for (int i = 1; i < list.size(); i++) {
				wgBean = (workGroupBean) list.get(i);
				sqlStr = sqlStr + "," + "'" + escapeQuotes(wgBean.getWgname()) + "'";
			}
			return sqlStr;
		} else {
			return "''";
		}
	}

	// doubles single quotes so the value stays inside its quoted literal
	static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Only strings longer than length are trimmed and cut, and shorter ones keep their spaces. For
	 * example, "  abc  " with length 5 gives "abc". length must not be negative.
	 */
	public static String truncate(String string, int length) {
		if (string != null) {
			if (string.length() > length) {
				String trimmed = string.trim();
				return trimmed.length() > length ? trimmed.substring(0, length) : trimmed;
			}
		}
		return string;
	}

	public static boolean isBlankOrNull(String value) {
		if (value == null || value.trim().equals(""))
			return true;
		return false;
	}

	public static Date getAuthorizedDate(String consultYear,
			String consultMonth, String consultDay) {
		// Null unless all three parts hold non-blank text.
		if (isBlankOrNull(consultDay) || isBlankOrNull(consultMonth)
				|| isBlankOrNull(consultYear))
			return null;
		else
			return getCalendarDate(consultYear, consultMonth, consultDay);
	}	
	
	/**
	 * Helper method to get the date string in DQL DATE TYPE format
	 * @param date
	 * @return
	 */
	public static String getDqlDateString(Date date)
	  {
	    if (date != null)
	    {
	      SimpleDateFormat fmt = new SimpleDateFormat(JAVA_DATE_FORMAT_FOR_DFC);
	      String dateStr = fmt.format(date);
	      // Yields date('<formatted text>', 'yyyy/mm/dd hh:mi:ss'), with the text formatted in the
	      // JVM default zone.
	      return "date('"+dateStr + "', '" + DFC_DATE_FORMAT + "')";
	    }
	    return null;
	  }
	/**
	 * Helper method to get the current server date in DQL format
	 * @return
	 */
	  public static String getDqlDateString()
	  {
	    return getDqlDateString(new Date());
	  }	  
	
	  /**
	   * Method to compute the next run date for the given frequency
	   * @param errors
	   * @param frequency
	   * @return
	   */
	  public static Date getNextRunDate(ActionErrors errors,String frequency){
			// Null for a blank or NEVER frequency and on failure. On failure an error is added
			// under "frequency", so errors must not be null in that case.
			Date nextRundate=null;
			try {
				if(!isBlankOrNull(frequency) && !frequency.equalsIgnoreCase("NEVER")){
					nextRundate=NextRunDateCalculator.getNextRunDate(frequency);
				}
			}catch (Exception e) {
				errors.add("frequency", new ActionError("error.nextrundate.generate"));
			}
			return nextRundate;
		}

/**
 * Method to get the PST date format from the GMT date
 * @param date
 * @return
 */
	public static String getGMTDateInPSTFormat(Date date) {	
		
		if (date != null) {
			Date pstCal = getGMTDateInPST(date);
			return formatDate(pstCal);
		} else {
			return "";
		}
	}
	
	/**
	 * Method to conver the date in PST date format
	 * @param date
	 * @return
	 */
	public static Date getGMTDateInPST(Date date) {
		// Null when the input is null or the conversion throws. The exception is only printed.
		Date pstDate = null;

		if (date != null) {
			try {

				long timeDifferenceBwnGMTAndPST = getTimeDifferenceBwnGMTAndPST();

                Calendar pstCal = Calendar.getInstance(PST_TIME_ZONE);
                // The instant itself is moved by the zone difference. The PST calendar does not
                // change what getTime() returns.
                pstCal.setTimeInMillis(date.getTime() - timeDifferenceBwnGMTAndPST);

                pstDate = pstCal.getTime();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return pstDate;
		} else {
			return null;
		}
	}

	/**
	 * Method to create a Calendar instance
	 * @return
	 */
	public static Calendar getDateInstance() {
		return Calendar.getInstance(OpsReportUtils.GMT_TIME_ZONE);
	}

 
	
	/**
	 * Method to be used for validations of sensitive data.
	 * @return
	 */
	public static boolean isSensitiveData(String data) {
		// Case-insensitive substring match. data must not be null.
		if (data.toUpperCase().indexOf("C_USER_INFO") != -1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Method to get the Time Difference Bwn GMT And PST
	 * @return
	 */
	public static long getTimeDifferenceBwnGMTAndPST() {
		long diff = ConcentraDateUtils.getTimezoneDifferenceInMillies(OpsReportUtils.GMT_TIME_ZONE, OpsReportUtils.PST_TIME_ZONE);
		return diff;
	}
	
	/**
	 * Method to format the date as string in the format "dd-MMM-yyyy HH:mm".
	 * @param cal
	 * @return
	 */
    public static String formatDate(Calendar cal) {
        if (cal != null) {

            Date date = cal.getTime();

            return formatDate(date);
        } else {
            return "";
        }
    }

    /**
     * Method to format the date as "dd-MMM-yyyy HH:mm".
     * @param date
     * @return
     */
    public static String formatDate(Date date) {
        if (date != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
            return dateFormat.format(date);
        } else {
            return "";
        }
    }
	
}
