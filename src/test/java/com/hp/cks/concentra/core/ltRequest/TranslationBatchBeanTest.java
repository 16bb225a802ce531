package com.hp.cks.concentra.core.ltRequest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.hp.cks.common.helper.RelationshipValueBean;
import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.core.admin.CMGConfigBeanTest;
import com.hp.cks.concentra.core.admin.ProjectConfigBean;
import com.hp.cks.concentra.core.document.CBaseObjectCreator;
import com.hp.cks.concentra.core.document.CDocument;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.validation.GeneralValidator;
import com.hp.cks.concentra.utils.DmRepositoryException;

/** J38: a translation batch of a project, filled with German instances for trados_user, released, then duplicated. */
public class TranslationBatchBeanTest {

	@Test
	public void batchIsCreatedFilledReleasedAndDuplicated() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		String cmg = CMGConfigBeanTest.rows(s, "select r_object_id from c_cmg where acronym = 'GEN'").get(0);
		String wf = CMGConfigBeanTest.rows(s, "select r_object_id from c_workflow where cmg_id = '" + cmg
				+ "' and content_class = 'c_support_doc'").get(0);
		ConcentraSession admin = DocbaseFixture.login("dmadmin", "dmadmin");
		ProjectConfigBean p = new ProjectConfigBean(admin);
		p.createProject("Admin Test German Wave", cmg, "german instances", new String[] { cmg });
		String project = p.save();
		// as the project page does, the CMG lists are refreshed; wait until they know the project
		GeneralValidator.rePopulateCMGLists(admin);
		for (int i = 0; i < 150 && !listed(project); i++)
			Thread.sleep(100);

		TranslationBatchBean b = new TranslationBatchBean(s);
		String id = b.create(cmg, project, "Admin Test German Wave", "trados_user", "EN_US", "DE_DE");
		b.setNotificationRecipients(new String[] { "jsmith", "mjones" });
		b.setMaxDuration(7);
		b.save();
		TranslationBatchBean r = new TranslationBatchBean(s, id);
		assertEquals(0, r.getSequenceNumber());
		assertEquals(TranslationBatchBean.PENDING, r.getBatchState());

		// German instances for trados_user join the pending batch of the project
		String[] names = new String[2];
		for (int i = 0; i < 2; i++) {
			CDocument source = (CDocument) CBaseObjectCreator.constructNewCBaseObject(s, "c_support_doc");
			source.createNew(cmg, wf, null, true);
			CDocument german = source.createCopy(true, false, true, cmg, wf, "trados_user", "jsmith", project, "DE_DE",
					new String[] { "Europe/Middle East/Africa" }, "translate", false, false, true);
			german.putInTranslationBatchIfTIE("trados_user", "EN_US");
			german.save();
			assertEquals(id, german.getTranslationBatchId());
			names[i] = german.getObjectName();
		}

		r = new TranslationBatchBean(s, id);
		r.release();
		r = new TranslationBatchBean(s, id);
		assertEquals(TranslationBatchBean.RELEASED, r.getBatchState());
		assertEquals("jsmith", r.getReleaseUser());
		assertNotNull(r.getDueDate());
		assertTrue(r.getDueDate().after(r.getReleaseDate()));
		List<String> released = CMGConfigBeanTest.rows(s, "select object_name, project_id, doc_translation_state, doc_translation_status, "
				+ "wf_task_performer_user, valid_flag from dm_dbo.c_translation_event_log where translation_batch_id = '" + id + "' order by 1");
		assertEquals(Arrays.asList(names[0] + "|" + project + "|Released in Concentra (t0)|Concentra Released|trados_user|1",
				names[1] + "|" + project + "|Released in Concentra (t0)|Concentra Released|trados_user|1"), released);
		assertEquals(Arrays.asList("BCHCREATED", "BCHPROPRTUPD", "BCHRELEASED"),
				CMGConfigBeanTest.rows(s, "select event from dm_dbo.c_event_log where object_id = '" + id + "' order by event_id"));

		// the next batch of the project starts as a copy of this one
		TranslationBatchBean copy = new TranslationBatchBean(s, r.duplicate(cmg, "Admin Test German Wave"));
		assertEquals(1, copy.getSequenceNumber());
		assertEquals("trados_user EN_US DE_DE 7", copy.getPerformerUser() + " " + copy.getSourceLanguage() + " "
				+ copy.getTargetLanguage() + " " + copy.getMaxDuration());
		assertArrayEquals(new String[] { "jsmith", "mjones" }, copy.getNotificationRecipients());
		assertEquals(TranslationBatchBean.PENDING, copy.getBatchState());

		try {
			r.release();
			fail("a released batch was released again");
		} catch (DmRepositoryException e) {
			assertEquals("Attempting to release batch " + id + " not in pending status", e.getMessage());
		}
		assertEquals(2, CMGConfigBeanTest.rows(s, "select object_name from dm_dbo.c_translation_event_log where translation_batch_id = '" + id + "'").size());
	}

	private static boolean listed(String projectId) {
		for (Object o : GeneralValidator.getList(null, GeneralValidator.getCMGIdProjectRelationshipListId()))
			if (projectId.equals(((RelationshipValueBean) o).getChild()))
				return true;
		return false;
	}
}
