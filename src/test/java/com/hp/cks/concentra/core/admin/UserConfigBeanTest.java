/*
 * Tests user administration on the shared docbase. Accounts are made by UserConfigBean through an
 * admin session, and a CMG user group is built and emptied with AdminUtils. The tests also cover
 * activation and deactivation, surrogate login and profile edits, with the event log checked last.
 * Whether a user can log in is the main probe; login turns it into a string so that a refusal
 * message can be asserted. The first test is one ordered story: each step relies on the group
 * membership and activation state left by the step before.
 */
package com.hp.cks.concentra.core.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.core.session.ConcentraAdminSession;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.hp.cks.concentra.core.session.SessionException;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.seldevia.fc.common.DfException;

/** New users, group membership, activation and profiles, as the administration pages do them. */
public class UserConfigBeanTest {

	/**
	 * Logs out at once on success so that each probe leaves no session open, and returns the
	 * refusal message otherwise.
	 */
	private static String login(String user, String password) throws Exception {
		try {
			ConcentraSession s = DocbaseFixture.login(user, password);
			ConcentraSessionManager.logout(s);
			return "in";
		} catch (SessionException e) {
			return e.getMessage();
		}
	}

	@Test
	public void newUsersJoinAGroupAreActivatedEditedAndDeactivated() throws Exception {
		ConcentraSession s = DocbaseFixture.login("dmadmin", "dmadmin");
		// The admin session is taken from s for account creation and is released when that is
		// done.
		ConcentraAdminSession admin = ConcentraSessionManager.getAdminSession(s);
		// The last argument is the account's surrogate users, which are checked again further
		// down.
		new UserConfigBean(s).createNewUser(admin, "admtkhan", "admtkhan@example.com", "admtkhan1", new String[] { "jsmith" });
		new UserConfigBean(s).createNewUser(admin, "admtlee", "admtlee@example.com", "admtlee1", new String[0]);
		admin.release();
		// Both new accounts are expected to have the same state, privileges and ACL.
		assertEquals(Arrays.asList("admtkhan|1|4|World Readable", "admtlee|1|4|World Readable"), DocumentFixture.rows(s,
				"select user_name, user_state, user_privileges, acl_name from c_user where user_name like 'admt%' order by 1"));
		String inactive = login("admtkhan", "admtkhan1");
		// A new account is refused until it belongs to a workgroup and has been activated.
		assertTrue(inactive, inactive.contains("not associated with any Concentra Workgroup"));

		CMGConfigBean gen = new CMGConfigBean(s);
		gen.getByAcronym("GEN");
		String groupName = AdminUtils.createUserGroup(s, "GEN_admintest_group", "", "Admin test group", gen.getObjectId());
		AdminUtils.addMembersToGroup(s, gen.getObjectId(), groupName, new String[] { "admtkhan", "admtlee" }, "");
		AdminUtils.addMemberToGroup(s, gen.getObjectId(), groupName, "mjones");
		// The member list ends in an empty string after the three names, and the expected list
		// keeps it.
		assertEquals(Arrays.asList("admtkhan", "admtlee", "mjones", ""), Arrays.asList(AdminUtils.getGroupMembers(s, groupName)));
		// Activation comes after joining the group; only then do the logins below succeed.
		AdminUtils.activateUsers(s, new String[] { "admtkhan", "admtlee" });
		assertEquals("in", login("admtkhan", "admtkhan1"));
		assertEquals("in", login("admtlee", "admtlee1"));

		// surrogate login and profile edits
		ConcentraSession on = ConcentraSessionManager.login(DocbaseFixture.docbase(), "jsmith", "jsmith1", "admtkhan");
		assertEquals("admtkhan", on.getLoginUserName());
		ConcentraSessionManager.logout(on);
		UserConfigBean u = new UserConfigBean(s, "admtkhan");
		assertArrayEquals(new String[] { "jsmith" }, u.getSurrogateUser());
		u.setFirstName("Amir");
		u.setLastName("Khan");
		u.setEmailAddress("amir.khan@example.com");
		// Sets a new password and replaces the surrogate list.
		u.setUserInfoProperties("admtkhan2", new String[] { "mjones" });
		u.save();
		u = new UserConfigBean(s, "admtkhan");
		assertEquals("Amir Khan amir.khan@example.com", u.getFirstName() + " " + u.getLastName() + " " + u.getEmailAddress());
		assertArrayEquals(new String[] { "mjones" }, u.getSurrogateUser());
		assertEquals("in", login("admtkhan", "admtkhan2"));

		// only a user left in no group is deactivated
		AdminUtils.removeMemberFromGroup(s, gen.getObjectId(), groupName, "admtlee");
		// Both accounts are passed in, yet only admtlee, taken out of the group just before, loses
		// the ability to log in.
		AdminUtils.deactivateUsers(s, new String[] { "admtkhan", "admtlee" });
		assertEquals("in", login("admtkhan", "admtkhan2"));
		assertTrue(login("admtlee", "admtlee1").contains("not associated with any Concentra Workgroup"));
		// The removed members are returned with the same trailing empty string, and afterwards the
		// group lists two empty entries.
		assertArrayEquals(new String[] { "admtkhan", "mjones", "" }, AdminUtils.removeAllMembersFromGroup(s, gen.getObjectId(), groupName, ""));
		assertEquals(Arrays.asList("", ""), Arrays.asList(AdminUtils.getGroupMembers(s, groupName)));

		// Filtered by object name, with containsAll, so only the listed events need to be present,
		// whatever else was logged.
		List<String> events = DocumentFixture.rows(s, "select event, description from dm_dbo.c_event_log where object_name in "
				+ "('admtkhan', 'admtlee', 'GEN_admintest_group') order by event_id");
		assertTrue(events.toString(), events.containsAll(Arrays.asList("USRCREATED|New user account created",
				"GRPCREATED|New CMG user group GEN_admintest_group created", "GRPUSRADD|User admtlee added to the group GEN_admintest_group",
				"USRACTIVE|User account activated", "USRPROPRTUPD|User properties updated",
				"GRPUSRREM|User admtlee removed from the group GEN_admintest_group", "USRINACTIVE|User made inactive")));
	}

	@Test
	public void duplicateUsersAndGroupsAreRefused() throws Exception {
		ConcentraSession s = DocbaseFixture.login("dmadmin", "dmadmin");
		ConcentraAdminSession admin = ConcentraSessionManager.getAdminSession(s);
		try {
			// A second account with an existing name is refused. The finally block releases the
			// admin session either way.
			new UserConfigBean(s).createNewUser(admin, "mjones", "other@example.com", "x", new String[0]);
			fail("a second mjones was made");
		} catch (DfException e) {
			// refused by the repository
		} finally {
			admin.release();
		}
		assertEquals(Arrays.asList("1"), DocumentFixture.rows(s, "select count(*) from c_user where user_name = 'mjones'"));
		try {
			// GEN_members_group comes with the seeded GEN CMG, so creating it again must fail.
			AdminUtils.createUserGroup(s, "GEN_members_group", "", "again", "0000000000000000");
			fail("a second GEN_members_group was made");
		} catch (DmRepositoryException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to create new user group named GEN_members_group."));
		}
		assertEquals(Arrays.asList("1"), DocumentFixture.rows(s, "select count(*) from dm_group where group_name = 'GEN_members_group'"));
	}
}
