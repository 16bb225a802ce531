/* Stand-in for the JPEG codec the JDK dropped (com.sun.image.codec.jpeg.JPEGCodec): makes decoders
 * that hand the work to the javax.imageio JPEG reader. */
package com.sun.image.codec.jpeg;

import java.io.InputStream;

public class JPEGCodec
{
	public static JPEGImageDecoder createJPEGDecoder(InputStream in)
	{
		return new JPEGImageDecoder(in);
	}
}
