/*
 * Drives a workflow definition through its whole cycle on the administration side. A workflow is
 * built on the bean for the GEN group, saved, read back by id and found in the group's workflow
 * list. It is then tied to a new support document, which makes it in use, renamed and saved again.
 * The second test checks the static helpers that pair brace-delimited exit conditions with failure
 * messages. The first test runs against a docbase opened through DocbaseFixture as dmadmin.
 */
package com.hp.cks.concentra.core.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.core.document.CBaseObjectCreator;
import com.hp.cks.concentra.core.document.CSupportDoc;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.utils.DmRepositoryException;

/** A workflow defined on the administration pages, then used by a document. */
public class WorkflowConfigBeanTest {

	@Test
	public void workflowIsDefinedListedAndGuardedOnceInUse() throws Exception {
		ConcentraSession s = DocbaseFixture.login("dmadmin", "dmadmin");
		CMGConfigBean gen = new CMGConfigBean(s);
		// Loads the GEN group, whose object id owns the new workflow and whose workflow list is
		// searched further down.
		gen.getByAcronym("GEN");
		WorkflowConfigBean w = new WorkflowConfigBean(s);
		w.createWorkflow("Admin Test Fast Track", gen.getObjectId(), "two steps");
		w.setContentClass("c_support_doc");
		w.setTaskNames(new String[] { "Write", "Check" });
		w.setTaskDescriptions(new String[] { "Write it", "Check it" });
		w.setTaskDefaultPerfGroups(new String[] { "GEN_members_group", "GEN_managers_group" });
		// Each task's conditions are one string of brace-delimited fragments. The second task has
		// none and gets an empty string, so every array keeps one entry per task.
		w.setTaskExitConditions(new String[] { "{title is not null}{subject is not null}", "" });
		w.setTaskExitFailMessages(new String[] { "{Title missing}{Subject missing}", "" });
		// The skip value given here reads back as an empty string below, so the saved workflow
		// does not keep it.
		w.setTaskSkipConditions(new String[] { "ignored", "" });
		w.setTaskOptionalConditions(new String[] { "ignored", "" });
		w.setTaskMaxDurations(new String[] { "3", "2" });
		w.setActiveForNewFlag(true);
		w.setActiveForUpdateFlag(true);
		// save returns the object id of the new workflow, used to reopen it and to filter the
		// event log.
		String id = w.save();

		WorkflowConfigBean r = new WorkflowConfigBean(s, id);
		assertEquals(2, r.getTaskCount());
		assertArrayEquals(new String[] { "Write", "Check" }, r.getTaskNames());
		assertEquals("GEN_managers_group", r.getTaskDefaultPerfGroups(1));
		assertEquals(3, r.getTaskMaxDurations(0));
		assertEquals("", r.getTaskSkipConditions(0));
		// The two fragments come back without braces, separated by two spaces.
		assertEquals("title is not null  subject is not null", r.getTaskExitConditions(0));
		assertTrue(r.hasExplicitTaskExitFailMessages(0));
		// Each pair holds one exit fragment and its message in the same order, so the second pair
		// carries the second message.
		Vector pairs = r.getMatchedExitConditionMessages(0);
		assertEquals("title is not null", ((AdminUtils.ExitConditionMessage) pairs.get(0)).dql);
		assertEquals("Subject missing", ((AdminUtils.ExitConditionMessage) pairs.get(1)).message);
		assertEquals("GEN", r.getCmgAcronym());
		boolean listed = false;
		for (Object o : gen.getWorkFlowDetails()) {
			AdminItemBean item = (AdminItemBean) o;
			// The result is OR-ed over every item, so the order of the list does not matter and
			// one matching item is enough.
			listed |= item.getName().equals("Admin Test Fast Track") && Arrays.equals(item.getTaskNames(), new String[] { "Write", "Check" })
					&& item.getActiveForNewFlag();
		}
		assertTrue(listed);

		assertFalse(r.getInUse());
		assertTrue(r.canUpdateContentClass("c_manual_doc"));
		CSupportDoc d = (CSupportDoc) CBaseObjectCreator.constructNewCBaseObject(s, "c_support_doc");
		d.createNew(gen.getObjectId(), id, null, true);
		assertEquals(id, d.getWfId());
		// A fresh bean is read after the document exists, so the in-use check sees the document.
		r = new WorkflowConfigBean(s, id);
		assertTrue(r.getInUse());
		assertFalse("a used workflow must keep its content class", r.canUpdateContentClass("c_manual_doc"));
		// Keeping the same content class stays allowed for a workflow in use.
		assertTrue(r.canUpdateContentClass("c_support_doc"));

		r.setName("Admin Test Fast Track 2");
		r.setTaskMaxDurations(new String[] { "4", "2" });
		r.save();
		// The four rows come in event_id order. The first save logs a creation and a property
		// update, and the rename save logs a rename and another property update.
		assertEquals(Arrays.asList("WFLCREATED|New workflow created", "WFLPROPRTUPD|Workflow properties updated",
				"WFLRENAMED|Workflow renamed to Admin Test Fast Track 2", "WFLPROPRTUPD|Workflow properties updated"),
				DocumentFixture.rows(s, "select event, description from dm_dbo.c_event_log where object_id = '" + id + "' order by event_id"));
	}

	@Test
	public void unmatchedExitConditionsAndMessagesAreRefused() throws Exception {
		assertTrue(AdminUtils.validateMatchedExitConditionMessages("{a = 1}{b = 2}", "{no a}{no b}"));
		// The counts must match: a missing message and a missing condition are refused alike.
		assertFalse(AdminUtils.validateMatchedExitConditionMessages("{a = 1}{b = 2}", "{no a}"));
		assertFalse(AdminUtils.validateMatchedExitConditionMessages("{a = 1}", "{no a}{no b}"));
		try {
			// The builder reports the same mismatch by throwing instead of returning false.
			AdminUtils.buildMatchedExitConditionMessages("{a = 1}{b = 2}", "{no a}", false);
			fail("unmatched pairs were taken");
		} catch (DmRepositoryException e) {
			assertEquals("Task exit conditions and failure messages are not in matched pairs", e.getMessage());
		}
		// Only the text inside braces is returned, and the word joining the fragments is dropped.
		assertEquals(Arrays.asList("a = 1", "b = 2"), AdminUtils.getTaskExitFragments("{a = 1} and {b = 2}"));
	}
}
