/*
 * Turns a hex string back into text: each two-digit hex pair is raised to the power 23 modulo 187,
 * and the result becomes one character.
 */
package com.hp.cks.common.helper;

import java.math.BigInteger;
import java.util.Vector;

public class Encryption {

	public Encryption() {
	}

	public void init() {

	}

	public void destroy() {

	}

	public static String decrypt(String encryptedHexString) {
		final int RADIX = 16;
		final int BYTES_PER_CHAR = 2;

		BigInteger d, n;

		d = BigInteger.valueOf(23);
		n = BigInteger.valueOf(187);

		Vector charCodes = new Vector();

		// Odd-length input throws StringIndexOutOfBoundsException at the last pair; an empty
		// string returns an empty string.
		for (int i = 0; i < encryptedHexString.length(); i += BYTES_PER_CHAR) {

			BigInteger num = new BigInteger(encryptedHexString.substring(i, i
					+ BYTES_PER_CHAR), RADIX);
			BigInteger decrypted = num.modPow(d, n);
			charCodes.addElement(decrypted);

		}

		char[] plaintextPassword = new char[charCodes.size()];
		for (int i = 0; i < charCodes.size(); i++) {

			plaintextPassword[i] = (char) ((BigInteger) charCodes.elementAt(i))
					.intValue();

		}

		return new String(plaintextPassword);

	}

}
