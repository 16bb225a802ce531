/*
 * Tests the general helpers on real temp files and fixed values. It covers unzipping, with its
 * return count and cleanup, byte comparison of files, MD5 hex, date formatting and comparison with
 * nulls, time zone differences, password decryption and the email pattern. The zip is placed next
 * to the target folder rather than inside it, so an entry that climbs out with ../ would land
 * where the test can see it.
 */
package com.hp.cks.concentra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import com.hp.cks.common.helper.ConcentraDateUtils;
import com.hp.cks.common.helper.Encryption;

/** The general helpers (files, zip, MD5, dates, the password cipher, constants). */
public class GeneralUtilsTest {

	/**
	 * Writes one entry per name: names ending in / become directory entries with no data, and the
	 * others hold the text "content of " followed by the name.
	 */
	private static void zip(File zip, String[] names) throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (int i = 0; i < names.length; i++) {
			out.putNextEntry(new ZipEntry(names[i]));
			if (!names[i].endsWith("/"))
				out.write(("content of " + names[i]).getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();
	}

	@Test
	public void unzipCompareAndReadFiles() throws Exception {
		File dir = Files.createTempDirectory("servers-unzip").toFile();
		File zip = new File(dir.getParentFile(), dir.getName() + ".zip");
		zip(zip, new String[] { "a.xml", "graphics/", "graphics/b.png", "../escaped.txt" });
		String root = dir.getPath() + "/";
		// Only the two files count: the directory entry is not counted and the ../ entry is not
		// written beside the folder. Afterwards the zip itself is gone.
		assertEquals(2, GeneralUtils.unZip(null, zip.getPath(), root, false));
		assertFalse(zip.exists());
		assertFalse(new File(dir.getParentFile(), "escaped.txt").exists());
		File a = new File(dir, "a.xml");
		assertEquals("content of a.xml", GeneralUtils.getFileContentAsString(null, a));
		assertEquals("content of graphics/b.png", GeneralUtils.getFileContentAsString(null, new File(dir, "graphics/b.png")));

		File copy = new File(dir, "copy.xml");
		Files.copy(a.toPath(), copy.toPath());
		assertTrue(GeneralUtils.byteForByte(a, copy));
		// One extra byte makes the files differ whichever is passed first; the next write keeps
		// the same length and changes only the case of the last letter.
		Files.write(copy.toPath(), "content of a.xml!".getBytes("UTF-8"));
		assertFalse(GeneralUtils.byteForByte(a, copy));
		assertFalse(GeneralUtils.byteForByte(copy, a));
		Files.write(copy.toPath(), "content of a.xmL".getBytes("UTF-8"));
		assertFalse(GeneralUtils.byteForByte(a, copy));

		// The digest comes back as 32 lowercase hex digits.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", GeneralUtils.getMD5String(null, "abc"));
		// A file that is not a zip, or a path that does not exist, unzips nothing and returns 0
		// instead of throwing, and the non-zip file is kept.
		assertEquals(0, GeneralUtils.unZip(null, a.getPath(), root, true));
		assertTrue(a.exists());
		assertEquals(0, GeneralUtils.unZip(null, new File(dir, "missing.zip").getPath(), root, true));
	}

	@Test
	public void datesAndTimezones() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date morning = f.parse("2024/03/05 08:00");
		Date evening = f.parse("2024/03/05 20:30");
		assertEquals("", DateOps.getStandardUIDate(null));
		// The morning instant falls before daylight saving starts in New York, so 08:00 UTC shows
		// there as 03:00, five hours back.
		assertEquals("2024-03-05 03:00", DateOps.formatDateWithTimezone(morning, "yyyy-MM-dd HH:mm", "America/New_York"));
		assertEquals("", DateOps.formatDateWithTimezone((Date) null, "yyyy", "UTC"));
		assertEquals(0, DateOps.compareDates(morning, morning, true));
		assertTrue(DateOps.compareDates(morning, evening, true) < 0);
		// A null date sorts before a real one, and maximumDate ignores a null argument.
		assertEquals(-1, DateOps.compareDates(null, evening, false));
		assertEquals(evening, DateOps.maximumDate(morning, evening));
		assertEquals(morning, DateOps.maximumDate(morning, null));
		// Arrays are compared position by position, nulls included, so the same dates in another
		// order differ; a null array equals an empty one.
		assertTrue(DateOps.compareDateArrayOrdered(new Date[] { morning, null }, new Date[] { morning, null }));
		assertFalse(DateOps.compareDateArrayOrdered(new Date[] { morning, evening }, new Date[] { evening, morning }));
		assertTrue(DateOps.compareDateArrayOrdered(null, new Date[0]));

		long h = 3600000L;
		// Swapping the two zones gives the same positive value, so the result is the size of the
		// gap, not its sign.
		assertEquals(5 * h + h / 2, ConcentraDateUtils.getTimezoneDifferenceInMillies(TimeZone.getTimeZone("UTC"), TimeZone.getTimeZone("Asia/Kolkata")));
		assertEquals(5 * h + h / 2, ConcentraDateUtils.getTimezoneDifferenceInMillies(TimeZone.getTimeZone("Asia/Kolkata"), TimeZone.getTimeZone("UTC")));
		// daylight saving counts only while it is in force: 4 hours in summer, 5 in winter
		assertEquals(-TimeZone.getTimeZone("America/New_York").getOffset(System.currentTimeMillis()), ConcentraDateUtils.getTimezoneDifferenceInMillies(TimeZone.getTimeZone("UTC"), TimeZone.getTimeZone("America/New_York")));
	}

	@Test
	public void passwordCipherAndConstants() {
		String plain = "Pw-42!";
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < plain.length(); i++)
			hex.append(String.format("%02x", BigInteger.valueOf(plain.charAt(i)).modPow(BigInteger.valueOf(7), BigInteger.valueOf(187))));
		assertEquals(plain, Encryption.decrypt(hex.toString()));
		assertEquals("", Encryption.decrypt(""));

		// Spaces in the local part and a domain with no dot are both rejected.
		assertTrue(CksConstants.EMAIL_PATTERN.matcher("john.smith@example.com").matches());
		assertFalse(CksConstants.EMAIL_PATTERN.matcher("john smith@example.com").matches());
		assertFalse(CksConstants.EMAIL_PATTERN.matcher("jsmith@localhost").matches());
	}
}
