/*
 * Follows one project through ProjectConfigBean: it is created for GEN with two applicable CMGs,
 * given attachments from in-memory Upload objects, has one attachment replaced and one removed, is
 * renamed, and is then deleted. The event log is checked at the end. Each stage saves and then
 * reopens the project by id before checking. A second test checks that a blank name is refused.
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
import com.hp.cks.concentra.DocumentFixture.Upload;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.seldevia.fc.client.IDfCollection;

/** Projects with their attachments, uploaded as the web layer hands them over. */
public class ProjectConfigBeanTest {

	@Test
	public void projectWithAttachmentsIsSavedReplacedAndDeleted() throws Exception {
		ConcentraSession s = DocbaseFixture.login("dmadmin", "dmadmin");
		CMGConfigBean gen = new CMGConfigBean(s);
		gen.getByAcronym("GEN");
		String cmg = gen.getObjectId();
		// MSMM is a second seeded CMG, and get(0) expects it to exist.
		String msmm = DocumentFixture.rows(s, "select r_object_id from c_cmg where acronym = 'MSMM'").get(0);

		ProjectConfigBean p = new ProjectConfigBean(s);
		p.createProject("Admin Test Launch", cmg, "launch documents", new String[] { cmg, msmm });
		String id = p.save();
		ProjectConfigBean r = new ProjectConfigBean(s, id);
		assertEquals("launch documents", r.getDescription());
		assertArrayEquals(new String[] { cmg, msmm }, r.getApplicableCmgIds());
		Upload notes = new Upload("notes.txt", "text/plain", "first notes");
		// addAttachment returns the attachment id before the project is saved.
		String notesId = r.addAttachment(notes, "Notes");
		String planId = r.addAttachment(new Upload("plan.xml", "text/xml", "<plan>launch</plan>"), "Plan");
		r.save();
		// The bean is expected to call destroy on the upload, which the Upload class records in
		// this flag.
		assertTrue(notes.destroyed);

		r = new ProjectConfigBean(s, id);
		assertArrayEquals(new String[] { notesId, planId }, r.getAttachmentIds());
		// Sizes are UTF-8 byte counts: "first notes" is 11 and "<plan>launch</plan>" is 19.
		assertEquals(Arrays.asList("notes.txt|Notes|crtext|11", "plan.xml|Plan|xml|19"), attachments(r));
		assertEquals("first notes", DocbaseUtils.getContent(s, notesId));

		// The replacement keeps notesId, since the content below is read through the same id.
		r.replaceAttachment(notesId, new Upload("notes2.txt", "text/plain", "second notes"), "Notes v2");
		r.removeAttachment(planId);
		r.setName("Admin Test Launch 2");
		r.save();
		r = new ProjectConfigBean(s, id);
		assertEquals(Arrays.asList("notes2.txt|Notes v2|crtext|12"), attachments(r));
		assertEquals("second notes", DocbaseUtils.getContent(s, notesId));
		// The removed attachment's object is expected to be gone from the repository, not just
		// unlinked.
		assertEquals(0, DocumentFixture.rows(s, "select r_object_id from c_attachment where r_object_id = '" + planId + "'").size());
		assertTrue(Arrays.asList(r.getProjectsByCMGID(cmg)).contains(id));

		r.delete();
		assertEquals(0, DocumentFixture.rows(s, "select r_object_id from c_project where r_object_id = '" + id + "'").size());
		// Ordered by event_id, one event per change. The replace event names both the old and the
		// new file name.
		assertEquals(Arrays.asList("PRJCREATED|New Admin Test Launch project created", "PRJATTADD|Attachment notes.txt added.",
				"PRJATTADD|Attachment plan.xml added.", "PRJATTREP|Attachment notes.txt replaced with notes2.txt",
				"PRJATTDEL|Attachment plan.xml removed.", "PRJRENAMED|Project renamed to Admin Test Launch 2",
				"PRJDELETED|Project deleted"),
				DocumentFixture.rows(s, "select event, description from dm_dbo.c_event_log where object_id = '" + id + "' order by event_id"));
	}

	@Test
	public void aProjectWithoutANameIsRefused() throws Exception {
		ConcentraSession s = DocbaseFixture.login("dmadmin", "dmadmin");
		try {
			// The name is two spaces and is still called blank. The CMG id only shows up in the
			// message.
			new ProjectConfigBean(s).createProject("  ", "0900000000000001", "nameless", new String[0]);
			fail("a nameless project was made");
		} catch (DmRepositoryException e) {
			assertEquals("PRJ-Unable to create new project for CMG ID 0900000000000001. Name is blank or null", e.getMessage());
		}
	}

	private static List<String> attachments(ProjectConfigBean p) throws Exception {
		IDfCollection c = p.getAttachments("object_name");
		List<String> l = new java.util.ArrayList<String>();
		while (c.next())
			l.add(c.getString("object_name") + "|" + c.getString("title") + "|" + c.getString("a_content_type") + "|"
					+ c.getString("r_content_size"));
		c.close();
		return l;
	}
}
