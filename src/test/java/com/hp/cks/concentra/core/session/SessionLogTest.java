/*
 * Checks where SessionLog writes, using classes from a FreshLoader and a temporary LOG_LOCATION:
 * messages without a session go to the application log file, messages with a session go to a file
 * named by the user and session id, and once a listener is registered both kinds go to it instead
 * of either file. Every call goes through reflection because the fresh classes differ from the
 * test's own. The system property is restored and the folder deleted in finally.
 */
package com.hp.cks.concentra.core.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.core.property.PropertiesLoaderTest.FreshLoader;
import com.seldevia.fc.client.IDfTypedObject;

/**
 * The session log as the application starts it (a class loader of its own, so the log starts
 * empty), writing under a LOG_LOCATION made here with LOGGING_LEVEL 2.
 */
public class SessionLogTest {

	@Test
	public void applicationUserAndListenerLogs() throws Exception {
		String shippedPath = System.getProperty("concentra.props.path");
		File dir = Files.createTempDirectory("admin-log").toFile();
		String shipped = FileUtils.readFileToString(new File(shippedPath, "constant.properties"), "ISO-8859-1");
		// Shipped LOG_LOCATION and LOGGING_LEVEL lines are removed and replaced by ones pointing
		// at the temporary folder at level 2.
		FileUtils.writeStringToFile(new File(dir, "constant.properties"), shipped.replaceAll("(?m)^(LOG_LOCATION|LOGGING_LEVEL)=.*$", "")
				+ "\nLOG_LOCATION=" + dir.getPath() + "\nLOGGING_LEVEL=2\n", "ISO-8859-1");
		// The docbase name is taken before the settings path is switched.
		String docbase = DocbaseFixture.docbase();
		try {
			System.setProperty("concentra.props.path", dir.getPath());
			FreshLoader l = new FreshLoader();
			Class<?> sessionClass = l.loadClass(ConcentraSession.class.getName());
			// The session type must be the ConcentraSession from the fresh loader, or getMethod
			// would not find log.
			Class<?>[] logTypes = new Class<?>[] { String.class, int.class, sessionClass, String.class };
			String log = SessionLog.class.getName();

			// application log, before and after it is set up
			l.call(log, "log", logTypes, "first message", SessionLog.LOG_ERR, null, "T");
			l.call(log, "log", logTypes, "second message", SessionLog.LOG_WRN, null, "T");
			l.call(log, "log", logTypes, "timing message", SessionLog.LOG_TMR, null, "T");
			l.call(log, "log", logTypes, "info message", SessionLog.LOG_INF, null, "T");
			String app = FileUtils.readFileToString(new File(dir, "log/xdms_application.log"), "ISO-8859-1");
			assertTrue(app, app.contains("  ERROR ;  ; first message ; T"));
			assertTrue(app, app.contains("WARNING ;  ; second message ; T"));
			assertTrue(app, app.contains("   INFO ;  ; info message ; T"));
			// A LOG_TMR message is not written at level 2.
			assertFalse("above LOGGING_LEVEL", app.contains("timing message"));

			// a user's session goes to log/<user>/<session id>.log
			Object session = l.call(ConcentraSessionManager.class.getName(), "login",
					new Class<?>[] { String.class, String.class, String.class }, docbase, "mjones", "mjones1");
			// The session_id attribute of the session config names the user's log file.
			String sessionId = ((IDfTypedObject) sessionClass.getMethod("getSessionConfig").invoke(session)).getString("session_id");
			l.call(log, "log", logTypes, "user note", SessionLog.LOG_INF, session, "T");
			String user = FileUtils.readFileToString(new File(dir, "log/mjones/" + sessionId + ".log"), "ISO-8859-1");
			// Login writes its own line to the user's file.
			assertTrue(user, user.contains("   INFO ; mjones ; Logged in mjones ; SessionManagerBean ; " + sessionId));
			assertTrue(user, user.contains("   INFO ; mjones ; user note ; T ; " + sessionId));
			// A message with a session is not copied into the application log.
			assertFalse(FileUtils.readFileToString(new File(dir, "log/xdms_application.log"), "ISO-8859-1").contains("user note"));

			// a registered listener takes every message instead of the files
			final List<String> heard = new Vector<String>();
			Class<?> listenerClass = l.loadClass(SessionLogMsgListener.class.getName());
			// The proxy is defined in the fresh loader so it implements that loader's listener
			// interface; only acceptMsg is recorded.
			Object listener = Proxy.newProxyInstance(l, new Class<?>[] { listenerClass }, new InvocationHandler() {
				public Object invoke(Object proxy, Method m, Object[] args) {
					if (m.getName().equals("acceptMsg"))
						heard.add((String) args[0]);
					return null;
				}
			});
			l.call(log, "registerSessionLogMsgListener", new Class<?>[] { listenerClass }, listener);
			l.call(log, "log", logTypes, "heard message", SessionLog.LOG_ERR, null, "T");
			l.call(log, "log", logTypes, "heard user note", SessionLog.LOG_INF, session, "T");
			// Counted by substring because the listener receives the formatted line, not the bare
			// message.
			assertEquals(2, countContaining(heard, "heard"));
			assertFalse(FileUtils.readFileToString(new File(dir, "log/xdms_application.log"), "ISO-8859-1").contains("heard"));
			assertFalse(FileUtils.readFileToString(new File(dir, "log/mjones/" + sessionId + ".log"), "ISO-8859-1").contains("heard"));
			// Released through reflection since the session comes from the fresh classes.
			sessionClass.getMethod("release").invoke(session);
		} finally {
			System.setProperty("concentra.props.path", shippedPath);
			FileUtils.deleteQuietly(dir);
		}
	}

	private static int countContaining(List<String> l, String part) {
		// Counts the entries containing part; an empty list gives 0.
		int n = 0;
		for (String s : l)
			if (s.contains(part))
				n++;
		return n;
	}
}
