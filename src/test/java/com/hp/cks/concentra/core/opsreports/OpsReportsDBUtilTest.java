/*
 * Drives OpsReportsDBUtil through a report's whole life against the docbase: creation, its DQL
 * saved as a separate object and linked to the report, audit and run-history rows, listing by work
 * group, and inactivation. create() is the common entry: it inserts a report and looks up its
 * numeric key by name, which later calls take as an int or as a string. Dates are compared to the
 * minute with minute(), since next-run dates computed at different moments differ in seconds. Each
 * test logs in on its own and logs out at its end.
 */
package com.hp.cks.concentra.core.opsreports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.struts.action.ActionErrors;
import org.junit.Test;

import com.hp.cks.common.helper.NextRunDateCalculator;
import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.core.exception.ReportException;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;

/** jsmith is in GEN_regionalcontent_group, the work group of the reports made here. */
public class OpsReportsDBUtilTest {
	/**
	 * Work group of each report made by create(); the listing test relies on the logged-in user
	 * belonging to it.
	 */
	static final String GROUP = "GEN_regionalcontent_group";
	static final String DQL = "select object_name from c_support_doc where language_code='EN_US'";

	static int create(ConcentraSession s, String name, String frequency) throws Exception {
		// The next run date is passed as null; the first test checks it stays null until main
		// runs.
		assertEquals("success", OpsReportsDBUtil.createOpsReport(s, name, frequency, "jsmith", GROUP, "mjones", "weekly figures",
				new Date(), null, "jsmith"));
		// The key is found by name, so each test uses report names not used elsewhere.
		return OpsReportsDBUtil.getOpsReportKey(s, name);
	}

	static OpsReportBean listed(ConcentraSession s, String name) throws Exception {
		// Lists the reports visible to the given user; the scan returns the first exact name
		// match, or null, which is how hidden reports are detected.
		ArrayList reports = new OpsReportsDBUtil().retrieveOpsReports("jsmith", s);
		for (int i = 0; i < reports.size(); i++)
			if (((OpsReportBean) reports.get(i)).getOps_ReportName().equals(name))
				return (OpsReportBean) reports.get(i);
		return null;
	}

	static String minute(Date d) {
		// A null date stays null so assertNull can still be used on the result.
		return d == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
	}

	@Test
	public void mainSetsTheNextRunDateOfTheReportsOfEachFrequency() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		int daily = create(s, "Main daily report", "DAILY");
		int quarterly = create(s, "Main quarterly report", "QUARTERLY");
		int never = create(s, "Main never report", "NEVER");
		assertNull(new OpsReportsDBUtil().retrieveOpsReport("" + daily, s).getOps_report_NextRunDate());
		// Taken before main so each check below accepts this value or one computed after main,
		// covering a run hour passed while main was running.
		String[] before = { minute(NextRunDateCalculator.getNextRunDate("DAILY")), minute(NextRunDateCalculator.getNextRunDate("QUARTERLY")) };

		// main runs over every stored report; the NEVER report is expected to keep a null date.
		OpsReportsDBUtil.main(new String[0]);

		// a run hour may pass while main runs: the date is the one of before or of after
		OpsReportsDBUtil u = new OpsReportsDBUtil();
		String got = minute(u.retrieveOpsReport("" + daily, s).getOps_report_NextRunDate());
		assertTrue(got, got.equals(before[0]) || got.equals(minute(NextRunDateCalculator.getNextRunDate("DAILY"))));
		got = minute(u.retrieveOpsReport("" + quarterly, s).getOps_report_NextRunDate());
		assertTrue(got, got.equals(before[1]) || got.equals(minute(NextRunDateCalculator.getNextRunDate("QUARTERLY"))));
		assertNull(u.retrieveOpsReport("" + never, s).getOps_report_NextRunDate());
		ConcentraSessionManager.logout(s);
	}

	@Test
	public void reportLifeFromCreationToInactivation() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		String name = "Life report";
		// -1 matches no report key, so any report with the name counts.
		assertFalse(OpsReportsDBUtil.isDuplicateReportName(s, name, -1));
		int key = create(s, name, "WEEKLY");
		// The upper-cased name still matches, so the check ignores case; passing the report's own
		// key on the next line excludes that report.
		assertTrue(OpsReportsDBUtil.isDuplicateReportName(s, name.toUpperCase(), -1));
		assertFalse(OpsReportsDBUtil.isDuplicateReportName(s, name, key));

		// With null as the previous object the DQL is always saved as a new object; the returned
		// name is then linked to the report.
		String query = OpsReportsDBUtil.saveOpsReportDQL(s, DQL, key, null);
		OpsReportsDBUtil.updateDQLObjectName(s, query, key);
		OpsReportsDBUtil.insertAuditDetails(s, key, "jsmith", name, GROUP, "WEEKLY", new Date(), "mjones", "weekly figures",
				query, "Created");
		assertEquals(DQL, OpsReportsDBUtil.getOpsReportDQL(s, query));
		OpsReportBean bean = listed(s, name);
		assertEquals(key, bean.getOps_SN());
		assertEquals(query, bean.getOps_DQLQuery());

		// an unchanged query keeps its saved object, a changed one is saved anew (named by the second)
		assertEquals(query, OpsReportsDBUtil.saveOpsReportDQL(s, DQL + " ", key, query));
		// Object names end with a second-precision server timestamp; waiting for the next second
		// keeps the new name from equalling the old one.
		while (query.endsWith(OpsReportUtils.serverTimeStamp()))
			Thread.sleep(10); // until the next second
		String query2 = OpsReportsDBUtil.saveOpsReportDQL(s, DQL + " and archived_flag=0", key, query);
		assertFalse(query.equals(query2));
		assertEquals(DQL + " and archived_flag=0", OpsReportsDBUtil.getOpsReportDQL(s, query2));
		// 86400000 ms is 24 hours ahead of now.
		Date next = new Date(System.currentTimeMillis() + 86400000L);
		assertEquals("success", OpsReportsDBUtil.updateOpsReport("" + key, "Life report renamed", "MONTHLY", null, GROUP,
				"rbrown", "monthly now", new Date(), next, "jsmith", s));
		OpsReportsDBUtil.updateDQLObjectName(s, query2, key);
		OpsReportsDBUtil.insertAuditDetails(s, key, "jsmith", "Life report renamed", GROUP, "MONTHLY", new Date(), "rbrown",
				"monthly now", query2, "Updated");
		bean = new OpsReportsDBUtil().retrieveOpsReport("" + key, s);
		assertEquals("Life report renamed", bean.getOps_ReportName());
		assertEquals("MONTHLY", bean.getOps_Frequency());
		assertEquals(minute(next), minute(bean.getOps_report_NextRunDate()));
		assertEquals("Life report renamed", OpsReportsDBUtil.getOpsReportName(s, key));

		ArrayList audits = OpsReportsDBUtil.retrieveOpsReportAudits(key, s);
		// Audits come newest first: index 2 (Updated) before index 1 (Created).
		assertEquals(2, audits.size());
		assertEquals(2, ((OpsReportsAuditBean) audits.get(0)).getOps_Audit_Index());
		assertEquals(1, ((OpsReportsAuditBean) audits.get(1)).getOps_Audit_Index());

		// Stores a run with status Success, duration 1500 and info "42 rows", read back below as
		// the only run.
		OpsReportsDBUtil.updateRunHistory(s, "Success", 1500, "42 rows", "" + key);
		ArrayList runs = new OpsReportsDBUtil().retrieveOpsReportRunHistory(key, s);
		assertEquals(1, runs.size());
		assertEquals("42 rows", ((OpsReportRunHistoryBean) runs.get(0)).getOps_Runhistory_Runinfo());
		assertEquals(1500, ((OpsReportRunHistoryBean) runs.get(0)).getOps_Runhistory_Execduration());

		assertEquals("success", new OpsReportsDBUtil().inactivateReport("" + key, s));
		assertNull(listed(s, "Life report renamed"));
		ConcentraSessionManager.logout(s);
	}

	@Test
	public void namesAndTextsWithApostrophesAreKeptAsTyped() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		// The apostrophes in the name and texts must come back unchanged after being stored and
		// read.
		String name = "Partner's weekly report";
		assertEquals("success", OpsReportsDBUtil.createOpsReport(s, name, "WEEKLY", "jsmith", GROUP, "mjones", "the manager's request",
				new Date(), null, "jsmith"));
		assertTrue(OpsReportsDBUtil.isDuplicateReportName(s, name, -1));
		int key = OpsReportsDBUtil.getOpsReportKey(s, name);
		assertEquals(name, OpsReportsDBUtil.getOpsReportName(s, key));
		assertEquals("the manager's request", new OpsReportsDBUtil().retrieveOpsReport("" + key, s).getOps_Authorized_why());
		OpsReportsDBUtil.updateRunHistory(s, "Failure", 10, "can't reach the server", "" + key);
		assertEquals("can't reach the server",
				((OpsReportRunHistoryBean) new OpsReportsDBUtil().retrieveOpsReportRunHistory(key, s).get(0)).getOps_Runhistory_Runinfo());
		ConcentraSessionManager.logout(s);
	}

	@Test
	public void reportsOfOtherWorkGroupsAreNotListed() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		// Made by another user for another work group, so it must not appear in this user's
		// listing while the group report does.
		assertEquals("success", OpsReportsDBUtil.createOpsReport(s, "Managers report", "DAILY", "dmadmin", "GEN_managers_group",
				"mjones", "managers only", new Date(), null, "dmadmin"));
		create(s, "Group report", "DAILY");
		assertNull(listed(s, "Managers report"));
		assertNotNull(listed(s, "Group report"));
		ConcentraSessionManager.logout(s);
	}

	@Test
	public void blankQueriesAndUnknownFrequenciesAreRefused() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		try {
			// A whitespace-only query is refused like a null one, before the key matters.
			OpsReportsDBUtil.saveOpsReportDQL(s, "  ", 1, null);
			fail("saved a blank query");
		} catch (ReportException e) {
			assertEquals("DQL entered is null or blank", e.getMessage());
		}
		// Logged out first because the frequency checks below need no session.
		ConcentraSessionManager.logout(s);
		ActionErrors errors = new ActionErrors();
		// NEVER yields null with no error; the unknown HOURLY yields null and adds one error under
		// "frequency"; WEEKLY yields a date.
		assertNull(OpsReportUtils.getNextRunDate(errors, "NEVER"));
		assertTrue(errors.isEmpty());
		assertNull(OpsReportUtils.getNextRunDate(errors, "HOURLY"));
		assertEquals(1, errors.size("frequency"));
		assertNotNull(OpsReportUtils.getNextRunDate(errors, "WEEKLY"));
	}
}
