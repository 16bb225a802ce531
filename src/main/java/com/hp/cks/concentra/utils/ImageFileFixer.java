package com.hp.cks.concentra.utils;

import com.hp.cks.concentra.core.session.SessionLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Checks one file per call and keeps running counts across calls, so one instance covers a whole
 * run and printStats reports the totals.
 */
public class ImageFileFixer {

	private boolean ftp = false;
	private int totalCount = 0;
	private int goodCount = 0;
	private int wrongTypeCount = 0;
	private int ftpFixCount = 0;
	private int nonImageCount = 0;
	private int timeoutCount = 0;

	public ImageFileFixer() {
	}

	public void setSmartFTP(boolean enabled) {
		ftp = enabled;
	}

	public boolean getSmartFTP() {
		return ftp;
	}

	public void printStats() {
		SessionLog.log("--- Stats from this run ---", 1, null,
				this.getClass().getName());
		SessionLog.log("Processed: " + totalCount, 1, null, this.getClass()
				.getName());
		SessionLog.log("  Good images: " + goodCount, 1, null, this.getClass()
				.getName());
		// Non-images are left out of the unresolved count: 10 processed, 6 good and 1 non-image
		// gives 3 unresolved.
		SessionLog.log("  Unresolved: "
				+ (totalCount - goodCount - nonImageCount), 1, null,
				this.getClass().getName());
		SessionLog.log("Problem breakdown", 1, null, this.getClass().getName());
		SessionLog.log("  Wrong type: " + wrongTypeCount, 1, null, this
				.getClass().getName());
		SessionLog.log("  Non-images: " + nonImageCount, 1, null, this
				.getClass().getName());
		SessionLog.log("  Fixed FTP corruption for: " + ftpFixCount, 1, null,
				this.getClass().getName());
		SessionLog.log("  Parse attempt timed out for: " + timeoutCount, 1,
				null, this.getClass().getName());
	}

	public FixResult fixImage(File image) {
		// fixedImage starts as the given file, so the steps below can always read it even when no
		// rename happens.
		FixResult result = new FixResult(image);
		totalCount++;
		SessionLog.log("Checking file: " + image.getName(), 1, null, this
				.getClass().getName());

		// check to see if file extension matches contents
		String extType = FormatDetector.getTypeFromExtension((new Filename(
				image.getName()).getExt()));
		String headerType = FormatDetector.getTypeFromHeader(image);
		SessionLog.log("extension = " + extType, 1, null, this.getClass()
				.getName());
		SessionLog.log("header    = " + headerType, 1, null, this.getClass()
				.getName());
		if (!extType.equals(headerType)) {
			// The header decides the new extension, so the attributes and any FTP repair below act
			// on the renamed file now held in result.fixedImage.
			result.fixedImage = renameFile(image, FormatDetector
					.getExtensionFromType(headerType));
			result.setFixFlag(FixResult.FIX_WRONG_TYPE);
			result.correctType = headerType;
			wrongTypeCount++;
		}

		// if it's an image, try to read each header
		if (FormatDetector.isImage(headerType)) {
			result.attributes = ImageAttributer
					.getImageAttributes(result.fixedImage);
			boolean isGood = result.attributes.areValid();
			// was it an FTP issue?
			if (!isGood && ftp) {
				// Only runs when smart FTP is on and the first parse failed; it may replace
				// result.attributes.
				doSmartFTP(result);
			}
			// should we warn that it likely is an image?
			if (result.attributes.status == 21) {
				// Status 21 is what this class counts and logs as a parse timeout.
				timeoutCount++;
				SessionLog.log("WARNING: " + image.getName()
						+ " timed out while parsing", -2,
						null, this.getClass().getName());
			}
			// Checked again rather than reusing isGood because doSmartFTP may have replaced the
			// attributes with those of the repaired file.
			if (result.attributes.areValid()) {
				goodCount++;
			}
		} else {
			SessionLog.log(headerType + " is not an image!", 1, null, this
					.getClass().getName());
			result.setFixFlag(FixResult.FIX_NON_IMAGE);
			nonImageCount++;
		}
		return result;
	}

	/**
	 * Keeps whichever copy parses: a valid repair replaces the file and the backup is deleted;
	 * otherwise the repair is deleted and the backup gets the original extension back, lowercased
	 * by renameFile. Nothing changes when no CR+LF pair was found or the repair threw.
	 */
	private void doSmartFTP(FixResult result) {
		// assume image broken
		// run an ftp fix
		FTPFix ftpFix = fixFTP(result.fixedImage);

		if (ftpFix.changed) {
			// let's see if the rewrite worked
			result.attributes = ImageAttributer
					.getImageAttributes(ftpFix.fix);

			if (result.attributes.areValid()) {
				// it helped! don't need the backup file
				result.fixedImage = ftpFix.fix;
				ftpFixCount++;
				deleteFile(ftpFix.bak);
			} else {
				// it didn't help, and the file that needs to have
				// the correct name isn't the fix file
				deleteFile(ftpFix.fix);
				result.fixedImage = renameFile(ftpFix.bak, ftpFix.origExt);
			}
		}
		// else it was fine, and there's a failure
		// somewhere else
	}

	/**
	 * Writes a copy named <name>.fix with every CR+LF pair reduced to LF. Example: photo.JPG with
	 * such pairs ends as photo.jpg (repaired) beside photo.bak (original).
	 */
	private FTPFix fixFTP(File f) {
		SessionLog.log("  scanning for FTP chars", 1, null, this.getClass()
				.getName());
		FTPFix ftpFix = new FTPFix();
		ftpFix.bak = null;

		InputStream in = null;
		OutputStream out = null;
		try {
			// create output filename
			Filename name = new Filename(f.getName());
			ftpFix.origExt = name.getExt();
			String fixName = name.getNameNoExt() + ".fix";
			ftpFix.fix = new File(f.getParent(), fixName);

			// convert CR+LF into just LF
			int badSeqCnt = 0;
			byte[] buff;
			in = new FileInputStream(f);
			out = new FileOutputStream(ftpFix.fix);

			// Carries a CR across 8K chunks: a CR ending one chunk is held back, then dropped if
			// the next chunk opens with LF, or written back otherwise.
			boolean gotCR = false;
			while (in.available() > 0) {
				int lastWrite = 0;

				// get 8K of data at a time
				buff = new byte[8 * 1024];
				int bytesRead = in.read(buff);

				for (int i = 0; i < bytesRead; i++) {
					// if its a LF and the previous char was a CR,
					// reset flag, write up to but not including CR,
					// and update the last write position
					if (buff[i] == 0xA && gotCR) {
						gotCR = false;
						// At i == 0 the CR was held back from the previous chunk and never
						// written, so there is nothing to cut.
						if (i > 0) {
							out.write(buff, lastWrite, i - lastWrite - 1);
						}
						// lastWrite points at the LF so it goes out with the next write. For
						// "A\r\nB", "A" is written above and "\nB" after the loop.
						lastWrite = i;
						badSeqCnt++;
					} else if (i == 0 && gotCR) {
						// a CR held back from the previous chunk is kept
						out.write(0xD);
					}
					// remember whether this char is a CR
					gotCR = (buff[i] == 0xD);
				}
				// write what's left, holding back a trailing CR
				int end = gotCR ? bytesRead - 1 : bytesRead;
				out.write(buff, lastWrite, end - lastWrite);
			}
			// A CR at the very end of the file has no LF after it and is kept.
			if (gotCR) {
				out.write(0xD);
			}
			// Both streams are closed before the renames below; the finally block closes them
			// again.
			FormatDetector.closeInStream(in);
			FormatDetector.closeOutStream(out);
			SessionLog.log("  wrote " + fixName + " removing " + badSeqCnt
					+ " bad EOL sequences", 1, null, this.getClass().getName());
			// With no pairs the copy is deleted and changed stays false, so the original is left
			// as it was.
			if (badSeqCnt > 0) {
				ftpFix.changed = true;
				ftpFix.bak = renameFile(f, ".bak");
				ftpFix.fix = renameFile(ftpFix.fix, name.getExt());
			} else {
				deleteFile(ftpFix.fix);
			}
		} catch (Exception e) {
			SessionLog.log("  FTP fix failed:  " + e.getMessage(), 1, null, this
					.getClass().getName());
		} finally {
			FormatDetector.closeInStream(in);
			FormatDetector.closeOutStream(out);
		}
		return ftpFix;
	}

	// /////////////////////////////////////////////////////////////////
	/**
	 * 
	 * Container class to return info about an FTP fix attempt
	 */
	private class FTPFix {

		boolean changed = false;

		File fix;

		File bak;

		String origExt;
	}

	// /////////////////////////////////////////////////////////////////
	/**
	 * 
	 * Container class to return info about an fix attempt
	 */
	public static class FixResult {

		public final static int FIX_NONE = 0;

		public final static int FIX_WRONG_TYPE = 1; // 0x1

		public final static int FIX_NON_IMAGE = 2; // 0x2

		public final static int FIX_FTP = 4; // 0x4

		/**
		 * A bit set; flags combine with OR, so one file can carry both FIX_WRONG_TYPE and
		 * FIX_NON_IMAGE (fix == 3).
		 */
		public int fix = FIX_NONE;

		public File fixedImage = null;

		public ImageAttributer.Attributes attributes = null;

		public String correctType = null;

		FixResult(File f) {
			// make sure the image is set from the start
			fixedImage = f;
		}

		void setFixFlag(int flag) {
			fix = fix | flag;
		}

		public boolean hasFixFlag(int flag) {
			// True only when every bit of flag is set, so a combined mask such as 3 needs both
			// flags.
			return ((fix & flag) == flag);
		}
	}

	// /////////////////////////////////////////////////////////////////
	/**
	 * 
	 * @param f
	 *            the File whos extension is to be updated
	 * @param newType
	 *            a String containing a new extension INCLUDING the leading
	 *            period (.)
	 * @return the original file with the extension replaced with newType
	 */
	private File renameFile(File f, String newType) {
		// get all the parts of the filename
		String newName = (new Filename(f.getName())).getNameNoExt()
				+ newType.toLowerCase();
		File fn = new File(f.getParent(), newName);
		// rename
		if (f.renameTo(fn)) {
			SessionLog.log("  renamed " + f.getName() + " to " + newName, 1,
					null, this.getClass().getName());
		} else {
			SessionLog.log("  WARNING: failed to rename " + f.getName()
					+ " to " + newName, 1, null, this.getClass().getName());
		}
		// Returns the target path even when the rename failed; the failure is only logged.
		return fn;
	}

	private void deleteFile(File f) {
		String name = f.getName();
		if (f.delete()) {
			SessionLog.log("  deleted " + name, 1, null, this.getClass()
					.getName());
		} else {
			SessionLog.log("  WARNING: failed to delete " + name, 1, null,
					this.getClass().getName());
		}
	}

	// //////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////
	public static class Filename {
		private static final String DELIM = ".";

		private String name = null;

		private String ext = null;

		/**
		 * Splits at the last dot only: "a.tar.gz" gives name "a.tar" and ext "gz"; ".bashrc" gives
		 * an empty name.
		 */
		public Filename(String filename) {
			// find the last dot
			int delimPos = filename.lastIndexOf(ImageFileFixer.Filename.DELIM);
			if (delimPos >= 0) {
				name = filename.substring(0, delimPos);
				ext = filename.substring(delimPos + 1, filename.length());
			} else {
				// no extension
				name = filename;
			}
		}

		public String getName() {
			return name + getExt();
		}

		public String getNameNoExt() {
			return name;
		}

		public String getExt() {
			return (ImageFileFixer.Filename.DELIM + ext);
		}

		public String getExtNoDelim() {
			return (ext);
		}
	}
}
