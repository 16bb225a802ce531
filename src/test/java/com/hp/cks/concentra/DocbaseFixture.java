package com.hp.cks.concentra;

import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.NullOutputStream;

import com.hp.cks.concentra.core.property.PropertiesLoader;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.seldevia.fc.client.impl.store.Store;
import com.seldevia.fc.tools.ScriptRunner;

/**
 * A fresh docbase made from the shipped schema and seed scripts, once per test run, in the folder
 * named by concentra.repository.dir (set by the build); the settings come from concentra.props.path.
 */
public class DocbaseFixture {
	/**
	 * Set once per JVM and read only inside the synchronized docbase(), so concurrent tests build
	 * the docbase at most once.
	 */
	private static boolean created = false;

	public static synchronized String docbase() throws Exception {
		String docbase = PropertiesLoader.getProperty("XDMS_DOCBASE");
		if (!created) {
			// The scripts run against an empty store, so anything left in the folder from an
			// earlier run is removed first.
			File dir = Store.folder();
			if (dir.exists())
				FileUtils.cleanDirectory(dir);
			ScriptRunner.run(docbase, PropertiesLoader.getProperty("ADMIN_LOGIN"), PropertiesLoader.getProperty("ADMIN_PASSWORD"),
					new String[] { "src/main/resources/docbase/schema.dql", "src/main/resources/docbase/seed.dql" },
					new PrintStream(NullOutputStream.NULL_OUTPUT_STREAM));
			// Set only after both scripts succeed, so if they throw, the next call tries the whole
			// build again.
			created = true;
		}
		return docbase;
	}

	/** Logs a seeded user in as the web layer does. */
	public static ConcentraSession login(String user, String password) throws Exception {
		return ConcentraSessionManager.login(docbase(), user, password);
	}

	/** Whether the condition comes true within 30 s (for what the code does on a thread of its own, e.g. the list thread). */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is always called at least once, and again every 20 ms until it is true or
		// 30000 ms have passed; if it throws, the wait ends with that exception.
		for (long end = System.currentTimeMillis() + 30000; !condition.call(); Thread.sleep(20))
			if (System.currentTimeMillis() > end)
				return false;
		return true;
	}
}
