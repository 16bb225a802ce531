/*
 * Checks how content management groups are created, edited and refused through CMGConfigBean. Each
 * test logs in as the admin account on the docbase that DocbaseFixture builds once per run.
 * Results are read back two ways: through a freshly opened bean and through DQL rows from
 * DocumentFixture. This covers both the bean's getters and what it wrote to the repository. The
 * acronyms ATP and ATQ are each used once, because the groups and ACLs created here stay in the
 * docbase for the rest of the run.
 */
package com.hp.cks.concentra.core.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.utils.DmRepositoryException;

/** Content management groups as the administration pages make and edit them. */
public class CMGConfigBeanTest {

	@Test
	public void createNewMakesGroupsAclsAndSavesEdits() throws Exception {
		ConcentraSession s = DocbaseFixture.login("dmadmin", "dmadmin");
		CMGConfigBean b = new CMGConfigBean(s);
		// The last argument true asks for a private CMG. The checks below expect a visitors group
		// and the PRIVATE_DOCUMENT_FLAG_YES flag to come with it.
		b.createNew("Admin Test Printing", "ATP", true);

		// Reopened by object id so the checks read what was stored, not the state left in b.
		CMGConfigBean r = new CMGConfigBean(s, b.getObjectId());
		assertEquals("ATP", r.getAcronym());
		assertEquals("dmadmin", r.getOwnerName());
		assertEquals(CMGConfigBean.PRIVATE_DOCUMENT_FLAG_YES, r.getNicePrivateDocumentFlag());
		assertEquals("ATP_managers_group", r.getArchivalGroup());
		assertEquals("ATP_members_group", r.getMetadataEditorGroup());
		assertEquals("ATP_visitors_group", r.getVisitorGroup());
		// Sorted before comparing so the test does not depend on the order the bean returns the
		// top groups in.
		assertEquals(Arrays.asList("CPG_000", "PM_001", "PM_002", "PM_003"), sorted(r.getProductTreeTopGroups()));
		// The members group is expected to be missing from this list, while the managers and
		// visitors groups appear.
		assertEquals(Arrays.asList("ATP_managers_group", "ATP_visitors_group"), r.getAllUserGroups());
		assertTrue(Arrays.asList(AdminUtils.getGroupMembers(s, "ATP_managers_group")).contains("dmadmin"));
		// The managers group is expected to sit inside the members group as a nested group.
		assertTrue(Arrays.asList(AdminUtils.getGroupMembers(s, "ATP_members_group")).contains("ATP_managers_group"));
		// Each row is ACL name, accessor and permit, ordered by ACL then accessor. All three ACLs
		// grant the members group, the owner and the world. Only FINAL also grants the visitors
		// group.
		assertEquals(Arrays.asList("ATP_FINAL|ATP_members_group|6", "ATP_FINAL|ATP_visitors_group|3", "ATP_FINAL|dm_owner|6",
				"ATP_FINAL|dm_world|1", "ATP_IR|ATP_members_group|7", "ATP_IR|dm_owner|7", "ATP_IR|dm_world|1",
				"ATP_WIP|ATP_members_group|6", "ATP_WIP|dm_owner|7", "ATP_WIP|dm_world|1"),
				DocumentFixture.rows(s, "select object_name, r_accessor_name, r_accessor_permit from dm_acl where object_name like 'ATP_%' order by 1, 2"));

		r.setCmgName("Admin Test Printing 2");
		r.setFeedbackAddress("feedback@example.com");
		r.setNiceDlFlag(CMGConfigBean.DISCLOSURE_FLAG_DISALLOW_UPDATES);
		r.setApplicableLanguages(new String[] { "EN_US", "FR_FR" });
		// One save writes all four edits. The history checks below expect a rename entry plus one
		// properties entry whose comment lists the other three changes.
		r.save();
		CMGConfigBean again = new CMGConfigBean(s);
		// Looked up by acronym this time, which also shows that the acronym survived the rename.
		again.getByAcronym("ATP");
		assertEquals("Admin Test Printing 2", again.getCmgName());
		assertEquals("feedback@example.com", again.getFeedbackAddress());
		assertEquals(CMGConfigBean.DISCLOSURE_FLAG_DISALLOW_UPDATES, again.getNiceDlFlag());
		assertArrayEquals(new String[] { "EN_US", "FR_FR" }, again.getApplicableLanguages());
		List<String> history = new ArrayList<String>();
		// Each AdminItemBean entry is flattened to description|comment so whole entries can be
		// matched. An empty comment leaves a trailing bar.
		for (Object o : again.getHistoryDetails(false))
			history.add(((AdminItemBean) o).getDescription() + "|" + ((AdminItemBean) o).getUserComment());
		assertTrue(history.toString(), history.contains("CMG renamed to Admin Test Printing 2|"));
		assertTrue(history.toString(), history.contains("CMG properties updated|Feedback email address updated; "
				+ "Disclosure Level Flag set; Applicable Languages updated; "));
		assertTrue(history.toString(), history.contains("New CMG Created|"));
		assertEquals(0, again.getWorkFlowDetails().size());
	}

	@Test
	public void publicCmgOpensItsAclsToTheWorld() throws Exception {
		ConcentraSession s = DocbaseFixture.login("dmadmin", "dmadmin");
		CMGConfigBean b = new CMGConfigBean(s);
		// false makes a public CMG, so no visitors group is made and the getter gives an empty
		// string.
		b.createNew("Admin Test Public", "ATQ", false);
		assertEquals("", b.getVisitorGroup());
		List<String> world = new ArrayList<String>();
		for (String row : DocumentFixture.rows(s, "select object_name, r_accessor_name, r_accessor_permit from dm_acl where object_name like 'ATQ_%' order by 1, 2"))
			if (row.contains("|dm_world|"))
				world.add(row);
		// For a public CMG the world accessor gets 3 on FINAL and IR, where the private case above
		// gives 1. WIP stays at 1 either way.
		assertEquals(Arrays.asList("ATQ_FINAL|dm_world|3", "ATQ_IR|dm_world|3", "ATQ_WIP|dm_world|1"), world);
		assertEquals(Arrays.asList("ATQ_managers_group", "ATQ_members_group"),
				DocumentFixture.rows(s, "select group_name from dm_group where group_name like 'ATQ%' order by 1"));
	}

	@Test
	public void mistakesAreRefused() throws Exception {
		ConcentraSession s = DocbaseFixture.login("dmadmin", "dmadmin");
		CMGConfigBean gen = new CMGConfigBean(s);
		gen.getByAcronym("GEN");
		try {
			gen.setNiceDlFlag("Sometimes");
			fail("an unknown disclosure flag was taken");
		} catch (DmRepositoryException e) {
			assertEquals("Invalid DL Flag: Sometimes", e.getMessage());
		}
		try {
			// The acronym has 20 characters, so its managers group name has 20 + 15 = 35, which is
			// over the 32 the message names.
			new CMGConfigBean(s).createNew("Admin Test Long", "ADMINTESTLONGACRONYM", false);
			fail("a group name over 32 characters was taken");
		} catch (DmRepositoryException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("Group name ADMINTESTLONGACRONYM_managers_group exceeds 32 characters."));
		}
		try {
			// GEN is seeded, so GEN_managers_group already exists and the refusal comes from group
			// creation.
			new CMGConfigBean(s).createNew("Admin Test Second GEN", "GEN", false);
			fail("a second CMG with the acronym GEN was made");
		} catch (DmRepositoryException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Failed to create new user group named GEN_managers_group"));
		}
		// Neither refused attempt may leave a c_cmg behind. count(*) comes back as the single row
		// string "1".
		assertEquals(0, DocumentFixture.rows(s, "select r_object_id from c_cmg where name in ('Admin Test Long', 'Admin Test Second GEN')").size());
		assertEquals(Arrays.asList("1"), DocumentFixture.rows(s, "select count(*) from c_cmg where acronym = 'GEN'"));
	}

	/**
	 * Copies first so that sorting does not reorder the array the bean returned.
	 */
	private static List<String> sorted(String[] a) {
		List<String> l = new ArrayList<String>(Arrays.asList(a));
		java.util.Collections.sort(l);
		return l;
	}
}
