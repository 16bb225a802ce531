/* Stand-in for Sun's JIMI (com.sun.jimi.core.raster.JimiRasterImage): an image that
 * com.sun.jimi.core.Jimi has already decoded with javax.imageio. */
package com.sun.jimi.core.raster;

import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;

public class JimiRasterImage
{
	private BufferedImage image;

	public JimiRasterImage(BufferedImage image)
	{
		this.image = image;
	}

	// Decoding is finished when Jimi returns the image: nothing to wait for.
	public void waitInfoAvailable()
	{
	}

	public void waitFinished()
	{
	}

	public int getWidth()
	{
		return image.getWidth();
	}

	public int getHeight()
	{
		return image.getHeight();
	}

	public ImageProducer getImageProducer()
	{
		return image.getSource();
	}
}
