package com.hp.cks.concentra.core.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;

/** Logging in (as oneself or as a registered surrogate) and out, the refusals, release, and the special sessions. */
public class ConcentraSessionManagerTest {

	@Test
	public void userAndSurrogateLogInAndOut() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		assertEquals("jsmith", s.getLoginUserName());
		assertFalse(s.isSurrogateUserSession());
		String dump = ConcentraSessionManager.dumpAllSessionInfo(s);
		// The dump lists the session id and the user name, tab-separated.
		assertTrue(dump, dump.contains(s.getSessionId() + "\tjsmith\t"));
		ConcentraSessionManager.logout(s);
		assertFalse(s.isConnected());

		// rbrown logs in for jsmith: the login name is jsmith, and rbrown is recorded as the
		// surrogate.
		s = ConcentraSessionManager.login(DocbaseFixture.docbase(), "rbrown", "rbrown1", "jsmith");
		assertEquals("jsmith", s.getLoginUserName());
		assertEquals("rbrown", s.getSurrogateUserName());
		assertTrue(s.isSurrogateUserSession());
		assertEquals("UTC", s.getTimezone());
		ConcentraSessionManager.logout(s);
	}

	@Test
	public void wrongPasswordsAndUnregisteredSurrogatesAreRefused() throws Exception {
		try {
			ConcentraSessionManager.login(DocbaseFixture.docbase(), "jsmith", "wrong");
			fail("logged in with a wrong password");
		} catch (SessionException e) {
			// refused
		}
		// Each row is user, password and the user to act for: two unregistered pairs, an unknown
		// user, and a registered surrogate with a wrong password.
		String[][] refused = { { "jsmith", "jsmith1", "rbrown" }, { "mjones", "mjones1", "jsmith" }, { "rbrown", "rbrown1", "nobody" },
				{ "rbrown", "wrong", "jsmith" } };
		for (int i = 0; i < refused.length; i++) {
			try {
				ConcentraSessionManager.login(DocbaseFixture.docbase(), refused[i][0], refused[i][1], refused[i][2]);
				fail(refused[i][0] + " logged in for " + refused[i][2]);
			} catch (SessionException e) {
				// refused
			}
		}
	}

	@Test
	public void releasedSessionCanBeTakenUpAgain() throws Exception {
		ConcentraSession s = DocbaseFixture.login("mjones", "mjones1");
		assertTrue(s.release());
		// the session is locked again by the new handle; without the release this waits SESSION_LOCK_TIMEOUT and fails
		ConcentraSession again = ConcentraSessionManager.getConcentraSessionByID(s.getSessionId(), DocbaseFixture.docbase(), "mjones", "mjones1",
				"UTC", false, null);
		assertEquals("mjones", again.getDctmSession().getLoginUserName());
		ConcentraSessionManager.logout(again);
	}

	@Test
	public void specialSessionsRunAsAdminAndJobRunner() throws Exception {
		ConcentraSession user = DocbaseFixture.login("jsmith", "jsmith1");
		// The admin session works as dmadmin in the docbase but still reports the user's name.
		ConcentraAdminSession admin = ConcentraSessionManager.getAdminSession(user);
		assertEquals("dmadmin", admin.getDctmSession().getLoginUserName());
		assertEquals("jsmith", admin.getLoginUserName());
		ConcentraSession runner = ConcentraSessionManager.getJobRunnerSession(null, true);
		assertEquals("xdms", runner.getLoginUserName());
		ConcentraSessionManager.logout(admin);
		ConcentraSessionManager.logout(runner);
		ConcentraSessionManager.logout(user);
	}
}
