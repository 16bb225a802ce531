/* Stand-in for Sun's JIMI (com.sun.jimi.core.JimiDecoderFactory): the MIME types and filename
 * extensions of one javax.imageio image reader. */
package com.sun.jimi.core;

public class JimiDecoderFactory
{
	private String[] mimeTypes;
	private String[] extensions;

	JimiDecoderFactory(String[] mimeTypes, String[] extensions)
	{
		this.mimeTypes = mimeTypes;
		this.extensions = extensions;
	}

	public String[] getMimeTypes()
	{
		return mimeTypes;
	}

	public String[] getFilenameExtensions()
	{
		return extensions;
	}
}
