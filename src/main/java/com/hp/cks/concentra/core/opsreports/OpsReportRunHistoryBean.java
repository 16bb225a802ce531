/*
 * Holds one run-history record in mutable properties that are set and read through plain
 * accessors. Two values are derived: a display string for the run date, built by
 * OpsReportUtils.getGMTDateInPSTFormat, and the parity of the index field.
 */
package com.hp.cks.concentra.core.opsreports;

import java.util.Date;

public class OpsReportRunHistoryBean {
	
	private int ops_Runhistory_SN;
	/**
	 * Only this field, not ops_Runhistory_SN, feeds getSequence.
	 */
	private int ops_Runhistory_index;
	private Date ops_Runhistory_Date;
	private String ops_Runhistory_Status;
	private int ops_Runhistory_Execduration;
	private String ops_Runhistory_Runinfo;
	private int ops_Runhistory2Ops_reports;
	
	
	public int getOps_Runhistory_SN() {		
		return ops_Runhistory_SN;
	}	
	
	public void setOps_Runhistory_SN(int ops_Runhistory_SN ) {	
		this.ops_Runhistory_SN = ops_Runhistory_SN;
	}
	
	public int getOps_Runhistory_index() {		
		return ops_Runhistory_index;
	}	
	
	public void setOps_Runhistory_index(int ops_Runhistory_index ) {	
		this.ops_Runhistory_index = ops_Runhistory_index;
	}
	
	public Date getOps_Runhistory_Date() {		
		return ops_Runhistory_Date;
	}	
	
	/**
	 * Returns an empty string for a null run date. Otherwise it returns the date shifted by the
	 * GMT-to-PST offset and formatted as dd-MMM-yyyy HH:mm.
	 */
	public String getOpsRunHistoryDateString(){ 
		return OpsReportUtils.getGMTDateInPSTFormat(ops_Runhistory_Date);	
	}		
		
	public void setOps_Runhistory_Date( Date ops_Runhistory_Date ) {	
		this.ops_Runhistory_Date = ops_Runhistory_Date;
	}
	
	public String getOps_Runhistory_Status() {		
		return ops_Runhistory_Status;
	}	
	
	public void setOps_Runhistory_Status(String ops_Runhistory_Status ) {	
		this.ops_Runhistory_Status = ops_Runhistory_Status;
	}
	
	public int getOps_Runhistory_Execduration() {		
		return ops_Runhistory_Execduration;
	}	
	
	public void setOps_Runhistory_Execduration(int ops_Runhistory_Execduration ) {	
		this.ops_Runhistory_Execduration = ops_Runhistory_Execduration;
	}
	
	public String getOps_Runhistory_Runinfo() {		
		return ops_Runhistory_Runinfo;
	}	
	
	public void setOps_Runhistory_Runinfo(String ops_Runhistory_Runinfo ) {	
		this.ops_Runhistory_Runinfo = ops_Runhistory_Runinfo;
	}
	
	public int getOps_Runhistory2Ops_reports() {		
		return ops_Runhistory2Ops_reports;
	}	
	
	public void setOps_Runhistory2Ops_reports(int ops_Runhistory2Ops_reports ) {	
		this.ops_Runhistory2Ops_reports = ops_Runhistory2Ops_reports;
	}
	
	/**
	 * Index remainder by 2: 3 gives 1 and 6 gives 0, while a negative odd index gives -1.
	 */
	public int getSequence() {
		return ops_Runhistory_index % 2;
	}	
	
}
