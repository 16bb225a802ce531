/*
 * Static helpers wrap a repository session to run DQL, read and write object attributes and
 * content, manage transactions, check users and groups, rebuild ACLs and inspect virtual-document
 * containment rows. Most query helpers call the session-based executeQuery, which times the query,
 * checks that the returned collection is ready and, when LOG_QUERIES_TO_TABLE is absent or "true",
 * inserts a row into a query log table. Callers then read rows and release the collection with
 * closeCollection in a finally block. Values placed inside quoted DQL literals usually pass
 * through protectDqlString first. The two shared date formats are used only through formatDate,
 * which locks each format while it is in use.
 */
package com.hp.cks.concentra.utils;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.operations.IDfCancelCheckoutOperation;
import com.seldevia.operations.IDfCheckinOperation;
import com.seldevia.operations.IDfExportOperation;
import com.seldevia.operations.IDfImportOperation;
import com.seldevia.operations.IDfOperation;
import com.hp.cks.concentra.core.property.PropertiesLoader;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionException;
import com.hp.cks.concentra.core.session.SessionLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.struts.upload.FormFile;

public class DocbaseUtils {

	/**
	 * Layout for text handed to the DfTime constructor with the pattern "yyyy/mm/dd hh:mi:ss" in
	 * getCurrentDfTime and setNiceDate. The two patterns describe the same fields, so changing one
	 * without the other breaks that round trip. Milliseconds are dropped along the way.
	 */
	private static final DateFormat DFCNiceDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	/**
	 * Display layout day-month-year, with the month shown as a short name taken from the JVM
	 * default locale. It is used by getNiceDate, getCurrentTimeStamp and
	 * getAllRepeatingDatesAsString.
	 */
	private static final DateFormat niceUIDateFormat = new SimpleDateFormat("dd-MMM-yyyy");

	/**
	 * SimpleDateFormat keeps mutable state while formatting, so the shared static instances are
	 * formatted only while holding the lock on the format object itself.
	 */
	private static String formatDate(DateFormat format, Date date) {
		synchronized(format) {
			return format.format(date);
		}
	}

	/**
	 * Truncating to zero first means the target ends up with exactly the source's values, in
	 * source order. A source with no values leaves the target attribute empty. The raw values are
	 * copied without converting their type.
	 */
	private static void copyRepeatingValues(IDfPersistentObject sourceObj, IDfPersistentObject targetObj, String attrName) throws DfException {
		targetObj.truncate(attrName,0);
		for(int j=0;j<sourceObj.getValueCount(attrName);j++) {
			targetObj.appendValue(attrName,sourceObj.getRepeatingValue(attrName,j));
		}
	}

	/**
	 * Executes a query, checks the resulting collection and optionally logs the query to the query log table
	 * 
	 * @throws DmRepositoryException
	 */
	public static IDfCollection executeQuery(ConcentraSession session, String queryString, int queryType, String queryDescription) throws DmRepositoryException 
	{
		// A missing entry is logged as a warning and turns table logging on. A present entry turns
		// it on only when it equals "true", ignoring case. Any other value, including an empty
		// string, turns it off.
		final String constantsQueryLogging = PropertiesLoader.getProperty("LOG_QUERIES_TO_TABLE");
		boolean logQueryInTable = false;
		if(constantsQueryLogging==null) {
			SessionLog.log("constants.properties is missing entry for LOG_QUERIES_TO_TABLE.", -1, session, "DocbaseUtils");
			logQueryInTable = true; // let the default be true
		} else if(("true").equalsIgnoreCase(constantsQueryLogging)) {
			// ok, query logging is turned on, continue....
			logQueryInTable = true;
		}
	  IDfCollection col = null;
	  // Negative query types are clamped to 0 before use.
	  if(queryType<0) queryType=0;
	  
	  IDfCollection aud = null;
	  try {
			long start = System.currentTimeMillis();	  	
			if(logQueryInTable && queryType == 0) queryType=1; // when logging to the table, read queries run as query type 1
			// Keeps the caller's text so the audit step below can restart from it, because
			// queryString is rewritten there.
			String preQuery = queryString;
			col = session.executeQuery(queryString, queryType);
			long queryTime = System.currentTimeMillis()-start;
			int logLevel = 2;
			// Both thresholds are parsed on every call, so they must be valid longs. A parse
			// failure is caught by the outer catch and reported as a failed query. Example with
			// WARN_THRESHOLD 1000 and ERROR_THRESHOLD 5000: 400 ms gives level 1, 3000 ms gives
			// -1, and 6000 ms gives -2.
			if(queryTime < Long.parseLong(PropertiesLoader.getProperty("WARN_THRESHOLD"))) {
				logLevel = 1;
			} else if(queryTime < Long.parseLong(PropertiesLoader.getProperty("ERROR_THRESHOLD"))) {
				logLevel = -1;
			} else {
				logLevel = -2;
			}
			// Both failure branches throw inside the try block. The outer catch therefore catches
			// them again and wraps the message a second time.
			if(col == null) {
				throw new DmRepositoryException(SessionLog.log("executeQuery() -- Query failed - Null Results -- check query : ["+queryString+"]", -2, session, "DocbaseUtils"));
			} else if(col.getState() != IDfCollection.DF_READY_STATE) {
				throw new DmRepositoryException(SessionLog.log("executeQuery() -- Query failed - SYSTEM EXCEPTION -- collection not in ready state "+ col.getState()+" Qid:"+
						col.getObjectId().toString()+" query : ["+queryString+"]", -2, session, "DocbaseUtils"));
			} else {
				// The audit insert runs only after the main query succeeded. An audit DfException
				// is logged and swallowed, so the caller still receives col.
				if(logQueryInTable) {
					String auditDQL = "";
					try { 
						long startAudit = System.currentTimeMillis();
						queryString = preQuery;
						// Shortens the text so that it fits in 2000 characters even after quotes
						// are doubled. Example with 2500 characters and no quotes: it is cut to
						// 1997, loses one more character (1996) and gains "..." for a total of
						// 1999. Quoting leaves that unchanged.
						if(protectDqlString(queryString).length() > 2000) {
							queryString = queryString.replaceAll("'", "''");
							queryString = queryString.substring(0, 1997);
							queryString = queryString.replaceAll("''", "'");
							queryString = queryString.substring(0, queryString.length()-1);
							queryString = queryString + "...";
						}
						queryString = protectDqlString(queryString);
						// Hard cap applied after quoting, for text that still exceeds 2000
						// characters because of the quotes it contains.
						if(queryString.length() > 2000) queryString = queryString.substring(0, 2000); // if the query is still too big, then just cut it off
						if(protectDqlString(queryDescription).length() > 2000) {
							// Shortens the description by two characters for each piece that
							// split("'") finds in its first 1996 characters. Example with no
							// quotes: one piece gives 1996-2=1994 characters plus "..." for 1997.
							// With three interior quotes there are four pieces, giving 1988
							// characters plus "...".
							queryDescription = queryDescription.substring(0, 1996-(queryDescription.substring(0, 1996).split("'").length*2))+"...";
						}
						queryDescription = protectDqlString(queryDescription);
						// The query text and the description are quote-doubled at this point. The
						// column list fixes the optimizer mode to 'DEFAULT' and records the
						// elapsed time in milliseconds.
						auditDQL = "insert into dm_dbo.c_query_log (session_optimizer_mode,query_text,query_description,query_time,user_name) values "+
							"('DEFAULT','"+queryString+"','"+queryDescription+"',"+queryTime+",'"+session.getLoginUserName()+"')"; 
						aud = session.executeQuery(auditDQL, IDfQuery.DF_EXEC_QUERY);
						// Fetching one row and closing completes the insert. If next() throws, the
						// finally block still closes aud through closeCollection.
						aud.next();
						aud.close();
						long auditTime = System.currentTimeMillis()-startAudit; 
					} catch(DfException dfe) {
						SessionLog.log("executeQuery() -- audit failed Query Failed - dql: ["+auditDQL+"] - Error: "+dfe.getMessage(), -2,session,"DocbaseUtils");
					}
				}
				return col;
			}
	  } catch (Exception dfe) {
		// Catches every exception type, including the DmRepositoryExceptions thrown above and
		// number-format errors from the thresholds. It rethrows them as a single
		// DmRepositoryException whose message is the logged text.
		throw new DmRepositoryException(SessionLog.log("executeQuery() -- Query Failed - dql: ["+queryString+"] - Error: "+dfe.getMessage(), -2,session,"DocbaseUtils"));
	  } finally {
		  // Only the audit collection is closed here. The result collection col belongs to the
		  // caller, who must close it.
		  closeCollection(aud);
	  }
	}


	/**
	 * Executes a query and logs the integer value of every column of the first row
	 */
	public static void executeQueryRowCount(ConcentraSession session, String queryString, String queryDescription) throws DmRepositoryException 
	{
		IDfCollection results = null;
		try {
			// Runs through the logging executeQuery, so table auditing applies. Only the first row
			// is read, and each column is logged as an int at level 1.
			results = executeQuery(session, queryString, IDfQuery.DF_EXEC_QUERY,queryDescription);
			if (results.next()) {
				for(int i=0;i<results.getAttrCount();i++) {
					IDfAttr attr = results.getAttr(i);
					SessionLog.log(attr.getName()+": "+results.getInt(attr.getName()),1,session,"DocbaseUtils");
				}
			} else {
				SessionLog.log("no result row returned - very strange! ", -2,session,"DocbaseUtils");
			}
		} catch (Exception e) {
			// Rewraps with the original message only, without logging it again.
			throw new DmRepositoryException(e.getMessage());
		} finally {
			closeCollection(results);	  
		}
	}



	/**
	 * Unified way to close collections
	 */
	public static void closeCollection(IDfCollection col)  
	{
	try {
		// Setting col to null clears only this parameter; the caller's variable still refers to
		// the closed collection. Close failures are logged with a null session and never rethrown,
		// so the method can be called from finally blocks without masking an earlier exception.
		if(col != null) { col.close(); col=null; } 
		} 
		catch (Exception exp) 
		{
			SessionLog.log("Exception closing a collection: " + exp.toString(), -2,null,"DocbaseUtils.closeCollection");
		} 
	}

	/**
	 * Executes a query and returns IDfPersistentObject
	 * 
	 * @throws DmRepositoryException
	 */
	public static IDfPersistentObject getObjectByQualification(ConcentraSession session, String qualification, String queryDescription) throws DmRepositoryException {
		IDfPersistentObject persistentObject = null;
		try {
			long start = System.currentTimeMillis();
			// The object is returned as the session gives it. createOrReplaceSystemACL treats a
			// null result as "no match".
			persistentObject = session.getObjectByQualification(qualification);
			long queryTime = System.currentTimeMillis()-start;
			int logLevel = 2;
			// Same threshold scheme as executeQuery, but here the level is used: the qualification
			// and its duration are logged at 1, -1 or -2.
			if(queryTime < Long.parseLong(PropertiesLoader.getProperty("WARN_THRESHOLD"))) {
				logLevel = 1;
			} else if(queryTime < Long.parseLong(PropertiesLoader.getProperty("ERROR_THRESHOLD"))) {
				logLevel = -1;
			} else {
				logLevel = -2;
			}
			SessionLog.log("getObjectByQualification() -- description: <"+queryDescription+"> -- queryTime: "+queryTime+" milliseconds -- dql qualification: <"+qualification+">",logLevel,session,"DocbaseUtils");
			return persistentObject;
		} catch (DfException dfe) {
			throw new DmRepositoryException(SessionLog.log("getObjectByQualification() -- Query Failed - dql qualification: ["+qualification+"] - Error: "+dfe.getMessage(), -2,session,"DocbaseUtils"));
		}
	}


	/**
	 * Executes a query and returns IDfId
	 * 
	 * @throws DmRepositoryException
	 */
	public static IDfId getIdByQualification(ConcentraSession session, String qualification, String queryDescription) throws DmRepositoryException {
		IDfId objectIDfId = null;
		try {
			long start = System.currentTimeMillis();
			// Same timing and threshold logging as getObjectByQualification, but it returns only
			// the id.
			objectIDfId = session.getIdByQualification(qualification);
			long queryTime = System.currentTimeMillis()-start;
			int logLevel = 2;
			if(queryTime < Long.parseLong(PropertiesLoader.getProperty("WARN_THRESHOLD"))) {
				logLevel = 1;
			} else if(queryTime < Long.parseLong(PropertiesLoader.getProperty("ERROR_THRESHOLD"))) {
				logLevel = -1;
			} else {
				logLevel = -2;
			}
			SessionLog.log("getIdByQualification() -- description: <"+queryDescription+"> -- queryTime: "+queryTime+" milliseconds -- dql qualification: <"+qualification+">",logLevel,session,"DocbaseUtils");
			return objectIDfId;
		} catch (DfException dfe) {
			throw new DmRepositoryException(SessionLog.log("getIdByQualification() -- Query Failed - dql qualification: ["+qualification+"] - Error: "+dfe.getMessage(), -2,session,"DocbaseUtils"));
		}
	}




	public static String getNiceDate(IDfDocument document, String attrName) throws DfException {
	    // Returns "nulldate" (lower case) when the stored time has no Date or formatting yields an
	    // empty string. Otherwise it returns the display form.
	    IDfTime dctmTime = document.getTime(attrName);
	    Date dctmDate = dctmTime.getDate(); 
	    if(dctmDate!=null) {
	        String niceDate = formatDate(niceUIDateFormat, dctmDate);
	        if(niceDate != null && !niceDate.equals("")) return niceDate;
	    }
	    return "nulldate";
	}




	public static String getCurrentTimeStamp() throws DfException {
	    Date now = new Date();
        // Formats the current moment in the display layout. The "nulldate" fallback applies only
        // if formatting produces an empty string.
        String niceDate = formatDate(niceUIDateFormat, now);
        if(niceDate != null && !niceDate.equals("")) return niceDate;
	    return "nulldate";
	}

	public static DfTime getCurrentDfTime() throws DfException {
		Date nowDate = new Date();
		// Formats now as text and parses it back into a DfTime with the matching pattern. The
		// resulting time has whole-second precision.
		String formattedNow = formatDate(DFCNiceDate, nowDate);
		DfTime nowDfTime = new DfTime(formattedNow,"yyyy/mm/dd hh:mi:ss");
		return nowDfTime;
	}



	public static String getLoginUserName(ConcentraSession cSession) throws DmRepositoryException 
	{
		String userName = "";
		// Returns "" for a null or disconnected session. Names longer than 32 characters are cut
		// to their first 32 and the full name is logged at -2. Example: a 40-character name
		// returns its first 32 characters.
		if(cSession!=null && cSession.isConnected()) {
			userName = cSession.getLoginUserName();
			if(userName.length()>32) {
				String originalName = userName;
				userName = userName.substring(0, 32);
				SessionLog.log("getLoginUserName() - userName truncated - original name was: "+originalName, -2,cSession,"DocbaseUtils");
			}
		}
		return userName;
	}

	public static void setNiceDate(IDfDocument document, String attrName,Date naughtyDate) throws DfException {
	  // A null Date clears the attribute through setTime(attrName, null). A non-null Date goes
	  // through the text round trip and loses its milliseconds.
	  if(naughtyDate!=null) {
		  document.setTime(attrName,new DfTime(formatDate(DFCNiceDate, naughtyDate),"yyyy/mm/dd hh:mi:ss"));
	  } else {
		  document.setTime(attrName,null);
	  }
	}

	public static String[] removeDuplicateValues(String[] sa) 
	{
		// Null arrays and arrays of length 0 or 1 are returned as the same instance, not a copy.
		if(sa==null || sa.length<2) return sa;
		Vector cleanedVec = new Vector();
		// Keeps the first occurrence of each value in input order with a linear scan, so the cost
		// grows with the square of the length. Example: {"a","b","a","c"} becomes {"a","b","c"}.
		for(int i=0;i<sa.length;i++) 
		{
			String thisValue = (String)sa[i];
			Iterator cvi = cleanedVec.iterator();
			boolean found = false;
			while(cvi.hasNext() && !found) 
			{
				String thatValue = (String)cvi.next();
				if(thatValue.equals(thisValue)) found=true;
			}
			if(!found) cleanedVec.add(thisValue);
		}
		String[] cleanedArray = new String[cleanedVec.size()];
		cleanedArray = (String[])cleanedVec.toArray(cleanedArray);
		return cleanedArray;
	}


	public static String createFolder(ConcentraSession session, String objectName, String parentFolder) throws DmRepositoryException 
	{
		try {
			// The new folder is linked under parentFolder, named and given the ACL "World
			// Writable" in domain dm_dbo before the single save. The returned value is the new
			// object's id string.
			IDfFolder newFolder = (IDfFolder)session.newObject("dm_folder");
			newFolder.link(parentFolder);
			newFolder.setString("object_name",objectName);
			newFolder.setString("acl_name","World Writable");
			newFolder.setString("acl_domain","dm_dbo");
			newFolder.save();
			return newFolder.getString("r_object_id");
		} catch (DfException e) {
			throw new DmRepositoryException(SessionLog.log("cannot create new folder:" + e.getMessage(), -2,session, "DocbaseUtils"));
		}
	}

	public static boolean abortTransaction(ConcentraSession session) 
	{
		// Returns true only when abortTrans did not throw. Failures are logged and not rethrown,
		// so callers must check the result.
		boolean result = false;
		try {
			session.abortTrans();
			result=true;
			SessionLog.log("Transaction ABORTED",2,session,"DocbaseUtils");
		} catch (DfException e) {
			SessionLog.log("failed to abort transaction: " + e.getMessage(),-2,session,"DocbaseUtils");
		}
		return result;
	}

	public static boolean beginTransaction(ConcentraSession session) 
	{
		// Returns true only when beginTrans did not throw. A false result means no transaction was
		// opened and the failure was only logged.
		boolean result = false;
		try {
			session.beginTrans();
			result=true;
			SessionLog.log("Transaction BEGUN",2,session,"DocbaseUtils");
		} catch (DfException e) {
			SessionLog.log("failed to begin transaction: " + e.getMessage(),-2,session,"DocbaseUtils");
		}
		return result;
	}

	public static boolean commitTransaction(ConcentraSession session) 
	{
		// Returns true only when commitTrans did not throw. Failures are logged and not rethrown.
		boolean result = false;
		try {
			session.commitTrans();
			result=true;
			SessionLog.log("Transaction COMMITTED",2,session,"DocbaseUtils");
		} catch (DfException e) {
			SessionLog.log("failed to commit transaction: " + e.getMessage(),-2,session,"DocbaseUtils");
		}
		return result;
	}


	public static boolean callServerMethod(ConcentraSession session, String methodName, String arguments) throws DmRepositoryException 
	{
		IDfCollection results = null;
		boolean success = false;
		// The method name is quote-doubled and SAVE_RESULTS=true is always requested.
		String dql = "EXECUTE DO_METHOD WITH method='" + protectDqlString(methodName) + "',SAVE_RESULTS=true";
		// An empty arguments string omits the arguments clause. Otherwise the arguments go through
		// StringOps.removeSingleQuotes rather than quote doubling before being placed in quotes.
		if (arguments.length() > 0)
		{
			arguments = StringOps.removeSingleQuotes(arguments);
			dql = dql + ", arguments='" + arguments + "'";
		}
		try 
		{
			// Uses the logging executeQuery, so the DO_METHOD call is timed and may be audited.
			// That method throws rather than returning null.
			results = executeQuery(session,dql,IDfQuery.DF_EXEC_QUERY,"calling server method with dql: ");
			if (results == null) 
			{
				throw new DmRepositoryException(SessionLog.log("callServerMethod: Query results null", -2,session, "DocbaseUtils"));
			}
			SessionLog.log("callServerMethod QUERY OPEN",2,session,"DocbaseUtils");
			// Success means the first result row exists and its method_return_val equals 0. No
			// rows, or any other value, gives false.
			if (results.next()) 
			{
				if (results.getInt("method_return_val") == 0) {
					success = true;
				}
			}
			// Closed here on the normal path and again in finally through closeCollection, which
			// logs any failure instead of throwing.
			results.close();
			SessionLog.log("callServerMethod QUERY CLOSED",2,session,"DocbaseUtils");
		} 
		catch (DfException e) 
		{
			// Only DfException is wrapped here. DmRepositoryException from executeQuery passes
			// through unchanged.
			throw new DmRepositoryException(SessionLog.log("callServerMethod: Failed to apply server method: "+ e.getMessage(), -2,session, "DocbaseUtils"));
		} finally {
			closeCollection(results);
		}
		return success;
	}


	/**
	 * Same DO_METHOD call and success rule as the overload above, but it runs on a raw session
	 * through the plain executeQuery. There is no timing, no ready-state check and no table
	 * logging, and log entries carry a null session.
	 */
	public static boolean callServerMethod(IDfSession session, String methodName, String arguments) throws DmRepositoryException 
	{
		IDfCollection results = null;
		boolean success = false;
		String dql = "EXECUTE DO_METHOD WITH method='" + protectDqlString(methodName) + "',SAVE_RESULTS=true";
		if (arguments.length() > 0)
		{
			arguments = StringOps.removeSingleQuotes(arguments);
			dql = dql + ", arguments='" + arguments + "'";
		}
		try 
		{
			results = executeQuery(session,dql,IDfQuery.DF_EXEC_QUERY);
			if (results == null) 
			{
				throw new DmRepositoryException("callServerMethod: Query results null");
			}
			SessionLog.log("callServerMethod QUERY OPEN",2,null,"DocbaseUtils");
			if (results.next()) 
			{
				if (results.getInt("method_return_val") == 0) {
					success = true;
				}
			}
			SessionLog.log("callServerMethod QUERY CLOSED",2,null,"DocbaseUtils");
		} 
		catch (DfException e) 
		{
			throw new DmRepositoryException(SessionLog.log("callServerMethod: Failed to apply server method: "+ e.getMessage(), -2,null, "DocbaseUtils"));
		} finally {
			closeCollection(results);
		}
		return success;
	}


	/**
	 * Reads the computed _permit attribute of the object. It returns 0 both for a zero permit and
	 * when fetching fails, so the two cases cannot be told apart.
	 */
	public static int getPermit(ConcentraSession session, String objectId) 
	{
		int result = 0;
		try {
			IDfSysObject doc = (IDfSysObject)session.getObject(new DfId(objectId));
			result = doc.getInt("_permit");
		} catch (DfException e) {
			SessionLog.log("failed to get permit for object" + e.getMessage(),-2,session,"DocbaseUtils");
		}
		return result;
	}

	public static boolean itemExists( ConcentraSession ses, String dql ) throws DmRepositoryException 
	{
		IDfCollection results = null;
		boolean flag = false;
		try
		{
			// Only the first row is fetched, so the result is true exactly when the query returns
			// at least one row.
			results = executeQuery(ses,dql,IDfQuery.DF_READ_QUERY,"Determine if any records exist for the specified DQL:");
			flag = results.next();
		}
		catch( Exception e )
		{
			throw new DmRepositoryException(SessionLog.log("failed in itemExists()" + e.getMessage(),-2, ses, "DocbaseUtils" ));
		}
		finally
		{
			closeCollection(results);
		}

		return flag;
	}
	
	
	
	
	
	/**
	 * Throws for a null name or a name the session cannot resolve. Otherwise it returns false for
	 * a group and true for a user.
	 */
	public static boolean isUser(ConcentraSession session, String name) throws DfException, DmRepositoryException {
	    if(name==null) throw new DmRepositoryException(SessionLog.log("Failed in isUser() requested to find NULL user/group",-2,session,"DocbaseUtils"));
	    IDfUser idfUser = session.getUser(name);
	    if(idfUser==null) throw new DmRepositoryException(SessionLog.log("Failed in isUser() the user/group does not exist:("+name+")",-2,session,"DocbaseUtils"));
	    if(idfUser.isGroup()) {
	        return false;
	    } else {
	        return true;
	    }
	}
	
	/**
	 * Checks membership of the session's own login user.
	 */
	public static boolean isUserInGroup( ConcentraSession session, String groupName ) throws DmRepositoryException, DfException 
	{
		return isUserInGroup(session,groupName,session.getLoginUserName());
	}
	
	/**
	 * Determines if a user is in a particular group by counting
	 * the matching group rows in the database
	 */
	public static boolean isUserInGroup( ConcentraSession session, String groupName, String userName ) throws DmRepositoryException, DfException 
	{
		IDfCollection results = null;
		String dql = "";
		boolean inGroup = false;

		// An empty userName falls back to the login user of the session.
		if(userName.equals("")) {
			userName = session.getLoginUserName();
		}
		try {
	
			if(groupName == null || groupName.length() < 1) {
				throw new DmRepositoryException(SessionLog.log("Null or empty group name passed to isUserInGroup-unable to determine if user is in group",-2,session,"DocbaseUtils"));
			}

			if(userName == null || userName.length() < 1) {
				throw new DmRepositoryException(SessionLog.log("Unable to determine user name from session in isUserInGroup--could not determine if user belongs to group: "+groupName,-2,session,"DocbaseUtils"));
			}

			// Counts dm_group rows with that group name whose repeating i_all_users_names contains
			// the user. Both names are quote-doubled.
			dql = "select count(*) as is_member from dm_group where group_name = '" + protectDqlString(groupName)
				+ "' and any i_all_users_names = '" 
				+ protectDqlString(userName) + "'";

			results = executeQuery(session,dql,IDfQuery.DF_READ_QUERY, "Determine if a user belongs to a group");
			if (results.next()) {
				// A count above zero means membership. No row, or a zero count, leaves the result
				// false.
				if (results.getInt("is_member") > 0) {
					inGroup = true;
				}
			}

		} catch (DfException e) {
			throw new DmRepositoryException(SessionLog.log("cannot determine if user: "+userName+" is in group:" + groupName + " - msg: "+ e.getMessage(), -2,session, "DocbaseUtils"));
		} catch (DmRepositoryException dre) {
			SessionLog.log("EXCEPTION ENCOUNTERED in isUserInGroup // ERROR:"+dre.getMessage(),-2,session,"DocbaseUtils");
		} finally {
			closeCollection(results);
		}
		return inGroup;
	}
	
	/**
	 * Checks group membership using the given vectors as a cache of
	 * groups the user is known to be in or out of
	 */
	public static boolean isUserInGroup( ConcentraSession session, String groupName, Vector userIn, Vector userOut ) throws DmRepositoryException, DfException 
	{
		boolean inGroup = false;
		//check params & if no cache - do action then return with out caching!
		if (userIn == null || userOut == null) {
			SessionLog.log("No cache action as cache vectors are not initizlised.", -2,session,"DocbaseUtils");
			return isUserInGroup(session,groupName);
		}
		//determine if, possibly, the user is already in the "in" group cache
		Iterator itr = null;
		// userIn and userOut belong to the caller and hold group names already answered for the
		// login user. A pair must therefore not be shared between users. A hit in either vector
		// returns without a query.
		itr = userIn.iterator();
		while (itr.hasNext()) {
			String groupInName = (String)itr.next();
			if (groupInName.equals(groupName)) {
				return true;
			}
		}
		
		//determine if, possibly, the user is already in the "out" group cache
		itr = userOut.iterator();
		while (itr.hasNext()) {
			String groupOutName = (String)itr.next();
			if (groupOutName.equals(groupName)) {
				return false;
			}
		}

		//not cached yet, so query and remember the answer
		if (isUserInGroup(session,groupName)) {
			inGroup = true;
			userIn.add(groupName);
		} else {
			inGroup = false;
			userOut.add(groupName);
		}
		
		return inGroup;
	}
	
	
	
	public static String singleUserInGroup( ConcentraSession session, String groupName ) throws DmRepositoryException 
	{
		SessionLog.log("Trying to determine if the group "+groupName+" has a single user in it",2,session,"DocbaseUtils" );
		String userName = null;
		try 
		{
			// Throws when the name is not a group or the group has no users. Returns the only name
			// when there is exactly one user, and null when there are several.
			IDfGroup group = (IDfGroup) session.getGroup(groupName);
			if(group==null) throw new DmRepositoryException(SessionLog.log(groupName+" is NOT a group. ", -2,session, "DocbaseUtils"));
			int nbUsers = group.getAllUsersNamesCount();
			if (nbUsers == 0) 
			{
				throw new DmRepositoryException(SessionLog.log("The group: "+ groupName+" has no user", -2,session, "DocbaseUtils"));
			}
			else if (nbUsers == 1) 
			{
				userName = group.getAllUsersNames(0);
				SessionLog.log("Group " + groupName + " has a single user: "+userName + ".", 2, session, "DocbaseUtils");
			}
			else
			{
				SessionLog.log("Group " + groupName + " has a multiple users.", 2, session, "DocbaseUtils");
			}
			return userName;
		} 
		catch (DfException e) 
		{
			throw new DmRepositoryException(SessionLog.log("cannot determine if the group: " + groupName + " has a single user- msg: "+ e.getMessage(), -2,session, "DocbaseUtils"));
		}
	}

	public static String getLatest(ConcentraSession session, String chronicleId) throws DmRepositoryException 
	{
		// Looks up the version of the chronicle carrying the label "CURRENT".
		return getVersion(session,chronicleId,"CURRENT");
	}


	public static int getContentParentCount(ConcentraSession session, String objectId) 
	{
		int result = 0;
		try {
			// Follows the object's i_contents_id to its content object and counts that object's
			// parent_id values, which is how many objects reference the same content. Returns 0
			// when the content object is null or any step throws.
			IDfSysObject doc = (IDfSysObject)session.getObject(new DfId(objectId));
			String contentId = doc.getString("i_contents_id");
			SessionLog.log("getParentCount: contentId = "+ contentId,2,session,"DocbaseUtils");
			IDfPersistentObject content = (IDfPersistentObject)session.getObject(new DfId(contentId));
			if(content!=null) {
			result = content.getValueCount("parent_id");
			}
		} catch (DfException e) {
			SessionLog.log("failed to get parentCount for " + objectId + e.getMessage(),-2,session,"DocbaseUtils");
		}
		return result;
	}

	/**
	 * Finds the object id of the version of a chronicle carrying the given version label
	 * @param session
	 * @param chronicleId
	 * @param versionLabel
	 * @return the object id, or null if not found
	 * @throws DmRepositoryException
	 */
	public static String getVersion(ConcentraSession session, String chronicleId, String versionLabel) throws DmRepositoryException 
	{
		String result = null;
		IDfCollection results = null;
		try 
		{
			SessionLog.log("in getVersion(): chronicleId = " + chronicleId, 2, session, "DocbaseUtils");
			// The (all) qualifier searches every version, not only current ones, so any label on
			// any version can be found. Only the first matching row is used.
			String dql = "select r_object_id from dm_sysobject (all) where "
				+ "i_chronicle_id = '" + protectDqlString(chronicleId) + "' "
				+ "and any r_version_label = '" + protectDqlString(versionLabel) + "'";
	
			results = executeQuery(session,dql,IDfQuery.DF_READ_QUERY,"Query to get an object given its chronicle id and a version label");
			if (results.next()) 
			{
				result = results.getString("r_object_id");
			}
			results.close();
			if (result != null) 
			{
				SessionLog.log("Found the " + versionLabel + " version of object with chronicle ID =  "+chronicleId + ". Object ID is" + result, 2, session, "DocbaseUtils");
			}
			else 
			{
				SessionLog.log("Did not found the " + versionLabel + " version of object with chronicle ID = "+chronicleId, 2, session, "DocbaseUtils");
			}
		} 
		catch (DfException e) 
		{
			SessionLog.log("failed to find the " + versionLabel + " version of object: "+ e.getMessage(), -2,session, "DocbaseUtils");
		}
		 finally {
				closeCollection(results);
		 }
		return result;
	}

	public static String[] getAllRepeatingStrings(IDfDocument document, String propertyName) throws DfException
	{
		// The array length equals the value count, so an attribute with no values gives an empty
		// array.
		int len = document.getValueCount(propertyName);
		String [] arrayValues = new String[len];
		for (int i = 0; i < len; i++) {
			arrayValues[i] = document.getRepeatingString(propertyName,i);
		}
		return arrayValues;
	}

	public static String[] getAllRepeatingStrings(IDfPersistentObject persistentObject, String propertyName) throws DfException
	{
		// Same as the document overload but works on any persistent object.
		// copyPersistentObjectProperties relies on this version.
		int len = persistentObject.getValueCount(propertyName);
		String [] arrayValues = new String[len];
		for (int i = 0; i < len; i++) {
			arrayValues[i] = persistentObject.getRepeatingString(propertyName,i);
		}
		return arrayValues;
	}

	public static String[] getAllRepeatingDatesAsString(IDfDocument document, String propertyName) throws DfException
	{
	    String[] dateArray = null;
		int valueCount = document.getValueCount(propertyName);
		// Unlike the other getters, no values yields a one-element array holding "" rather than an
		// empty array.
		if(valueCount<1) {
		    dateArray = new String[1];
		    dateArray[0] = "";
		    return dateArray;
		}
		dateArray = new String[valueCount];
		for (int i = 0; i < valueCount; i++) {
			Date tempDate = document.getRepeatingTime(propertyName,i).getDate();
			if(tempDate!=null) {
				dateArray[i] = formatDate(niceUIDateFormat, tempDate);
			} else {
				// An unset entry becomes the upper-case marker "NULLDATE", which differs from the
				// "nulldate" returned by getNiceDate.
				dateArray[i] = "NULLDATE";
			}
		}
		return dateArray;
	}

	public static Date[] getAllRepeatingDates(IDfDocument document, String propertyName) throws DfException
	{
	    Date[] dateArray = null;
		// One Date per stored value, converted through getDate with no formatting. An attribute
		// with no values gives an empty array.
		int valueCount = document.getValueCount(propertyName);
		dateArray = new Date[valueCount];
		for (int i = 0; i < valueCount; i++) {
			dateArray[i] = document.getRepeatingTime(propertyName,i).getDate();
		}
		return dateArray;
	}

	public static int[] getAllRepeatingInts(IDfDocument document, String propertyName) throws DfException
	{
		int valueCount = document.getValueCount(propertyName);
		int[] intArray = new int[valueCount];
		for (int i = 0; i < valueCount; i++) {
			intArray[i] = document.getRepeatingInt(propertyName,i);
		}
		return intArray;
	}

	public static boolean[] getAllRepeatingBooleans(IDfDocument document, String propertyName) throws DfException
	{
		int len = document.getValueCount(propertyName);
		boolean [] arrayValues = new boolean[len];
		for (int i = 0; i < len; i++) {
			arrayValues[i] = document.getRepeatingBoolean(propertyName,i);
		}
		return arrayValues;
	}

	public static void setRepeatingString(IDfDocument idfDocument, String propertyName, String delimitedValues) throws DfException
	{
	  // Splits on commas only. Empty tokens are dropped and spaces are kept, so "a,,b " stores "a"
	  // and "b " and an empty string clears the attribute. Truncation runs before appending, so
	  // the old values are always replaced.
	  StringTokenizer st = new StringTokenizer(delimitedValues,",",false);
	  idfDocument.truncate(propertyName,0);
	  while(st.hasMoreTokens()) {
		  idfDocument.appendString(propertyName,st.nextToken());
	  }
	}

	public static void setRepeatingString(IDfDocument idfDocument, String propertyName, String[] values) throws DfException
	{
	  // A null array leaves the attribute empty after truncation rather than unchanged.
	  idfDocument.truncate(propertyName,0);
	  if(values!=null) {
		  for(int i=0;i<values.length;i++) {
			  idfDocument.appendString(propertyName,values[i]);
		  }
	  }
	}

	public static void setRepeatingString(IDfPersistentObject idfObject, String propertyName, String[] values) throws DfException
	{
	  // Persistent-object version used by copyPersistentObjectProperties. A null array clears the
	  // attribute.
	  idfObject.truncate(propertyName,0);
	  if(values!=null) {
		  for(int i=0;i<values.length;i++) {
			  idfObject.appendString(propertyName,values[i]);
		  }
	  }
	}

	public static void setRepeatingInt(IDfDocument idfDocument, String propertyName, int[] values) throws DfException
	{
	  // Replaces all values in array order. A null array clears the attribute.
	  idfDocument.truncate(propertyName,0);
	  if(values!=null) {
		  for(int i=0;i<values.length;i++) {
			  idfDocument.appendInt(propertyName,values[i]);
		  }
	  }
	}

	public static void setRepeatingBoolean(IDfDocument idfDocument, String propertyName, boolean[] values) throws DfException
	{
	  // Replaces all values in array order. A null array clears the attribute.
	  idfDocument.truncate(propertyName,0);
	  if(values!=null) {
		  for(int i=0;i<values.length;i++) {
			  idfDocument.appendBoolean(propertyName,values[i]);
		  }
	  }
	}

	public static void setRepeatingInt(IDfPersistentObject idfObject, String propertyName, int[] values) throws DfException
	{
	  // Persistent-object version. A null array clears the attribute.
	  idfObject.truncate(propertyName,0);
	  if(values!=null) {
		  for(int i=0;i<values.length;i++) {
			  idfObject.appendInt(propertyName,values[i]);
		  }
	  }
	}

	public static void setRepeatingDate(IDfDocument idfDocument, String propertyName, Date[] dates) throws DfException
	{
	  // Each Date goes straight into the DfTime(Date) constructor rather than the text round trip
	  // used by setNiceDate. A null array clears the attribute.
	  idfDocument.truncate(propertyName,0);
	  if(dates!=null) {
		  for(int i=0;i<dates.length;i++) {
			  idfDocument.appendTime(propertyName,new DfTime(dates[i]));
		  }
	  }
	}



	public static void setContent(ConcentraSession session, String objectId, String content) throws DmRepositoryException {
		// Stores the text as "crtext" content and keeps the current object name.
		setContent(session,objectId,content,null,null);
	}

	public static void setContent(ConcentraSession session, String objectId, String content, String objectName) throws DmRepositoryException {
		// Stores the text as "crtext" content and renames the object when objectName is non-empty.
		setContent(session,objectId,content,objectName,null);
	}
	
	public static void setContent(ConcentraSession session, String objectId, String content, String objectName, String dosExtension) throws DmRepositoryException 
	{
		String contentType = "";
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The string is encoded with the JVM default charset. getContent decodes with the same
			// default, so both sides must run with matching charsets.
			byte[] contentBytes = content.getBytes();
			baos.write(contentBytes, 0, contentBytes.length);
			IDfSysObject document = (IDfSysObject)session.getObject(new DfId(objectId));
			// A non-empty extension picks the format through a dm_format lookup. A missing or
			// empty extension uses "crtext".
			if(dosExtension!=null && !dosExtension.equals("")) {
				contentType = findFileFormat(session,dosExtension);
			} else {
				contentType = "crtext"; // default to this file type
			}
			
			// Replaces content page 0. The object name is changed only for a non-empty name, and
			// both changes are stored by the single save that follows.
			document.setContentEx(baos, contentType, 0);
			if(objectName!=null && !objectName.equals("")) {
				document.setObjectName(objectName);
			}
			document.save();
			
			//test to see if things were written out
			String nameTest = document.getObjectName();  
			// Logs the saved name at level -2 on every successful call.
			SessionLog.log(".setContent - nameTest: "+nameTest,-2,session,"DocbaseUtils");
			
		} catch (DfException e) {
			throw new DmRepositoryException(SessionLog.log("failed to set the content of the attachment: " + e.getMessage(),-2,session,"DocbaseUtils"));
		} catch (DmRepositoryException dre) {
			throw new DmRepositoryException(SessionLog.log("failed to set the content of the attachment: " + dre.getMessage(),-2,session,"DocbaseUtils"));
		}
	}
	
	/**
	 * Returns a format based on the extension of the file name
	 */
	public static String findFormat( ConcentraSession session, String fileName ) throws DmRepositoryException 
	{
		String dosExtension = null;
		String format = null;
		// The extension is the text after the last dot, so "report.tar.gz" yields "gz". A name
		// with no dot returns "unknown" without querying.
		int index = fileName.lastIndexOf(".");
		if (index != -1) 
		{
			dosExtension = fileName.substring(index + 1, fileName.length());
			SessionLog.log("dos extension found in findFormat: " + dosExtension ,2,session,"DocbaseUtils");
			format = findFileFormat(session,dosExtension);
			SessionLog.log("found format in findFormat: " + format ,2,session,"DocbaseUtils");
		}
		else 
		{
			format = "unknown";
			SessionLog.log("unable to find a relevant format for file: " + fileName ,-1,session,"DocbaseUtils");
		}
		return format;
	}

	public static void setContentAndFormat(ConcentraSession session, String objectId, String content, String contentType) throws DmRepositoryException 
	{
		try {
			// The content is stored as given under the caller's format, with no extension lookup.
			SessionLog.log("X!X Content size is " + content.length(),2,session,"DocbaseUtils");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] contentBytes = content.getBytes();
			baos.write(contentBytes, 0, contentBytes.length);
			SessionLog.log("X!X output stream size is " + baos.size(),2,session,"DocbaseUtils");
			IDfSysObject document = (IDfSysObject) session.getObject( new DfId(objectId));
			document.setContentEx(baos, contentType, 0);
			document.save();
			// Re-fetches the object after saving so its in-memory state reflects what the server
			// stored.
			document.fetch(null);
		} catch (DfException e) {
			throw new DmRepositoryException(SessionLog.log("failed to set the content of the attachment: "+ e.getMessage(),-2,session,"DocbaseUtils"));
		}
	}

	public static String getContent(ConcentraSession session, String objectId) {
		String result = null;
		try {
			IDfSysObject document = (IDfSysObject) session.getObject(new DfId(objectId));
			// Reads the whole content stream in 1024-byte chunks and decodes it with the JVM
			// default charset. Returns null when a DfException occurs.
			ByteArrayInputStream bais = document.getContent();
			document.getInt("r_content_size");
			byte[] buf = new byte[1024];
			result = null;
			int red;
			ByteArrayOutputStream collected = new ByteArrayOutputStream();
			while ((red = bais.read(buf, 0, 1024)) != -1) 
			{
				collected.write(buf, 0, red);
			}
			result = new String(collected.toByteArray());
			byte[] tmp = result.getBytes();
			result = new String(tmp);
		} catch (DfException e) {
			SessionLog.log("failed to get the content of the attachment: "+ e.getMessage(), -2, session,"DocbaseUtils");
		}
		return result;
	}

	public static String findFileFormat(ConcentraSession session, String dosExtension) throws DmRepositoryException {
		IDfCollection results = null;
		String dql = "";
		String format;
		try 
		{
			// The extension is upper-cased and cut to its first three characters before matching,
			// so "html" is looked up as "HTM" against upper(dos_extension).
			dosExtension = dosExtension.toUpperCase();
			if (dosExtension.length() > 3)
			{
				dosExtension = dosExtension.substring(0, 3);
			}
			dql = "select name from dm_format where upper(dos_extension) = '"+ protectDqlString(dosExtension) + "'" ;
			results = executeQuery(session,dql,IDfQuery.DF_READ_QUERY, "Finding file format name");
			SessionLog.log("findFileFormat QUERY OPEN",2,session,"DocbaseUtils");
			// No matching format gives "binary". When several formats share the extension, the
			// first row returned wins.
			if (!results.next()) 
			{
				format = "binary";   // unknown extension defaults to binary
			}
			else 
			{
				format = results.getString("name");
			}
			SessionLog.log("findFileFormat QUERY CLOSED",2,session,"DocbaseUtils");
		} 
		catch (DfException e) 
		{
			throw new DmRepositoryException(SessionLog.log("cannot find name for document format for extension " + dosExtension+ " due to error:" + e.getMessage(), -2,session, "DocbaseUtils"));
		} finally {
			closeCollection(results);
		}
		return format;
	}

	/**
	 * Doubles every single quote so the value can sit inside a quoted DQL literal. Example: it's
	 * becomes it''s. Nothing else is changed. A null value makes the StringBuffer constructor
	 * throw NullPointerException.
	 */
	public static String protectDqlString(String value) {
		StringBuffer source = new StringBuffer(value);
		StringBuffer target = new StringBuffer();
		for (int i = 0; i < source.length(); i++) 
		{
			char c = source.charAt(i);
			if (c == '\'') 
			{
				target.append('\'');
			}
			target.append(c);
		}
		return target.toString();
	}


	public static void truncateACL(ConcentraSession session, IDfACL acl) 
	{
		try 
		{
			// The extended permit names are read before the grant. Every accessor except dm_world
			// is reduced to DF_PERMIT_NONE, while extended permits are revoked from every
			// accessor, dm_world included.
			int accessorCount = acl.getAccessorCount();
			for (int i = 0; i < accessorCount; i++) 
			{
				String accessor = acl.getAccessorName(i);
				String xpermits = acl.getXPermitNames(accessor);
				SessionLog.log("processing ACL accessor: " + accessor,2,session,"DocbaseUtils");
				if (!accessor.equals("dm_world")) 
				{
					acl.grant(accessor,IDfACL.DF_PERMIT_NONE, null);
				}
				if (xpermits.length() > 0) 
				{
					SessionLog.log("Revoking users's xpermits: " + xpermits,2,session,"DocbaseUtils");
					acl.revoke(accessor,xpermits);
				}
			}
			// A single save stores all changes. An exception before this point is only logged, so
			// the ACL is left unsaved and the caller is not told.
			acl.save();
		} 
		catch (DfException e) 
		{
			SessionLog.log("Failed to truncate ACL values: " + e.getMessage(), -2, session,"DocbaseUtils");
		}
	}

	public static IDfACL createOrReplaceSystemACL(ConcentraSession session, String aclName) throws DmRepositoryException 
	{
		IDfACL acl = null;
		try 
		{
			// Looks for an ACL with this name owned by dm_dbo, with the name quote-doubled.
			acl = (IDfACL)getObjectByQualification(session,"dm_acl where object_name = '" + protectDqlString(aclName) + "' and owner_name = 'dm_dbo'","Query to get an IDfACL object given an object_name and owner_name");
			if (acl == null) 
			{
				// A new ACL gets only its name and is not saved here. An existing one is truncated
				// and saved by truncateACL. In both cases the caller must add grants and save. The
				// result is null only if creation throws.
				acl = (IDfACL)session.newObject("dm_acl");
				acl.setString("object_name",aclName);
			}
			else 
			{
				DocbaseUtils.truncateACL(session, acl);
			}
		} 
		catch (DfException e) 
		{
			SessionLog.log("Failed to recreate ACL: " + e.getMessage(), -2, session,"DocbaseUtils");
		}
		return acl;
	}


	public static String getVDocInfo(ConcentraSession ses, IDfSysObject childNode, String parentId, String columnName) throws DmRepositoryException, DfException, SessionException
	{
		SessionLog.log("getVDocParent - start", 2, ses, "DocbaseUtils");
		IDfCollection qryResults = null;
		String result = null;
		// Matches containment rows whose component_id is the child's chronicle id. columnName is
		// inserted into the select list as given.
		String dql = "select " + columnName + " from dmr_containment where component_id = '" + childNode.getChronicleId().getId() +"'";
		// The parent filter is added only when parentId has exactly 16 characters. Other values
		// search across all parents.
		if(parentId!=null && parentId.length()==16) {
			dql += " and parent_id = '"+protectDqlString(parentId)+"'";
		}
		qryResults = executeQuery(ses,dql,IDfQuery.DF_READ_QUERY,"Query to get the value of column ... from dmr_containment for the component");
		// Each row overwrites the result, so the last row's value is returned. With no rows the
		// result is null.
		while (qryResults.next()) 
		{
			result = qryResults.getString(columnName);
			SessionLog.log("Vdoc Query found row,  item :" + columnName + "=" + result, 2, ses, "DocbaseUtils");
		}
		qryResults.close();
		SessionLog.log("query CLOSED", 2, ses, "DocbaseUtils");
		SessionLog.log("getVDocParent - done", 2, ses, "DocbaseUtils");
		return result;
	}

	/**
	 * Immutable snapshot of one containment row. getVDocLinkInfo fills it with r_object_id,
	 * parent_id, component_id, version_label, a_contain_type and a_contain_desc, in that order.
	 */
	public static class VDocInfo {
		private String linkId = null;
		private String parentId = null;
		private String componentChronicleId = null;
		private String componentVersionLabel = null; 
		private String internalContainType = null;
		private String internalContainDescription = null;
		
		public VDocInfo(String linkId, String parentId, String componentChronicleId, String componentVersionLabel, String internalContainType, String internalContainDescription) {
			super();
			this.linkId = linkId;
			this.parentId = parentId;
			this.componentChronicleId = componentChronicleId;
			this.componentVersionLabel = componentVersionLabel;
			this.internalContainType = internalContainType;
			this.internalContainDescription = internalContainDescription;
		}

		public String getLinkId() {
			return linkId;
		}

		public String getParentId() {
			return parentId;
		}
		
		public String getComponentChronicleId() {
			return componentChronicleId;
		}

		public String getComponentVersionLabel() {
			return componentVersionLabel;
		}

		public String getInternalContainType() {
			return internalContainType;
		}

		public String getInternalContainDescription() {
			return internalContainDescription;
		}

	} //end class VDocInfo

	/**
	 * Returns the parent id when every link shares one parent. It returns null for a null or empty
	 * vector, or when at least two different parents appear. Example: parents A, A gives A, while
	 * A, B passes through the "multi" marker and gives null.
	 */
	public static String getVDocUniqueParent(Vector existingLinks) {
		if(existingLinks==null) return null; 
		Enumeration enumLinks = existingLinks.elements();
		VDocInfo theLink = null;
		String thisParentId = null;
		while(enumLinks.hasMoreElements()) {
			theLink = (VDocInfo)enumLinks.nextElement();
			if(thisParentId==null) {
				thisParentId = theLink.getParentId();
			} else if(theLink.getParentId().equals(thisParentId)) {
				// this is ok
			} else {
				thisParentId = "multi";
			}
		}
		if("multi".equals(thisParentId)) {
			thisParentId = null;
		}
		return thisParentId;
	}
	
	
	public static Vector getVDocLinkInfo(ConcentraSession ses, IDfSysObject childNode) throws DmRepositoryException, DfException, SessionException
	{
		SessionLog.log("getVDocParent - start", 2, ses, "DocbaseUtils");
		Vector links = new Vector();
		IDfCollection qryResults = null;
		try {
		// Lists every containment row with order_no above zero that points to the child's
		// chronicle, whichever parent holds it.
		String dql = "select r_object_id, parent_id, component_id, version_label, a_contain_type, a_contain_desc from dmr_containment where component_id = '" + childNode.getChronicleId().getId() +"' and order_no > 0";
		qryResults = executeQuery(ses,dql,IDfQuery.DF_READ_QUERY,"Gather info on all parents of chronicle requested");
		while (qryResults.next()) 
		{
			VDocInfo aLink = new VDocInfo(
				qryResults.getString("r_object_id"), 
				qryResults.getString("parent_id"),
				qryResults.getString("component_id"), 
				qryResults.getString("version_label"), 
				qryResults.getString("a_contain_type"), 
				qryResults.getString("a_contain_desc")
			);
			links.add(aLink);
		}
		qryResults.close();
		SessionLog.log("getVDocParent - done", 2, ses, "DocbaseUtils");
		return links;
		} catch(Exception e) {
			throw new DmRepositoryException(SessionLog.log("Failed to gather info on all parents of chronicle requested due to error: "+e.getMessage(), -2,ses, "getVDocLinkInfo()"));
		} finally {
			closeCollection(qryResults);
		}
	}
	
	
	public static Vector getVDocLinkInfo(ConcentraSession ses, IDfSysObject parentNode, IDfSysObject childNode) throws DmRepositoryException, DfException, SessionException
	{
		SessionLog.log("getVDocParentchild - start", 2, ses, "DocbaseUtils");
		Vector links = new Vector();
		IDfCollection qryResults = null;
		try {
		// Restricts rows to this parent object and the child's chronicle. A row qualifies when it
		// has no version label, or a label that the given child version carries.
		String dql = "" +
			"select r_object_id, parent_id, component_id, version_label, a_contain_type, a_contain_desc " +
			"from dmr_containment " +
			"where parent_id = '" + parentNode.getString("r_object_id") + "' " +
			"and component_id = '" + childNode.getChronicleId().getId() + "' " +
			"and ( version_label is nullstring or version_label in ( select r_version_label from dm_sysobject (all) where r_object_id ='" + childNode.getString("r_object_id") + "')) " +
			"and order_no > 0";
		qryResults = executeQuery(ses,dql,IDfQuery.DF_READ_QUERY,"Gather info on all parents of chronicle requested");
		while(qryResults.next()) 
		{
			VDocInfo aLink = new VDocInfo(
				qryResults.getString("r_object_id"), 
				qryResults.getString("parent_id"),
				qryResults.getString("component_id"), 
				qryResults.getString("version_label"), 
				qryResults.getString("a_contain_type"), 
				qryResults.getString("a_contain_desc")
			);
			links.add(aLink);
		}
		qryResults.close();
		SessionLog.log("getVDocParentchild - done", 2, ses, "DocbaseUtils");
		return links;
		} catch(Exception e) {
			throw new DmRepositoryException(SessionLog.log("Failed to gather info on all parents of chronicle requested due to error: "+e.getMessage(), -2,ses, "getVDocLinkInfo()"));
		} finally {
			closeCollection(qryResults);
		}
	}

	public static int getVDocLinkCount(ConcentraSession ses, String parentId, IDfSysObject childNode) throws DmRepositoryException, DfException, SessionException
	{
		SessionLog.log("getVDocLinkCount - start", 2, ses, "DocbaseUtils");
		IDfCollection qryResults = null;
		int result = 0;
		try {
			// A count query returns one row, so the loop keeps that single count. No row leaves 0.
			String dql = "select count(*) as vdoc_link_count from dmr_containment where parent_id = '" + protectDqlString(parentId) + "' and component_id = '" + childNode.getChronicleId().getId() +"'";
			qryResults = executeQuery(ses,dql,IDfQuery.DF_READ_QUERY,"query OPEN:");
			while (qryResults.next()) 
			{
				result = qryResults.getInt("vdoc_link_count");
				SessionLog.log("Vdoc Query found count " + result, 2, ses, "DocbaseUtils");
			}
			qryResults.close();
			SessionLog.log("getVDocLinkCount - done", 2, ses, "DocbaseUtils");
			return result;
		} catch(Exception e) {
			throw new DmRepositoryException(SessionLog.log("Failed to gather info on all parents of chronicle requested due to error: "+e.getMessage(), -2,ses, "getVDocLinkCount()"));
		} finally {
			closeCollection(qryResults);
		} 
	}

	public static String uploadFile(FormFile theFile) throws DmRepositoryException 
	{
		try 
		{
			// Copies the upload into a new temporary file in the default temp directory. The
			// caller owns that file and must delete it.
			File clientFile = File.createTempFile("xdms_" , ".tmp");
			InputStream inStream = theFile.getInputStream();
			FileOutputStream outStream = new FileOutputStream(clientFile);
			DataOutputStream dStream = new DataOutputStream(outStream);
			// The buffer is sized from the declared file size. Reading stops when it is full or
			// the stream ends, so a shorter stream writes only the bytes read and a longer one is
			// cut at the declared size.
			byte[] buffer = new byte[theFile.getFileSize()];
			int off = 0;
			int n;
			while (off < buffer.length && (n = inStream.read(buffer, off, buffer.length - off)) != -1) {
				off += n;
			}
			dStream.write(buffer, 0, off);
			dStream.close();
			// Discards the upload's own storage once the copy is written, so the returned path
			// becomes the only copy.
			theFile.destroy();
			return clientFile.getAbsolutePath();
		} 
		catch (IOException e) 
		{
			throw new DmRepositoryException("Failed to create new sw_file: " + e.getMessage());
		}
	}

	public static void removeRegistryStep(ConcentraSession ses,IDfOperation theOperation) throws DmRepositoryException, DfException, SessionException {
		// Only disables registry updates on the given operation. The session argument is not used.
		theOperation.disableRegistryUpdates(true);
	}

	public static IDfOperation getDFCOperation(ConcentraSession session, String requestedOperation) throws DfException, DmRepositoryException
	{
		// Supported names are import, checkin, export, checkout and cancelcheckout, matched
		// exactly. A null name or any other name throws.
		IDfClientX x = new DfClientX();
		IDfOperation theContentOperation = null;
		if (requestedOperation == null) 
		{
			throw new DmRepositoryException(SessionLog.log("Requested an operation of type null", -2,session, "DocbaseUtils"));
		}
		else if (requestedOperation.equals("import")) 
		{
			// Only the import operation is bound to the underlying session here.
			theContentOperation = x.getImportOperation();
			((IDfImportOperation)theContentOperation).setSession(session.getDctmSession());
			((IDfImportOperation)theContentOperation).setKeepLocalFile(true);
		} 
		 else if (requestedOperation.equals("checkin")) 
		 {
			theContentOperation = x.getCheckinOperation();
			((IDfCheckinOperation)theContentOperation).setKeepLocalFile(true);
			((IDfCheckinOperation)theContentOperation).setCheckinVersion(2);
		}
		else if (requestedOperation.equals("export")) 
		{
			theContentOperation = x.getExportOperation();
			((IDfExportOperation)theContentOperation).setIncludeDCTMAttrsInXML(true);
			((IDfExportOperation)theContentOperation).setIncludeExternalReferences(true);
		}
		else if (requestedOperation.equals("checkout")) 
		{
			theContentOperation = x.getCheckoutOperation();
		}
		else if (requestedOperation.equals("cancelcheckout")) 
		{
			theContentOperation = x.getCancelCheckoutOperation();
			((IDfCancelCheckoutOperation)theContentOperation).setKeepLocalFile(true);
		}
		else 
		{
			throw new DmRepositoryException(SessionLog.log("Requested an operation of an unacceptable type " + requestedOperation, -2,session, "DocbaseUtils"));
		}
		// Every operation returned has reference population enabled and registry updates disabled.
		theContentOperation.enablePopulateWithReferences(true);
		theContentOperation.disableRegistryUpdates(true);
		return theContentOperation;
	}



	/**
	 * copies all of the attributes (that are not the internal ids) from a source persistent object
	 * to persistent object
	 *   
	 * @param sess the session
	 * @param sourceObj the source object to copy from 
	 * @param targetObj the object to receive the attribute values
	 * @throws DfException
	 */
	public static void copyPersistentObjectProperties(ConcentraSession sess, IDfPersistentObject sourceObj, IDfPersistentObject targetObj) throws DfException, DmRepositoryException {
		// Walks the target's attributes and reads each one by name from the source, so the source
		// must define every attribute the target has.
		for(int i=0;i<targetObj.getAttrCount();i++) {
			IDfAttr attribute = targetObj.getAttr(i);
			String attrName = attribute.getName();
			boolean isRepeating = attribute.isRepeating();
			int dataType = attribute.getDataType();

			//skip these attributes
			if(attrName.equals("i_is_replica") || attrName.equals("i_vstamp")) {
				continue;
			}

			if(dataType==IDfAttr.DM_BOOLEAN) {
				if(isRepeating) {
					copyRepeatingValues(sourceObj,targetObj,attrName);
				} else {
					targetObj.setBoolean(attrName,sourceObj.getBoolean(attrName));
				}
			} else  if(dataType==IDfAttr.DM_INTEGER) {
				if(isRepeating) {
					copyRepeatingValues(sourceObj,targetObj,attrName);
				} else {
					targetObj.setInt(attrName,sourceObj.getInt(attrName));
				}
			} else if(dataType==IDfAttr.DM_STRING) {
				if(isRepeating) {
					// Repeating strings are copied through the string helpers. Other repeating
					// types use copyRepeatingValues, which copies the raw values.
					setRepeatingString(targetObj,attrName,getAllRepeatingStrings(sourceObj,attrName));
				} else {
					targetObj.setString(attrName,sourceObj.getString(attrName));
				} 
			} else if(dataType==IDfAttr.DM_ID) {
				if(isRepeating) {
					copyRepeatingValues(sourceObj,targetObj,attrName);
				} else {
					targetObj.setId(attrName,sourceObj.getId(attrName));
				}
			} else if(dataType==IDfAttr.DM_TIME) {
				if(isRepeating) {
					copyRepeatingValues(sourceObj,targetObj,attrName);
				} else {
					targetObj.setTime(attrName,sourceObj.getTime(attrName));
				}
			} else if(dataType==IDfAttr.DM_DOUBLE) {
				// Double attributes are copied as single values whether or not they are repeating.
				targetObj.setDouble(attrName,sourceObj.getDouble(attrName));
			} else {
				// An unknown data type throws partway through. Attributes already set stay only in
				// memory because the save below is not reached.
				throw new DmRepositoryException(SessionLog.log("Error in copyPersistentObjectProperties(). Unknown Data Type :"+dataType, -2,sess,"DocbaseUtils"));
			}
		}
		targetObj.save();
		SessionLog.log("Collection properties copied from object with ID <"+sourceObj.getObjectId().toString()+
				"> to object with ID <"+targetObj.getObjectId().toString()+">", 1,sess,"DocbaseUtils");
	}

	public static String getUserAddress(ConcentraSession ses, String username) throws DmRepositoryException {
		IDfCollection result = null;
		String emailAddress = null;
		try {
			String dql = "select user_address from c_user where user_name = '"+protectDqlString(username)+"'";
			result = executeQuery(ses,dql,IDfQuery.DF_READ_QUERY,"Get email address of user");
			// Each row overwrites the result, so the last row wins. With no matching user the
			// result is null. A DfException is rethrown without being logged.
			while(result.next()) {
				emailAddress = result.getString("user_address");
			}
		} catch (DfException e) {
			throw new DmRepositoryException(e.getMessage());
		} finally {
			closeCollection(result);
		}
		return emailAddress;
	}

	public static void disconnectFromDocbase(ConcentraSession session) {
		// A null session is ignored.
		if(session!=null) {
			session.release();
		}
	}
	
	public static IDfSession connectToDocbase(String docBasename, String userName, String password) {
		System.out.println("create new DfLoginInfo for change state");
		// Logs in through the local client with an empty domain. A connection failure is printed
		// to standard output and returns null instead of throwing, so callers must check for null.
		IDfLoginInfo li = new DfLoginInfo();
		li.setUser(userName);
		li.setPassword(password);
		li.setDomain("");
		
		IDfClient dfc;
		try {
			dfc = DfClient.getLocalClient();
			return dfc.newSession(docBasename, li);
		} catch (DfException e) {
			System.out.println("Unable to connect to docbase: "+e.toString());
			return null;
		}
	}
	
	public static IDfSession connectToDocbase() {
		// Connects with the repository name and admin login read from XDMS_DOCBASE, ADMIN_LOGIN
		// and ADMIN_PASSWORD.
		return connectToDocbase(
			PropertiesLoader.getProperty("XDMS_DOCBASE"),
			PropertiesLoader.getProperty("ADMIN_LOGIN"),
			PropertiesLoader.getProperty("ADMIN_PASSWORD")
		);
	}
	
	public static IDfCollection executeQuery(IDfSession dctmSession, String queryString, int queryType) throws DfException {
	  // Plain execution with no timing, no ready-state check and no table logging. The caller must
	  // close the returned collection.
	  IDfQuery q = new DfQuery();
	  q.setDQL(queryString);
	  return q.execute(dctmSession,queryType);
	}
	
	
	public static String getProjectIdFromName( String projectName, ConcentraSession session ) throws DfException, DmRepositoryException 
	{
		String projName = projectName;
		String projectId = "";
		IDfCollection results = null;
		// Matches projects with this name whose inactive_date is today or later, or unset.
		String dql = "select distinct r_object_id as val from c_project where name ='"
		+ protectDqlString(projName) +"' and (inactive_date>= DATE(TODAY) OR inactive_date is NULLDATE)";

		 try 
		 {
			results = executeQuery(session,dql,IDfQuery.DF_READ_QUERY,"Get project id for the supplied project name");
			// Each row overwrites the result, so the last row wins. When nothing matches the
			// result is "".
			while (results.next()) 
			{
				projectId = results.getString("val");
			}
			results.close();
			SessionLog.log("Project id is: " + projectId, 2, session, "DocbaseUtils");
			return projectId;
		 }
		 catch(Exception e) 
		 {
			throw new DmRepositoryException(SessionLog.log("Failed to get the project id for the name supplied due to : "
			+ e.getMessage(), -2, session, "DocbaseUtils"));
		 }
		 finally 
		 {
			closeCollection(results);
		 }
	}
	
	/**
	 * Builds a DQL condition matching doc.object_name against the tokens,
	 * split into IN clauses of at most chunkSize names joined by OR
	 */
	public static String splitDQLInClause( StringTokenizer s,int chunkSize)
	{
		String dQLINClause = "(",docNamesStr = "", docName="";
		
		// The number of IN clauses is the token count divided by chunkSize, rounded up. Example:
		// tokens a, b, c with chunkSize 2 give (doc.object_name IN ('a', 'b') OR doc.object_name
		// IN ('c')). With no tokens the result is "()". Blank tokens are skipped but still counted
		// in this number.
		int noOfINclause = (int)Math.ceil((double)s.countTokens()/chunkSize);
		int index=0;
		for(int i=0;i<noOfINclause;i++)
		{ 
			 index = 0;
	 		docNamesStr ="";
	 		docName="";
	 		
			// Takes up to chunkSize non-blank names for this clause. The names are trimmed and
			// quote-doubled, so the next clause continues from the tokenizer's current position.
			while(s.hasMoreTokens() && index < chunkSize)
			{
				docName = s.nextToken().trim();
				if((docName!=null)&&(!docName.equals("")))
				{
					if((docNamesStr!=null)&&(!docNamesStr.equals("")))
					{
					docNamesStr+=", ";
					}
					docNamesStr+="'"+protectDqlString(docName)+"'";
					index++;
				}
			}
			
			// Only the last clause omits the trailing " OR ".
			if (i== noOfINclause-1){
				dQLINClause+= "doc.object_name IN ("+docNamesStr+")";
			}else{
				dQLINClause+= "doc.object_name IN ("+docNamesStr+")"+" OR ";
			}
						
		}
		dQLINClause+=")";
		 return dQLINClause;
	}


}
