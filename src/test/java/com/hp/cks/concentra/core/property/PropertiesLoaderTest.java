/*
 * Reads settings through PropertiesLoader loaded in a FreshLoader, so statics from one case never
 * leak into another. settings() builds a temporary folder, the test points concentra.props.path at
 * it, and every read goes through reflection on the fresh classes. The first case gives the same
 * key for the key file and the encryption, so the encrypted overrides apply; the second gives
 * different keys, so only the plain settings count. Each case restores the system property and
 * deletes the folder in finally.
 */
package com.hp.cks.concentra.core.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;

/**
 * The settings as a program reads them, each case in a class loader of its own (the readers keep
 * their state in statics), from a settings folder made here: the shipped constant.properties plus test keys,
 * and for the secure mode a DES key in homer.dat and DES-encrypted overrides in concentra.dat.
 */
public class PropertiesLoaderTest {

	/** Loads the project's classes (com.hp.cks.*) afresh; everything else comes from the test's loader. */
	public static class FreshLoader extends ClassLoader {
		public FreshLoader() {
			// The test's loader is both the delegate for other classes and the source of class
			// bytes.
			super(FreshLoader.class.getClassLoader());
		}

		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			// Only the two project prefixes are redefined; JUnit, library and JDK classes stay
			// shared with the test.
			if (!name.startsWith("com.hp.cks.concentra.") && !name.startsWith("com.hp.cks.common."))
				return super.loadClass(name, resolve);
			// The per-name lock keeps two threads from defining one name twice, which defineClass
			// would refuse with a LinkageError.
			synchronized (getClassLoadingLock(name)) {
				// A class this loader has already defined is reused, so one loader holds one copy
				// of each static.
				Class<?> c = findLoadedClass(name);
				if (c == null) {
					try {
						// Reads the same bytecode through the parent and defines it again here,
						// giving a second class with its own statics.
						InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class");
						if (in == null)
							throw new ClassNotFoundException(name);
						byte[] b = org.apache.commons.io.IOUtils.toByteArray(in);
						in.close();
						// Classes defined here resolve their references through this loader, so
						// project classes they use are fresh as well.
						c = defineClass(name, b, 0, b.length);
					} catch (IOException e) {
						throw new ClassNotFoundException(name, e);
					}
				}
				return c;
			}
		}

		/** Calls a public static method of a class loaded here. */
		public Object call(String className, String method, Class<?>[] types, Object... args) throws Exception {
			// getMethod finds only public methods; invoke with a null target works because the
			// method is static.
			Method m = loadClass(className).getMethod(method, types);
			return m.invoke(null, args);
		}
	}

	private static SecretKey desKey(String eightChars) throws Exception {
		// DESKeySpec uses the first eight bytes; ISO-8859-1 maps each character to exactly one
		// byte.
		return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(eightChars.getBytes("ISO-8859-1")));
	}

	/** A settings folder: the shipped settings plus extra lines, and with a key the secure files. */
	private static File settings(String extra, SecretKey fileKey, SecretKey encryptKey) throws Exception {
		File dir = Files.createTempDirectory("admin-props").toFile();
		String shipped = FileUtils.readFileToString(new File(System.getProperty("concentra.props.path"), "constant.properties"), "ISO-8859-1");
		// Any shipped CHECK_PERIOD line is removed so the one in extra is the only one.
		FileUtils.writeStringToFile(new File(dir, "constant.properties"), shipped.replaceAll("(?m)^CHECK_PERIOD=.*$", "") + extra, "ISO-8859-1");
		if (fileKey != null) {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(new File(dir, "homer.dat")));
			// The key is stored as a serialized Java object.
			oos.writeObject(fileKey);
			oos.close();
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// The key written to the file and the key used to encrypt are separate, so a caller
			// can make them disagree.
			cipher.init(Cipher.ENCRYPT_MODE, encryptKey);
			FileUtils.writeByteArrayToFile(new File(dir, "concentra.dat"),
					cipher.doFinal("ADMIN_PASSWORD=s3cret\nSECRET_ONLY=yes\n".getBytes("ISO-8859-1")));
		}
		return dir;
	}

	private static String get(FreshLoader l, String key) throws Exception {
		return (String) l.call(PropertiesLoader.class.getName(), "getProperty", new Class<?>[] { String.class }, key);
	}

	/** Rewrites constant.properties and waits for the FileMonitor (its own thread) to reload it. */
	private static String changeAndWait(final FreshLoader l, File dir, String extra, final String key, final String expected) throws Exception {
		File f = new File(dir, "constant.properties");
		long before = f.lastModified();
		String text = FileUtils.readFileToString(f, "ISO-8859-1");
		// Only the PLAIN_KEY line is replaced, keeping the rest of the file as written.
		FileUtils.writeStringToFile(f, text.replaceAll("(?m)^PLAIN_KEY=.*$", extra), "ISO-8859-1");
		// Moving the timestamp 5 seconds on makes the change visible even where file times are
		// coarse.
		f.setLastModified(before + 5000);
		// The poll's result is not checked here; the caller asserts the value returned.
		DocbaseFixture.waitFor(() -> expected.equals(get(l, key)));
		return get(l, key);
	}

	@Test
	public void secureModeOverridesThePlainSettingsAndReloadsOnChange() throws Exception {
		String shippedPath = System.getProperty("concentra.props.path");
		SecretKey key = desKey("k3y0ne!!");
		File dir = settings("CHECK_PERIOD=100\nPLAIN_KEY=plain\nADMIN_PASSWORD=placeholder\n", key, key);
		try {
			System.setProperty("concentra.props.path", dir.getPath());
			FreshLoader l = new FreshLoader();
			assertEquals("plain", get(l, "PLAIN_KEY"));
			// The encrypted value replaces the plain placeholder.
			assertEquals("s3cret", get(l, "ADMIN_PASSWORD"));
			assertEquals("yes", get(l, "SECRET_ONLY"));
			// A key from the shipped file is still read.
			assertEquals("concentra", get(l, "XDMS_DOCBASE"));
			assertNull(get(l, "NO_SUCH_SETTING"));
			assertEquals("changed", changeAndWait(l, dir, "PLAIN_KEY=changed", "PLAIN_KEY", "changed"));
			// After the reload the encrypted override still applies.
			assertEquals("s3cret", get(l, "ADMIN_PASSWORD"));
		} finally {
			System.setProperty("concentra.props.path", shippedPath);
			FileUtils.deleteQuietly(dir);
		}
	}

	@Test
	public void aWrongKeyFallsBackToThePlainSettingsWhichReloadToo() throws Exception {
		String shippedPath = System.getProperty("concentra.props.path");
		File dir = settings("CHECK_PERIOD=100\nPLAIN_KEY=plain\nADMIN_PASSWORD=placeholder\n", desKey("wr0ngkey"), desKey("k3y0ne!!"));
		try {
			System.setProperty("concentra.props.path", dir.getPath());
			FreshLoader l = new FreshLoader();
			// With the wrong key the plain placeholder stays and the encrypted-only key is absent.
			assertEquals("placeholder", get(l, "ADMIN_PASSWORD"));
			assertNull(get(l, "SECRET_ONLY"));
			assertEquals("again", changeAndWait(l, dir, "PLAIN_KEY=again", "PLAIN_KEY", "again"));
		} finally {
			System.setProperty("concentra.props.path", shippedPath);
			FileUtils.deleteQuietly(dir);
		}
	}
}
