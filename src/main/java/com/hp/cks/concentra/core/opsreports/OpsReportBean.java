/*
 * Holds one report definition in mutable properties that the caller fills through setters and
 * reads through getters, with no checks on any value. Beyond plain accessors it derives three
 * values: the parity of its index, and display strings for the next run date and the creation
 * date. Both display strings come from OpsReportUtils.getGMTDateInPSTFormat, which shifts the
 * stored date by the offset ConcentraDateUtils reports between the GMT and PST zones and formats
 * it as dd-MMM-yyyy HH:mm.
 */
package com.hp.cks.concentra.core.opsreports;

import java.util.Date;

public class OpsReportBean {

	private int ops_SN;
	/**
	 * Kept apart from ops_SN; getSequence reads only this field, never the serial number.
	 */
	private int ops_Index;
	private String ops_ReportName;
	/**
	 * Held as an int rather than a boolean, and the setter places no limit on its value.
	 */
	private int ops_Report_IsActive;
	/**
	 * Also decides whether getOps_report_NextRunDateStr shows anything: NEVER in any letter case,
	 * even with surrounding spaces, blanks that string.
	 */
	private String ops_Frequency;

	private String ops_DQLQuery;
	private String ops_CreatedBy;
	private String ops_WorkGroup;
	private Date ops_DateCreated;
	private String ops_Authorized_who;
	private String ops_Authorized_why;
	private Date ops_Authorized_when;
	
	private Date ops_report_NextRunDate;
	private Date ops_report_lastModifiedDate;
	private String ops_report_lastModifiedBy;		
	
    		
	public int getOps_SN() {		
		return ops_SN;
	}	
	
	public void setOps_SN(int ops_SN ) {	
		this.ops_SN = ops_SN;
	}	
	
	public String getOps_ReportName() {		
		return ops_ReportName;
	}	
	
	public void setOps_ReportName(String ops_ReportName ) {	
		this.ops_ReportName = ops_ReportName;
	}	
			
	public int getOps_Report_IsActive() {		
		return ops_Report_IsActive;
	}	
	
	public void setOps_Report_IsActive(int ops_Report_IsActive ) {	
		this.ops_Report_IsActive = ops_Report_IsActive;
	}
						
	public String getOps_Frequency() {		
		return ops_Frequency;
	}	
	
	public void setOps_Frequency(String ops_Frequency ) {	
		this.ops_Frequency = ops_Frequency;
	}
	
	// dql query
	public String getOps_DQLQuery() {		
		return ops_DQLQuery;
	}	
	
	public void setOps_DQLQuery(String ops_DQLQuery ) {	
		this.ops_DQLQuery = ops_DQLQuery;
	}	
	
	public String getOps_CreatedBy() {		
		return ops_CreatedBy;
	}	
	
	public void setOps_CreatedBy(String ops_CreatedBy ) {	
		this.ops_CreatedBy = ops_CreatedBy;
	}	
	// work group
	public String getOps_WorkGroup() {		
		return ops_WorkGroup;
	}	
	
	public void setOps_WorkGroup(String ops_WorkGroup ) {	
		this.ops_WorkGroup = ops_WorkGroup;
	}	

	public Date getOps_DateCreated() {		
		return ops_DateCreated;
	}	
	
	public void setOps_DateCreated( Date ops_DateCreated ) {	
		this.ops_DateCreated = ops_DateCreated;
	}
	
	public String getOps_Authorized_who() {		
		return ops_Authorized_who;
	}	
	
	public void setOps_Authorized_who(String ops_Authorized_who ) {	
		this.ops_Authorized_who = ops_Authorized_who;
	}	
		
	public String getOps_Authorized_why() {		
		return ops_Authorized_why;
	}	
	
	public void setOps_Authorized_why(String ops_Authorized_why ) {	
		this.ops_Authorized_why = ops_Authorized_why;
	}	
	public Date getOps_Authorized_when() {		
		return ops_Authorized_when;
	}	
	
	public void setOps_Authorized_when( Date ops_Authorized_when ) {	
		this.ops_Authorized_when = ops_Authorized_when;		
	}
	
	public Date getOps_report_NextRunDate() {		
		return ops_report_NextRunDate;
	}	
	
	public void setOps_report_NextRunDate( Date ops_report_NextRunDate ) {	
		this.ops_report_NextRunDate = ops_report_NextRunDate;
	}	
	
	public Date getOps_report_lastModifiedDate() {		
		return ops_report_lastModifiedDate;
	}	
	
	public void setOps_report_lastModifiedDate( Date ops_report_lastModifiedDate ) {	
		this.ops_report_lastModifiedDate = ops_report_lastModifiedDate;
	}	
	
	public String getOps_report_lastModifiedBy() {		
		return ops_report_lastModifiedBy;
	}	
	
	public void setOps_report_lastModifiedBy(String ops_report_lastModifiedBy ) {	
		this.ops_report_lastModifiedBy = ops_report_lastModifiedBy;
	}

	public int getOps_Index() {
		return ops_Index;
	}

	public void setOps_Index(int ops_Index) {
		this.ops_Index = ops_Index;
	}
	
	/**
	 * Returns the index remainder by 2, so 4 gives 0 and 7 gives 1. A negative odd index gives -1,
	 * because Java's % keeps the dividend's sign.
	 */
	public int getSequence() {
		return ops_Index % 2;
	}	
	
	/**
	 * Gives an empty string when the date or the frequency is null, or when the trimmed frequency
	 * equals NEVER ignoring case, so " never " also yields "". Otherwise it returns the date
	 * converted and formatted as dd-MMM-yyyy HH:mm.
	 */
	public String getOps_report_NextRunDateStr(){
		if (ops_report_NextRunDate != null && ops_Frequency != null && !ops_Frequency.trim().equalsIgnoreCase("NEVER"))
	    {
			return OpsReportUtils.getGMTDateInPSTFormat(ops_report_NextRunDate);

	    }
	   return "";
	}		
	
	/**
	 * No frequency check here; a null creation date simply yields an empty string from
	 * getGMTDateInPSTFormat.
	 */
	public String getOps_DateCreatedStr() {
		return OpsReportUtils.getGMTDateInPSTFormat(ops_DateCreated);
	}	
	
}
