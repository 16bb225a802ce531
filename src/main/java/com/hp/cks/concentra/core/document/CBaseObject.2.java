package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public abstract class CBaseObject {

	protected ConcentraSession session = null;
	protected IDfDocument document = null;

	// kiwis that this document contains used when table is expanded &
	// load document
	protected Vector components; // Is a vector of ComponentBean objects

	// kiwis that this document is contained by used when table is expanded &
	// load document
	// Is a vector of ComponentBean objects
	protected Vector parents;

	private void mapComponent(
			HashMap<String, HashMap<String, HashMap<String, ArrayList<ComponentBean>>>> lookupMap,
			ComponentBean comp, String parentId, String chronId, String[] versions) {

		// map by parent rid
		HashMap<String, HashMap<String, ArrayList<ComponentBean>>> parentMap = lookupMap.get(parentId);
		if (parentMap == null) {
			parentMap = new HashMap<String, HashMap<String, ArrayList<ComponentBean>>>();
			lookupMap.put(parentId, parentMap);
		}
		// map by chronicle id
		HashMap<String, ArrayList<ComponentBean>> chronicleMap = parentMap.get(chronId);
		if (chronicleMap == null) {
			chronicleMap = new HashMap<String, ArrayList<ComponentBean>>();
			parentMap.put(chronId, chronicleMap);
		}
		// map by version
		String version = versions[0];
		ArrayList<ComponentBean> compList = chronicleMap.get(version);
		if (compList == null) {
			// this is a new 'bucket' so insert it
			// if there are multiple buckets there is potential for ambiguity.
			compList = new ArrayList<ComponentBean>();
			chronicleMap.put(version, compList);
		}
		else {
			// this is a bucket with multiple entries, so use its identity as a
			// discriminator
			comp.setIsFirstDuplicateWithSameParent(false);
			ComponentBean firstComp = compList.get(0);
			firstComp.setNbInstancesWithSameParent(firstComp.getNbInstancesWithSameParent() + 1);
		}
		compList.add(comp);
	}

	private void loadDMRInfo() throws DmRepositoryException, DfException {
		System.currentTimeMillis();
		HashSet<String> parentIds = new HashSet<String>();
		String versionLabel;

		// This structure contains all the Kiwi chip components. The information in
		// dmr_containment is imported into this structure and parsed out to verify
		// that the component information (parentIds) is correct.
		HashMap<String, HashMap<String, HashMap<String, ArrayList<ComponentBean>>>> lookupMap = new HashMap<String, HashMap<String, HashMap<String, ArrayList<ComponentBean>>>>();

		// Build a map of components that are used in this document.
		Iterator<ComponentBean> it = components.iterator();
		while (it.hasNext()) {
			ComponentBean component = it.next();

			parentIds.add(component.getParentId());
			mapComponent(lookupMap, component, component.getParentId(), component.getChronicleId(), component.getVersionLabels());
		}

		// Fetch the mappings for the parentIds and attach symbolic labels to
		// already known compoents (precondition: c_base_object has been imported
		// into the structure).
		StringBuffer dql = new StringBuffer("select parent_id, component_id, version_label, a_contain_type, a_contain_desc ");
		dql.append("FROM dmr_containment where parent_id in (");
		for (String parId : parentIds) {
			dql.append("'").append(parId).append("',");
		}
		// tweak for the comma
		dql.setLength(dql.length() - 1);
		dql.append(") and parent_id <> component_id order by parent_id, order_no");

		IDfCollection results = null;
		SessionLog.log("At the beginning of loadDMRInfo", 2, session, getClass().getName());
		try {
			results = DocbaseUtils.executeQuery(session, dql.toString(), 0, "LoadDMRInfo()");
			while (results.next()) {
				String parentId = results.getString("parent_id");
				String chronicleId = results.getString("component_id");
				versionLabel = results.getString("version_label");
				String containType = results.getString("a_contain_type");
				String containDesc = results.getString("a_contain_desc"); // mayBeNull

				HashMap<String, HashMap<String, ArrayList<ComponentBean>>> parentMap = lookupMap.get(parentId);
				if (parentMap != null) {
					HashMap<String, ArrayList<ComponentBean>> chronMap = parentMap.get(chronicleId);
					if (chronMap != null) {
						// Most of the time, for each kiwi, there is only one
						// version shown at the parent level. When it's not
						// the case, we have to deal with
						// versions more carefully.
						// All labels start with a digit or a character
						if (Character.isDigit(versionLabel.charAt(0))) {
							ArrayList<ComponentBean> compList = chronMap.get(versionLabel);
							if (compList != null) {
								ComponentBean comp = compList.isEmpty() ? null : compList.remove(0);
								if (comp != null) {
									comp.setSymbolicLabel(versionLabel);
									comp.setDmrContainmentType(containType);
									comp.setDmrContainmentDesc(containDesc);

								}
								else {
									SessionLog.log("Component from dmr_containment not mapped to lookup tables, or ran out of entries", -2, session,
											getClass().getName());
								}
							}
							else {
								SessionLog.log("Component version from dmr_containment not mapped to lookup tables", -2, session, getClass().getName());
							}
						}
						else {
							// version label starts with a character
							// search the map values until we find a tapple
							// (version list) that contains the
							// one we are looking for.
							boolean found = false;
							Iterator<String> keyIter = chronMap.keySet().iterator();

							while (!found && keyIter.hasNext()) {
								ArrayList<ComponentBean> compList = chronMap.get(keyIter.next());
								ComponentBean comp = compList.get(0);
								// take the versions and cycle through to find the one that matches
								String[] vers = comp.getVersionLabels();
								for (int i = 0; !found && i < vers.length; i++)
								{
									if (vers[i].equals(versionLabel)) {
										compList.remove(0);
										comp.setSymbolicLabel(versionLabel);
										comp.setDmrContainmentType(containType);
										comp.setDmrContainmentDesc(containDesc);
										found = true;
									}
								}
							}
							if (!found) {
								SessionLog.log("Parent " + parentId + " chronicleId: " + chronicleId + " Cannot find version mapping: " + versionLabel, -2,
										session, getClass().getName());

							}
						}
					}
					else {
						SessionLog.log("Parent " + parentId + " missing child node: " + chronicleId + " in lookupMap", -2, session, getClass().getName());
					}
				}
				else {
					SessionLog.log("Parent " + parentId + " missing from lookupMap", -2, session, getClass().getName());
				}
			}
		}
		finally {
			DocbaseUtils.closeCollection(results);
		}

		// Look for components that do not have a value symbolic label.
		it = components.iterator();
		while (it.hasNext()) {
			ComponentBean comp = it.next();
			String versionLabel1 = comp.getSymbolicLabel();

			if ((versionLabel1 == null) || (versionLabel1.length() == 0)) {
				SessionLog.log("Component Parent " + comp.getParentId() + " chronicleId: " + comp.getChronicleId() + " SymbolicLabel not set.", -2, session,
						getClass().getName());
			}
		}
	}

	public String getWIPParent() throws DfException, DmRepositoryException {
		getVersionLabel();
		HighestWIP highestWip = getWIPParent(getChronicleId(), getVersionLabel(), 0, null);
		return highestWip != null ? highestWip.objectName : null;
	}

	private class HighestWIP {
		private String objectName;
		private int depth;

		private HighestWIP(String objectName, int depth) {
			this.objectName = objectName;
			this.depth = depth;
		}
	}

	public HighestWIP getWIPParent(String chronicle_id, String[] versions, int depth, HighestWIP highestWip) throws DmRepositoryException, DfException {
		// dql covers all given versions
		StringBuffer dql = new StringBuffer();
		dql.append("SELECT r_object_id, i_chronicle_id, object_name, r_version_label, lifecycle_state, a_content_type ");
		dql.append("FROM c_base_object WHERE r_object_id in (");
		dql.append("SELECT parent_id from dmr_containment WHERE component_id='");
		dql.append(chronicle_id).append("' and version_label in (");
		for (String ver : versions) {
			dql.append("'").append(ver).append("',");
		}
		// tweak for the comma
		dql.setLength(dql.length() - 1);
		dql.append("))");

		String retObjectName = null;
		IDfCollection results = null;
		try {
			results = DocbaseUtils.executeQuery(session, dql.toString(), 0, "getWIPParent");
			while (results.next()) // does while thru all objects
			{
				String lifecycle_state = results.getString("lifecycle_state");
				results.getString("r_object_id");
				String chronicleId = results.getString("i_chronicle_id");
				String versionLabel = results.getString("r_version_label");
				String contentType = results.getString("a_content_type");

				// if in Work in Progress
				if ("WIP".equals(lifecycle_state)) {
					if (highestWip == null) highestWip = new HighestWIP(results.getString("object_name"), depth);
					else if (depth > highestWip.depth) highestWip = new HighestWIP(results.getString("object_name"), depth);
				}
				// if some sort of document
				if (("c_library_doc".equals(contentType) || "c_base_object".equals(contentType)) && retObjectName == null) {
					highestWip = getWIPParent(chronicleId, versionLabel.split(","), ++depth, highestWip);
				}
			}
		}
		finally {
			DocbaseUtils.closeCollection(results);
		}
		return highestWip;
	}

	private void loadParents(int vDocDepth, String objectId, String[] versionLabels, String chronicleId, String colId) throws DmRepositoryException {
		if (parents == null) parents = new Vector();
		IDfCollection results = null;
		try {
			ComponentBean parent;
			if (vDocDepth == 0) {
				// setting the first entry, i.e. (this)
				vDocDepth++;
				parent = new ComponentBean();
				parent.setObjectId(objectId);
				parent.setObjectName(this.getObjectName());
				parent.setContentType(this.getContentType());
				parent.setVDocDepth(0);

				// propagate the size
				double myDouble = document.getDouble("r_content_size");
				parent.setObjectSize(StringOps.formatContentSize(myDouble));

				parents.addElement(parent);
			}
			// Query all the superseded parents of past components.
			boolean isSupersededComponent = ConcentraUtils.isSuperseded(versionLabels);

			if (isSupersededComponent) {
				String implicitVersionLabel = ConcentraUtils.getImplicitVersionLabel(versionLabels);
				String dql = "select distinct c.r_object_id from c_base_object (all) c, dmr_containment d ";
				dql += "where c.r_object_id = d.parent_id and d.component_id ='" + chronicleId + "' and ";
				dql += "d.version_label ='" + implicitVersionLabel + "' and c.r_object_id<>'" + objectId + "'";
				results = DocbaseUtils.executeQuery(session, dql, 0, "Query to get all direct parents of a superseded component");
				while (results.next()) {
					IDfDocument doc = (IDfDocument) DocbaseUtils.getObjectByQualification(session, "c_base_object (all) where r_object_id = '"
							+ results.getString("r_object_id") + "'", "Query to get an object given its r_object_id");
					parent = new ComponentBean();
					parent.setObjectId(results.getString("r_object_id"));
					parent.setObjectName(doc.getObjectName());
					parent.setContentType(doc.getContentType());
					parent.setObjectSize(StringOps.formatContentSize(doc.getContentSize()));

					String[] parentVersionLabel = StringOps.parseString(doc.getAllRepeatingStrings("r_version_label", ","), ",");
					parent.setImplicitVersionLabel(doc.getImplicitVersionLabel());
					parent.setChronicleId(doc.getChronicleId().toString());
					parent.setState("Superseded");
					parent.setVDocDepth(vDocDepth);
					parent.setTypeLink("direct");
					parents.addElement(parent);

					if (doc.getTypeName().equals("c_library_doc") || doc.getTypeName().equals("c_base_object"))
						loadParents(vDocDepth + 1, results.getString("r_object_id"), parentVersionLabel, doc.getChronicleId().toString(), null);
				}
			}
			else {
				String versionLabelAsString = "'" + StringOps.stringArrayToString(versionLabels, "','") + "'";
				// This query will be executed for both current and past versions of a component.
				// Archived parents are skipped while reading the results.
				String dql = " select  distinct v.r_object_id, v.object_name, v.lifecycle_state, v.i_chronicle_id,v.r_version_label,v.col_id,v.archived_flag,";
				dql += " v.r_content_size,v.a_content_type, d.version_label, v.content_class, v.pending_component_col_ids, d.version_label as dmr_version,'' as mode";
				dql += " from dm_dbo.c_base_object_view v, dmr_containment d ";
				dql += " where v.r_object_id = d.parent_id and d.component_id ='" + chronicleId + "' and";
				dql += "  v.r_object_id not in (select r_object_id from dm_dbo.c_base_object_view where i_chronicle_id='" + chronicleId + "') and ";

				dql += "";
				// only parents labelled WIP, IR or FINAL
				dql += " exists (select kiwi from dm_dbo.c_base_object_view v2 where v2.r_object_id = v.r_object_id and v2.r_version_label in ('WIP','IR','FINAL')) ";

				dql += " union all";
				dql += " select distinct r_object_id, object_name, lifecycle_state, i_chronicle_id,r_version_label,col_id,r_content_size,v.archived_flag,";
				dql += " a_content_type, '','pending' as mode, content_class,'',''";
				dql += " from dm_dbo.c_base_object_view v where";
				dql += "(pending_component_col_ids = '" + colId + "' and  i_chronicle_id='" + chronicleId + "' and r_version_label='CURRENT')";

				dql += " order by 4,1,10 desc";
				System.out.println(" parents Query of object" + objectId + ", object name is " + this.getObjectName() + ", chronicle id is " + chronicleId);
				System.out.println("parent query DQL is " + dql);
				Date newdate = new Date();
				results = DocbaseUtils.executeQuery(session, dql, 0, "Query to get all non supersesd, non archived parents of a component");

				Date endTime = new Date();
				long timeTaken = endTime.getTime() - newdate.getTime();
				System.out.println("Time taken to execute the parents query is " + timeTaken);

				Vector parentVersionLabelVec = new Vector();
				Vector parentPendingComponentColIds = new Vector();
				String parentColId = "";
				String parentObjectId = "";
				String parentObjectName = "";
				String parentObjectType = "";
				String parentChronicleId = "";
				String parentContentType = "";
				String mode = "";
				String parentImplicitVersionLabel = "";
				String parentLifecycleState = "";
				double parentContentSize = 0;
				HashSet directParentsNameTracker = new HashSet();
				boolean hasParent = false;
				List<String> versionLabelsAsList = Arrays.asList(versionLabels);
				while (results.next()) {
					if (results.getBoolean("archived_flag")) continue;
					else {
						hasParent = true;

						if ((parentObjectId.equals("") == false) && (results.getString("r_object_id").equals(parentObjectId) == false)) {
							String[] parentVersionLabel = StringOps.vectorToStringArray(parentVersionLabelVec);
							parent = new ComponentBean();
							parent.setVDocDepth(vDocDepth);
							parent.setObjectId(parentObjectId);
							parent.setObjectName(parentObjectName);

							// calculate the implicit version label for this parent and save it in the bean
							parentImplicitVersionLabel = ConcentraUtils.getImplicitVersionLabel(parentVersionLabel);
							parent.setImplicitVersionLabel(parentImplicitVersionLabel);

							parent.setState(ConcentraUtils.getDocumentState(parentVersionLabel, parentLifecycleState, false));
							parent.setContentType(parentContentType);
							parent.setObjectSize(StringOps.formatContentSize(parentContentSize));
							if (mode.equals("direct")) {
								if (parentPendingComponentColIds.contains(colId)) {
									mode = "temp";
								}
								else {
									mode = "direct";
								}
							}
							parent.setTypeLink(mode);
							parents.addElement(parent);
							if (parentObjectType.equals("c_library_doc") || parentObjectType.equals("c_base_object")) {
								loadParents(vDocDepth + 1, parentObjectId, parentVersionLabel, parentChronicleId, parentColId);
							}

							parentVersionLabelVec.clear();
							parentPendingComponentColIds.clear();

						}
						parentObjectId = results.getString("r_object_id");
						parentObjectName = results.getString("object_name");
						parentContentType = results.getString("a_content_type");
						parentObjectType = results.getString("content_class");
						parentChronicleId = results.getString("i_chronicle_id");
						parentLifecycleState = results.getString("lifecycle_state");
						parentColId = results.getString("col_id");
						parentContentSize = results.getDouble("r_content_size");
						if (versionLabelsAsList.contains(results.getString("dmr_version"))) {
							mode = "direct";
							directParentsNameTracker.add(parentObjectName);
						}
						else {
							if (directParentsNameTracker.contains(parentObjectName)) {
								continue;
							}
							else {
								mode = "notDirect";
							}
						}
						if (results.getString("r_version_label") != null && results.getString("r_version_label").length() > 0) {
							parentVersionLabelVec.add(results.getString("r_version_label"));
						}
						if (results.getString("pending_component_col_ids") != null
                                && results.getString("pending_component_col_ids").length() > 0
                                && !results.getString("pending_component_col_ids").equals("0000000000000000")) {
                            parentPendingComponentColIds.add(results.getString("pending_component_col_ids"));
                        }

					}
				}
				if (hasParent) {
					if (mode.equals("direct")) {
						if (parentPendingComponentColIds.contains(colId)) {
							mode = "temp";
						}
						else {
							mode = "direct";
						}
					}

					String[] parentVersionLabel = StringOps.vectorToStringArray(parentVersionLabelVec);

					// Compute the implicit version label
					parentImplicitVersionLabel = ConcentraUtils.getImplicitVersionLabel(parentVersionLabel);
					parent = new ComponentBean();
					parent.setVDocDepth(vDocDepth);
					parent.setObjectId(parentObjectId);
					parent.setObjectName(parentObjectName);
					parent.setImplicitVersionLabel(parentImplicitVersionLabel);
					parent.setObjectSize(StringOps.formatContentSize(parentContentSize));
					parent.setState(ConcentraUtils.getDocumentState(parentVersionLabel, parentLifecycleState, false));
					parent.setContentType(parentContentType);
					parent.setTypeLink(mode);

					parents.addElement(parent);
					if (parentObjectType.equals("c_library_doc") || parentObjectType.equals("c_base_object")) {
						loadParents(vDocDepth + 1, parentObjectId, parentVersionLabel, parentChronicleId, parentColId);
					}
					parentVersionLabelVec.clear();
					parentPendingComponentColIds.clear();
				}
			}
		}
		catch (Exception e) {
			throw new DmRepositoryException(SessionLog.log("Failed in loadParents() - could not get parents for this document: " + e.getMessage(), -2,
					session, getClass().getName()));
		}
		finally {
			DocbaseUtils.closeCollection(results);
		}
	}

}
