package com.hp.cks.concentra.core.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.utils.DmRepositoryException;

/** J17: archiving FINAL documents and the active flag of support collections. */
public class ArchiveAndActiveFlagsTest {

	private static ConcentraSession jsmith;
	private static ConcentraSession rbrown;

	@BeforeClass
	public static void login() throws Exception {
		jsmith = WorkDocuments.login("jsmith", "jsmith1");
		rbrown = WorkDocuments.login("rbrown", "rbrown1");
	}

	@Test
	public void archivalGroupArchivesAndUnarchivesAFinalDocument() throws Exception {
		CDocument d = WorkDocuments.validMarketingDoc(jsmith);
		d.completeWorkflow("final", null);
		String flag = "select archived_flag from c_marketing_doc where r_object_id = '" + d.getObjectId() + "'";

		CDocument r = WorkDocuments.open(rbrown, d.getObjectId());
		assertTrue(r.getCanArchive());
		r.setArchivedFlag(true, "outdated");
		assertEquals("1", WorkDocuments.value(jsmith, flag));
		r = WorkDocuments.open(rbrown, d.getObjectId());
		assertEquals("Archived", r.getDocumentState());
		r.setArchivedFlag(false, "needed again");
		assertEquals("0", WorkDocuments.value(jsmith, flag));
		assertEquals(2, WorkDocuments.count(jsmith, "select count(*) from dm_dbo.c_event_log where chronicle_id = '" + d.getChronicleId()
				+ "' and event in ('UIDOCARCHD','UIDOCUNARCHD') and user_name = 'rbrown'"));
	}

	@Test
	public void archivedVersionReplacedByANewFinalIsSuperseded() throws Exception {
		CDocument d = WorkDocuments.validMarketingDoc(jsmith);
		d.completeWorkflow("final", null);
		WorkDocuments.open(rbrown, d.getObjectId()).setArchivedFlag(true, "outdated");
		String next = WorkDocuments.open(jsmith, d.getObjectId()).versionToWIP(null, WorkDocuments.workflowId(jsmith, "c_marketing_doc"), null, "update");
		assertTrue(WorkDocuments.open(jsmith, next).completeWorkflow("final again", null));
		assertEquals("Superseded", WorkDocuments.open(jsmith, d.getObjectId()).getDocumentState());
		assertEquals("FINAL", WorkDocuments.open(jsmith, next).getDocumentState());
	}

	@Test
	public void archivingIsRefusedOutsideTheArchivalGroupAndBeforeFinal() throws Exception {
		CDocument d = WorkDocuments.validMarketingDoc(jsmith);
		assertFalse(WorkDocuments.open(rbrown, d.getObjectId()).getCanArchive());
		d.completeWorkflow("final", null);
		d = WorkDocuments.open(jsmith, d.getObjectId());
		assertFalse(d.getCanArchive());
		try {
			d.setArchivedFlag(true, "not allowed");
			fail("a member outside the archival group archived");
		} catch (DmRepositoryException e) {
			assertTrue(e.getMessage().contains("can't be archived"));
		}
		assertFalse(WorkDocuments.open(jsmith, d.getObjectId()).getArchivedFlag());
	}

	@Test
	public void stateManagersMakeASupportCollectionInactive() throws Exception {
		CDocument d = WorkDocuments.create(jsmith, "c_support_doc");
		try {
			d.setActiveFlag(false, "UICOLINACT", "retire");
			fail("a user outside the state management group changed the active flag");
		} catch (DmRepositoryException e) {
			assertTrue(e.getMessage().contains("Document State Management Group"));
		}
		WorkDocuments.open(rbrown, d.getObjectId()).setActiveFlag(false, "UICOLINACT", "retire");
		d = WorkDocuments.open(jsmith, d.getObjectId());
		assertFalse(d.getActiveFlag());
		assertFalse(d.canModifyInactiveDocuments());
		assertEquals("0", WorkDocuments.value(jsmith, "select active_flag from c_support_col where r_object_id = '" + d.getColId() + "'"));

		try {
			WorkDocuments.open(rbrown, WorkDocuments.create(jsmith, "c_marketing_doc").getObjectId()).setActiveFlag(false, "UICOLINACT", "x");
			fail("active flag set on a class without state management");
		} catch (DmRepositoryException e) {
			assertTrue(e.getMessage().contains("DSM is not supported"));
		}
	}
}
