/*
 * Parses delimited strings into CmgDisplayBean entries appended to this Vector: each method splits
 * on the sequence ',' and reads fixed-size groups of two, three or four fields. Nothing clears the
 * vector, so repeated calls accumulate entries.
 */
package com.hp.cks.concentra.core.document;

import java.util.Vector;

public final class CmgRelationshipBean extends Vector
{
	public void populateCMG(String cmgList) {
	
		// the fields are separated by the string ','
		String separator = "','";
		String cmgId = "";
		String cmgName = "";
		// Limit -1 keeps trailing empty fields, so an empty last value still yields an entry; the
		// separator contains no regex metacharacters and matches literally.
		String[] st = cmgList.split(separator, -1);
		
		
		// Only complete pairs are read: "a','b','c" yields one bean (a, b) and drops c.
		for (int i = 0; i + 1 < st.length; i += 2) {
			 cmgId = st[i];	 
			 cmgName = st[i + 1];	 

			 CmgDisplayBean bean = new CmgDisplayBean();
			 bean.setCmgId(cmgId);
			 bean.setCmgName(cmgName);
			 add(bean);
		}
	}
	
	public void populateProject(String projectList) {
		
		// the fields are separated by the string ','
		String separator = "','";
		String cmgId = "";
		String projectId = "";
		String projectName = "";
		
		String[] st = projectList.split(separator, -1);
		
		for (int i = 0; i + 2 < st.length; i += 3) {
			 cmgId = st[i];	 
			 projectId = st[i + 1];	 
			 projectName = st[i + 2];	 

			 CmgDisplayBean bean = new CmgDisplayBean();
			 bean.setCmgId(cmgId);
			 bean.setProjectId(projectId);
			 bean.setProjectName(projectName);
			 add(bean);
		}
	}


	public void populateWorkflow(String workflowList) {
		
		// the fields are separated by the string ','
		String separator = "','";
		String cmgId = "";
		String cmgName = "";
		String workflowId = "";
		String workflowName = "";
		
		String[] st = workflowList.split(separator, -1);
		
		// An incomplete final group of four is skipped.
		for (int i = 0; i + 3 < st.length; i += 4) {
			 cmgId = st[i];	 
			 cmgName = st[i + 1];	 
			 workflowId = st[i + 2];	 
			 workflowName = st[i + 3];	

			 CmgDisplayBean bean = new CmgDisplayBean();
			 bean.setCmgId(cmgId);
			 bean.setCmgName(cmgName);
			 bean.setWfId(workflowId);
			 bean.setWfName(workflowName);
			 add(bean);
		}
	}
}
