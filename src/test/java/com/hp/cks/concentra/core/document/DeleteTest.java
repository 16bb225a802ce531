/*
 * Drives deletion through deleteObject and abortWorkflow, then checks the repository afterwards. A
 * deleted publication leaves no version, releases its name and number, and logs an OBJDELETED
 * event carrying the given comment. A collection master that still has another instance refuses to
 * be removed and stays in place. Aborting a new WIP version removes only that version and leaves
 * the FINAL one labelled CURRENT.
 */
package com.hp.cks.concentra.core.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.utils.DmRepositoryException;

/** Deleting documents (the WIP and IR versions back to the last FINAL one). */
public class DeleteTest {

	private static ConcentraSession jsmith;

	@BeforeClass
	public static void login() throws Exception {
		jsmith = DocbaseFixture.login("jsmith", "jsmith1");
	}

	@Test
	public void deletingAPublicationFreesItsNameAndNumber() throws Exception {
		CStandardMarketingDoc d = (CStandardMarketingDoc) DocumentFixture.newDocument(jsmith, "c_standard_marketing_doc");
		d.setLanguageCode("EN_US");
		d.setRegions(new String[] { "Worldwide" });
		d.setPubFlag(true);
		// Publication set up as in the class services test, so the generated name is the number
		// root plus ENW.
		d.setObjectName(null, false);
		d.save();
		String root = d.getAssignedPubNumRoot();
		String chronicle = d.getChronicleId();
		assertEquals(root + "ENW", d.getObjectName());

		// The first argument is the user comment, which must show up in the OBJDELETED event
		// below.
		d.deleteObject("not published after all", null, true);
		// The (all) clause counts every version of the chronicle, so zero means the whole version
		// tree is gone.
		assertEquals(0, DocumentFixture.count(jsmith, "select count(*) from c_base_object (all) where i_chronicle_id = '" + chronicle + "'"));
		// The name row keyed by chronicle id must be gone, and the number must no longer be held
		// by a collection id.
		assertEquals(0, DocumentFixture.count(jsmith, "select count(*) from dm_dbo.c_object_names where r_object_id = '" + chronicle + "'"));
		assertEquals("", DocumentFixture.value(jsmith, "select col_id from dm_dbo.c_publication_numbers where publication_number = '" + root + "'"));
		assertEquals(1, DocumentFixture.count(jsmith, "select count(*) from dm_dbo.c_event_log where chronicle_id = '" + chronicle
				+ "' and event = 'OBJDELETED' and user_comment = 'not published after all'"));
	}

	@Test
	public void masterOfACollectionWithOtherInstancesIsKept() throws Exception {
		CMarketingDoc master = DocumentFixture.validMarketingDoc(jsmith);
		// Adds a FR_FR instance to the master's collection, so the master now has another
		// instance.
		master.createCopy(true, true, true, master.getCmgId(), master.getWfId(), null, null, null, "FR_FR",
				new String[] { "Worldwide" }, null, false, false, false);
		try {
			// Aborting the master's workflow would delete it, so the call must throw and the
			// master must still exist.
			master.abortWorkflow("remove the master", null);
			fail("the master of a collection with other instances was deleted");
		} catch (DmRepositoryException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("master of its collection"));
		}
		assertEquals(1, DocumentFixture.count(jsmith, "select count(*) from c_base_object (all) where r_object_id = '" + master.getObjectId() + "'"));
	}

	@Test
	public void abortingANewVersionKeepsTheFinalOneAsCurrent() throws Exception {
		CMarketingDoc d = DocumentFixture.validMarketingDoc(jsmith);
		// The document is finished first so that it has a FINAL version. versionToWIP, called on a
		// reopened copy, then returns the id of the new WIP version.
		d.completeWorkflow("final", null);
		String finalId = d.getObjectId();
		String wipId = DocumentFixture.open(jsmith, finalId).versionToWIP(null, DocumentFixture.wfId(jsmith, "c_marketing_doc"), null, "update");
		CDocument wip = DocumentFixture.open(jsmith, wipId);
		assertEquals("WIP", wip.getLifecycleState());

		// Aborting deletes only the WIP version; the FINAL version must carry the CURRENT label
		// again.
		wip.abortWorkflow("update dropped", null);
		assertEquals(0, DocumentFixture.count(jsmith, "select count(*) from c_base_object (all) where r_object_id = '" + wipId + "'"));
		assertEquals(1, DocumentFixture.count(jsmith, "select count(*) from c_base_object where r_object_id = '" + finalId
				+ "' and any r_version_label = 'CURRENT'"));
	}
}
