package com.hp.cks.concentra.core.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;

public class ConcentraSessionManagerTest {

	@Test
	public void seededUserLogsInAndOut() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		assertEquals("jsmith", s.getLoginUserName());
		ConcentraSessionManager.logout(s);
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		try {
			ConcentraSessionManager.login(DocbaseFixture.docbase(), "jsmith", "wrong");
			fail("logged in with a wrong password");
		} catch (SessionException e) {
			// refused
		}
	}
}
