/*
 * Checks CDocument.createCopy in two modes against a live docbase, plus the translation batch an
 * instance joins. With the third flag false, the copy starts a collection of its own. With it
 * true, the result is a language instance in the source's collection. A session, the CMG id and
 * the marketing-doc workflow id are set up once and passed to every copy call. A TIE performer's
 * instance is placed in a batch keyed by performer and language pair, and that batch can be found
 * again for later documents.
 */
package com.hp.cks.concentra.core.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.core.session.ConcentraSession;

/** Copies, new language instances and the translation batch of a TIE performer. */
public class CopyAndTranslationTest {

	private static ConcentraSession jsmith;
	private static String cmg;
	/**
	 * Workflow id for the c_marketing_doc class, passed as the workflow of every copy.
	 */
	private static String wf;

	@BeforeClass
	public static void login() throws Exception {
		jsmith = DocbaseFixture.login("jsmith", "jsmith1");
		cmg = DocumentFixture.cmgId(jsmith);
		wf = DocumentFixture.wfId(jsmith, "c_marketing_doc");
	}

	@Test
	public void copyGetsANewCollectionAndAnInstanceGoesToTheTranslationBatch() throws Exception {
		CMarketingDoc source = DocumentFixture.validMarketingDoc(jsmith);
		// The project is looked up by name and saved on the source, so the copy can be seen to
		// keep it.
		String project = DocumentFixture.value(jsmith, "select r_object_id from c_project where name = 'GEN Project'");
		source.setProjectId(project);
		source.save();

		// With the third flag false, the copy gets a new collection with itself as master. It
		// restarts at WIP with task number 0, and an OBJCREATED event naming the source is logged
		// on its chronicle.
		CDocument copy = source.createCopy(true, true, false, cmg, wf, null, null, null, "EN_US",
				new String[] { "Worldwide" }, "a copy", false, false, false);
		assertNotEquals(source.getColId(), copy.getColId());
		// no project given: the source's project applies to the CMG and is kept
		assertEquals(project, copy.getProjectId());
		assertEquals(copy.getObjectId(), copy.getColMasterId());
		assertEquals("Printer datasheet", copy.getFullTitle());
		assertEquals("WIP", copy.getLifecycleState());
		assertEquals(0, copy.getWfTaskNo());
		assertEquals(1, DocumentFixture.count(jsmith, "select count(*) from dm_dbo.c_event_log where chronicle_id = '"
				+ copy.getChronicleId() + "' and event = 'OBJCREATED' and user_comment = 'Copy of " + source.getObjectName() + "'"));

		// With the third flag true and FR_FR, the result joins the source's collection, records
		// the source as its origin and has the given performer as first task performer.
		CDocument french = source.createCopy(true, true, true, cmg, wf, "trados_user", null, null, "FR_FR",
				new String[] { "Worldwide" }, "translate", false, false, true);
		assertEquals(source.getColId(), french.getColId());
		assertEquals(source.getObjectId(), french.getSourceId());
		assertEquals("FR_FR", french.getLanguageCode());
		assertEquals("trados_user", french.getWfTaskPerformerUsers()[0]);

		// This performer is expected to count as TIE. After save, the instance's batch id must
		// match exactly one batch row for that performer and the EN_US to FR_FR pair.
		french.putInTranslationBatchIfTIE("trados_user", "EN_US");
		french.save();
		String batch = DocumentFixture.value(jsmith, "select translation_batch_id from c_marketing_doc where r_object_id = '" + french.getObjectId() + "'");
		assertEquals(1, DocumentFixture.count(jsmith, "select count(*) from c_translation_batch where r_object_id = '" + batch
				+ "' and performer_user = 'trados_user' and source_language = 'EN_US' and target_language = 'FR_FR'"));
		// the pending batch is found again for the next document
		assertEquals(batch, ConcentraUtils.findBatchId(jsmith, "trados_user", "EN_US", "FR_FR", cmg, french.getProjectId(), ""));

		// an ordinary performer gets no batch
		CDocument german = source.createCopy(true, true, true, cmg, wf, "mjones", null, null, "DE_DE",
				new String[] { "Worldwide" }, null, false, false, true);
		german.putInTranslationBatchIfTIE("mjones", "EN_US");
		assertEquals("0000000000000000", german.getTranslationBatchId());
	}

	@Test
	public void secondInstanceWithTheSameLanguageAndRegionsIsInvalid() throws Exception {
		CMarketingDoc source = DocumentFixture.validMarketingDoc(jsmith);
		CDocument twin = source.createCopy(true, true, true, cmg, wf, null, null, null, "EN_US",
				new String[] { "Worldwide" }, null, false, false, false);
		CDocument.ValidationResult r = twin.checkValidity();
		assertFalse(r.isValid);
		assertTrue(r.info, r.info.contains("already a document instance in this collection"));
	}
}
