/*
 * Holds one audit entry in mutable properties, with accessors, three derived values and a text
 * form. The audit date and the authorization date each get a display getter that goes through
 * OpsReportUtils.getGMTDateInPSTFormat, and getSequence gives the parity of the index. The index
 * field has two getter/setter pairs whose names differ only in the case of Index, and both pairs
 * read and write the same field.
 */
package com.hp.cks.concentra.core.opsreports;

import java.util.Date;

public class OpsReportsAuditBean {

	private int ops_Audit_SN;
	/**
	 * Written by both setOps_Audit_Index and setOps_Audit_index, so whichever setter runs last
	 * decides the value; getSequence reads it.
	 */
	private int ops_Audit_Index;
	private String ops_Audit_User;
	private String ops_Audit_Activity;
	private Date ops_Audit_Date;
	private String ops_Audit_ReportName;
	private String ops_Audit_DQLQuery;
	private String ops_Audit_WorkGroup;
	private int ops_Audit_isActive;
	/**
	 * Unlike the other fields, these use camelCase names, so their accessors are
	 * getOpsAuthorizedWho and the like rather than getOps_ forms.
	 */
	private String opsAuthorizedWho;
	private String opsAuthorizedWhy;
	private Date opsAuthorizedWhen;	
	private int ops_Audit2ops_reports; 
	private String ops_Audit_Frequency;
	

	
	   public int getOps_Audit_Index() {
		return ops_Audit_Index;
	}

	public void setOps_Audit_Index(int ops_Audit_Index) {
		this.ops_Audit_Index = ops_Audit_Index;
	}

		public String  getOps_Audit_Frequency() {
			   
			   return ops_Audit_Frequency;
		   }
		   
		   public void setOps_Audit_Frequency(String  ops_Audit_Frequency) {
			   this.ops_Audit_Frequency = ops_Audit_Frequency ;
		   }
		
	public int getOps_Audit_SN() {		
		return ops_Audit_SN;
	}	
	
	public void setOps_Audit_SN(int ops_Audit_SN ) {	
		this.ops_Audit_SN = ops_Audit_SN;
	}
	
	/**
	 * Reads the same field as getOps_Audit_Index, so the two spellings always return identical
	 * values.
	 */
	public int getOps_Audit_index() {		
		return ops_Audit_Index;
	}	
	
	public void setOps_Audit_index(int ops_Audit_index ) {	
		this.ops_Audit_Index = ops_Audit_index;
	}
			
	public String getOps_Audit_User() {		
		return ops_Audit_User;
	}	
	
	public void setOps_Audit_User(String ops_Audit_User ) {	
		this.ops_Audit_User = ops_Audit_User;
	}
	
	public String getOps_Audit_Activity() {		
		return ops_Audit_Activity;
	}	
	
	public void setOps_Audit_Activity(String ops_Audit_Activity ) {	
		this.ops_Audit_Activity = ops_Audit_Activity;
	}	
		
	public Date getOps_Audit_Date() {		
		return ops_Audit_Date;
	}
	
	/**
	 * Empty string when the audit date is null. Otherwise the date is shifted by the GMT-to-PST
	 * offset and formatted as dd-MMM-yyyy HH:mm.
	 */
	public String getOpsAuditDateString(){ 
		return OpsReportUtils.getGMTDateInPSTFormat(ops_Audit_Date);	
	}		
	
	public void setOps_Audit_Date(Date ops_Audit_Date ) {	
		this.ops_Audit_Date = ops_Audit_Date;
	}	
	// report name
	public String getOps_Audit_ReportName() {		
		return ops_Audit_ReportName;
	}	
	
	public void setOps_Audit_ReportName(String ops_Audit_ReportName ) {	
		this.ops_Audit_ReportName = ops_Audit_ReportName;
	}	
	
	public String getOps_Audit_DQLQuery() {		
		return ops_Audit_DQLQuery;
	}	
	
	public void setOps_Audit_DQLQuery(String ops_Audit_DQLQuery ) {	
		this.ops_Audit_DQLQuery = ops_Audit_DQLQuery;
	}	
	// work group
	public String getOps_Audit_WorkGroup() {		
		return ops_Audit_WorkGroup;
	}	
	
	public void setOps_Audit_WorkGroup(String ops_Audit_WorkGroup ) {	
		this.ops_Audit_WorkGroup = ops_Audit_WorkGroup;
	}	
	
	public int getOps_Audit_isActive() {		
		return ops_Audit_isActive;
	}	
	
	public void setOps_Audit_isActive(int ops_Audit_isActive ) {	
		this.ops_Audit_isActive = ops_Audit_isActive;
	}	
	
	public int getOps_Audit2ops_reports() {		
		return ops_Audit2ops_reports;
	}	
	
	public void setOps_Audit2ops_reports(int ops_Audit2ops_reports ) {	
		this.ops_Audit2ops_reports = ops_Audit2ops_reports;
	}	
	
	/**
	 * Index remainder by 2: 5 gives 1 and 8 gives 0, while a negative odd index gives -1.
	 */
	public int getSequence() {
		return ops_Audit_Index % 2;
	}

	public String getOpsAuthorizedWho() {
		return opsAuthorizedWho;
	}

	public void setOpsAuthorizedWho(String opsAuthorizedWho) {
		this.opsAuthorizedWho = opsAuthorizedWho;
	}

	public String getOpsAuthorizedWhy() {
		return opsAuthorizedWhy;
	}

	public void setOpsAuthorizedWhy(String opsAuthorizedWhy) {
		this.opsAuthorizedWhy = opsAuthorizedWhy;
	}

	public Date getOpsAuthorizedWhen() {
		return opsAuthorizedWhen;
	}
	
	/**
	 * Applies the same conversion as getOpsAuditDateString to the authorization date; a null date
	 * gives an empty string.
	 */
	public String getOpsAuthorizedWhenString(){ 
		return OpsReportUtils.getGMTDateInPSTFormat(opsAuthorizedWhen);	
	}

	public void setOpsAuthorizedWhen(Date opsAuthorizedWhen) {
		this.opsAuthorizedWhen = opsAuthorizedWhen;
	}
	
	/**
	 * Joins all fourteen fields in declaration order with ", " between them and no trailing
	 * separator after the frequency. Null strings print as null, and dates use Date.toString
	 * rather than the converted display format.
	 */
	@Override
	public String toString(){
		StringBuffer info = new StringBuffer("");
		info.append(this.ops_Audit_SN+", ");
		info.append(this.ops_Audit_Index+", ");		
		info.append(this.ops_Audit_User+", ");
		info.append(this.ops_Audit_Activity+", ");
		info.append(this.ops_Audit_Date+", ");
		info.append(this.ops_Audit_ReportName+", ");
		info.append(this.ops_Audit_DQLQuery+", ");
		info.append(this.ops_Audit_WorkGroup+", ");
		info.append(this.ops_Audit_isActive+", ");
		info.append(this.opsAuthorizedWho+", ");
		info.append(this.opsAuthorizedWhy+", ");
		info.append(this.opsAuthorizedWhen+", ");
		info.append(this.ops_Audit2ops_reports+", ");
		info.append(this.ops_Audit_Frequency);
		return info.toString();
	}

}
