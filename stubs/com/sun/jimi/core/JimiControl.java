/* Stand-in for Sun's JIMI (com.sun.jimi.core.JimiControl): holds the decoder factories that
 * Jimi.getDecoderTypes() fills, one for each image reader installed in javax.imageio. */
package com.sun.jimi.core;

import java.util.Hashtable;

public class JimiControl
{
	// primary MIME type -> JimiDecoderFactory
	protected static Hashtable decoderFactories = new Hashtable();
}
