/*
 * Starts an in-memory LDAP server on this machine holding two people, one Active and one
 * Terminated. It points the ED_LDAP_URL setting at that server and creates a c_user for edone with
 * placeholder values. The tests then look entries up, search by several uids, sync one entry into
 * c_user and check refusals for missing or unmatched entries. The server and the admin session are
 * shared by both tests and are shut down once after the last test, when the setting is also reset.
 */
package com.hp.cks.concentra.core.admin.ed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.LocalSettings;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/** Directory look-ups against an in-memory LDAP server on this machine, synced into c_user. */
public class EnterpriseDirectoryAgentTest {
	private static InMemoryDirectoryServer ldap;
	private static ConcentraSession admin;

	@BeforeClass
	public static void startDirectory() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=directory.example");
		// A null schema turns off schema checks in the in-memory server, so entries may carry
		// attributes such as hpStatus that no standard schema defines.
		config.setSchema(null);
		// Port 0 lets the system pick a free port, which getListenPort reads back for the URL.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
		ldap = new InMemoryDirectoryServer(config);
		ldap.startListening();
		// Parent entries go in first, because the directory refuses a child whose parent does not
		// exist.
		ldap.add("dn: o=directory.example", "objectClass: organization", "o: directory.example");
		ldap.add("dn: ou=People,o=directory.example", "objectClass: organizationalUnit", "ou: People");
		// One Active and one Terminated person, used below to tell apart look-ups that require an
		// active status.
		person("ed.one@localhost", "Active", "One", "Edna", "1001", "Springfield");
		person("ed.two@localhost", "Terminated", "Two", "Edgar", "1002", "Shelbyville");
		LocalSettings.use("ED_LDAP_URL", "ldap://127.0.0.1:" + ldap.getListenPort() + "/o=directory.example");

		DocbaseFixture.docbase();
		admin = ConcentraSessionManager.getAdminSession();
		// The row is linked to the directory only through user_address. It starts with placeholder
		// names and an UNDEFINED sync status, so the sync test can see them overwritten.
		DocumentFixture.value(admin, "CREATE c_user OBJECT SET user_name = 'edone', SET user_os_name = 'edone', SET user_address = 'ed.one@localhost', "
				+ "SET user_state = 0, SET first_name = 'E', SET last_name = 'Unknown', SET ed_sync_status = 'UNDEFINED'");
	}

	@AfterClass
	public static void stopDirectory() {
		admin.release();
		ldap.shutDown(true);
		LocalSettings.reset();
	}

	/**
	 * The telephone number is built from the employee number, so ed.one gets +1 555 1001. Every
	 * person gets country code US.
	 */
	private static void person(String uid, String status, String sn, String given, String number, String city) throws Exception {
		ldap.add("dn: uid=" + uid + ",ou=People,o=directory.example", "objectClass: person", "uid: " + uid, "hpStatus: " + status,
				"sn: " + sn, "cn: " + given + " " + sn, "givenName: " + given, "employeeNumber: " + number, "l: " + city,
				"telephoneNumber: +1 555 " + number, "c: US");
	}

	@Test
	public void directoryEntriesAreFoundSearchedAndSynced() throws Exception {
		EnterpriseDirectoryAgent agent = EnterpriseDirectoryAgent.getInstance();
		UserDirectoryEntry one = agent.retrieveUserEntry("ed.one@localhost");
		assertEquals("One", one.getSurname());
		assertEquals("Edna", one.getGivenName());
		assertEquals("1001", one.getEmployeeId());
		assertEquals("Springfield", one.getAddrCity());

		Collection found = agent.getUserEntries(new String[] { "ed.one@localhost", "ed.two@localhost" });
		Set uids = new HashSet();
		for (Iterator i = found.iterator(); i.hasNext();)
			uids.add(((UserDirectoryEntry) i.next()).getUid());
		assertEquals(2, uids.size());
		assertTrue(uids.contains("ed.two@localhost"));

		// Today is taken before the sync, so the check below accepts either that day or the day
		// after if midnight passes during the sync.
		SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
		String today = day.format(new Date());
		agent.createUserEntry("ed.one@localhost", admin, "dmadmin");
		assertEquals("One", DocumentFixture.value(admin, "select last_name from c_user where user_name = 'edone'"));
		assertEquals("Edna", DocumentFixture.value(admin, "select first_name from c_user where user_name = 'edone'"));
		assertEquals("Active", DocumentFixture.value(admin, "select ed_status from c_user where user_name = 'edone'"));
		assertEquals("+1 555 1001", DocumentFixture.value(admin, "select telephone from c_user where user_name = 'edone'"));
		assertEquals("OK", DocumentFixture.value(admin, "select ed_sync_status from c_user where user_name = 'edone'"));
		// The sync date is read as a time value and formatted the same way, and the collection is
		// closed once it has been read.
		IDfCollection c = DocbaseUtils.executeQuery(admin, "select ed_sync_date from c_user where user_name = 'edone'", IDfQuery.DF_READ_QUERY, "sync date");
		c.next();
		String synced = day.format(c.getTime("ed_sync_date").getDate());
		assertTrue(synced, synced.equals(today) || synced.equals(day.format(new Date()))); // midnight may pass
		DocbaseUtils.closeCollection(c);

		// After the sync, the entry returned with the admin session carries the employee number
		// and country code.
		UserDirectoryEntry saved = agent.getUserEntry("ed.one@localhost", admin);
		assertEquals("1001", saved.getEmployeeId());
		assertEquals("US", saved.getAddrCountryCode());
	}

	@Test
	public void statusMissingEntriesAndUnknownUsers() throws Exception {
		EnterpriseDirectoryAgent agent = EnterpriseDirectoryAgent.getInstance();
		assertTrue(agent.hasUserEntry("ed.one@localhost", true));
		// With true, the Terminated entry counts as absent. With false, it is found.
		assertFalse(agent.hasUserEntry("ed.two@localhost", true));
		assertTrue(agent.hasUserEntry("ed.two@localhost", false));
		assertFalse(agent.hasUserEntry("nobody@localhost", false));
		// A uid containing filter syntax matches nothing, so it is not read as part of the filter.
		assertEquals(0, agent.getUserEntries(new String[] { "*)(uid=*" }).size());
		try {
			agent.retrieveUserEntry("nobody@localhost");
			fail("found a missing entry");
		} catch (Exception e) {
			assertEquals("LDAP Lookup Failed on uid=nobody@localhost", e.getMessage());
		}
		try {
			// ed.two is in the directory, but no c_user has that address, so the sync fails.
			agent.createUserEntry("ed.two@localhost", admin, "dmadmin");
			fail("synced a directory entry that is no Concentra user");
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("The user could not be retrieved by their email address"));
		}
		// Unlike retrieveUserEntry, these calls return null instead of throwing, both for an
		// address missing from the directory and for an empty address.
		assertNull(agent.getUserEntry("mdeditor@localhost", admin));
		assertNull(agent.getUserEntry("", admin));
	}
}
