package com.hp.cks.concentra.utils;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.jpeg.JpegDirectory;
import com.hp.cks.concentra.core.session.SessionLog;
import com.sun.image.codec.jpeg.ImageFormatException;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGDecodeParam;
import com.sun.image.codec.jpeg.JPEGImageDecoder;
import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiControl;
import com.sun.jimi.core.JimiDecoderFactory;
import com.sun.jimi.core.raster.JimiRasterImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * ImageAttributer:
 * Get width, height and resolution attributes from images.
 * JPEG decoding and resolution are done via proprietary Sun APIs.
 * Other images are decoded using Jimi.
 *
 * Use should be confined to this class/package.
 *
 * This class should only be instantiated via getImageAttributes()!
 */

public class ImageAttributer implements Runnable
{
	// Constants and class variable initializers.
	private static Class<JpegDirectory> jpegDirCls	= JpegDirectory.class;
	private static Class<ExifIFD0Directory> exifIFD0DirCls	= ExifIFD0Directory.class;

	private static final int DEFAULT_RES	= 72;
	private static final int ATTRIB_UNSET	= -1;
	/**
	 * Dots per cm times 2.54 give dots per inch. For example, 118 dpcm becomes 300 dpi, rounded
	 * from 299.72.
	 */
	private static final float CM_TO_INCH	= 2.54f;
	/**
	 * The longest time getImageAttributes waits for the worker thread.
	 */
	private static final int TIMEOUT_SECS	= 10;

	// only Jimi requires filename extension -> MIME type lookup.
	private static class LookupMap extends JimiControl
	{
		/**
		 * Subclassing JimiControl gives access to its decoderFactories table, which
		 * getDecoderTypes() fills in below.
		 */
		private static Hashtable extensionToMimeMap = new Hashtable();
		static
		{
			// Instantiate all available Jimi decoders in the class path.
			Jimi.getDecoderTypes();
			for (Enumeration keys = decoderFactories.elements(); keys.hasMoreElements();)
			{
				JimiDecoderFactory df = (JimiDecoderFactory)keys.nextElement();
				// Only the first MIME type of each decoder is mapped. Where two decoders share an
				// extension, the one enumerated last wins.
				String mime = df.getMimeTypes()[0];
				String[] exts = df.getFilenameExtensions();
				for (int i=0; i < exts.length; i++)
				{
					extensionToMimeMap.put(exts[i].toLowerCase(), mime);
				}
			}
		}

		public synchronized static String LookupType(String filename)
		{
			// Parsing rules are Jimi specific.
			String ext = filename;
			// Without a dot, the whole file name is taken as the extension. An unknown extension
			// yields null, which run() reports as unsupported.
			int dotPos = filename.lastIndexOf('.');
			if (dotPos > -1)
			{
				ext = filename.substring(dotPos + 1, filename.length());
			}

			return (String)extensionToMimeMap.get(ext.toLowerCase());
		}
	}

	// Main API:  generate image attributes with time limit.
	// Note that the attribution task takes place in its own thread.
	public static Attributes getImageAttributes(File f)
	{
		AttributeParams params = new AttributeParams(f);
		Thread attributer = new Thread(new ImageAttributer(params));
		attributer.start();
		// Wait for completion or timeout...
		synchronized(params)
		{
			try
			{
				// Returns on notify, timeout or interrupt. completed decides which case it was, so
				// an interrupt without a result counts as a timeout.
				params.wait(TIMEOUT_SECS * 1000); // wait in ms!
			}
			catch (InterruptedException e)
			{
			}
		}
		if (!params.completed)
		{
			// Kill thread and return empty attributes.
			attributer.stop();
			// On timeout the status is FAILED_TIMEOUT and all three values are -1.
			params.attrs.status	= Attributes.STATUS_FAILED_TIMEOUT;
			params.attrs.width	= params.attrs.height	= params.attrs.resolution	= ATTRIB_UNSET;
			SessionLog.log("Attribution attempt exceeded timout value (" + TIMEOUT_SECS + " seconds)", -2, null,"ImageAttributer");
		}

		return params.attrs;
	}

	// Attribute-call wrapper class.
	private static class AttributeParams
	{
		Attributes attrs = new Attributes();
		File imageFile;
		boolean completed = false;

		AttributeParams(File f)
		{
			imageFile = f;
		}
	}

	// Attribute return value class.
	public static class Attributes
	{
		// status codes.
		public static final int STATUS_UNDEFINED	= 0; // initial call status.
		public static final int STATUS_OKAY 		= 1;
		public static final int STATUS_FAILED_CANNOT_PARSE	= 20;
		public static final int STATUS_FAILED_TIMEOUT 		= 21;
		public static final int STATUS_FAILED_OTHER 		= 22;

		public int status = STATUS_UNDEFINED;

		public int width;
		public int height;
		public int resolution; // dpi

		/**
		 * -1 is ATTRIB_UNSET. A STATUS_OKAY result can still fail this test, for example with
		 * image types that carry no resolution.
		 */
		public boolean areValid()
		{
			return height != -1 && width != -1 && resolution != -1;
		}
	}

	public ImageAttributer() { }

	// Thread-safe informal mechanism for transferring imput to and output from the task.
	private AttributeParams params = null;

	public ImageAttributer(AttributeParams p)
	{
		params = p;
	}

	public void run() // the attribution task
	{
		String filename = params.imageFile.getAbsolutePath();
		FileInputStream in = null;
		// Everything starts unset so that later steps can test for ATTRIB_UNSET to see what is
		// still missing.
		params.attrs.width = params.attrs.height = params.attrs.resolution = ATTRIB_UNSET;

		try
		{
			SessionLog.log("Attempting to read image attributes", 1, null, getClass().getName());
			// Get MIME type from the filename extension.
			String mime = LookupMap.LookupType(filename);
			if (mime != null)
			{
				SessionLog.log("MIME=" + mime, 1, null, getClass().getName());
			}
			else
			{
				throw new Exception("Attributing not supported for this type");
			}

			in = new FileInputStream(filename);
			if (mime.equals("image/jpeg"))
			{
				SessionLog.log("Processing a JPEG", 1, null, getClass().getName());

			// Try to decode using metadata first.
				com.drew.metadata.Metadata m = JpegMetadataReader.readMetadata(in);

				if (m.containsDirectory(jpegDirCls))
				{
					JpegDirectory jfif = m.getDirectory(jpegDirCls);
					params.attrs.width	= jfif.getImageWidth();
					params.attrs.height = jfif.getImageHeight();

					// Use Sun API to get resolution; seems to return the value expected.
					params.attrs.resolution = decodeRasterResolution(filename);

					SessionLog.log(String.format("Got dimension from JFIF metadata: %d x %d  Resolution: %d ", params.attrs.width, params.attrs.height,
							params.attrs.resolution), 1, null, getClass().getName());
				}
				else
				{
					SessionLog.log("No JFIF metadata.", 1, null, getClass().getName());
				}
			// Build on JFIF with EXIF data, if resolution has not yet been determined.
				if (m.containsDirectory(exifIFD0DirCls) && params.attrs.resolution == ATTRIB_UNSET)
				{
					ExifIFD0Directory exifIFD0 = m.getDirectory(exifIFD0DirCls);
					// EXIF tags: 296 = resolution unit, 282 = X resolution, 283 = Y resolution
					if (exifIFD0.containsTag(296) &&
							exifIFD0.containsTag(282) &&
							exifIFD0.containsTag(283))
					{
						params.attrs.resolution = ComputeJpegDPI_EXIF(exifIFD0.getInt(296),
								exifIFD0.getInt(282), exifIFD0.getInt(283));
						SessionLog.log("EXIF metadata resolution: " + params.attrs.resolution, 1, null, getClass().getName());
					}
				}
				else
				{
					SessionLog.log("Not using EXIF metadata.", 1, null, getClass().getName());
				}

			/*
			 * For resolution, fall back on the Sun JPEG codec if metatdata decoding failed.
			 */
				if (params.attrs.width == ATTRIB_UNSET && params.attrs.height == ATTRIB_UNSET)
				{
					in.close();
					in = new FileInputStream(filename);
					JPEGImageDecoder dc = JPEGCodec.createJPEGDecoder(in);
					dc.decodeAsRaster();
					JPEGDecodeParam jdcp = dc.getJPEGDecodeParam();
					params.attrs.resolution = ComputeJpegDPI_JFIF(jdcp.getDensityUnit(), jdcp.getXDensity(), jdcp.getYDensity());
					SessionLog.log("ran codec - res: " + params.attrs.resolution +
							" height: " + params.attrs.height + " width: " + params.attrs.width, 1, null, getClass().getName());
				}
				// JPEGs always end with a resolution, and 72 dpi is used when no source gave one.
				if (params.attrs.resolution == -1)
				{
					// Fell through - assign default JPEG resolution.
					SessionLog.log("Using default resolution", 1, null, getClass().getName());
					params.attrs.resolution = DEFAULT_RES;
				}
			}
			else  // non-JPEG.
			{
				// Use Jimi to decode non-JPEG types.
				JimiRasterImage img;

				img = Jimi.getRasterImage(in, mime, 17);
				// Blocks until width and height are known.
				img.waitInfoAvailable();
				params.attrs.width	= img.getWidth();
				params.attrs.height = img.getHeight();

				if (mime.equals("image/gif"))
				{
					params.attrs.resolution = DEFAULT_RES;
				}
				else if (mime.equals("image/png"))
				{
					// Jimi PNG decoder does not yet implement resolution.
					PNGImages pngImg = new PNGImages(filename);
					params.attrs.resolution = pngImg.getResolution();
				}
				else
				{
					// No other image types have resolution info.
					params.attrs.resolution = ATTRIB_UNSET;
				}

				img.waitFinished();
				img = null;
			}

			params.attrs.status = Attributes.STATUS_OKAY;
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
			SessionLog.log("Unable to read attributes from image " + filename + ": " + exp, -2, null, getClass().getName());
			// Any failure resets all three values, so no partial result escapes.
			params.attrs.width = params.attrs.height = params.attrs.resolution = ATTRIB_UNSET;
			params.attrs.status = Attributes.STATUS_FAILED_CANNOT_PARSE;
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
				}
			}

			SessionLog.log("Attributed image: width=" + params.attrs.width + ", height=" + params.attrs.height
					+ ", res=" + params.attrs.resolution, 1, null, getClass().getName());

			// Runs on success and failure alike, so the waiting caller wakes before its timeout.
			synchronized(params)
			{
				params.completed = true;
				params.notifyAll();
			}

		}
	}

	/**
	 * JFIF units are 0 for none, 1 for per inch and 2 for per cm, and they are passed unchanged.
	 */
	private int ComputeJpegDPI_JFIF(int units, int xDensity, int yDensity)
	{
		return ComputeJpegDPI(units, xDensity, yDensity, 0);
	}

	private int ComputeJpegDPI_EXIF(int units, int xDensity, int yDensity)
	{
		// EXIF unit values are one higher than the JFIF ones
		return ComputeJpegDPI(units, xDensity, yDensity, -1);
	}


	/**
	 * Units after adjustment: 0 = no unit, 1 = dots per inch, 2 = dots per cm.
	 * EXIF unit values are offset by one from JFIF, hence the adjustment.
	 */
	private int ComputeJpegDPI(int units, int xDensity, int yDensity, int unitsAdjust)
	{

		// EXIF unit 2 (inch) becomes 1, and 3 (cm) becomes 2.
		units += unitsAdjust;

		// With no unit, the densities give only an aspect ratio, so no dpi is reported.
		if (units == 0)
		{
			return ATTRIB_UNSET;
		}
		else if (units == 1)
		{
			return MergeResolution(xDensity, yDensity);
		}
		else if (units == 2)
		{
			return MergeResolution(Math.round(xDensity * CM_TO_INCH), Math.round(yDensity * CM_TO_INCH));
		}
		else
		{
			SessionLog.log("Got an unexpected JPEG density units value of " + units + " (unadjusted=" + (units - unitsAdjust) + ")",
					-1, null, getClass().getName());
			return ATTRIB_UNSET;
		}
	}

	/**
	 * The smaller density is used, so 300 x 150 gives 150.
	 */
	private int MergeResolution(int xRes, int yRes)
	{
		// Conservative strategy
		return Math.min(xRes, yRes);
	}


	/**
	 * Decodes the whole image only to read its density header. Returns -1 when the density values
	 * are rejected. Decoding errors propagate and fail the whole attribution.
	 */
	private int decodeRasterResolution(String fileName) throws ImageFormatException, IOException
	{
		FileInputStream fis;

		JPEGImageDecoder dc = null;

		JPEGDecodeParam jdcp = null;
		int retValue=0;
		fis = new FileInputStream(fileName);

		dc = JPEGCodec.createJPEGDecoder(fis);
		dc.decodeAsRaster();

		try
		{
			jdcp = dc.getJPEGDecodeParam();

			SessionLog.log("Decode: " + jdcp.getDensityUnit() + ""
					+ " x: "      + jdcp.getXDensity()
					+ " y: "     + jdcp.getYDensity(), -1, null, getClass().getName());

			retValue=ComputeJpegDPI_JFIF(jdcp.getDensityUnit(),jdcp.getXDensity(),jdcp.getYDensity());

		}
		catch (IllegalArgumentException iax)
		{
			retValue=-1;
		}
		finally
		{
			fis.close();
		}

		return retValue;
	}

}
