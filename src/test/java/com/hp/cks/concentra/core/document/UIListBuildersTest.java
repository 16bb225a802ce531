/*
 * Checks that the list builders behind the pages return the CMGs, workflows and fellow users of a
 * logged-in docbase user, and that CmgRelationshipBean turns quoted list strings into display
 * beans. One session and the id of the General Support CMG are set up once before all tests and
 * shared by them. For the web-request case, a proxy request and session answer only getSession and
 * getAttribute, so GeneralUtils finds the login in the session attributes. find picks a display
 * bean by CMG id and fails the test when it is absent.
 */
package com.hp.cks.concentra.core.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.GeneralUtils;

/** The CMG, workflow and user lists the pages are built from. */
public class UIListBuildersTest {

	private static ConcentraSession jsmith;
	/**
	 * CMG id read from the docbase at setup; the tests use it as the expected id of the General
	 * Support CMG.
	 */
	private static String gen;

	@BeforeClass
	public static void login() throws Exception {
		jsmith = DocbaseFixture.login("jsmith", "jsmith1");
		gen = DocumentFixture.cmgId(jsmith);
	}

	/** A web request whose HTTP session holds what the login page keeps there (null attributes: not logged in). */
	private static HttpServletRequest request(final Map<String, Object> attributes) {
		// Every session method returns null except getAttribute, which reads the given map, so an
		// empty map acts as a session holding no login.
		final HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
				new Class[] { HttpSession.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						return m.getName().equals("getAttribute") ? attributes.get(args[0]) : null;
					}
				});
		// Any call named getSession, whatever its arguments, returns the proxy session; every
		// other request method returns null.
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						return m.getName().equals("getSession") ? session : null;
					}
				});
	}

	/**
	 * Linear scan that returns the first bean whose CMG id matches.
	 */
	private static CmgDisplayBean find(CmgRelationshipBean beans, String cmgId) {
		for (int i = 0; i < beans.size(); i++)
			if (((CmgDisplayBean) beans.get(i)).getCmgId().equals(cmgId))
				return (CmgDisplayBean) beans.get(i);
		// fail throws, so the return below is reached only to satisfy the compiler.
		fail("no CMG " + cmgId);
		return null;
	}

	@Test
	public void cmgAndWorkflowListsOfAMember() throws Exception {
		// Each CMG entry in the list reads as the name, a comma, then the id.
		assertTrue(ConcentraUtils.getUserCMGs(jsmith).contains("General Support (GEN)," + gen));
		assertTrue(ConcentraUtils.getUserCMGIDs(jsmith).contains(gen));
		// The user is not a member of that CMG, so its code must not appear anywhere in the list.
		assertTrue(!ConcentraUtils.getUserCMGs(jsmith).contains("(MSMM)"));
		assertTrue(ConcentraUtils.getMyCMGUsers(jsmith).contains("mjones,mjones"));

		CmgRelationshipBean cmgs = new CmgRelationshipBean();
		// The string returned by the lookup is parsed by populateCMG into one display bean per
		// CMG.
		cmgs.populateCMG(ConcentraUtils.getUserMembersCMGs(jsmith, "member_group", null, true, "c_support_doc"));
		assertTrue(find(cmgs, gen).getCmgName().equals("General Support (GEN)"));

		CmgRelationshipBean workflows = new CmgRelationshipBean();
		// The CMG id is passed wrapped in single quotes, as one item of a quoted id list.
		workflows.populateWorkflow(ConcentraUtils.getCmgWorkflowDependencies(jsmith, "c_support_doc", "'" + gen + "'", "active_for_new_flag", true));
		String wf = DocumentFixture.wfId(jsmith, "c_support_doc");
		// found is built with |= so that the loop still checks the CMG id of every workflow bean;
		// one matching workflow is enough.
		boolean found = false;
		for (int i = 0; i < workflows.size(); i++) {
			CmgDisplayBean b = (CmgDisplayBean) workflows.get(i);
			assertEquals(gen, b.getCmgId());
			found |= b.getWfId().equals(wf) && b.getWfName().equals("GEN Support Document Workflow");
		}
		assertTrue(found);
		assertTrue(ConcentraUtils.canEditFinalDoc(jsmith).contains(gen));

		// A user with no CMG membership gets empty strings back from both lookups, not null.
		ConcentraSession trados = DocbaseFixture.login("trados_user", "trados");
		assertEquals("", ConcentraUtils.getUserCMGs(trados));
		assertEquals("", ConcentraUtils.getUserMembersCMGs(trados, "member_group", null, true, null));
	}

	/** The lists are read field by field at ','; a comma or an apostrophe in a name is part of the name. */
	@Test
	public void namesWithCommasAndApostrophes() {
		CmgRelationshipBean cmgs = new CmgRelationshipBean();
		// Four fields give two beans, (0b01, "Printing, Imaging (PI)") and (0b02, "Partner's
		// Support (PS)"); neither the inner comma nor the lone apostrophe starts a new field.
		cmgs.populateCMG("0b01','Printing, Imaging (PI)','0b02','Partner's Support (PS)");
		assertEquals(2, cmgs.size());
		assertEquals("Printing, Imaging (PI)", find(cmgs, "0b01").getCmgName());
		assertEquals("Partner's Support (PS)", find(cmgs, "0b02").getCmgName());

		CmgRelationshipBean projects = new CmgRelationshipBean();
		// Three fields make one project bean; it is found by its CMG id 0b01, and its name keeps
		// its inner comma.
		projects.populateProject("0b01','0c01','Printers, 2026");
		assertEquals("Printers, 2026", find(projects, "0b01").getProjectName());

		CmgRelationshipBean workflows = new CmgRelationshipBean();
		// Five fields, the last one empty, still give one workflow bean.
		workflows.populateWorkflow("0b01','Printing, Imaging (PI)','4d01','Writer's review','");
		assertEquals(1, workflows.size());
		assertEquals("Writer's review", find(workflows, "0b01").getWfName());
	}

	@Test
	public void cmgListOfTheUserOfAWebRequest() throws Exception {
		ConcentraSession mjones = DocbaseFixture.login("mjones", "mjones1");
		// The same attributes that the login page stores in the HTTP session.
		Map<String, Object> http = new HashMap<String, Object>();
		http.put("sessionId", mjones.getSessionId());
		http.put("docbase", mjones.getDocbaseName());
		http.put("username", "mjones");
		http.put("password", "mjones1");
		http.put("timezone", "UTC");
		http.put("rememberProperties", Boolean.FALSE);
		// The session is released before the lookup, so the CMG list has to be reached through the
		// request's session attributes alone.
		mjones.release(); // the login request ends
		assertTrue(GeneralUtils.getUserCMGs(request(http)).contains("General Support (GEN)," + gen));

		// With no attributes, the lookup must throw DmRepositoryException; the AssertionError from
		// fail is not caught by the catch below.
		try {
			GeneralUtils.getUserCMGs(request(new HashMap<String, Object>()));
			fail("a request without a login got a CMG list");
		} catch (DmRepositoryException e) {
			assertTrue(e.getMessage().contains("not logged in"));
		}
	}
}
