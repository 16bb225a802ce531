package com.hp.cks.common.charset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

import com.hp.cks.common.helper.MultibyteCharacterHandler;
import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;

/** Charset detection of files to check in, and cleaning of non-printable characters. */
public class SimpleCharsetDetectorTest {

	private static String file(String text, String charset) throws Exception {
		File f = File.createTempFile("servers-charset", ".xml");
		Files.write(f.toPath(), text.getBytes(charset));
		return f.getPath();
	}

	@Test
	public void filesAreDetectedMissingOnesReportedAndTextCleaned() throws Exception {
		SimpleCharsetDetector det = new SimpleCharsetDetector();
		String body = "<?xml version=\"1.0\"?><doc><title>Gr\u00fc\u00dfe \u65e5\u672c\u8a9e \u00e9t\u00e9</title></doc>";
		assertEquals("[ASCII]", det.simpleDetect(file("<doc><title>plain</title></doc>", "US-ASCII")).toString());
		assertEquals("[UTF-8]", det.simpleDetect(file(body + body + body, "UTF-8")).toString());
		Vector latin = det.simpleDetect(file("<doc>caf\u00e9 cr\u00e8me br\u00fbl\u00e9e na\u00efve</doc>", "ISO-8859-1"));
		assertFalse(latin.toString(), latin.contains("UTF-8"));
		try {
			det.simpleDetect("/nonexistent/servers/file.xml");
			fail("read a missing file");
		} catch (FileNotFoundException e) {
			assertTrue(e.getMessage().contains("file.xml"));
		}

		ConcentraSession s = DocbaseFixture.login("mjones", "mjones1");
		try {
			MultibyteCharacterHandler h = new MultibyteCharacterHandler(s);
			assertEquals("Laser Jet 4 tray", h.convertMultibyteChars("Laser\u00a0Jet\u000b4\u00a0tray"));
			assertEquals("  ", h.convertMultibyteChars("  "));
			assertEquals(null, h.convertMultibyteChars(null));
		} finally {
			ConcentraSessionManager.logout(s);
		}
	}
}
