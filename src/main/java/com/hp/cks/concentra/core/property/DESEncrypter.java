package com.hp.cks.concentra.core.property;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Decrypts the DES encrypted properties file (concentra.dat) with the key read
 * from the key file (homer.dat). The cipher is "DES" (DES/ECB/PKCS5Padding).
 */
public class DESEncrypter
{
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	private SecretKey key;

	public DESEncrypter(SecretKey key)
	{
		this.key = key;
	}

	/**
	 * Decrypts all of the input stream into the output stream, then closes the input stream.
	 * @throws IOException if a stream fails, or the key or the data is not valid DES
	 */
	public void decrypt(InputStream in, OutputStream out) throws IOException
	{
		try
		{
			// A new Cipher is made on each call, so calls share only the key and not the cipher
			// state.
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] buf = new byte[1024];
			int numRead;
			while ((numRead = in.read(buf)) >= 0)
			{
				// update may return null while it holds back a partial 8-byte block. Only the
				// bytes it hands back are written.
				byte[] part = cipher.update(buf, 0, numRead);
				if (part != null)
				{
					out.write(part);
				}
			}
			// doFinal removes the PKCS5 padding and throws if the last block or its padding is
			// bad. out is flushed but never closed here.
			out.write(cipher.doFinal());
			out.flush();
		}
		catch (GeneralSecurityException e)
		{
			// Callers deal only with IOException. initCause keeps the security exception, because
			// this IOException constructor takes no cause.
			IOException ioe = new IOException("Cannot decrypt: " + e.getMessage());
			ioe.initCause(e);
			throw ioe;
		}
		finally
		{
			in.close();
		}
	}
}
