package com.hp.cks.concentra.utils;

import com.hp.cks.concentra.core.session.SessionLog;
import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiControl;
import com.sun.jimi.core.JimiDecoderFactory;
import com.sun.jimi.core.raster.JimiRasterImage;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.ReplicateScaleFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Builds a PNG thumbnail of at most 50x50 on a worker thread, so a decode that hangs can be
 * abandoned after TIMEOUT_SECS.
 */
class ImageThumber implements Runnable {

	private static final int THUMB_WIDTH = 50;

	private static final int THUMB_HEIGHT = 50;

	public static final String THUMB_MIME = "image/png";

	public static final String THUMB_EXTENSION = ".png";

	// seconds to wait for the thumbnail thread
	private static final int TIMEOUT_SECS = 1;

	// //////////////////////////////////////////////////////////////
	public static boolean getImageThumbnail(String infile, String outfile) {
		// the thread will run and signal when complete
		// if the thread times out, it will have a status
		// of failure
		ThumbDetails params = new ThumbDetails(infile, outfile);
		Thread t = new Thread(new ImageThumber(params));
		t.start();

		// params is both the lock and the signal; completed is checked after the wait, so a notify
		// sent before the wait starts only costs the wait time.
		synchronized (params) {
			try {
				params.wait(TIMEOUT_SECS * 1000);
			} catch (InterruptedException e) {
				// get at it when we check params.completed
			}
		}
		// Only completed decides the outcome; an unfinished thread is stopped and its result
		// forced to false.
		if (!params.completed) {
			t.stop();
			params.thunmbnailCreated = false;
			SessionLog
					.log(
							"FAILED: Thumbnail attempt exceeded timout value"
									+ " ("
									+ Integer.toString(TIMEOUT_SECS)
									+ " seconds)", -2,
							null, "ImageThumber");
		}
		return (params.thunmbnailCreated);
	}

	// //////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////

	private ThumbDetails params = null;

	public ImageThumber() {
	}

	public ImageThumber(ThumbDetails details) {
		params = details;
	}

	public void run() {
		InputStream in = null;
		try {
			SessionLog.log("Attempting to create thumbnail image"
					+ params.inFile, 1, null, this.getClass().getName());

			// start the clock
			long startTime = (new Date()).getTime();

			// find the mime type for Jimi using the extension
			String mime = LookupMap.LookupType(params.inFile);
			if (mime == null) {
				throw new Exception(params.inFile
						+ " is not a supported format for " + params.inFile);
			}

			// start reading the image
			in = new FileInputStream(params.inFile);

			JimiRasterImage orig = Jimi.getRasterImage(in, mime, 1);
			// Width and height are read only after waitInfoAvailable.
			orig.waitInfoAvailable();

			// get the available dimensions
			int widthOrig = orig.getWidth();
			int heightOrig = orig.getHeight();

			int widthThumb;
			int heightThumb;

			// no change needed
			if ((widthOrig <= THUMB_WIDTH) && (heightOrig <= THUMB_HEIGHT)) {
				widthThumb = widthOrig;
				heightThumb = heightOrig;
			}

			// resize required
			else {
				// get aspect ratio
				double aspectRatio = (double) widthOrig / (double) heightOrig;

				// calculate scaling factor
				double scaleFactor;

				// The longer side is scaled to 50 and the other side follows the same factor:
				// 200x100 scales by 4 to 50x25, 100x400 by 8 to 12x50.
				if (aspectRatio > 1) {
					scaleFactor = widthOrig / (double) THUMB_WIDTH;
				} else {
					scaleFactor = heightOrig / (double) THUMB_HEIGHT;
				}

				// calc values, at least 1 in case either size is 0
				widthThumb = Math.max((int) (widthOrig / scaleFactor), 1);
				heightThumb = Math.max((int) (heightOrig / scaleFactor), 1);
			}

			// make sure we're done reading the file
			orig.waitFinished();
			SessionLog.log("Image for thumbnailing read. " + params.inFile, 1,
					null, this.getClass().getName());

			// get a producer on the original image
			ImageProducer producer = orig.getImageProducer();

			// build the imageFilter
			ImageFilter filter = new ReplicateScaleFilter(widthThumb,
					heightThumb);

			// create a new producer that will setup and run the filter on
			// our input producer
			ImageProducer thumbProducer = new FilteredImageSource(producer,
					filter);

			// create the image from the ImageProducer
			Image thumb = Toolkit.getDefaultToolkit()
					.createImage(thumbProducer);

			// get a stream to write to disk
			OutputStream out = new FileOutputStream(params.outFile);

			// have Jimi write the image
			Jimi.putImage(THUMB_MIME, thumb, out);

			// close the stream
			out.flush();
			out.close();

			// close the input stream
			in.close();

			// stop the clock and report
			long millis = (new Date()).getTime() - startTime;
			SessionLog.log("Generated image thumbnail as " + params.outFile
					+ " in " + Long.toString(millis) + "ms", 1, null, this
					.getClass().getName());
			// Set only after the output is closed, so any earlier failure leaves it false.
			params.thunmbnailCreated = true;
		} catch (Exception exp) {
			SessionLog.log("FAILED: Thumbnail generatation for "
					+ params.inFile + ": " + StringOps.getStackTrace(exp),
					-2, null, this.getClass().getName());
		} finally {
			// null-safe close
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			SessionLog.log("Thumbnail image created: from=" + params.inFile
					+ ", to=" + params.outFile + ", status="
					+ params.thunmbnailCreated, 1, null, this.getClass()
					.getName());

			// lock on the params
			// and notify that the operation is complete
			synchronized (params) {
				// Set in finally so the waiting caller wakes on failure too, not only at the
				// timeout.
				params.completed = true;
				params.notifyAll();
			}
		}
	}

	// //////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////

	private static class ThumbDetails {
		// set when the thumbnail thread has finished
		boolean completed = false;

		boolean thunmbnailCreated = false;

		// the path to the input file
		String inFile;

		// the path to the output file
		String outFile;

		ThumbDetails(String inFile, String outFile) {
			this.inFile = inFile;
			this.outFile = outFile;
		}
	}

	/**
	 * Subclasses JimiControl to read decoderFactories. Each extension is stored lowercase with the
	 * factory's first MIME type; a later factory listing the same extension replaces the earlier
	 * entry.
	 */
	private static class LookupMap extends JimiControl {
		// a table for mapping extension to mime types
		private static Hashtable extensionToMimeMap = new Hashtable();

		static {
			// fill the map of extensions to content types
			Jimi.getDecoderTypes();

			// extract the extenstions from the decode factories
			for (Enumeration keys = decoderFactories.elements(); keys
					.hasMoreElements();) {
				JimiDecoderFactory df;
				df = (JimiDecoderFactory) keys.nextElement();
				// store each extension with the corresponding mime type

				String mime = df.getMimeTypes()[0];
				String[] exts = df.getFilenameExtensions();

				for (int i = 0; i < exts.length; i++) {
					extensionToMimeMap.put(exts[i].toLowerCase(), mime);
				}
			}
		}

		/**
		 * The lookup ignores case since keys are lowercased; a name without a dot is looked up
		 * whole, and an unknown extension returns null, which run turns into a failure.
		 */
		public synchronized static String LookupType(String filename) {
			// extract just the extension from the filename

			// if no '.' the whole filename is used
			String ext = filename;

			// remove all characters to the left of the dot
			// careful not to disturb the extension
			int dotPos = filename.lastIndexOf('.');

			if (dotPos > -1) {
				ext = filename.substring(dotPos + 1, filename.length());
			}

			// map to type or else return null
			return ((String) extensionToMimeMap.get(ext.toLowerCase()));
		}
	}
}
