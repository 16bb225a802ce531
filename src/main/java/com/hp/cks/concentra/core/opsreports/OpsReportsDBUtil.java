/*
 * Builds and runs DQL statements against the ops report tables (report definitions, their audit
 * trail and their run history) through DocbaseUtils, and maps each result row into a bean. Reports
 * are limited to active ones in the user's work groups. A user's work groups are the repository
 * groups whose names start with the acronym of the CMG named in configuration. Each report's query
 * text is stored as the content of a c_saved_query object in the configured search folder, and the
 * report row keeps that object's name. Writes go through executeUpdate, which turns any failure
 * into a ReportException, and single-value lookups go through getAsInt and getAsString, which read
 * only the first row. Every query-running method closes its collection in a finally block, and
 * main uses an admin session to recalculate next run dates.
 */
package com.hp.cks.concentra.core.opsreports;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.hp.cks.common.helper.MultibyteCharacterHandler;
import com.hp.cks.common.helper.NextRunDateCalculator;
import com.hp.cks.concentra.core.exception.ReportException;
import com.hp.cks.concentra.core.property.PropertiesLoader;
import com.hp.cks.concentra.core.session.ConcentraAdminSession;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class is responsible for handling the Ops Reports DB Operations
 * 
 */
public class  OpsReportsDBUtil
{
    /**
     * Method to retrieve OPS Reports
     * 
     * 
     * @param userName
     * @param concentraSession
     * 
     * @return
     * @throws Exception
     */
    
    public  ArrayList retrieveOpsReports(String userName ,ConcentraSession concentraSession) throws Exception
    {
    	// Starts as null so the finally block can hand it to closeCollection even when the query
    	// call itself throws.
    	IDfCollection results = null;
    	ArrayList opsReports = new ArrayList();
    	ArrayList workGroups = new ArrayList();
    	try {
    		// Work groups are fetched first because the report filter is built from them; an
    		// exception here reaches the caller before the report query runs.
    		workGroups = retriveUserWorkGroups(userName, concentraSession);
    		
    		// UPPER(ops_reportname) is selected as column 1 only so that ORDER BY 1 sorts names
    		// without regard to case; the mapping below reads the original-case ops_reportname
    		// column.
    		String dqlquery = "SELECT UPPER(ops_reportname),ops_reportname,ops_sn,ops_report_isactive,ops_frequency," +
    		"ops_dqlquery,ops_createdby,ops_workgroup,ops_datecreated,ops_authorized_who," +
    		"ops_authorized_why,ops_authorized_when,ops_report_nextrundate," +
    		"ops_report_lastmodifieddate,ops_report_lastmodifiedby FROM dm_dbo.c_ops_reports " +
    		"WHERE ops_report_isactive = 1 ";
    		
    		// When the user belongs to no work group, the IN filter is left off, so the query
    		// returns every active report rather than none.
    		if (workGroups != null && !workGroups.isEmpty()) {
    			// The list of workGroupBean objects is turned into the IN-list text by
    			// OpsReportUtils.sqlStringFormat.
    			dqlquery += "and ops_workgroup in ( " + OpsReportUtils.sqlStringFormat(workGroups) +" )";
    		}
    		
    		dqlquery += " ORDER BY 1";

    		results = DocbaseUtils.executeQuery(concentraSession, dqlquery, 0,"Get the list of Ops Reports.");
    		// ops_Index is a 1-based position in the case-insensitive name order and is separate
    		// from ops_sn; the third row returned gets index 3.
    		int ops_Index = 1;
        	while (results.next())
        	{
        		OpsReportBean opsReport = new OpsReportBean();
        		opsReport.setOps_ReportName(results.getString("ops_reportname"));
        		opsReport.setOps_SN(results.getInt("ops_sn")); 
        		opsReport.setOps_Index(ops_Index);
        		opsReport.setOps_Report_IsActive(results.getInt("ops_report_isactive"));
        		opsReport.setOps_Frequency(results.getString("ops_frequency"));  
        		opsReport.setOps_DQLQuery(results.getString("ops_dqlquery"));
        		opsReport.setOps_CreatedBy(results.getString("ops_createdby"));
        		opsReport.setOps_WorkGroup(results.getString("ops_workgroup"));
        		// Repository time values are turned into java.util.Date through
        		// convertIDFTimeToDate, the same helper used for every date column in this class.
        		opsReport.setOps_DateCreated(OpsReportUtils.convertIDFTimeToDate(results.getTime("ops_datecreated")));
        		opsReport.setOps_Authorized_who(results.getString("ops_authorized_who"));
        		opsReport.setOps_Authorized_why(results.getString("ops_authorized_why"));
        		opsReport.setOps_Authorized_when(OpsReportUtils.convertIDFTimeToDate(results.getTime("ops_authorized_when")));
        		opsReport.setOps_report_NextRunDate(OpsReportUtils.convertIDFTimeToDate(results.getTime("ops_report_nextrundate")));
        		opsReport.setOps_report_lastModifiedDate(OpsReportUtils.convertIDFTimeToDate(results.getTime("ops_report_lastmodifieddate")));
        		opsReport.setOps_report_lastModifiedBy(results.getString("ops_report_lastmodifiedby"));        		
        		ops_Index++;
        		opsReports.add(opsReport);
        	}
        	results.close();
		} catch (Exception e) {
			throw e;

		} finally {
			// Also closes the collection when an exception leaves the loop early, because the
			// close call inside the try block is then skipped.
			DocbaseUtils.closeCollection(results);
		}
        return opsReports;
    }
    
    /**
     * Method to Create the OPS Reports
     * 
     * 
     * @param session
     * @param reportName
     * @param frequency
     * @param createdBy
     * @param workGroup
     * @param whoAuthorized
     * @param whyAuthorized
     * @param whenAuthorized
     * @param nextRundate
     * @param lastModifiedBy
     * @return
     * @throws Exception
     */
    
    public static String createOpsReport(ConcentraSession session ,
    		                             String reportName,
    		                             String frequency,
    		                             String createdBy,
    		                             String workGroup,
    		                             String whoAuthorized,
    		                             String whyAuthorized,
    		                             Date whenAuthorized,
    		                             Date nextRundate,
    		                             String lastModifiedBy) throws Exception

	{
    	// New reports are always inserted as active (1); only inactivateReport sets the flag to 0.
    	int isReportActive = 1;	
    	// Only the authorization reason goes through multibyte conversion before quote escaping;
    	// the other text fields are only quote-escaped.
    	whyAuthorized = getMultibyteConvertedString(session, whyAuthorized);
    	
    	// The no-argument getDqlDateString() used below fills both the created date and the
    	// last-modified date, while the caller's dates are formatted from the Date values passed
    	// in.
    	String dqlDateString = OpsReportUtils.getDqlDateString(nextRundate); //To pass the formatted date

    	// ops_sn and ops_dqlquery are not part of this insert; updateDQLObjectName is the method
    	// here that later writes ops_dqlquery for a given ops_sn.
    	String dqlquery = "INSERT into dm_dbo.c_ops_reports (ops_reportname, ops_report_isactive, ops_frequency, ops_createdby , " +
		"ops_workgroup,ops_datecreated, ops_authorized_who, ops_authorized_why," +
		"ops_authorized_when, ops_report_nextrundate, ops_report_lastmodifieddate," +
		"ops_report_lastmodifiedby " +
		")VALUES ('"+ OpsReportUtils.escapeQuotes(reportName) + "', "+ isReportActive +", '"+ OpsReportUtils.escapeQuotes(frequency) +"'," +
		"'"+ OpsReportUtils.escapeQuotes(createdBy) +"','"+ OpsReportUtils.escapeQuotes(workGroup) +"',"+ OpsReportUtils.getDqlDateString() +"," +
		"'"+ OpsReportUtils.escapeQuotes(whoAuthorized) +"','"+ OpsReportUtils.escapeQuotes(whyAuthorized) +"',"+ OpsReportUtils.getDqlDateString(whenAuthorized) +", "+ dqlDateString+","+ OpsReportUtils.getDqlDateString() +"," +
		"'"+OpsReportUtils.escapeQuotes(lastModifiedBy)+"'" +
		")";
		
	// executeUpdate either returns true or throws ReportException, so an error reaches the caller
	// as an exception and a normal return yields "success".
	boolean execute = executeUpdate(session,dqlquery);
	return	((execute) ? "success": "Failure");
	}
    
    /**
     * Builds a new MultibyteCharacterHandler bound to the session on each call; used for
     * authorization reasons and for query text before it is compared or stored.
     */
    private static String getMultibyteConvertedString( ConcentraSession session,
			String value) throws DfException {
		MultibyteCharacterHandler multibyteCharACterHandler = new MultibyteCharacterHandler(session);
		return multibyteCharACterHandler.convertMultibyteChars(value);
	}
    
    
    /**
     * Method to update the Ops Report
     * 
     * 
     * @param opsReportKey
     * @param reportName
     * @param frequency
     * @param cdsPath
     * @param workGroup
     * @param whoAuthorized
     * @param whyAuthorized
     * @param whenAuthorized
     * @param nextRundate
     * @param lastModifiedBy
     * @param session
     * @return
     */
    
    public static String updateOpsReport( String opsReportKey,
			                              String reportName,
			                              String frequency,
			                              String cdsPath,
			                              String workGroup,
			                              String whoAuthorized,
			                              String whyAuthorized,
			                              Date   whenAuthorized,
			                              Date   nextRundate,
			                              String lastModifiedBy,
			                              ConcentraSession session) throws Exception
	{
  	
    	// Rewrites every editable column of the row with the given ops_sn; the created-by, created
    	// date, active flag and ops_dqlquery columns keep their values.
    	whyAuthorized = getMultibyteConvertedString(session, whyAuthorized);
		String dqlquery = "UPDATE dm_dbo.c_ops_reports SET  ops_reportname = '"+OpsReportUtils.escapeQuotes(reportName)+"',ops_frequency = '"+OpsReportUtils.escapeQuotes(frequency)+"', "+
		                " ops_workgroup ='"+ OpsReportUtils.escapeQuotes(workGroup) +"',"+
		                " ops_authorized_who = '"+ OpsReportUtils.escapeQuotes(whoAuthorized)+"', ops_authorized_why = '"+ OpsReportUtils.escapeQuotes(whyAuthorized)+"',"+
		                " ops_authorized_when = "+OpsReportUtils.getDqlDateString(whenAuthorized)+", ops_report_nextrundate="+OpsReportUtils.getDqlDateString(nextRundate)+","+
		                " ops_report_lastmodifieddate = "+ OpsReportUtils.getDqlDateString()+", ops_report_lastmodifiedby = '"+ OpsReportUtils.escapeQuotes(lastModifiedBy) +"'"+
		                "  WHERE ops_sn = "+Long.parseLong(opsReportKey.trim());
		
	boolean execute = executeUpdate(session,dqlquery);
	return	((execute) ? "success": "Failure");
	}
    
    /**
     * Method is used to inactivate the Ops Reports
     * 
     * @param opsReportKey
     * @param concentraSession
     * 
     * @return
     * @throws Exception
     */
    
    public  String inactivateReport(String opsReportKey,
    		                            ConcentraSession concentraSession) throws Exception
    {
    	// Inactivation keeps the row, so its audit and run history rows stay linked by ops_sn;
    	// retrieveOpsReports drops it through its isactive = 1 filter, but retrieveOpsReport by
    	// key still returns it.
    	String dqlquery = "UPDATE dm_dbo.c_ops_reports SET ops_report_isactive = 0 WHERE ops_sn = "+Long.parseLong(opsReportKey.trim());
    // Execute the update statement
	boolean execute = executeUpdate(concentraSession,dqlquery);
	return	((execute) ? "success": "Failure");
    }
    
    /**
     * Method is to retrieve the OPS Report Audits
     * 
     * @param ops_sn
     * @param session 
     * @return
     * @throws Exception
     */
    
    public static ArrayList retrieveOpsReportAudits(int ops_sn,ConcentraSession session) throws Exception
    {
    	IDfCollection results = null;
    	
    	ArrayList opsReportAuditList = new ArrayList();
    	
    	// ops_sn is an int, so it goes into the statement unquoted; rows come back newest first,
    	// which the index numbering below relies on.
    	String dqlquery = "SELECT * FROM dm_dbo.c_ops_report_audit WHERE Ops_Audit2ops_reports =  "+ops_sn+" ORDER BY ops_audit_date desc";

       //Retrieve entire set on a single query
		try {
			results = DocbaseUtils.executeQuery(session, dqlquery, 0,"Get the list of Ops Reports.");
			
			while (results.next())
			{
				OpsReportsAuditBean opsReport_auditEntry = new OpsReportsAuditBean();
				opsReport_auditEntry.setOps_Audit_SN(results.getInt("ops_audit_sn"));
				opsReport_auditEntry.setOps_Audit_User(results.getString("ops_audit_user"));
				opsReport_auditEntry.setOps_Audit_Activity(results.getString("ops_audit_activity"));
				opsReport_auditEntry.setOps_Audit_Date(OpsReportUtils.convertIDFTimeToDate(results.getTime("ops_audit_date")));
				opsReport_auditEntry.setOps_Audit_ReportName(results.getString("ops_audit_reportname"));
				opsReport_auditEntry.setOps_Audit_DQLQuery(results.getString("ops_audit_dqlquery"));
				opsReport_auditEntry.setOps_Audit_WorkGroup(results.getString("ops_audit_workgroup"));
				opsReport_auditEntry.setOps_Audit_isActive(results.getInt("ops_audit_isactive"));
				opsReport_auditEntry.setOpsAuthorizedWho(results.getString("ops_authorized_who"));
				opsReport_auditEntry.setOpsAuthorizedWhy(results.getString("ops_authorized_why"));
				opsReport_auditEntry.setOpsAuthorizedWhen(OpsReportUtils.convertIDFTimeToDate(results.getTime("ops_authorized_when")));
				opsReport_auditEntry.setOps_Audit_Frequency(results.getString("ops_audit_frequency"));
				opsReport_auditEntry.setOps_Audit2ops_reports(results.getInt("ops_audit2ops_reports"));	
				opsReportAuditList.add(opsReport_auditEntry);		
			}
		} catch (Exception e) {
			throw e;
		} finally {
			DocbaseUtils.closeCollection(results);
		}
		
		// Audit entries are numbered as versions counting down, so the newest gets the highest
		// number: with three rows sorted newest first, the indexes become 3, 2 and 1, and the
		// oldest entry is version 1.
		int opsAuditVersion = opsReportAuditList.size();
		for(int i = 0; i < opsReportAuditList.size(); i++){
			OpsReportsAuditBean bean = (OpsReportsAuditBean) opsReportAuditList.get(i);
			// Post-decrement gives the first bean the full size before the counter drops by one
			// for the next bean.
			bean.setOps_Audit_index(opsAuditVersion--);
		}
		
		return opsReportAuditList;
    }
    
     
    /**
     * Method to retrieve the Report Run History
     * 
     * 
     * @param ops_sn
     * @param session
     * @return
     * @throws Exception
     */
    
    public  ArrayList retrieveOpsReportRunHistory(int ops_sn, ConcentraSession session) throws Exception
    {
    	IDfCollection results = null;

    	String dqlquery = "";
    	
       ArrayList opsReport_RunHistory = new ArrayList();
      
       // Rows are sorted newest first, so the index assigned below numbers runs from the latest
       // backwards.
       dqlquery = "SELECT * FROM dm_dbo.c_ops_report_runhistory" +
    		      " WHERE ops_runhistory2ops_reports =  "+ops_sn+" ORDER BY ops_runhistory_date DESC";
       
      //Retrieve entire set on a single query
    try {
    		results = DocbaseUtils.executeQuery(session, dqlquery, 0,"Get the list of Ops Reports.");
     	
			// Unlike the audit list, run history indexes count up from 1 in newest-first order, so
			// index 1 is always the most recent run.
			int ops_Runhistory_index = 1;
		     	while (results.next())
		     	{
			 		OpsReportRunHistoryBean opsReport_RunHistoryEntry = new OpsReportRunHistoryBean();
			 		opsReport_RunHistoryEntry.setOps_Runhistory_SN(results.getInt("ops_runhistory_sn")) ;
			 		opsReport_RunHistoryEntry.setOps_Runhistory_index(ops_Runhistory_index);
			 		opsReport_RunHistoryEntry.setOps_Runhistory_Date(OpsReportUtils.convertIDFTimeToDate(results.getTime("ops_runhistory_date")));
			 		opsReport_RunHistoryEntry.setOps_Runhistory_Execduration(results.getInt("ops_runhistory_execduration"));
			 		opsReport_RunHistoryEntry.setOps_Runhistory_Runinfo(results.getString("ops_runhistory_runinfo"));
			 		opsReport_RunHistoryEntry.setOps_Runhistory_Status(results.getString("ops_runhistory_status"));
			 		opsReport_RunHistoryEntry.setOps_Runhistory2Ops_reports(results.getInt("ops_runhistory2ops_reports"));
			 		opsReport_RunHistory.add(opsReport_RunHistoryEntry);
			 		ops_Runhistory_index++;
		     	}
		 		
		} catch (Exception e) {
			throw e;
		} finally {
			DocbaseUtils.closeCollection(results);
		}
		
       return opsReport_RunHistory;
    }
    
    /**
     * Method to retrieve the Ops Reports
     * 
     * 
     * @param opsReportKey
     * @param concentraSession
     * @return
     * @throws Exception
     */
    public  OpsReportBean retrieveOpsReport(String opsReportKey,   ConcentraSession concentraSession) throws Exception
    {
    	IDfCollection results = null;
	
	try {
		// The bean is built before the query, so a key that matches no row returns a bean with
		// default field values rather than null.
		OpsReportBean opsReport = new OpsReportBean();
		String dqlquery = "SELECT * FROM dm_dbo.c_ops_reports where Ops_SN = "+Long.parseLong(opsReportKey.trim());

	//Retrieve entire set on a single query
		results = DocbaseUtils.executeQuery(concentraSession, dqlquery, 0,"Get the list of Ops Reports.");
		// Should several rows match, each later row overwrites the fields and the last one wins;
		// Ops_Index is not set on this path.
		while (results.next())
    	{
    		opsReport.setOps_SN(results.getInt("ops_sn"));
    		opsReport.setOps_ReportName(results.getString("ops_reportname"));
    		opsReport.setOps_Report_IsActive(results.getInt("ops_report_isactive"));
    		opsReport.setOps_Frequency(results.getString("ops_frequency"));    		
    		opsReport.setOps_DQLQuery(results.getString("ops_dqlquery"));
    		opsReport.setOps_CreatedBy(results.getString("ops_createdby"));
    		opsReport.setOps_WorkGroup(results.getString("ops_workgroup"));
    		opsReport.setOps_DateCreated(OpsReportUtils.convertIDFTimeToDate(results.getTime("ops_datecreated")));
    		opsReport.setOps_Authorized_who(results.getString("ops_authorized_who"));
    		opsReport.setOps_Authorized_why(results.getString("ops_authorized_why"));
    		opsReport.setOps_Authorized_when(OpsReportUtils.convertIDFTimeToDate(results.getTime("ops_authorized_when")));
    		opsReport.setOps_report_NextRunDate(OpsReportUtils.convertIDFTimeToDate(results.getTime("ops_report_nextrundate")));
    		opsReport.setOps_report_lastModifiedDate(OpsReportUtils.convertIDFTimeToDate(results.getTime("ops_report_lastmodifieddate")));
    		opsReport.setOps_report_lastModifiedBy(results.getString("ops_report_lastmodifiedby"));        		
    	}	
		// Returning from inside the try still runs the finally block, so the collection is closed
		// on this path too.
		return opsReport;
	} catch (Exception e) {
		throw e;
	} finally {
		DocbaseUtils.closeCollection(results);
	}
    }
    
    /**
    * Private method for retrieving the acronym of the CMG configured as accessible for ops reports
    *
    * @param session
    * @throws Exception
    */
    private  String retriveGroupAcronym(ConcentraSession session) throws Exception {


			// The CMG name comes from the OPSREPORT_ACCESSIBLE_CMG property and both sides are
			// upper-cased, so the match ignores case.
			String dqlquery = "select acronym from c_cmg where UPPER(name) = '"
							+ PropertiesLoader.getProperty("OPSREPORT_ACCESSIBLE_CMG").toUpperCase() + "'";
			
			// getAsString returns the acronym from the first matching row, or null when no CMG has
			// that name.
			String acronym = getAsString(session, dqlquery,"acronym");
			return (acronym != null ? acronym : null);
    }
       
     
    /**
     * This Method is for retrieving user work groups,
     *	
     * @param user
     * @param concentraSession
     * @return
     * @throws Exception
     */
    
    
    public ArrayList retriveUserWorkGroups(String user,ConcentraSession concentraSession) throws Exception{
    	IDfCollection results = null;
    	ArrayList userWorkGroups = new ArrayList();
		try
		{
			// The acronym serves as a group-name prefix: with acronym "ABC", only groups whose
			// names start with "ABC" are considered.
			String acronym = retriveGroupAcronym(concentraSession);
			// i_all_users_names is a repeating attribute, hence ANY. If the acronym is null,
			// string concatenation makes the pattern 'null%'.
			String dqlquery = "select group_name from dm_group where any i_all_users_names = '" + OpsReportUtils.escapeQuotes(user) + "' and group_name like '"+ acronym + "%'";
		 	results = DocbaseUtils.executeQuery(concentraSession, dqlquery, 0,"Get the list of user work groups");
		 	if (results != null) {
		 		while (results.next()) {
		 			// The <acronym>_members_group group is skipped, compared without regard to
		 			// case, so "ABC_members_group" is dropped while a group such as "ABC_sales" is
		 			// kept.
		 			if(!results.getString("group_name").equalsIgnoreCase((acronym + "_members_group"))){
		 				userWorkGroups.add(new workGroupBean(results.getString("group_name")));
		 			}
		 		}
		 	}
		}catch (Exception e) {
			throw e;
		} finally {
		 	DocbaseUtils.closeCollection(results);
		}
		 return userWorkGroups;
     }
    
    /**
     * This Method is for Getting the DQL for the Report
     * 
     * @param session
     * @param dqlObjectName
     * @return
     * @throws DmRepositoryException
     */
    
    public static String getOpsReportDQL(ConcentraSession session, String dqlObjectName)throws DmRepositoryException {
			String line = "";
			String queryString = "";
	
			try {
				//Encoding Single Quote character 
				dqlObjectName = dqlObjectName.replaceAll("'","''");
				// The saved query is looked up by object name within the folder given by the
				// SEARCH_QUERY_FOLDER property.
				IDfSysObject sysObj = (IDfSysObject) session
						.getObjectByQualification(""
								+ "c_saved_query where object_name='"
								+ dqlObjectName
								+ "'" 
								+ "and FOLDER ('"
								+ PropertiesLoader.getProperty("SEARCH_QUERY_FOLDER")
						        +"')" );
				// When no object matches, nothing is read and the method returns an empty string
				// instead of throwing.
				if (sysObj != null) {
	
					// Content is decoded as UTF-8, the encoding saveOpsReportDQL uses when it
					// writes the bytes.
					InputStreamReader inputStreamReader = new InputStreamReader(sysObj.getContent(),"UTF-8"); 

					BufferedReader in = new BufferedReader(inputStreamReader);
					line = in.readLine();
					while (line != null) {
						// Lines are rejoined with "\n" only between them, so line endings are
						// normalised and a trailing newline is dropped: lines "a", "b", "c" become
						// "a\nb\nc".
						queryString += (queryString.length() > 0 ? "\n" : "") + line;
						line = in.readLine();
					}
					in.close();
					SessionLog.log("Reading the DQL for object " + dqlObjectName + ": " + queryString, 2, session, "getOpsReportDQL");
				}
			} catch (Exception dfe) {
				dfe.printStackTrace();
				// Any failure, including a content or decoding error, is printed and rethrown as
				// DmRepositoryException built from the text that SessionLog.log returns.
				throw new DmRepositoryException(SessionLog.log("Failed in readSearchQuery() - msg: "+ dfe.getMessage(),
					-2, session, "cloneObject()"));
			}
			if(queryString==null)
			{
				queryString="";
			}
			return (queryString);
		}
    
    /**
     * Saves the DQL passed in the dqlString
     * 
     * @param session
     * @param dqlString
     * @param reportKey
     * @param searchObjectName
     * @return
     * @throws ReportException
     */
    public static String saveOpsReportDQL(ConcentraSession session, String dqlString, int reportKey, String searchObjectName) throws ReportException {
        IDfSysObject sysObj = null;
        boolean saveQuery =false;
        // Null or whitespace-only DQL is rejected with ReportException before the repository is
        // touched.
        if(dqlString!=null && !dqlString.trim().equals("")){
        	try {
        	// The new text is trimmed and multibyte-converted before use, so it can be compared
        	// with the stored text after that text goes through the same conversion.
        	dqlString = getMultibyteConvertedString(session, dqlString.trim());
        	// A blank object name means the report has no saved query yet, so a new object is
        	// always created.
        	if(OpsReportUtils.isBlankOrNull(searchObjectName))
        	{
        		SessionLog.log("Adding Ops Report DQL", 1, session, "OpsReportsDBUtil");
        		saveQuery=true;
        	}
        	else
        	{
        		// Otherwise the current stored text is read back and converted the same way; a new
        		// object is saved only when it differs, so a change in leading or trailing
        		// whitespace alone does not create one.
        		String previousDql = getOpsReportDQL(session, searchObjectName);
        		previousDql = getMultibyteConvertedString(session, previousDql.trim());
        		if(OpsReportUtils.isBlankOrNull(previousDql)||!previousDql.trim().equals(dqlString.trim()))
        		{
        			SessionLog.log("Updating Ops Report DQL", 1, session, "OpsReportsDBUtil");
        			saveQuery=true;
        		}
        	}	
            if(saveQuery){
	            // Each save creates a new object instead of overwriting the old one, named
	            // OpsReport_<key>_ plus the server timestamp; for key 42 the name starts
	            // "OpsReport_42_". Earlier objects stay in the folder.
	            String objectName = "OpsReport_" + reportKey + "_" + OpsReportUtils.serverTimeStamp();
	            SessionLog.log("Report DQL Object Name :"+ objectName, 1, session, "OpsReportsDBUtil");
	            sysObj = (IDfSysObject) session.newObject("c_saved_query");
	            sysObj.link(PropertiesLoader.getProperty("SEARCH_QUERY_FOLDER"));
	            sysObj.setObjectName(objectName);
	            sysObj.setContentType("crtext");
	            sysObj.setString("last_run_time_second_count","-1");
	            sysObj.setBoolean("save_as_csv",false);
	            // The object is saved twice: first with its folder link, name and attributes, then
	            // again after the content and ACL are set.
	            sysObj.save();
	   
	  
	            // The text is stored as UTF-8 bytes, matching the decoding in getOpsReportDQL.
	            ByteArrayOutputStream out = new ByteArrayOutputStream();
	            out.write(dqlString.getBytes("UTF-8"));
	            sysObj.setContent(out);
	            
	            sysObj.setACLDomain(PropertiesLoader.getProperty("WORLD_DELETEABLE_ACL_DOMAIN"));
	            sysObj.setACLName("World Readable");
	            sysObj.save();
	            out.close();
	            return objectName;
            }
            else
            {
            	SessionLog.log("No changes in the Ops Report DQL", 1, session, "OpsReportsDBUtil");
            	// When nothing changed, the existing name is returned, so the caller can store the
            	// result in either case.
            	return searchObjectName;
            }
            } 
            
            catch (Exception e) {
            	 // Every failure, including one while reading the previous query, becomes a
            	 // ReportException that carries only the original message.
            	 SessionLog.log("Error Getting DQL for Ops Report Object Name "+ searchObjectName, -2, session, "OpsReportsDBUtil");
            	 throw new ReportException("Failed to save ops report query "+ e.getMessage());
            } 
        }
        else{
        	throw new ReportException("DQL entered is null or blank");
        }
    }
    
    /**
     * Method to get the ReportKey running the Report
     * 
     * @param concentraSession
     * @param reportName
     * @return
     * @throws Exception
     */
    
    public static int getOpsReportKey(ConcentraSession concentraSession ,String reportName) throws Exception
	{
		//get the OpsReportKey
		String dqlQuery = "SELECT ops_sn FROM dm_dbo.c_ops_reports WHERE ops_reportname='"+ OpsReportUtils.escapeQuotes(reportName) +"'"; 
		// getAsInt returns the ops_sn of the first row with this name, or -1 when none exists; the
		// name is compared as given, while isDuplicateReportName upper-cases both sides.
		return getAsInt(concentraSession, dqlQuery,"ops_sn");
	}
	
    /**
     * Updates the DQL Object Name in the Ops Report Table
     * 
     * @param concentraSession
     * @param dqlObjectName
     * @param opsReportKey
     * @throws Exception
     */
    
	public static void updateDQLObjectName(ConcentraSession concentraSession,String dqlObjectName, int opsReportKey) throws Exception
	{
		//update the name of ops_dqlquery in the table c_opsReports
		String dqlQuery = "UPDATE dm_dbo.c_ops_reports SET ops_dqlquery='" + OpsReportUtils.escapeQuotes(dqlObjectName) + "' WHERE ops_sn = " + opsReportKey;
		// The boolean result is ignored here; a failed update still reaches the caller as a
		// ReportException.
		executeUpdate(concentraSession,dqlQuery);
		
	}
	
	/**
	 * Inserts the Audit details to the table
	 * 
	 * @param concentraSession
	 * @param reportKey
	 * @param loginUserName
	 * @param reportName
	 * @param workGroup
	 * @param frequency
	 * @param whenAuthorized
	 * @param whoAuthorized
	 * @param whyAuthorized
	 * @param dqlObjectName
	 * @param createOrUpdate
	 * @throws Exception
	 */
	
	public static void insertAuditDetails(ConcentraSession concentraSession,
			                              int reportKey,
			                              String loginUserName,
			                              String reportName,
			                              String workGroup,
			                              String frequency,
			                              Date whenAuthorized,
			                              String whoAuthorized,
			                              String whyAuthorized,
			                              String dqlObjectName,String createOrUpdate) throws Exception
	{
		//insert values into c_OpsReportsAudit table
	
		whyAuthorized = getMultibyteConvertedString(concentraSession, whyAuthorized);
		
		// Each audit row records the activity label from createOrUpdate, a date from the
		// no-argument getDqlDateString, an active flag fixed at 1, and reportKey in
		// OPS_AUDIT2OPS_REPORTS, the column retrieveOpsReportAudits filters on.
		String dqlquery = "insert into dm_dbo.c_ops_report_audit (OPS_AUDIT_USER,OPS_AUDIT_ACTIVITY,OPS_AUDIT_DATE, OPS_AUDIT_REPORTNAME, OPS_AUDIT_WORKGROUP," +
				"OPS_AUDIT2OPS_REPORTS, OPS_AUTHORIZED_WHO, OPS_AUTHORIZED_WHEN, OPS_AUTHORIZED_WHY, OPS_AUDIT_ISACTIVE,OPS_AUDIT_FREQUENCY,OPS_AUDIT_DQLQUERY)" +
				"values ('"+OpsReportUtils.escapeQuotes(loginUserName)+"',"+"'"+OpsReportUtils.escapeQuotes(createOrUpdate)+"',"+OpsReportUtils.getDqlDateString() +"," +
				"'"+OpsReportUtils.escapeQuotes(reportName)+"',"+"'"+OpsReportUtils.escapeQuotes(workGroup)+"',"+reportKey+"," +
				"'"+OpsReportUtils.escapeQuotes(whoAuthorized)+"',"+OpsReportUtils.getDqlDateString(whenAuthorized)+"," +
				"'"+OpsReportUtils.escapeQuotes(whyAuthorized)+"'," +"1,"+"'"+OpsReportUtils.escapeQuotes(frequency)+"',"+"'"+OpsReportUtils.escapeQuotes(dqlObjectName)+"'"+")";
		
		
		executeUpdate(concentraSession,dqlquery);
		
	}
	/**
	 * Sets the ACL to "World Readable" on each saved-query object named in an audit row. The names
	 * are read once through getAsList, which swallows query errors and so may return an empty
	 * list. Each name is then processed in turn, once for every audit row that lists it, so
	 * repeated names are updated more than once. A DfException on one object is printed and the
	 * loop moves on to the next name.
	 */
	public static void changeDqlObjectsAclName(ConcentraSession session)
	{
		String dql = "select ops_audit_dqlquery from dm_dbo.c_ops_report_audit";		
		String columnName = "ops_audit_dqlquery";		
		List list = OpsReportsDBUtil.getAsList(session,dql,columnName);
		System.out.println("Size :"+list.size());
		IDfSysObject sysObj;
		for(int i=0;i<list.size();i++)
		{		
			try {
				sysObj = (IDfSysObject) session.getObjectByQualification("c_saved_query where object_name='"+OpsReportUtils.escapeQuotes((String) list.get(i))+"'");
				sysObj.setACLName("World Readable");
				sysObj.save();
				System.out.println( "Changed ACL for " + list.get(i));
			} catch (DfException e) {				
				e.printStackTrace();
			}					
		}
		
	}
    
    /**
     * Set the Next Run Date details according to frequency
     * 
     * @param session
     */
    public static void setNextRunDate(ConcentraSession session)
    {
    	// Only these five frequency values are recalculated; rows with any other ops_frequency
    	// keep their stored next run date.
    	String[] freqs = new String[]{"DAILY","WEEKLY","MONTHLY","BI_WEEKLY","QUARTERLY"};
    	for(int i=0;i<freqs.length;i++)
    	{
	    	// Each frequency has its own try, so a failure for one frequency is printed and the
	    	// remaining ones are still updated.
	    	try {
		    	String frequency = freqs[i];
		    	Date nextRunDate = NextRunDateCalculator.getNextRunDate(frequency);
		    	// One UPDATE per frequency covers every row with that exact frequency value,
		    	// active or not.
		    	String dqlquery = "UPDATE dm_dbo.c_ops_reports SET ops_report_nextrundate = "+ OpsReportUtils.getDqlDateString(nextRunDate) +" where ops_frequency='"+frequency+"'";
		    	executeUpdate(session, dqlquery);
		    	System.out.println( "NextRunDate updated for reports of type :"+frequency);
	    	} catch (Exception e) {
	    		e.printStackTrace();
			}
    	}
    }
    
    
    /**
     * Method for Executing the Query
     * 
     * @param session
     * @param dql
     * @return
     * @throws ReportException
     */
    public static boolean executeUpdate(ConcentraSession session,String dql) throws ReportException
	{
    	IDfCollection results = null;
		try
		{
			// Returns true as soon as executeQuery returns; any exception is logged together with
			// the full statement and rethrown as ReportException, so this method has no false
			// result.
			results = DocbaseUtils.executeQuery(session, dql, 3,"In-Activate Ops report.");
			return true;
		}catch (Exception e) {
				SessionLog.log("Failed to execute Query: "+dql, -2, session, "OpsReportsDBUtil");
		    	throw new ReportException(e.getMessage());
		}finally{
			 // Statements that change data also produce a collection, which is closed here on both
			 // the success and the failure path.
			 DocbaseUtils.closeCollection(results);
		}
	}
    
    /**
     * Executes the query and returns the List of results
     * 
     * @param session
     * @param dql
     * @param columnName
     * @return
     */
    public static List getAsList(ConcentraSession session,String dql,String columnName)
   	{
       	IDfCollection results = null;
    	List list = new ArrayList();

    		try
    		{
    			// Errors are printed and swallowed, so a failed query yields an empty or partial
    			// list instead of an exception.
    			results = DocbaseUtils.executeQuery(session, dql, 0,"Test");
    			if (results != null) 
    			{
    				while (results.next()) 
    				{
    					// Values are added in row order as returned, including nulls and repeats.
    					String dqlQueryObjName = results.getString(columnName);
    					list.add(dqlQueryObjName);
    				}
    			}
    		}catch (Exception e) {
    			e.printStackTrace();
    			}finally{
    			 DocbaseUtils.closeCollection(results);
    		}
    	   
    	return list;
   	}
    
    /**
     * Executes the query and returns the integer value of the given column in the first row, or -1 if there is none
     * 
     * @param concentraSession
     * @param dql
     * @param columnName
     * @return
     * @throws ReportException
     */
    private static int getAsInt(ConcentraSession concentraSession, String dql,String columnName) throws ReportException
	{
    	IDfCollection results = null;
    		try
    		{
    			 results = DocbaseUtils.executeQuery(concentraSession, dql, 0,"getAsInt"); 		 
    			// Only the first row is read; -1 stands for "no row". A count query always returns
    			// one row, so it never yields -1.
    			if(results != null && results.next())
    			{
    				return results.getInt(columnName);
    			}else{
    				return -1;
    			}
    		}catch (Exception e) {
    				throw new ReportException(e.getMessage());
    		}finally{
    			 DocbaseUtils.closeCollection(results);
    		}
	}
    
    
    /**
     * Executes the query and returns the single string value
     * 
     * @param concentraSession
     * @param dql
     * @param columnName
     * @return
     * @throws ReportException
     */
    private static String getAsString(ConcentraSession concentraSession, String dql, String columnName)throws ReportException
   	{
       	IDfCollection results = null;
       		try
       		{
       			results = DocbaseUtils.executeQuery(concentraSession, dql, 0,"getAsString"); 		 
       			// Only the first row is read; null means the query matched no row.
       			if(results != null && results.next())
       			{
       				return results.getString(columnName);
       			}
       			else{
       				return null;
       			}
       		}catch (Exception e) {
       				throw new ReportException(e.getMessage());
       		}finally{
       			 DocbaseUtils.closeCollection(results);
       		}
   	}
    
    /**
     * This method checks for the duplicate Report Name and returns true if duplicate name exists
     * 
     * @param concentraSession
     * @param reportName
     * @param reportKey
     * @return
     * @throws ReportException
     */
    public static boolean isDuplicateReportName(ConcentraSession concentraSession,String reportName,int reportKey) throws ReportException
    {
    	// Both sides are upper-cased so "Daily Load" and "DAILY LOAD" count as the same name.
    	String dql = "select count(ops_reportname) as duplicate_count from dm_dbo.c_ops_reports where UPPER(ops_reportname)='"+OpsReportUtils.escapeQuotes(reportName.toUpperCase())+"'";
    	
    	// reportKey -1 marks a new report with no row to exclude. Any other key excludes the
    	// report being edited, so renaming report 7 to "daily load" from "Daily Load" adds "and
    	// ops_sn!=7", the count is 0, and it is not a duplicate.
    	if(reportKey!=-1)
    	{
    		dql=dql+" and ops_sn!="+reportKey;
    	}
    	return getAsInt(concentraSession,dql,"duplicate_count")>0;
	}
    
    /**
     * Updates the RunHistory Table
     * 
     * @param session
     * @param status
     * @param executionTime
     * @param message
     * @param opsKey
     * @throws ReportException 
     */
    public static void updateRunHistory(ConcentraSession session,String status,long executionTime,String message,String opsKey) throws ReportException
    {
    	// The run date is taken from new Date() when the row is written, and opsKey goes into the
    	// statement unquoted, so it must be numeric text; executionTime is stored in whatever unit
    	// the caller measured.
    	String dqlQuery = "INSERT INTO dm_dbo.c_ops_report_runhistory (ops_runhistory_date,ops_runhistory_status,ops_runhistory_execduration,ops_runhistory_runinfo,ops_runhistory2ops_reports)" +
    	" VALUES ( "+OpsReportUtils.getDqlDateString(new Date())+" ,'"+status+"',"+executionTime+",'"+OpsReportUtils.escapeQuotes(message)+"',"+opsKey+")";
    	executeUpdate(session, dqlQuery);
    }
    
    public static String getOpsReportName(ConcentraSession session,int opsReportKey) throws ReportException
    {
    	// The subquery selects the latest last-modified date for the key, so the name comes from
    	// that row; getAsString returns null when the key does not exist.
    	String dql = "select ops_reportname from dm_dbo.c_ops_reports where ops_sn="+opsReportKey +" and ops_report_lastmodifieddate in (select max(ops_report_lastmodifieddate) from dm_dbo.c_ops_reports where ops_sn="+opsReportKey+")";
    	return getAsString(session,dql,"ops_reportname");
    }
    
    public static void main(String[] args)throws Exception
    {
    	// Runs the next run date recalculation once; when no admin session is available nothing
    	// happens, and setNextRunDate catches its own errors, so release is reached after it
    	// returns.
    	ConcentraAdminSession session = ConcentraSessionManager.getAdminSession();
    	if(session!=null)
    	{
    		OpsReportsDBUtil.setNextRunDate(session);
    		session.release();
    	}
    }    
}
