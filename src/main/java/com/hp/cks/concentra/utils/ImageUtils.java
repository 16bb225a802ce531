package com.hp.cks.concentra.utils;

import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.hp.cks.concentra.core.content.ContentIn;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.GeneralValidator;
import com.idautomation.linear.BarCode;
import com.idautomation.linear.encoder.barCodeEncoder;
import com.sun.image.codec.jpeg.JPEGDecodeParam;
import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiControl;
import com.sun.jimi.core.JimiDecoderFactory;
import com.sun.jimi.core.raster.JimiRasterImage;

import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.ReplicateScaleFilter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Image Helper Util Class
 */
public class ImageUtils
{
	public static final String URL_DATE_FMT = "yyyyMMdd-hhmmss";

	private static final int THUMB_WIDTH = 50;
	private static final int THUMB_HEIGHT = 50;
	private static final int ATTRIB_UNSET = -1;

	public static final String THUMB_MIME = "image/png";
	public static final String THUMB_EXTENSION = ".png";
	public static final String BARCODE_FORMAT = "jpeg";
	public static final String BARCODE_MIME = "image/jpeg";
	public static final String BARCODE_EXTENSION = ".jpg";

	// constants only needed for computing DPI
	private static final int DEFAULT_RES = 72;
	private static final int ATTRIB_UNKNOWN = 0;
	private static final float CM_TO_INCH = 2.54F;

	private static final String PREVIEWABLE_TYPES =
		"bmp,gif,png,ras,tga,tiff,pcx,pict,photoshop,xbm,jpeg";
	private static boolean cntraLogMode = true;

	/**
	 * Wrapper to turn on or off Concentra Logging through the
	 * Log method.
	 * <p>
	 * Mode can be set to false and debug statements will be written to
	 * standard out.
	 *
	 * @param cntraLogging	set true to use SessionLog
	 */
	public static void SetCntraLogging(boolean cntraLogging) 
	{
		// The flag is static, so it switches logging for every caller at once.
		cntraLogMode = cntraLogging;
	}

	/** Determine whether the content type is one of the previewable
	 * image types.  Used as a fail-fast check in AttributeImage.
	 */
	public static boolean CanPreviewMedia(String contentType)
	{
		// The match is a substring search in the list, so partial names such as "tif" or "jp" also
		// pass; an empty or null type never does.
		return (
			(contentType != null) &&
			(contentType.length() > 0) &&
			PREVIEWABLE_TYPES.indexOf(contentType) > -1
			);
	}

	/** Public synchronized method to generate an image thumbnail through
	 * the ImageThumber class.
	 *
	 * @param infile	full path to gif, jpg, png
	 * @param outfile	full path to output png
	 * @return	true if thumb created successfully
	 */
	public static synchronized boolean MakeImageThumbnail(String infile, String outfile)
	{
		return ImageThumber.getImageThumbnail(infile, outfile);
	}

	/**
	 * Generates a PNG thumbnail with Jimi and the AWT scaling filter,
	 * in the calling thread.
	 *
	 * @param infile	full path to gif, jpg, png
	 * @param outfile	full path to output png
	 * @return	true if thumb created successfully
	 */
	public static synchronized boolean MakeImageThumbnailNoThreads(String infile, String outfile)
	{
		try {
			long startTime = (new java.util.Date()).getTime();

			String mime = LookupMap.LookupType(infile);
			if (mime == null)
				throw new Exception(infile + " is not a supported format");

			InputStream in = new FileInputStream(infile);
			JimiRasterImage orig = Jimi.getRasterImage(in, mime, 1);
			// Width and height are read only after this wait.
			orig.waitInfoAvailable();

			// Variables only needed for computing aspect ratio
			int widthOrig = orig.getWidth();
			int heightOrig = orig.getHeight();
			int widthThumb, heightThumb;

			// Images already within 50x50 keep their size and are never enlarged.
			if (widthOrig <= THUMB_WIDTH && heightOrig <= THUMB_HEIGHT) {	// no resizing required
				widthThumb = widthOrig;
				heightThumb = heightOrig;
			} else {
				// determine correct output dimensions
				double aspectRatio = (double) widthOrig / (double) heightOrig;
				// Scale by the longer side so it lands on exactly 50 pixels. For example, 200x100
				// has ratio 2.0 and factor 4, giving 50x25; 100x400 has factor 8, giving 12x50
				// after truncation.
				double scaleFactor = (aspectRatio > 1.0 ? (widthOrig / (double) THUMB_WIDTH) : (heightOrig / (double) THUMB_HEIGHT));
				// The floor of 1 keeps a thin side from truncating to zero, so 1000x10 becomes
				// 50x1 rather than 50x0.
				widthThumb = Math.max((int) (widthOrig / scaleFactor), 1);
				heightThumb = Math.max((int) (heightOrig / scaleFactor), 1);
			}

			// The whole image is awaited before its producer is filtered.
			orig.waitFinished();

			ImageProducer producer = orig.getImageProducer();
			ImageFilter filter = new ReplicateScaleFilter(widthThumb, heightThumb);
			ImageProducer thumbProducer = new FilteredImageSource(producer,filter);
			Image thumb = Toolkit.getDefaultToolkit().createImage(thumbProducer);

			// Output is always PNG, whatever extension outfile has.
			OutputStream out = new FileOutputStream(outfile);
			Jimi.putImage(THUMB_MIME, thumb, out);
			out.flush();
			out.close();
			in.close();

			long millis = ((new java.util.Date()).getTime()) - startTime;
			Log("Generated image thumbnail as " + outfile + " in " +
				Long.toString(millis) + "ms", 1, null);

			return true;

		}
		catch (Exception exp) {
			// Any failure, including an unsupported extension, returns false instead of throwing.
			Log("Did not generate image thumbnail for " + infile + " : " +
				exp.getMessage(), 1, null);
			return false;
		}
	}



	/**
	 * Private class to handle mimetype lookups.
	 * <p>
	 * Queries Jimi decoder factories to retrieve primary mime type from each available factory.
	 *
	 */
	private static class LookupMap extends JimiControl
	{
		/**
		 * Filled once when the class loads and only read afterwards.
		 */
		private static Hashtable extensionToMimeMap = new Hashtable();

		// initialize extensionToMimeMap with supported image types
		static {
			// The returned list is not used; the call is made before reading decoderFactories,
			// which is inherited from JimiControl.
			Jimi.getDecoderTypes();
			Enumeration factories = decoderFactories.elements();

			while (factories.hasMoreElements()) {
				JimiDecoderFactory decoderFactory = (JimiDecoderFactory) factories.nextElement();
				String mime = decoderFactory.getMimeTypes()[0];
				String[] extensions = decoderFactory.getFilenameExtensions();

				for (int i = 0; i < extensions.length; i++) {
					// Keys are lowercased to match LookupType. Only each factory's first MIME type
					// is kept, and a later factory sharing an extension replaces the earlier
					// entry.
					extensionToMimeMap.put(extensions[i].toLowerCase(), mime);
				}
			}
		}

		/**
		 * Looks up file extension, attempts to map to MIME type
		 *
		 * @param filename	file name or bare extension
		 * @return the primary mime type
		 */
		public static synchronized String LookupType(String filename)
		{
			// Without a dot the whole argument is the extension, so "photo.JPG" and "jpg" both
			// look up "jpg". Unknown extensions return null; a null name throws.
			String ext = filename;
			int dotPos = filename.lastIndexOf('.');
			if (dotPos > -1)
				ext = filename.substring(dotPos + 1, filename.length());

			return (String)extensionToMimeMap.get(ext.toLowerCase());
		}
	}

	/**
	 * Attribute multiple images.
	 *
	 *
	 * @param IDs - Comma seperated list of object IDs of the images you want to attribute
	 */
	public static void AttributeMultipleImages(ConcentraSession dfcSession, String IDs)
	{
		Log("AttributeMultipleImages: Parsing for object IDs: " + IDs,
				1, dfcSession);
		StringTokenizer st = new StringTokenizer(IDs,",");
		// Empty tokens are skipped but spaces are kept, so "a, b" passes " b". AttributeImage
		// catches its own errors, so one bad ID does not stop the rest.
		while (st.hasMoreTokens())
			AttributeImage(dfcSession, st.nextToken());
	}
	
	/**
	 * Fix and attribute image.
	 *
	 *
	 * @param objectID object id of document
	 */
	public static void AttributeImage(ConcentraSession dfcSession, String objectID)
	{
		Log("Attempting to read image attributes for object " + objectID,
				2, dfcSession);

		try 
		{
			IDfDocument obj = (IDfDocument)dfcSession.getObject(new DfId(objectID));

			String name = obj.getObjectName();
			String state = obj.getString("lifecycle_state");
			
			// Objects in IR or FINAL are never modified. A null lifecycle_state throws here and
			// ends in the catch below.
			if (state.equals("IR") || state.equals("FINAL"))
			{
				Log("Exit from AttributeImage() for object " + objectID +
						" name = " + name +
						". Lifecycle state = " + state,
						2, dfcSession);
				return;
			}
			
			String format = obj.getString("a_content_type");
			boolean tryExistingCode = false;
			
			// An "unknown" type is still processed even though it fails CanPreviewMedia.
			if ("unknown".equals(format))
				tryExistingCode = true;
			
			if (!CanPreviewMedia(format) && !tryExistingCode)
			{
				Log("Not an image don't bother getting attributes for object " + objectID +
						" name = " + name +
						" format " + format,
						2, dfcSession);
				return;
			}
			
			//throws exception if we cant get the image
		
			File image = new File(obj.getFile(null));
			
			//takes care of fixing the image
			ImageFileFixer fixer = new ImageFileFixer();
			
			//chevk the image, fix it if it needs fix AND we can attribute if for sure
			ImageFileFixer.FixResult result = fixer.fixImage(image);
			
			// This runs before the attribute check below. It may replace content and save, and for
			// some outcomes it overwrites result.attributes with -1 values.
			processImage(result, obj, dfcSession);
			
			//attribute - if we can.
			if (result != null && result.attributes != null && result.attributes.areValid())
			{
				obj.setInt("pixel_width", result.attributes.width);
				obj.setInt("pixel_height", result.attributes.height);
				obj.setInt("dpi_resolution", result.attributes.resolution);
				obj.save();
				
				Log("Image attributes have been set for object " + objectID +
						" name = " + name +
						". height= " + result.attributes.height + 
						" width=" + result.attributes.width + 
						" resolution=" + result.attributes.resolution +
						" in correct type " + result.correctType,
						2, dfcSession);
			}
			else
			{
				// -1 marks an image whose dimensions and resolution could not be read.
				obj.setInt("pixel_width", ATTRIB_UNSET);
				obj.setInt("pixel_height", ATTRIB_UNSET);
				obj.setInt("dpi_resolution", ATTRIB_UNSET);
				obj.save();
				Log("Image was not attributed, defaulting to -1",
						-2, dfcSession);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			Log("Failed to attribute the image, this should be looked into: " + e.getMessage(),
					-2, dfcSession);
		}
	}
	
	/*
	 * Determines what the image should be called, then determines what fix actions are required, and executes them. 
	 */
	public static void processImage(ImageFileFixer.FixResult result, IDfDocument obj, ConcentraSession dfcSession)
	{
		try 
		{
			GeneralValidator.getListNames();
			
			File image = result.fixedImage;
			
			String formatToSet = ContentIn.getFormatFromFilename(dfcSession,image.getName());
		
			// Without a usable format nothing is rewritten.
			if (formatToSet == null || formatToSet.equals(""))
			{
				Log("Failed to fix " + obj.getObjectId() + "  (" + image.getAbsolutePath() + ") the format found is not valid, this should be looked into" ,-2, dfcSession);
							
				return;
			}
				
			try
			{
				// FTP corruption flag (4): resave the fixed image as the content
				if (result.hasFixFlag(4))
				{
					Log("FTP corruption for image, we are going to fix it, for object " + obj.getString("r_object_id") + 
							" name = " + obj.getString("object_name") +
							" current format " +  obj.getString("a_content_type") +
							" correct format " + formatToSet ,-1, dfcSession);
					
					updateContent(obj, image);
				}
				
				// bad extension flag (1); flag 2 marks content that is not an image
				if (result.hasFixFlag(1))
				{
					if (!result.hasFixFlag(2))
					{
						Log("Bad extension given, we are going to fix it, for object " + obj.getString("r_object_id") + 
								" name = " + obj.getString("object_name") +
								" current format " +  obj.getString("a_content_type") +
								" correct format " + formatToSet ,-1, dfcSession);
						
						// Get number of pages
						int pageCount = obj.getPageCount();
						
						// There is one page and an XML page
						if(pageCount == 2)
						{
							// Get the XML page content.
							ByteArrayInputStream pageStream = getContent(obj, 1);
							// On a ByteArrayInputStream available() is the remaining byte count,
							// so one read takes the whole page. This must happen before
							// removeAllPages deletes that page.
							byte [] pageBytes = new byte[pageStream.available()];
							pageStream.read(pageBytes);
							
							// Remove all pages.
							removeAllPages(obj);

							// Write the content to the object.
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							baos.write(pageBytes);
							// Page 0 gets the fixed image and page 1 the saved bytes, both under
							// formatToSet.
							setContentWithXMLExtraPage(image, baos, true,formatToSet, obj);
							
							pageStream.close();
							baos.close();
						}
						// only the image is present, either a straight line content or the xml page has been dropped
						else if(pageCount == 1)
						{
							// remove all pages
							removeAllPages(obj);

							// set content
							setContentWithXMLExtraPage(image, null, false,formatToSet, obj);
						}
						else
						{
							Log(obj.getObjectName() + " has multiple pages, this most likely due to the fact that is was created with XML no updates performed - this should be looked into! for object " + obj.getString("r_object_id") + 
									" name = " + obj.getString("object_name") +
									" current format " +  obj.getString("a_content_type") +
									" correct format " + formatToSet ,-2, dfcSession);
						}

					
					}
					else
					{
						Log(obj.getObjectName() + " is not an image, but is of type " + 
								result.correctType + " - this should be looked into! for object " + obj.getString("r_object_id") + 
								" name = " + obj.getString("object_name") +
								" current format " +  obj.getString("a_content_type") +
								" correct format " + formatToSet ,-2, dfcSession);
					}
				}
				// status 21: parsing timed out
				else if (result.attributes.status == 21)
				{
					Log(obj.getObjectName() + " timed out while parsing for object " + obj.getString("r_object_id") + 
							" name = " + obj.getString("object_name") +
							" current format " +  obj.getString("a_content_type") +
							" correct format " + formatToSet ,-2, dfcSession);
				}
				else 
				{
					// status 1: attributed successfully
					if (result.attributes.status == 1)
						Log(obj.getObjectName() + " was attributed for object " + obj.getString("r_object_id") + 
								" name = " + obj.getString("object_name") +
								" current format " +  obj.getString("a_content_type") +
								" correct format " + formatToSet ,2, dfcSession);
					else
					{
						result.attributes.height = ATTRIB_UNSET;
						result.attributes.width = ATTRIB_UNSET;
						result.attributes.resolution = ATTRIB_UNSET;
						
						Log(obj.getObjectName() + " could not be fixed - this should be looked into! for object " + obj.getString("r_object_id") + 
								" name = " + obj.getString("object_name") +
								" current format " +  obj.getString("a_content_type") +
								" correct format " + formatToSet ,-2, dfcSession);
					}
				}
				
			}
			catch(Exception e)
			{
				Log("Failed to fix " + obj.getObjectId() + "  (" + image.getAbsolutePath() + "): " + e.getMessage(),-2, dfcSession);
				// discard unsaved content changes so a later save keeps the original pages
				obj.revert();
			}
		}
		catch (Exception e) 
		{
			Log("Failed to process: " + e.getMessage(), 2, dfcSession);
		}
	}
	
	/**
	 * Writes the 'correct' image (i.e. with the correct extension and format) as page 0 and,
	 * optionally, the original xml back in as page 1.
	 * 
	 * This leaves us with a nice image with the correct format, extension, name, and xml data.
	 * 
	 * @throws DfException
	 */
	private static void setContentWithXMLExtraPage(File image, ByteArrayOutputStream baos, boolean addXMLData, String formatToSet, IDfDocument obj) throws DfException
	{
		// Page 0 is replaced with the fixed image file.
		obj.setFileEx(image.getAbsolutePath(), formatToSet, 0,null);
		// If we have more than only the image page then add it ad the original XML to the correct image
		// Note: this does not alter the XML and so the extra metadata is kept. 
		if (addXMLData)
			obj.setContentEx(baos, formatToSet, 1);
		obj.save();
	}
	
	
	/**
	 * Remove all pages of the object starting form the end.
	 * 
	 * @throws DfException
	 */
	private static void removeAllPages(IDfDocument obj) throws DfException
	{
		// Get number of pages
		int pageCount = obj.getPageCount();
		// Remove all pages
		for(int i=pageCount-1;i >-1;i--)
		{
			System.out.println("remove content: " + i);
			obj.removeContent(i);
		}
	}
	
	/**
	 * Gets the content of a given page as a ByteArrayInputStream
	 * 
	 * @return the page content in the object's format
	 * @throws DfException
	 */
	private static ByteArrayInputStream getContent(IDfDocument obj, int page) throws DfException
	{
		// The page is read using the object's primary format name.
		return obj.getContentEx(obj.getFormat().getName(), page);
	}

	/*
	 * Simple helper method, for when we just want to update the content, but not correct any fonts
	 */
	private static void updateContent(IDfDocument obj, File image) throws Exception
	{
		// No save happens here; the new content is persisted by the next save on obj, either in
		// setContentWithXMLExtraPage or in AttributeImage.
		obj.setFile(image.getAbsolutePath());
	}

	public static synchronized String GenerateBarcodeHPIS(String attrib, String code, String outfile)
	{
		BarCode bc = new BarCode();
		bc.barType = 0;

		// A null attrib throws here. Carton, pallet, inner pack and UPC codes are encoded as
		// given, product_option gets "(30P)", and any other attribute gets "(1P)".
		attrib = attrib.toLowerCase();
		if (attrib.equals("master_carton_number")
				|| attrib.equals("pallet_number")
				|| attrib.equals("inner_pack_number"))
			bc.barType = 2;
		else if (attrib.equals("upc_number"))
			bc.barType = 6;
		else if (attrib.equals("product_option"))
			code = "(30P)" + code;
		else	// we're going to assume whatever was passed isn't
				// to be encoded - just stick a (1P) in before it
			code = "(1P)" + code;

		bc.checkCharacter = false;
		bc.checkCharacterInText = false;
		bc.barHeightCM = 2.2;
		bc.leftMarginCM = 0.5;
		bc.topMarginCM = 0.25;

		// HPIS font is Arial
		Font hpisFont = new Font("Arial", Font.PLAIN, 11);
		bc.setFont(hpisFont);

		return GenerateBarcode(code, outfile, bc);
	}


	/**
	 * All static synchronized methods here share the class lock, so thumbnail and barcode
	 * generation never run at the same time. The call from GenerateBarcodeHPIS reenters the lock
	 * it already holds.
	 */
	private static synchronized String GenerateBarcode(String code, String outfile, BarCode bc)
	{
		if (bc == null)
			bc = new BarCode();
		//
		// Sets the code
		//
		bc.code = code;

		// Saves to the file in the specified format (JPEG).
		outfile += BARCODE_EXTENSION;
		// Constructing the encoder writes the file; the instance is not kept.
		new barCodeEncoder(bc, BARCODE_FORMAT, outfile);
		Log("Generated barcode image as " + outfile, 1, null);
		return outfile;
	}


	private static void Log(String text, int lvl, ConcentraSession dfcSession) 
	{
		// With logging off the level is ignored and every message goes to standard out.
		if (cntraLogMode)
			SessionLog.log(text, lvl, dfcSession, "ImageUtils");
		else
			System.out.println(text);
	}


	/**
	 * Decodes the params and calculates a DPI for JPEGs
	 * @param params
	 * @return the DPI, or 0 for an unexpected density unit
	 */
	private static int ComputeJpegDPI(JPEGDecodeParam params)
	{
		// Unit 0 returns the default of 72. Unit 2 converts per cm to per inch, so 118 dots/cm
		// times 2.54 is 299.72, rounded to 300.
		int units = params.getDensityUnit();
		// 0: aspect ratio only, 1: dots per inch, 2: dots per cm
		if (units == 0)
			return DEFAULT_RES;
		else if (units == 1)
			return MergeResolution(params.getXDensity(), params.getYDensity());
		else if (units == 2)
			return MergeResolution(Math.round(params.getXDensity() * CM_TO_INCH),
					Math.round(params.getYDensity() * CM_TO_INCH));
		else {
			Log("Got an unexpected JPEG density units value of " + Integer.toString(units),
				-1, null);
			return ATTRIB_UNKNOWN;
		}
	}


	/** Documentum won't store both vertical and horizontal DPI.  Most
	 * images will have the same value for both; when they differ,
	 * whichever is smaller is used.
	 */
	private static int MergeResolution(int xRes, int yRes)
	{
		// For example, 300 by 72 stores 72.
		return Math.min(xRes, yRes);
	}

}
