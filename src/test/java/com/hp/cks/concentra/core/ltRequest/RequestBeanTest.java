/*
 * Creates translation requests on a GEN support document and moves them through their states,
 * checking the request rows, the extension rows and the events logged. xmlSupportDoc builds the
 * source by checking in a temporary XML file and reopening the document; events returns
 * "event|description" strings for one object, in the order they were logged. The tests cover the
 * path from creation to approval and completion, withdrawal with its extension, approval moving
 * the extension, and the requests that are turned down.
 */
package com.hp.cks.concentra.core.ltRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.core.content.ContentIn;
import com.hp.cks.concentra.core.document.CDocument;
import com.hp.cks.concentra.core.session.ConcentraSession;

/** Translation requests on a GEN support document, from creation through their state moves. */
public class RequestBeanTest {

	/** A new GEN support document with XML content checked in, as the web layer makes it. */
	static CDocument xmlSupportDoc(ConcentraSession s) throws Exception {
		// The document is created first so that the XML can be checked in against its object id.
		CDocument d = DocumentFixture.newDocument(s, "c_support_doc");
		File xml = File.createTempFile("admin-lt", ".xml");
		FileUtils.writeStringToFile(xml, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?dctm xml_app=\"c_support_doc\"?>\n"
				+ "<c_support_doc><title>Source</title></c_support_doc>\n", "UTF-8");
		// The temporary file is needed only for the check-in and is deleted straight after it.
		assertTrue(ContentIn.simpleConcentraCheckIn(s, xml.getPath(), d.getObjectId(), "source content", false, false, true, new Vector()));
		xml.delete();
		// Reopened so that the returned object carries the state stored by the check-in.
		return DocumentFixture.open(s, d.getObjectId());
	}

	@Test
	public void requestsAreCreatedAndMovedThroughTheirStates() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		CDocument source = xmlSupportDoc(s);
		RequestBean fr = RequestBean.RequestBeanFactoy.createNewRequest(s, source, "FR_FR", new String[] { "EMEA" }, "please");
		RequestBean de = RequestBean.RequestBeanFactoy.createNewRequest(s, source, "DE_DE", new String[] { "EMEA", "AMS" }, "bitte");
		assertEquals("New request created", fr.getMessage());
		// Rows come back as "|"-joined strings ordered by target language, so DE_DE comes before
		// FR_FR; the state is "Source not Final" because the source is still WIP, and the regions
		// are joined with ", ".
		assertEquals(Arrays.asList("DE_DE|Source not Final|Approval|jsmith|EMEA, AMS|0000000000000000",
				"FR_FR|Source not Final|Approval|jsmith|EMEA|0000000000000000"),
				DocumentFixture.rows(s, "select target_language, request_state, request_type, requestor_name, target_regions_display, "
						+ "target_id from c_lt_request where source_chronicle_id = '" + source.getChronicleId() + "' order by 1"));

		RequestBean r = RequestBean.RequestBeanFactoy.constructExistingRequest(s, fr.getObjectId());
		assertTrue(r.getCanWithdraw());
		assertFalse("a request whose source is not FINAL is not approved", r.getCanApprove());
		assertTrue(r.markPendingApproval(source.getObjectName(), source.getObjectId(), "source is final"));
		// A request that is already pending approval cannot be marked pending again, so the second
		// call returns false.
		assertFalse(r.markPendingApproval(source.getObjectName(), source.getObjectId(), "again"));
		assertTrue(r.getCanApprove());
		r.markAccepted(false);
		r.markApproved("0000000000000000", "", false);
		r = RequestBean.RequestBeanFactoy.constructExistingRequest(s, fr.getObjectId());
		assertEquals(RequestBean.APPROVED, r.getRequestState());
		assertEquals("jsmith", r.getApproverUser());
		// An approved request can no longer be withdrawn but can be completed; the approver
		// recorded is the session user.
		assertFalse(r.markWithdrawn());
		assertTrue(r.markCompleted("done"));

		// the second request has its extension; withdrawing removes it
		RequestExtBean ext = RequestExtBean.RequestExtBeanFactoy.createNewRequestExt(s, de.getObjectId(), "", source.getCmgId(),
				source.getWfId(), "jsmith", "yes");
		assertEquals("Accepted", RequestExtBean.RequestExtBeanFactoy.constructExistingRequestExtFromRequest(s, de.getObjectId()).getInfo());
		RequestBean w = RequestBean.RequestBeanFactoy.constructExistingRequest(s, de.getObjectId());
		assertTrue(w.markWithdrawn());
		assertFalse(RequestExtBean.RequestExtBeanFactoy.constructExistingRequestExtFromRequest(s, de.getObjectId()).hasObject());
		assertEquals(0, DocumentFixture.rows(s, "select r_object_id from c_lt_request_ext where r_object_id = '" + ext.getObjectId() + "'").size());
		assertEquals(RequestBean.WITHDRAWN, RequestBean.RequestBeanFactoy.constructExistingRequest(s, de.getObjectId()).getRequestState());

		// containsAll checks only that these events are present, not their order; LTREQAPPRVED
		// appears twice, once for acceptance and once for approval.
		assertTrue(events(s, fr.getObjectId()).containsAll(Arrays.asList("LTREQCREATED|New request created for target language: French",
				"LTREQPRTUPD|Request state changed to Pending approval", "LTREQAPPRVED|Request Accepted", "LTREQAPPRVED|Request Approved",
				"LTREQCOMPLTD|Request completed")));
	}

	@Test
	public void approvingMovesTheExtensionToApproved() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		CDocument source = xmlSupportDoc(s);
		RequestBean r = RequestBean.RequestBeanFactoy.createNewRequest(s, source, "JA_JP", new String[] { "APJ" }, "");
		RequestExtBean.RequestExtBeanFactoy.createNewRequestExt(s, r.getObjectId(), "", source.getCmgId(), source.getWfId(), "jsmith", "");
		r.markPendingApproval(source.getObjectName(), source.getObjectId(), "");
		// With true, approval also moves the extension info to "ApprovedAccepted"; with no
		// markAccepted call the events are created, pending, approved, so the approval is at index
		// 2.
		r.markApproved("0000000000000000", "", true);
		assertEquals("ApprovedAccepted", RequestExtBean.RequestExtBeanFactoy.constructExistingRequestExtFromRequest(s, r.getObjectId()).getInfo());
		assertEquals("LTREQAPPRVED|Request Approved", events(s, r.getObjectId()).get(2));
	}

	@Test
	public void requestsTheCodeTurnsDownAreNotSaved() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		CDocument source = xmlSupportDoc(s);
		// A request whose target language and region match the source is built but is invalid and
		// not saved.
		RequestBean same = RequestBean.RequestBeanFactoy.createNewRequest(s, source, source.getLanguageCode(), new String[] { "EMEA" }, "");
		assertFalse(same.getisValid());
		assertEquals("Your request for a new Translated instance of " + source.getObjectName()
				+ " was not processed because the target language and regions is the same as the source.", same.getMessage());
		RequestBean first = RequestBean.RequestBeanFactoy.createNewRequest(s, source, "ES_ES", new String[] { "EMEA" }, "");
		// A second request for the same language while the first is outstanding is turned down, so
		// only one ES_ES row exists.
		RequestBean twice = RequestBean.RequestBeanFactoy.createNewRequest(s, source, "ES_ES", new String[] { "EMEA" }, "");
		assertTrue(first.getisValid());
		assertEquals("Your request for a new Translated instance of " + source.getObjectName()
				+ " in Spanish can not be processed, there is already an outstanding request.", twice.getMessage());
		assertEquals(Arrays.asList("ES_ES"), DocumentFixture.rows(s, "select target_language from c_lt_request where source_chronicle_id = '"
				+ source.getChronicleId() + "'"));
		RequestBean gone = RequestBean.RequestBeanFactoy.constructExistingRequest(s, first.getObjectId());
		// The request was never marked pending or accepted, so markRejected returns false;
		// markAborted still moves it to ABORTED.
		assertFalse("only a pending or accepted request is rejected", gone.markRejected("no budget"));
		gone.markAborted("stopped");
		assertEquals(RequestBean.ABORTED, RequestBean.RequestBeanFactoy.constructExistingRequest(s, first.getObjectId()).getRequestState());
	}

	static java.util.List<String> events(ConcentraSession s, String id) throws Exception {
		return DocumentFixture.rows(s, "select event, description from dm_dbo.c_event_log where object_id = '" + id + "' order by event_id");
	}
}
