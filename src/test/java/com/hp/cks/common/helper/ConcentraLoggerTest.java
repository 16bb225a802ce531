/*
 * Checks that ConcentraLogger gives each class a log4j logger writing to a file at the path given,
 * one file per logger, and that asking again for the logger of the same class sends its output to
 * the new file. The test makes a temporary folder and deletes it afterwards.
 */
package com.hp.cks.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.junit.Test;

/** The job loggers, each a log4j logger writing to a dated file of its own. */
public class ConcentraLoggerTest {

	@Test
	public void eachJobLogsToItsOwnDatedFile() throws Exception {
		File dir = Files.createTempDirectory("admin-joblog").toFile();
		try {
			// String and Integer are different classes, so they get different loggers. The last
			// part of each path is the file name, and its folder is one the test expects the
			// logger to create.
			Logger first = ConcentraLogger.getLog4JLoggerWithDateTime(String.class, dir.getPath() + "/nightly/extract");
			Logger second = ConcentraLogger.getLog4JLoggerWithDateTime(Integer.class, dir.getPath() + "/weekly/report");
			first.info("extract started");
			first.debug("extract detail");
			second.error("report failed");
			File[] extract = new File(dir, "nightly").listFiles();
			File[] report = new File(dir, "weekly").listFiles();
			assertEquals(1, extract.length);
			// The dated variant adds eight digits, an underscore and six digits before ".log".
			assertTrue(extract[0].getName(), extract[0].getName().matches("extract-\\d{8}_\\d{6}\\.log"));
			String e = FileUtils.readFileToString(extract[0], "UTF-8");
			assertTrue(e, e.contains(" INFO [") && e.contains("-extract started"));
			// A DEBUG line reaching the file shows the logger lets DEBUG through.
			assertTrue(e, e.contains("DEBUG [") && e.contains("-extract detail"));
			// The second logger's messages never reach the first file.
			assertFalse(e.contains("report failed"));
			String r = FileUtils.readFileToString(report[0], "UTF-8");
			assertTrue(r, r.contains("ERROR [") && r.contains("-report failed"));

			// taking the logger of a class again moves it to the new file
			Logger again = ConcentraLogger.getLog4JLogger(String.class, dir.getPath() + "/nightly/rerun");
			again.info("rerun started");
			assertTrue(FileUtils.readFileToString(new File(dir, "nightly/rerun.log"), "UTF-8").contains("rerun started"));
			// The first file is no longer written, so the logger is moved rather than given a
			// second file.
			assertFalse(FileUtils.readFileToString(extract[0], "UTF-8").contains("rerun started"));
		} finally {
			FileUtils.deleteQuietly(dir);
		}
	}
}
