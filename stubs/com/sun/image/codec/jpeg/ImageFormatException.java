/* Stand-in for the JPEG codec the JDK dropped (com.sun.image.codec.jpeg.ImageFormatException):
 * thrown (unchecked) when a stream cannot be decoded as JPEG. */
package com.sun.image.codec.jpeg;

public class ImageFormatException extends RuntimeException
{
	public ImageFormatException(String message)
	{
		super(message);
	}
}
