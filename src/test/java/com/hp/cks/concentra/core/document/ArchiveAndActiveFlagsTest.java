/*
 * Archiving and active-flag changes are tried by jsmith, who creates the documents, and by rbrown.
 * rbrown may archive a FINAL marketing document, unarchive it and make a support collection
 * inactive. Both of these actions are refused for jsmith. Each change is checked by reopening the
 * document or querying its flag, and the event log records archive actions. A new FINAL version
 * turns an archived one into Superseded.
 */
package com.hp.cks.concentra.core.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.utils.DmRepositoryException;

/** Archiving FINAL documents and the active flag of support collections. */
public class ArchiveAndActiveFlagsTest {

	/**
	 * Both sessions are opened once and shared by every test, and no test releases them.
	 */
	private static ConcentraSession jsmith;
	private static ConcentraSession rbrown;

	@BeforeClass
	public static void login() throws Exception {
		jsmith = DocbaseFixture.login("jsmith", "jsmith1");
		rbrown = DocbaseFixture.login("rbrown", "rbrown1");
	}

	@Test
	public void archivalGroupArchivesAndUnarchivesAFinalDocument() throws Exception {
		CDocument d = DocumentFixture.validMarketingDoc(jsmith);
		d.completeWorkflow("final", null);
		// The query is reused to read the flag through jsmith's session after each change.
		String flag = "select archived_flag from c_marketing_doc where r_object_id = '" + d.getObjectId() + "'";

		CDocument r = DocumentFixture.open(rbrown, d.getObjectId());
		assertTrue(r.getCanArchive());
		r.setArchivedFlag(true, "outdated");
		assertEquals("1", DocumentFixture.value(jsmith, flag));
		// The document is reopened to read its state after archiving.
		r = DocumentFixture.open(rbrown, d.getObjectId());
		assertEquals("Archived", r.getDocumentState());
		r.setArchivedFlag(false, "needed again");
		assertEquals("0", DocumentFixture.value(jsmith, flag));
		// One archive and one unarchive event by rbrown, counted across all versions by chronicle
		// id.
		assertEquals(2, DocumentFixture.count(jsmith, "select count(*) from dm_dbo.c_event_log where chronicle_id = '" + d.getChronicleId()
				+ "' and event in ('UIDOCARCHD','UIDOCUNARCHD') and user_name = 'rbrown'"));
	}

	@Test
	public void archivedVersionReplacedByANewFinalIsSuperseded() throws Exception {
		CDocument d = DocumentFixture.validMarketingDoc(jsmith);
		d.completeWorkflow("final", null);
		DocumentFixture.open(rbrown, d.getObjectId()).setArchivedFlag(true, "outdated");
		// versionToWIP returns the id of the new version, which then goes through its own
		// workflow.
		String next = DocumentFixture.open(jsmith, d.getObjectId()).versionToWIP(null, DocumentFixture.wfId(jsmith, "c_marketing_doc"), null, "update");
		assertTrue(DocumentFixture.open(jsmith, next).completeWorkflow("final again", null));
		// Once the new version is FINAL, the archived one reads Superseded rather than Archived.
		assertEquals("Superseded", DocumentFixture.open(jsmith, d.getObjectId()).getDocumentState());
		assertEquals("FINAL", DocumentFixture.open(jsmith, next).getDocumentState());
	}

	@Test
	public void archivingIsRefusedOutsideTheArchivalGroupAndBeforeFinal() throws Exception {
		CDocument d = DocumentFixture.validMarketingDoc(jsmith);
		// Before FINAL, even rbrown may not archive. After FINAL, jsmith still may not.
		assertFalse(DocumentFixture.open(rbrown, d.getObjectId()).getCanArchive());
		d.completeWorkflow("final", null);
		d = DocumentFixture.open(jsmith, d.getObjectId());
		assertFalse(d.getCanArchive());
		try {
			d.setArchivedFlag(true, "not allowed");
			fail("a member outside the archival group archived");
		} catch (DmRepositoryException e) {
			assertTrue(e.getMessage().contains("can't be archived"));
		}
		// The refused call left the flag unset.
		assertFalse(DocumentFixture.open(jsmith, d.getObjectId()).getArchivedFlag());
	}

	@Test
	public void stateManagersMakeASupportCollectionInactive() throws Exception {
		CDocument d = DocumentFixture.newDocument(jsmith, "c_support_doc");
		try {
			// jsmith is refused, and the message names the group this change needs.
			d.setActiveFlag(false, "UICOLINACT", "retire");
			fail("a user outside the state management group changed the active flag");
		} catch (DmRepositoryException e) {
			assertTrue(e.getMessage().contains("Document State Management Group"));
		}
		DocumentFixture.open(rbrown, d.getObjectId()).setActiveFlag(false, "UICOLINACT", "retire");
		d = DocumentFixture.open(jsmith, d.getObjectId());
		assertFalse(d.getActiveFlag());
		// Once the collection is inactive, jsmith may no longer modify the document.
		assertFalse(d.canModifyInactiveDocuments());
		// The flag is kept on the support collection row, not on the document.
		assertEquals("0", DocumentFixture.value(jsmith, "select active_flag from c_support_col where r_object_id = '" + d.getColId() + "'"));

		try {
			// A marketing document is refused even for rbrown, since its class has no state
			// management.
			DocumentFixture.open(rbrown, DocumentFixture.newDocument(jsmith, "c_marketing_doc").getObjectId()).setActiveFlag(false, "UICOLINACT", "x");
			fail("active flag set on a class without state management");
		} catch (DmRepositoryException e) {
			assertTrue(e.getMessage().contains("DSM is not supported"));
		}
	}
}
