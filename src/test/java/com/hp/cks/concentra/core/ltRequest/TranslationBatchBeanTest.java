/*
 * Follows one translation batch from creation to release and duplication. An admin session creates
 * a project and the test waits for the background reload of the CMG lists to know it; the batch is
 * then created, two German copies made for the batch performer join it, and the release is checked
 * in the batch, the translation event log and the event log. The released batch is duplicated into
 * the next batch of the project, and releasing it a second time is refused. listed reads the
 * cached CMG/project relationship list without loading it.
 */
package com.hp.cks.concentra.core.ltRequest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.hp.cks.common.helper.RelationshipValueBean;
import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.core.admin.ProjectConfigBean;
import com.hp.cks.concentra.core.document.CBaseObjectCreator;
import com.hp.cks.concentra.core.document.CDocument;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.validation.GeneralValidator;
import com.hp.cks.concentra.utils.DmRepositoryException;

/** A translation batch of a project, filled with German instances for trados_user, released, then duplicated. */
public class TranslationBatchBeanTest {

	@Test
	public void batchIsCreatedFilledReleasedAndDuplicated() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		String cmg = DocumentFixture.cmgId(s);
		String wf = DocumentFixture.wfId(s, "c_support_doc");
		ConcentraSession admin = DocbaseFixture.login("dmadmin", "dmadmin");
		ProjectConfigBean p = new ProjectConfigBean(admin);
		p.createProject("Admin Test German Wave", cmg, "german instances", new String[] { cmg });
		final String project = p.save();
		// as the project page does, the CMG lists are refreshed; the list thread reloads them: wait until they know the project
		GeneralValidator.rePopulateCMGLists(admin);
		// The assertion fails if waitFor gives up before listed reports the project, since the
		// batch below depends on the lists knowing it.
		assertTrue("the CMG lists never took the new project", DocbaseFixture.waitFor(() -> listed(project)));

		TranslationBatchBean b = new TranslationBatchBean(s);
		// Performer, source and target languages set here are the values the German copies must
		// match to join the batch.
		String id = b.create(cmg, project, "Admin Test German Wave", "trados_user", "EN_US", "DE_DE");
		b.setNotificationRecipients(new String[] { "jsmith", "mjones" });
		b.setMaxDuration(7);
		b.save();
		TranslationBatchBean r = new TranslationBatchBean(s, id);
		// The first batch of a project starts at sequence number 0 and in PENDING state.
		assertEquals(0, r.getSequenceNumber());
		assertEquals(TranslationBatchBean.PENDING, r.getBatchState());

		// German instances for trados_user join the pending batch of the project
		String[] names = new String[2];
		for (int i = 0; i < 2; i++) {
			CDocument source = (CDocument) CBaseObjectCreator.constructNewCBaseObject(s, "c_support_doc");
			source.createNew(cmg, wf, null, true);
			CDocument german = source.createCopy(true, false, true, cmg, wf, "trados_user", "jsmith", project, "DE_DE",
					new String[] { "Europe/Middle East/Africa" }, "translate", false, false, true);
			// Given the batch's performer and source language, the copy is put into the pending
			// batch of its project, as the next assertion checks.
			german.putInTranslationBatchIfTIE("trados_user", "EN_US");
			german.save();
			assertEquals(id, german.getTranslationBatchId());
			names[i] = german.getObjectName();
		}

		r = new TranslationBatchBean(s, id);
		// Releasing records the releasing user and date and derives a due date that lies after the
		// release date.
		r.release();
		r = new TranslationBatchBean(s, id);
		assertEquals(TranslationBatchBean.RELEASED, r.getBatchState());
		assertEquals("jsmith", r.getReleaseUser());
		assertNotNull(r.getDueDate());
		assertTrue(r.getDueDate().after(r.getReleaseDate()));
		List<String> released = DocumentFixture.rows(s, "select object_name, project_id, doc_translation_state, doc_translation_status, "
				+ "wf_task_performer_user, valid_flag from dm_dbo.c_translation_event_log where translation_batch_id = '" + id + "' order by 1");
		// One row per released instance, ordered by object name, each marked as released at t0 and
		// valid.
		assertEquals(Arrays.asList(names[0] + "|" + project + "|Released in Concentra (t0)|Concentra Released|trados_user|1",
				names[1] + "|" + project + "|Released in Concentra (t0)|Concentra Released|trados_user|1"), released);
		assertEquals(Arrays.asList("BCHCREATED", "BCHPROPRTUPD", "BCHRELEASED"),
				DocumentFixture.rows(s, "select event from dm_dbo.c_event_log where object_id = '" + id + "' order by event_id"));

		// the next batch of the project starts as a copy of this one
		TranslationBatchBean copy = new TranslationBatchBean(s, r.duplicate(cmg, "Admin Test German Wave"));
		// The duplicate has the next sequence number, 1, copies performer, languages, duration and
		// recipients, and starts again in PENDING.
		assertEquals(1, copy.getSequenceNumber());
		assertEquals("trados_user EN_US DE_DE 7", copy.getPerformerUser() + " " + copy.getSourceLanguage() + " "
				+ copy.getTargetLanguage() + " " + copy.getMaxDuration());
		assertArrayEquals(new String[] { "jsmith", "mjones" }, copy.getNotificationRecipients());
		assertEquals(TranslationBatchBean.PENDING, copy.getBatchState());

		try {
			// Only a pending batch can be released, so a second release throws with the batch id
			// in its message.
			r.release();
			fail("a released batch was released again");
		} catch (DmRepositoryException e) {
			assertEquals("Attempting to release batch " + id + " not in pending status", e.getMessage());
		}
		// The refused release added no rows to the translation event log.
		assertEquals(2, DocumentFixture.rows(s, "select object_name from dm_dbo.c_translation_event_log where translation_batch_id = '" + id + "'").size());
	}

	/** Whether the list thread has put the project in the CMG/project list. The list is not loaded here: a load of it here could be
	 * overwritten by an older reload still under way. */
	private static boolean listed(String projectId) {
		// The list is looked up only when it is among the loaded list names, so getList is never
		// asked for a list that is not there yet.
		String list = GeneralValidator.getCMGIdProjectRelationshipListId();
		if (!Collections.list(GeneralValidator.getListNames()).contains(list))
			return false;
		for (Object o : GeneralValidator.getList(null, list))
			if (projectId.equals(((RelationshipValueBean) o).getChild()))
				return true;
		return false;
	}
}
