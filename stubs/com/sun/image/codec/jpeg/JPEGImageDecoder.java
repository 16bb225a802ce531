/* Stand-in for the JPEG codec the JDK dropped (com.sun.image.codec.jpeg.JPEGImageDecoder): decodes
 * a JPEG stream with the javax.imageio JPEG reader, keeping its JFIF header for getJPEGDecodeParam. */
package com.sun.image.codec.jpeg;

import java.awt.image.Raster;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class JPEGImageDecoder
{
	private InputStream in;
	private JPEGDecodeParam param;

	JPEGImageDecoder(InputStream in)
	{
		this.in = in;
	}

	public Raster decodeAsRaster() throws IOException, ImageFormatException
	{
		ImageReader reader = (ImageReader)ImageIO.getImageReadersByFormatName("jpeg").next();
		ImageInputStream iis = ImageIO.createImageInputStream(in);
		try
		{
			reader.setInput(iis, true, false);
			Raster raster = reader.readRaster(0, null);
			param = new JPEGDecodeParam(reader.getImageMetadata(0));
			return raster;
		}
		catch (IIOException e)
		{
			throw new ImageFormatException(e.getMessage());
		}
		finally
		{
			reader.dispose();
			iis.close();
		}
	}

	/**
	 * @return the header of the last decoded image, null before decoding
	 */
	public JPEGDecodeParam getJPEGDecodeParam()
	{
		return param;
	}
}
