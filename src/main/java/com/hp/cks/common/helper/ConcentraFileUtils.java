/*
 * Writes tabular data as quoted, comma-separated UTF-16LE text, copies one stream into a file or
 * another stream, and makes random ten-digit keys. writeToExcelOrCSV drives the table path: it
 * writes a byte order mark, then the header rows, then every data row, and each cell goes through
 * writeCellValue, which quotes and ends it. writeToFile opens the file and hands it to
 * writeToStream, which closes both streams when it finishes.
 */
package com.hp.cks.common.helper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class ConcentraFileUtils {

	private static final String UTF16_LITTLE_ENDIAN = "UTF-16LE";

	/**************************************************************************************************************
	 * Description : writes to excel or csv
	 *************************************************************************************************************/
	public static boolean writeToExcelOrCSV(String[] header,
			Vector<List<String>> list, OutputStream writer) throws IOException {
		BufferedWriter output = null;
		try {
			output = new BufferedWriter(new OutputStreamWriter(writer,
					UTF16_LITTLE_ENDIAN));
			// byte order mark for UTF-16 little endian, i.e., FF FE
			byte[] bom = { (byte) 0xFF, (byte) 0xFE };
			// The mark goes straight to the raw stream while the BufferedWriter holds the text
			// until flush, so these two bytes land ahead of every encoded character.
			writer.write(bom);
			writeHeaderInExcelOrCSV(header, output);
			writeValuesToExcelOrCSV(list, output);
			// Flushes but does not close, so the caller still owns the stream and must close it.
			output.flush();
		} catch (IOException ex) {
			throw ex;
		}
		return true;
	}

	/**************************************************************************************************************
	 * Description : writes header to excel or csv
	 *************************************************************************************************************/
	private static void writeHeaderInExcelOrCSV(String[] columnHeader,
			BufferedWriter output) throws IOException {
		// The header is first written as one quoted CSV row, with commas between names and a
		// newline after the last.
		for (int i = 0; i < columnHeader.length; i++) {
			String value = columnHeader[i];
			writeCellValue(output, value, columnHeader.length, i);
		}
		// header line again, tab separated
		output.write(columnHeader[0]);
		// The first name was written just above, so an empty header array throws
		// ArrayIndexOutOfBoundsException; for {"Id","Name"} the second line is Id, a tab, Name,
		// then CRLF, with no quotes.
		StringBuffer outputStr = new StringBuffer();
		for (int i = 1; i < columnHeader.length; i++) {
			outputStr.append("\t").append(columnHeader[i]);
		}
		output.write(outputStr.toString());
		output.write("\r\n");
	}

	/**************************************************************************************************************
	 * Description : write values to excel or csv
	 *************************************************************************************************************/
	private static void writeValuesToExcelOrCSV(Vector<List<String>> listOflist,
			BufferedWriter output) throws IOException {
		// Each inner list is one row, and rows may differ in length because the last-cell test
		// uses that row's own size; an empty inner list writes nothing, not even a line break.
		for (int i = 0; i < listOflist.size(); i++) {
			List<String> subList = listOflist.get(i);
			int j = 0;
			for (; j < subList.size(); j++) {
				String value = subList.get(j);
				writeCellValue(output, value, subList.size(), j);
			}
		}
	}

	/**************************************************************************************************************
	 * Description : writes cell value and appends it to buffered writer
	 *************************************************************************************************************/
	private static void writeCellValue(BufferedWriter stream, String attVal,
			int totalAttrCount, int currentAttCount) throws IOException {
		// Opens a quote and doubles any embedded quote, so say "hi" becomes "say ""hi""";
		// String.valueOf turns a null cell into the text null.
		String value = "\"" + String.valueOf(attVal).replace("\"", "\"\"");
		// Only the cell at index totalAttrCount - 1 gets a closing quote and a newline; every
		// other cell gets a closing quote and a comma, so a, b, c becomes "a","b","c" and a
		// newline.
		if (currentAttCount < totalAttrCount - 1) {
			value = value + "\",";
		} else {
			value = value + "\"\n";
		}
		stream.write(value);
	}

	/*****************************************************************************************************************
	 * Description : this method is used to write an input stream into a file
	 *****************************************************************************************************************/
	public static void writeToFile(InputStream ins, File file)
			throws IOException {
		// writeToStream closes this stream, including when the copy fails.
		OutputStream fileOutputStream = new FileOutputStream(file);
		writeToStream(ins, fileOutputStream);
	}

	/*****************************************************************************************************************
	 * Description : this method is used to write from InputStream to
	 * OutputStream
	 *****************************************************************************************************************/
	public static void writeToStream(InputStream inputStream,
			OutputStream outputStream) throws IOException {
		// Copies in chunks of 8192 bytes, and read returning -1 at end of input ends the loop.
		byte[] buff = new byte[8192];
		int bytesRead;
		BufferedOutputStream outStream = null;
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(inputStream);
			outStream = new BufferedOutputStream(outputStream);
			bytesRead = bis.read(buff);
			while (bytesRead > 0) {
				outStream.write(buff, 0, bytesRead);
				bytesRead = bis.read(buff);
			}
		} catch (IOException e) {
			throw e;
		} finally {
			// Flush and close run in finally, so buffered bytes are written out and both streams
			// are released even when a read or a write throws.
			if (outStream != null) {
				outStream.flush();
				outStream.close();
			}
			if (bis != null) {
				bis.close();
			}
		}
	}

	/*****************************************************************************************************************
	 * Description : this method generates a random number and returns a 10
	 * digit numeric
	 *****************************************************************************************************************/
	public static String contentKey() {
		StringBuffer sb = new StringBuffer();
		long randomnum = 0;
		int count = 0;
		// The seed comes from the clock, so two calls in the same millisecond return the same key.
		Random random = new Random(System.currentTimeMillis());
		while (count < 10) {
			int digit = random.nextInt(10);
			// A zero drawn first is discarded and drawing goes on, so the key is always ten digits
			// with no leading zero.
			if (count == 0 && digit == 0)
				continue;
			sb.append((char) (digit + '0'));
			randomnum = randomnum * 10 + digit;
			count++;
		}
		String randomString = sb.toString();
		return randomString;
	}
}
