package com.hp.cks.concentra.utils;

import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

public class SaveXSLUtils {

	/**
	 * This function writes the rows present in the Vector to the response as
	 * a tab separated UTF-16LE file to be opened in Excel
	 * 
	 * @param response
	 *            response to which the file is written
	 * @param session
	 *            Concentra Session
	 * @param xlsData
	 *            Vector of row Vectors holding the data to be printed
	 * @param fileName
	 *            : to name the file
	 * @throws IOException
	 * 
	 */
	public void saveAsXLS(HttpServletResponse response,
			ConcentraSession session, Vector xlsData, String fileName)
			throws IOException {

		// The charset must match the UTF-16LE encoding used for every write below.
		response.setContentType("application/x-msdownload; charset=UTF-16LE");
		

		// For example, report becomes report_ followed by 14 digits of local time, and then .xls.
		String csvFileName = getDateSuffixedFileName(fileName);

		response.setHeader("Content-Disposition", "attachment; filename="
				+ csvFileName + ".xls");

		ServletOutputStream output = response.getOutputStream();

		// The FF FE byte order mark tells Excel the file is little-endian UTF-16. It must be the
		// first bytes written.
		byte[] bom = new byte[] { (byte) 0xff, (byte) 0xfe };
		output.write(bom);

		Vector rowData = null;

		try {
			if (xlsData != null && xlsData.size() > 0) {
				for (int j = 0; j < xlsData.size(); j++) {
					rowData = (Vector) xlsData.get(j);
					for (int k = 0; k < rowData.size(); k++) {
						String tdata = (String) rowData.get(k);
						// The first column is written unquoted. Every later column gets a leading
						// tab and double quotes around its value.
						if (k == 0)
							output.write(tdata.getBytes("UTF-16LE"));
						else
							output.write(("\t" + "\"" + tdata + "\"").getBytes("UTF-16LE"));
					}
					output.write("\r\n".getBytes("UTF-16LE"));
				}
				// A blank line follows the last row, but only when there was data.
				output.write("\r\n".getBytes("UTF-16LE"));
				output.flush();
			}
		} catch (Exception ex) {
			// An error after the byte order mark is logged but not rethrown, so the client
			// receives a partial file.
			SessionLog.log("Error while writing " + fileName + " to excel: "
					+ ex.getMessage() + " " + StringOps.getStackTrace(ex),
					-2, session, this.getClass().getName());
			// here we will not throw exception
		} finally {
			// The stream is closed even when writing fails.
			output.close();
		}
	}

	/**
	 * This Method generates an file with date suffixed to the fileName
	 * 
	 * @param fileName
	 *            file name which will be appended with date
	 * 
	 */
	private static String getDateSuffixedFileName(String fileName) {
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

		final String DATE_FORMAT = "yyyyMMddHHmmss";
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

		sdf.setTimeZone(TimeZone.getDefault());

		String currentTime = sdf.format(calendar.getTime());
		fileName = fileName + "_" + currentTime;
		return fileName;
	}

}
