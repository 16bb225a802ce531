/* Stand-in for the JPEG codec the JDK dropped (com.sun.image.codec.jpeg.JPEGDecodeParam): the JFIF
 * resolution, read from the app0JFIF node of the javax.imageio JPEG metadata. */
package com.sun.image.codec.jpeg;

import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import org.w3c.dom.NodeList;

public class JPEGDecodeParam
{
	private static final String FORMAT = "javax_imageio_jpeg_image_1.0";

	// the app0JFIF node, null when the stream has no JFIF marker
	private IIOMetadataNode jfif;

	JPEGDecodeParam(IIOMetadata metadata)
	{
		IIOMetadataNode tree = (IIOMetadataNode)metadata.getAsTree(FORMAT);
		NodeList nodes = tree.getElementsByTagName("app0JFIF");
		if (nodes.getLength() > 0)
		{
			jfif = (IIOMetadataNode)nodes.item(0);
		}
	}

	/**
	 * @return 0 aspect ratio only, 1 dots per inch, 2 dots per cm
	 */
	public int getDensityUnit()
	{
		return getJFIF("resUnits");
	}

	public int getXDensity()
	{
		return getJFIF("Xdensity");
	}

	public int getYDensity()
	{
		return getJFIF("Ydensity");
	}

	private int getJFIF(String attr)
	{
		if (jfif == null)
		{
			throw new IllegalArgumentException("JFIF marker not present");
		}
		return Integer.parseInt(jfif.getAttribute(attr));
	}
}
