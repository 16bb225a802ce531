/* Stand-in for Sun's JIMI (com.sun.jimi.core.Jimi): decodes and encodes images by MIME type,
 * handing the work to the readers and writers of javax.imageio. */
package com.sun.jimi.core;

import com.sun.jimi.core.raster.JimiRasterImage;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

public class Jimi
{
	/**
	 * Fills JimiControl.decoderFactories with one factory per installed image reader.
	 * @return the primary MIME types that can be decoded
	 */
	public static synchronized String[] getDecoderTypes()
	{
		if (JimiControl.decoderFactories.isEmpty())
		{
			Iterator spis = IIORegistry.getDefaultInstance().getServiceProviders(ImageReaderSpi.class, true);
			while (spis.hasNext())
			{
				ImageReaderSpi spi = (ImageReaderSpi)spis.next();
				String[] mimes = spi.getMIMETypes();
				String[] exts = spi.getFileSuffixes();
				if (mimes != null && mimes.length > 0 && exts != null)
				{
					JimiControl.decoderFactories.put(mimes[0], new JimiDecoderFactory(mimes, exts));
				}
			}
		}
		String[] types = new String[JimiControl.decoderFactories.size()];
		int i = 0;
		for (Enumeration keys = JimiControl.decoderFactories.keys(); keys.hasMoreElements();)
		{
			types[i++] = (String)keys.nextElement();
		}
		return types;
	}

	/**
	 * Decodes the first image of the stream. The image is decoded at once; the flags are not used.
	 */
	public static JimiRasterImage getRasterImage(InputStream in, String mime, int flags) throws IOException
	{
		Iterator readers = ImageIO.getImageReadersByMIMEType(mime);
		if (!readers.hasNext())
		{
			// JIMI reports a missing decoder with a JimiException; this stub throws IOException
			// instead.
			throw new IOException("No decoder for " + mime);
		}
		ImageReader reader = (ImageReader)readers.next();
		ImageInputStream iis = ImageIO.createImageInputStream(in);
		try
		{
			reader.setInput(iis, true, true);
			return new JimiRasterImage(reader.read(0));
		}
		finally
		{
			reader.dispose();
			iis.close();
		}
	}

	/**
	 * Encodes the image (any java.awt.Image, e.g. one made by an ImageProducer) to the stream.
	 */
	public static void putImage(String mime, Image img, OutputStream out) throws IOException
	{
		PixelGrabber pg = new PixelGrabber(img, 0, 0, -1, -1, true);
		try
		{
			if (!pg.grabPixels())
			{
				throw new IOException("Image could not be produced");
			}
		}
		catch (InterruptedException e)
		{
			throw new IOException("Interrupted while producing the image");
		}
		int w = pg.getWidth();
		int h = pg.getHeight();
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		bi.setRGB(0, 0, w, h, (int[])pg.getPixels(), 0, w);

		Iterator writers = ImageIO.getImageWritersByMIMEType(mime);
		if (!writers.hasNext())
		{
			// As with decoding, JIMI would throw JimiException here, not IOException.
			throw new IOException("No encoder for " + mime);
		}
		ImageWriter writer = (ImageWriter)writers.next();
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		try
		{
			writer.setOutput(ios);
			writer.write(bi);
		}
		finally
		{
			writer.dispose();
			ios.close();
		}
	}
}
