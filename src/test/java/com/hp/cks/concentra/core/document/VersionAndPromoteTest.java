/*
 * Tests that drive support and marketing documents through workflow to IR and FINAL and then
 * version them back to WIP, checking the repository after each move. The helper versions turns
 * every version of a chronicle into one string of labels, lifecycle state and ACL name, so a
 * single assertion covers the whole version tree of a document or of a component. Between moves
 * each test reloads the document with constructExistingCBaseObject or DocumentFixture.open, so
 * each call works on what the repository stored after the previous move.
 */
package com.hp.cks.concentra.core.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.core.content.ContentIn;
import com.hp.cks.concentra.core.content.ContentOut;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.utils.DocbaseUtils;

/** Promotion to IR and FINAL, and versioning back to WIP. */
public class VersionAndPromoteTest {

	/** "labels state acl" of each version of the chronicle, oldest first. */
	private static String versions(ConcentraSession s, String chronicleId) throws Exception {
		// The three columns are fetched by three separate queries, so ordering every query by
		// object id is what keeps element i of labels, states and acls on the same version;
		// "(all)" makes the query return non-current versions too.
		String q = "select r_object_id, r_version_label, lifecycle_state, acl_name from c_base_object (all) where i_chronicle_id = '" + chronicleId
				+ "' order by 1";
		// DocumentFixture.values joins the rows of one column with "|", so the split gives one
		// entry per version; a label entry holds its own commas, for example "1.0,CURRENT,WIP,IR".
		String[] labels = DocumentFixture.values(s, q, "r_version_label").split("\\|");
		String[] states = DocumentFixture.values(s, q, "lifecycle_state").split("\\|");
		String[] acls = DocumentFixture.values(s, q, "acl_name").split("\\|");
		StringBuffer sb = new StringBuffer();
		// Each version becomes "labels state acl" and versions are separated by "; ", for example
		// "1.0,IR,FINAL FINAL GEN_FINAL; 2.0,CURRENT,WIP WIP GEN_WIP" for a FINAL first version
		// and a new WIP second version.
		for (int i = 0; i < labels.length; i++)
			sb.append(i > 0 ? "; " : "").append(labels[i]).append(' ').append(states[i]).append(' ').append(acls[i]);
		return sb.toString();
	}

	@Test
	public void documentAndComponentArePromotedThenVersionedToWIP() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		File dir = DocumentFixture.folder();
		String id = DocumentFixture.importSupportDoc(s, DocumentFixture.file(dir, "note.txt", "Open the tray."));
		ContentIn.simpleConcentraAddAttachment(s, DocumentFixture.png(dir, "pic.png", 2, 2).getPath(), id, new Vector());
		CSupportDoc d = DocumentFixture.makeValid(s, id);
		// Element 0 of getComponents is the document itself, as the virtual-document test shows
		// after removeAllComponents, so element 1 is the attached picture.
		String comp = ((ComponentBean) d.getComponents().get(1)).getObjectId();
		assertTrue(d.getCanPromoteToIR());

		// Moving from task 0 to task "1" promotes the document to IR, and the component is
		// promoted with it, gaining the IR label and ACL.
		assertTrue(d.toNextTask("1", false, "to review", null));
		assertEquals("1.0,CURRENT,WIP,IR IR GEN_IR", versions(s, id));
		assertEquals("1.0,CURRENT,WIP,IR IR GEN_IR", versions(s, comp));
		d = (CSupportDoc) CBaseObjectCreator.constructExistingCBaseObject(s, id);
		assertEquals("Review", d.getWfTaskName());

		assertTrue(d.completeWorkflow("approved", null));
		assertEquals("1.0,CURRENT,WIP,IR,FINAL FINAL GEN_FINAL", versions(s, id));
		assertEquals("1.0,CURRENT,WIP,IR,FINAL FINAL GEN_FINAL", versions(s, comp));
		// Once FINAL, the containment between document and component is bound to the component's
		// version label 1.0.
		assertEquals("1.0", DocumentFixture.values(s, "select version_label from dmr_containment where parent_id = '" + id + "' and component_id = '" + comp + "'", "version_label"));

		d = (CSupportDoc) CBaseObjectCreator.constructExistingCBaseObject(s, id);
		assertTrue(d.canVersionToWIP(null));
		// The component id is passed so that it is versioned together with the document; the old
		// versions keep IR and FINAL but lose CURRENT and WIP to the new 2.0 versions.
		String wip = d.versionToWIP(comp, DocumentFixture.wfId(s, "c_support_doc"), null, "second edition");
		assertEquals("1.0,IR,FINAL FINAL GEN_FINAL; 2.0,CURRENT,WIP WIP GEN_WIP", versions(s, id));
		assertEquals("1.0,IR,FINAL FINAL GEN_FINAL; 2.0,CURRENT,WIP WIP GEN_WIP", versions(s, comp));
		// The new document version binds its component by the symbolic WIP label rather than a
		// fixed version number.
		assertEquals("WIP", DocumentFixture.values(s, "select version_label from dmr_containment where parent_id = '" + wip + "' and component_id = '" + comp + "'", "version_label"));
		CDocument w = (CDocument) CBaseObjectCreator.constructExistingCBaseObject(s, wip);
		assertEquals("jsmith", w.getOwnerName());
		assertEquals("Author", w.getWfTaskName());
		assertEquals(2, w.getComponents().size());
		// getLatest starting from the old object id resolves to the new WIP version.
		assertEquals(wip, DocbaseUtils.getLatest(s, id));
		assertFalse(w.canVersionToWIP(null));
		s.release();
	}

	@Test
	public void invalidDocumentIsNotPromotedToFinal() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		String id = DocumentFixture.importSupportDoc(s, DocumentFixture.file(DocumentFixture.folder(), "bare.txt", "no metadata"));
		CDocument d = (CDocument) CBaseObjectCreator.constructExistingCBaseObject(s, id);
		assertTrue(d.toNextTask("1", false, "to review", null));
		d = (CDocument) CBaseObjectCreator.constructExistingCBaseObject(s, id);
		// The bare import has no metadata, so it can go to review but completion is refused, the
		// error message is kept on the object and the version stays in IR.
		assertFalse(d.completeWorkflow("approved", null));
		assertEquals("This document can not be promoted to FINAL as it is invalid.", d.getCanNotCompleteWfErrorMsg());
		assertEquals("1.0,CURRENT,WIP,IR IR GEN_IR", versions(s, id));
		s.release();
	}

	@Test
	public void createWIPVersionsVersionsTheFinalDocuments() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		String id = DocumentFixture.importSupportDoc(s, DocumentFixture.file(DocumentFixture.folder(), "final.txt", "final"));
		CDocument d = DocumentFixture.makeValid(s, id);
		// Return values are not checked here; the versions assertion after createWIPVersions shows
		// that both moves took place.
		d.toNextTask("1", false, null, null);
		((CDocument) CBaseObjectCreator.constructExistingCBaseObject(s, id)).completeWorkflow(null, null);
		String[] ids = { id };
		// createWIPVersions writes the new version id back into the array it is given and also
		// returns it.
		String wip = ContentOut.createWIPVersions(s, DocumentFixture.wfId(s, "c_support_doc"), ids);
		assertEquals(wip, ids[0]);
		assertEquals("1.0,IR,FINAL FINAL GEN_FINAL; 2.0,CURRENT,WIP WIP GEN_WIP", versions(s, id));
		// a second call finds the WIP version and makes no other
		assertEquals(wip, ContentOut.createWIPVersions(s, DocumentFixture.wfId(s, "c_support_doc"), new String[] { wip }));
		assertEquals(2, DocumentFixture.values(s, "select r_object_id from c_base_object (all) where i_chronicle_id = '" + id + "'", "r_object_id").split("\\|").length);
		s.release();
	}

	@Test
	public void secondVersionOfVirtualDocumentIsPromotedAndSupersedesTheFirst() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		String id = DocumentFixture.validMarketingDoc(s).getObjectId();
		ContentIn.simpleConcentraAddAttachment(s, DocumentFixture.png(DocumentFixture.folder(), "pic.png", 2, 2).getPath(), id, new Vector());
		assertTrue(DocumentFixture.open(s, id).toNextTask("1", false, null, null));
		assertTrue(DocumentFixture.open(s, id).completeWorkflow(null, null));
		// A null component is passed here; the picture attached above goes through the second
		// version's workflow with the document.
		String wip = DocumentFixture.open(s, id).versionToWIP(null, DocumentFixture.wfId(s, "c_marketing_doc"), null, "v2");
		assertTrue(DocumentFixture.open(s, wip).toNextTask("1", false, null, null));
		assertTrue(DocumentFixture.open(s, wip).completeWorkflow(null, null));
		// Completing the workflow of version 2.0 marks version 1.0 Superseded, and its components
		// can then no longer be edited.
		assertEquals("Superseded", DocumentFixture.open(s, id).getDocumentState());
		assertFalse(DocumentFixture.open(s, id).getCanEditComponents());
		s.release();
	}
}
