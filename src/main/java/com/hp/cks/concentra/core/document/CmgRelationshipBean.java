/*
 * Splits quote-and-comma delimited strings into CmgDisplayBean records and appends them to this
 * Vector. Each populate method reads tokens in fixed-size groups and adds one bean per group.
 * Calls accumulate, so beans from earlier calls stay in the list.
 */
package com.hp.cks.concentra.core.document;

import java.util.StringTokenizer;
import java.util.Vector;

public final class CmgRelationshipBean extends Vector
{
	public void populateCMG(String cmgList) {
	
		// each of the characters ' and , acts as a delimiter
		String separator = "','";
		String cmgId = "";
		String cmgName = "";
		StringTokenizer st = new StringTokenizer(cmgList,separator);
		
		
		// Each pass reads two tokens. For example, "'7','Sales'" yields id 7 and name Sales. An
		// odd token count makes the second nextToken throw NoSuchElementException.
		while (st.hasMoreElements()) {
			 cmgId = st.nextToken();	 
			 cmgName = st.nextToken();	 

			 CmgDisplayBean bean = new CmgDisplayBean();
			 bean.setCmgId(cmgId);
			 bean.setCmgName(cmgName);
			 add(bean);
		}
	}
	
	public void populateProject(String projectList) {
		
		// each of the characters ' and , acts as a delimiter
		String separator = "','";
		String cmgId = "";
		String projectId = "";
		String projectName = "";
		
		StringTokenizer st = new StringTokenizer(projectList,separator);
		
		// Tokens are read in threes: cmg id, project id and project name. The bean's other fields
		// keep their "" defaults.
		while (st.hasMoreElements()) {
			 cmgId = st.nextToken();	 
			 projectId = st.nextToken();	 
			 projectName = st.nextToken();	 

			 CmgDisplayBean bean = new CmgDisplayBean();
			 bean.setCmgId(cmgId);
			 bean.setProjectId(projectId);
			 bean.setProjectName(projectName);
			 add(bean);
		}
	}


	public void populateWorkflow(String workflowList) {
		
		// each of the characters ' and , acts as a delimiter
		String separator = "','";
		String cmgId = "";
		String cmgName = "";
		String workflowId = "";
		String workflowName = "";
		
		StringTokenizer st = new StringTokenizer(workflowList,separator);
		
		// Tokens are read in groups of four. Adjacent delimiters produce no empty token, so an
		// empty field shifts later values into the wrong setters.
		while (st.hasMoreElements()) {
			 cmgId = st.nextToken();	 
			 cmgName = st.nextToken();	 
			 workflowId = st.nextToken();	 
			 workflowName = st.nextToken();	

			 CmgDisplayBean bean = new CmgDisplayBean();
			 bean.setCmgId(cmgId);
			 bean.setCmgName(cmgName);
			 bean.setWfId(workflowId);
			 bean.setWfName(workflowName);
			 add(bean);
		}
	}
}
