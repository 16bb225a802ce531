/*
 * Moves marketing and support documents through the tasks of their workflows as the inbox pages
 * do: promotion to review, claiming from the group inbox, returning it, delegation, moving back,
 * pushing to the end, and aborting. Two sessions are opened once for the class and shared by every
 * test; the second user is expected to see reviewed documents in the group inbox. The helper
 * events reads the event codes of a chronicle in event_id order, and the first test compares them
 * to the whole sequence its moves should log.
 */
package com.hp.cks.concentra.core.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.utils.DmRepositoryException;

/** Moving a document through the tasks of its workflow, as the inbox pages do. */
public class WorkflowTaskMovesTest {

	private static ConcentraSession jsmith;
	private static ConcentraSession mjones;

	@BeforeClass
	public static void login() throws Exception {
		jsmith = DocbaseFixture.login("jsmith", "jsmith1");
		mjones = DocbaseFixture.login("mjones", "mjones1");
	}

	/**
	 * Always queries through the first session, whichever session loaded the document.
	 */
	private static String events(CDocument d) throws Exception {
		StringBuffer b = new StringBuffer();
		com.seldevia.fc.client.IDfCollection c = com.hp.cks.concentra.utils.DocbaseUtils.executeQuery(jsmith,
				"select event from dm_dbo.c_event_log where chronicle_id = '" + d.getChronicleId() + "' order by event_id", 0, "test");
		while (c.next())
			b.append(c.getString("event")).append(' ');
		c.close();
		return b.toString().trim();
	}

	@Test
	public void documentGoesThroughInboxesDelegationAndBackToFinal() throws Exception {
		CDocument d = DocumentFixture.validMarketingDoc(jsmith);
		String id = d.getObjectId();
		assertTrue(ConcentraUtils.getObjectsInPersonalbox(jsmith).contains(id));

		assertTrue(d.toNextTask("1", false, "ready for review", null));
		assertEquals("Review", d.getWfTaskName());
		assertEquals("IR", d.getLifecycleState());
		// In Review the document shows up in the group inbox of the second user before anyone
		// claims it.
		assertTrue(ConcentraUtils.isObjectInGroupbox(mjones).contains(id));

		CDocument m = DocumentFixture.open(mjones, id);
		// Claiming puts it in the claiming user's personal inbox; toGroupInbox gives it back, and
		// it is then claimed again for delegation.
		assertTrue(m.moveToPersonalInbox());
		assertTrue(ConcentraUtils.getObjectsInPersonalbox(mjones).contains(id));
		m.retainTask("keeping it", null);
		assertTrue(m.toGroupInbox("someone else", null));
		assertFalse(ConcentraUtils.getObjectsInPersonalbox(mjones).contains(id));
		assertTrue(m.moveToPersonalInbox());

		// While delegated, both the delegatee and the delegating user are performers;
		// completeDelegatedTask by the delegatee leaves only the delegating user, with the group
		// restored.
		assertTrue(m.delegateTask("jsmith", true, "please check", null));
		assertTrue(m.getIsDelegatedTask());
		assertEquals("[jsmith, mjones]", Arrays.toString(m.getWfTaskPerformerUsers()));
		CDocument j = DocumentFixture.open(jsmith, id);
		assertTrue(j.completeDelegatedTask("checked", null));
		m = DocumentFixture.open(mjones, id);
		assertEquals("[mjones]", Arrays.toString(m.getWfTaskPerformerUsers()));
		assertEquals("[GEN_members_group]", Arrays.toString(m.getWfTaskPerformerGroups()));

		// Task "0" is the first task, so after the move back the task number is 0, and
		// completeWorkflow from there still goes to FINAL; with no task left, getWfTaskNo gives
		// -1.
		assertTrue(m.toPreviousTask("0", "rework", null));
		assertEquals(0, m.getWfTaskNo());
		assertTrue(m.completeWorkflow("done", null));
		m = DocumentFixture.open(mjones, id);
		assertEquals("FINAL", m.getLifecycleState());
		assertEquals(-1, m.getWfTaskNo());

		// One code per move, in order; DOCWFLPNLBOX appears twice for the two claims, and the
		// delegation adds DOCWFLDLGUSR and DOCWFLDLGFIN.
		assertEquals("OBJCREATED DOCWFLSTARTD OBJPROPRTUPD OBJPRMTIR DOCWFLTSKNXT DOCWFLPNLBOX DOCWFLTSKRTN DOCWFLGRPBOX "
				+ "DOCWFLPNLBOX DOCWFLDLGUSR DOCWFLDLGFIN DOCWFLTSKBCK OBJPRMTFINAL UIWFFINAL", events(m));
	}

	@Test
	public void completingATaskThatWasNotDelegatedIsRefused() throws Exception {
		CDocument d = DocumentFixture.validMarketingDoc(jsmith);
		try {
			// A task that was never delegated cannot be completed as delegated: the call throws,
			// and the performers stay as they were.
			d.completeDelegatedTask("not delegated", null);
			fail("an undelegated task was completed as delegated");
		} catch (DmRepositoryException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("was not delegated"));
		}
		d = DocumentFixture.open(jsmith, d.getObjectId());
		assertEquals("[jsmith]", Arrays.toString(d.getWfTaskPerformerUsers()));
		assertEquals("[GEN_members_group]", Arrays.toString(d.getWfTaskPerformerGroups()));
	}

	@Test
	public void onlyThePerformerMovesAndDelegates() throws Exception {
		// The document is opened by a user who is not its performer, so each move returns false
		// rather than throwing, and the performer stays the creating user.
		CDocument d = DocumentFixture.open(mjones, DocumentFixture.validMarketingDoc(jsmith).getObjectId());
		assertFalse(d.getCanDelegate());
		assertFalse(d.delegateTask("rbrown", true, "not mine", null));
		assertFalse(d.pushWorkflowAsFarAsPossible("not mine"));
		assertFalse(d.moveToPersonalInbox());
		assertEquals("[jsmith]", Arrays.toString(DocumentFixture.open(jsmith, d.getObjectId()).getWfTaskPerformerUsers()));
	}

	@Test
	public void documentWithoutContentCannotLeaveItsFirstTask() throws Exception {
		CDocument d = DocumentFixture.newDocument(jsmith, "c_support_doc");
		assertFalse(d.getCanPromoteToIR());
		// A document with no content can neither be promoted nor leave task 0.
		assertFalse(d.toNextTask("1", false, "no content yet", null));
		assertEquals(0, DocumentFixture.open(jsmith, d.getObjectId()).getWfTaskNo());
	}

	@Test
	public void pushCompletesTheWorkflowOfAValidDocument() throws Exception {
		CDocument d = DocumentFixture.validMarketingDoc(jsmith);
		assertTrue(d.getCanCompleteWorkflow());
		assertTrue(d.pushWorkflowAsFarAsPossible("all done"));
		d = DocumentFixture.open(jsmith, d.getObjectId());
		assertEquals("FINAL", d.getLifecycleState());
		// Once the document is FINAL there is nothing to push, so a second push returns false.
		assertFalse(d.pushWorkflowAsFarAsPossible("again"));
	}

	@Test
	public void abortDeletesTheWipDocumentAndFreesItsName() throws Exception {
		CDocument d = DocumentFixture.validMarketingDoc(jsmith);
		String chronicle = d.getChronicleId();
		// Aborting deletes every version of the chronicle and its name row, keyed by chronicle id,
		// yet leaves a DOCWFLABORTD event in the log.
		d.abortWorkflow("not needed", null);
		assertEquals(0, DocumentFixture.count(jsmith, "select count(*) from c_base_object (all) where i_chronicle_id = '" + chronicle + "'"));
		assertEquals(0, DocumentFixture.count(jsmith, "select count(*) from dm_dbo.c_object_names where r_object_id = '" + chronicle + "'"));
		assertEquals(1, DocumentFixture.count(jsmith, "select count(*) from dm_dbo.c_event_log where chronicle_id = '" + chronicle
				+ "' and event = 'DOCWFLABORTD'"));
	}
}
