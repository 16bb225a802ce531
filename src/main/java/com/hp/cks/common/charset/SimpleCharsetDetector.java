package com.hp.cks.common.charset;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsPSMDetector;

/**
 * Guesses the character set of a file with the Mozilla charset detector (jchardet).
 */
public class SimpleCharsetDetector {

	private static final String ASCII = "ASCII";

	/** the charset the detector is sure of, null if none */
	private String detectedCharset = null;

	/**
	 * Reads a file and guesses its character set.
	 * @param file the path of the file
	 * @return the names of the possible charsets: "ASCII" if the file holds only
	 *         7-bit characters, else the charset the detector is sure of, else all
	 *         probable charsets (the detector answers "nomatch" if none fits)
	 * @throws IOException if the file cannot be read
	 */
	public Vector simpleDetect(String file) throws IOException {
		Vector charsets = new Vector();
		// Reset on each call: the observer writes this field, so a charset found in an earlier
		// file would otherwise be reported for this one.
		detectedCharset = null;

		nsDetector det = new nsDetector(nsPSMDetector.ALL);
		det.Init(new org.mozilla.intl.chardet.nsICharsetDetectionObserver() {
			public void Notify(String charset) {
				detectedCharset = charset;
			}
		});

		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			byte[] buf = new byte[1024];
			int len;
			boolean done = false;
			boolean isAscii = true;
			while ((len = in.read(buf, 0, buf.length)) != -1) {
				// check whether the stream is only ascii
				if (isAscii) {
					// Once a chunk holds a non-ASCII byte, isAscii stays false and later chunks
					// are not checked again.
					isAscii = det.isAscii(buf, len);
				}
				// feed the detector until it is sure
				if (!isAscii && !done) {
					// After the detector reports done, the rest of the file is still read but no
					// longer fed to it.
					done = det.DoIt(buf, len, false);
				}
			}
			// DataEnd comes before detectedCharset is read, so a charset the detector settles on
			// at the end of the data can still be reported.
			det.DataEnd();

			// An empty file never clears isAscii, so it yields "ASCII".
			if (isAscii) {
				charsets.addElement(ASCII);
			} else if (detectedCharset != null) {
				charsets.addElement(detectedCharset);
			} else {
				String[] probable = det.getProbableCharsets();
				for (int i = 0; i < probable.length; i++) {
					charsets.addElement(probable[i]);
				}
			}
		} finally {
			in.close();
		}
		return charsets;
	}
}
