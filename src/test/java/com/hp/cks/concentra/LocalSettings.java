package com.hp.cks.concentra;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

import com.hp.cks.concentra.core.property.ActivePropertiesReader;
import com.hp.cks.concentra.core.property.PropertiesLoader;

/**
 * Points the project's settings at a copy of constant.properties with some values changed (the local
 * ports of the servers a test starts), and back. PropertiesLoader keeps the values it read, so both
 * steps reload them.
 */
public class LocalSettings {
	/**
	 * Path of the real settings folder, recorded on first use; later calls copy from it rather
	 * than from an earlier copy.
	 */
	private static String original = null;

	public static synchronized void use(String... keyValues) throws Exception {
		if (original == null)
			original = System.getProperty(PropertiesLoader.PROPS_PATH_PROP_NAME);
		Properties p = new Properties();
		InputStream in = new FileInputStream(new File(original, "constant.properties"));
		p.load(in);
		in.close();
		// keyValues come in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// on the last key.
		for (int i = 0; i < keyValues.length; i += 2)
			p.setProperty(keyValues[i], keyValues[i + 1]);
		// Each call writes to a new temporary directory.
		File dir = Files.createTempDirectory("servers-settings").toFile();
		OutputStream out = new FileOutputStream(new File(dir, "constant.properties"));
		p.store(out, "test copy");
		out.close();
		// Read before the path changes, so a first load that has not happened yet still comes from
		// the original folder.
		PropertiesLoader.getProperty("XDMS_DOCBASE");
		System.setProperty(PropertiesLoader.PROPS_PATH_PROP_NAME, dir.getPath());
		ActivePropertiesReader.reloadProperties();
	}

	public static synchronized void reset() {
		// reset before any use leaves the settings as they are.
		if (original == null)
			return;
		System.setProperty(PropertiesLoader.PROPS_PATH_PROP_NAME, original);
		ActivePropertiesReader.reloadProperties();
	}
}
