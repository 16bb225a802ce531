/*
 * Abstract base for CVL table handlers. Subclasses put query text in the shared dql buffer and run
 * it through getStatus or executeDql, each on a new admin session, and call createLastIPosition to
 * pick the next i_position for a row. The validate/repair path enters at validateRepair. It calls
 * updateDoc to compare a CVL document with its parent (CMG id, extra properties and
 * document_type_details), then calls finish to save, write an event or try to finalize. updateDoc
 * resets the msg prefix, msgLength and valRep fields that report, repairDocTypeDetails and the
 * parentId checks reuse, so those must run after updateDoc on the same instance.
 */
package com.hp.cks.concentra.core.metadataMgmt;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.hp.cks.common.helper.ReferenceListBean;
import com.hp.cks.concentra.core.document.CBaseObjectCreator;
import com.hp.cks.concentra.core.document.CSupportDoc;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.GeneralValidator;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

public abstract class CVLConfig
{

	protected static final int CVLCLASSIDX = 0;
	protected static final int TABLENAMEIDX = 1;
	protected static final int IPOSITIONIDX = 2;
	protected static final int VALUENAMEIDX = 3;
	protected static final int DETAILIDX = 4;

	/**
	 * Subclasses fill this before calling getStatus or executeDql; both read it through toString
	 * and neither clears it.
	 */
	protected StringBuffer dql = new StringBuffer();
	protected String tableName;
	protected boolean hasIPosition;
	protected ConcentraSession session;
	/**
	 * Static, so all instances share it. checkProperties keeps a stored value that differs only
	 * when the matching flag is false, so all-false flags preserve existing values.
	 */
	private static final boolean[] SHOULDRESET = new boolean[MetadataConfig.SMALLPROPNAMES.length];
	public static final String[] NEWPROPVALUES = new String[MetadataConfig.SMALLPROPNAMES.length];
	/**
	 * The prefix "<parent title>:<cvl title> " built by updateDoc; msgLength holds its length so
	 * report can trim back to it after each line.
	 */
	private StringBuffer msg = new StringBuffer();
	private String valRep;
	private int msgLength = 0;
	/**
	 * Rows of {parent type, expected child type}; updateDoc acts on the first row whose parent
	 * type matches.
	 */
	private static final String[][] docTypeRels;

	static
	{
		// NEWPROPVALUES gets empty strings rather than null because checkProperties calls equals
		// on each new value.
		for (int i = 0; i < SHOULDRESET.length; i++)
		{
			SHOULDRESET[i] = false;
			NEWPROPVALUES[i] = "";
		}

		// parent document type -> expected child document type
		docTypeRels = new String[][]
			{
				{ "property-parent",
						"value-parent" },
				{ "property-business-defined",
						"value-business-defined" },
				{ "property-childless",
						"value-childless" },
				{ "value-parent", "value-child" } };
	}

	public CVLConfig(ConcentraSession session, String tableName,
			boolean hasIPosition)
	{
		this.session = session;
		this.tableName = tableName;
		this.hasIPosition = hasIPosition;
	}

	/**
	 * Returns the status column of the last row read, or null when there are no rows; the admin
	 * session is disconnected on success and on failure.
	 */
	protected String getStatus() throws DfException, DmRepositoryException
	{
		String status = null;
		// check to see if an entry already exist
		ConcentraSession adminSession = ConcentraSessionManager
				.getAdminSession();

		IDfCollection result = null;
		try
		{
			result = DocbaseUtils.executeQuery(adminSession, dql.toString(),
					1, "ValueCVLConfig-add CVL Table entry"
							+ dql.toString());
			while (result.next())
			{
				status = result.getString("status");
			}
			result.close();
		}
		finally
		{
			adminSession.disconnect();
			DocbaseUtils.closeCollection(result);
		}
		return status;
	}

	/**
	 * The base version always returns null.
	 */
	public String getStatus(String docType, String parentName, String childName)
			throws DfException, DmRepositoryException
	{
		return null;
	}

	/**
	 * whereClause is appended straight after the table name, so it must be text that is valid
	 * there, such as a where condition or an empty string. Any failure is logged and rethrown as
	 * DmRepositoryException.
	 */
	public String createLastIPosition(String whereClause) throws DfException,
			DmRepositoryException
	{
		StringBuffer maxIPosDql = new StringBuffer(
				"select max(i_position) as m from dm_dbo.");
		maxIPosDql.append(tableName).append(" ").append(whereClause);

		IDfCollection qryResults = null;
		try
		{
			qryResults = DocbaseUtils.executeQuery(session,
					maxIPosDql.toString(), 0, "Max IPosition");
			// The aggregate yields one row, so only the first is read; a maximum of 30 returns
			// "40", leaving a gap of 10.
			if (qryResults.next())
			{
				int max = qryResults.getInt("m");
				max = max + 10;
				return Integer.toString(max);
			}
			qryResults.close();
		}
		catch (Exception e)
		{
			throw new DmRepositoryException(
					SessionLog
							.log(
									"Failed to get Max IPosition due to error: "
											+ e.getMessage(),
									-2, session, getClass()
											.getName()));
		}
		finally
		{
			DocbaseUtils.closeCollection(qryResults);
		}

		// Reached only when the query returns no row.
		return new String("10"); // default start value
	}

	public abstract void deleteEntry(String docType, String parentName,
			String childName) throws DfException, DmRepositoryException;

	/**
	 * Runs dql only for its effect and discards any rows; failures are logged under the subclass
	 * name and rethrown as DmRepositoryException.
	 */
	protected void executeDql() throws DfException, DmRepositoryException
	{
		ConcentraSession adminSession = ConcentraSessionManager.getAdminSession();
		IDfCollection result = null;
		try
		{
			result = DocbaseUtils.executeQuery(adminSession, dql.toString(),
					1,
							"ValueCVLConfig-add CVL Table entry" + dql.toString());
			result.close();
		}
		catch (Exception e)
		{
			throw new DmRepositoryException(
					SessionLog
							.log(
									"Failed to add CVL table entry due to error: "
											+ e.getMessage(),
									-2, session, getClass()
											.getName()));
		}
		finally
		{
			adminSession.disconnect();
			DocbaseUtils.closeCollection(result);
		}
	}

	public abstract void addEntry(String docType, String parentName,
			String childName) throws DfException, DmRepositoryException;

	/**
	 * The documents that get parentName appended are the ids in objectIds minus the second element
	 * of each String[] in documents. For example, ids {a,b,c} with documents holding b updates a
	 * and c; each is saved and logged as an update event.
	 */
	protected void addParentToMDOs(
			HashSet objectIds,
			String parentName,
			ArrayList documents)
		throws DfException, DmRepositoryException
	{
		HashSet docSet = new HashSet();
		docSet.addAll(objectIds);
		Iterator it = documents.iterator();
		while (it.hasNext())
		{
			String[] val = (String[]) it.next();
			docSet.remove(val[1]);
		}
		String updateMsg = "MDO Added new parent [" + parentName + "].";
		it = docSet.iterator();
		while (it.hasNext())
		{
			String rObjectId = (String) it.next();
			CSupportDoc doc = (CSupportDoc) CBaseObjectCreator
					.constructExistingCBaseObject(session, rObjectId);
			String[] mdo_parent_ids = doc.getMdoParentIds();
			// The array is one slot longer and parentName goes in the last slot; nothing checks
			// whether it is already present.
			String[] newMDOParentIds = new String[mdo_parent_ids.length + 1];
			int i;
			for (i = 0; i < mdo_parent_ids.length; i++)
				newMDOParentIds[i] = mdo_parent_ids[i];
			newMDOParentIds[i] = parentName;
			doc.setMdoParentIds(newMDOParentIds);
			doc.save();
			EventLog.insert(session, doc.getChronicleId(), doc.getObjectId(),
					doc.getObjectName(), doc.getImplicitVersionLabel(),
					"UIDOCPRUPD", updateMsg, doc.getFullTitle() + " updated.",
					null);
		}
	}

	public abstract void updateEntry(String docType, String parentName,
			String childName, String newValue)
		throws DfException, DmRepositoryException;

	public abstract void validateRepairCVLMDOs(
			MetadataConfig config,
			CSupportDoc cvlDoc,
			String valueName,
			boolean repair,
			boolean finalize,
			HashMap docMap)
		throws DfException, DmRepositoryException, ValidationException;

	private void repairDocTypeDetails(
			String docType,
			String newType,
			CSupportDoc cvlDoc)
		throws DmRepositoryException, DfException, ValidationException
	{
		// Uses the prefix state set by updateDoc and replaces all document_type_details with the
		// single new type.
		msg.append(" resetting document_type_details from [").append(docType)
				.append("] to [");
		msg.append(newType);
		this.report(msg, "]", msgLength, valRep);
		cvlDoc.setDocumentTypeDetails(new String[]
			{ newType });
	}

	/**
	 * Logs the prefix plus msg at level 1 on the global admin session, then cuts sb back to
	 * msgLength so the next call starts from the same prefix.
	 */
	protected void report(
			StringBuffer sb,
			String msg,
			int msgLength,
			String valRep)
	{
		sb.append(msg);
		SessionLog.log(sb.toString(), 1,
				MetadataAdmin.globals.session, valRep);
		sb.setLength(msgLength);
	}

	public void setAdditionalParms(HttpServletRequest request)
		throws DfException
	{
	}

	public void setAdditionalParms(String info)
	{
	}

	public abstract void setStatus(
			String docType,
			String parentName,
			String childName,
			String status,
			String value)
		throws DfException, DmRepositoryException;

	protected void updateList()
	{
		GeneralValidator.updateListForTable(session, tableName);
	}

	/**
	 * Maps old names to old values, using null where oldValues is shorter, then compares each new
	 * value with the old value of the same name. A differing value is overwritten in newValues
	 * with the old value when an old value exists and its reset flag is false. It counts as a
	 * change only when the name is absent or its flag is set. Example: old {A=x}, new {A="",B=""},
	 * flags false: A becomes x, B counts, so it returns true.
	 */
	private boolean checkProperties(
			String[] oldNames,
			String[] oldValues,
			String[] newNames,
			String[] newValues,
			boolean[] shouldResetValue)
	{
		HashMap propMap = new HashMap(oldNames.length);

		for (int i = 0; i < oldNames.length; i++)
		{
			propMap.put(oldNames[i], (i < oldValues.length) ? oldValues[i]
					: null);
		}

		boolean propChanged = false;
		for (int i = 0; i < newNames.length; i++)
		{
			String oldVal = (String) propMap.get(newNames[i]);
			if (!newValues[i].equals(oldVal)) // changed
			{
				if (oldVal != null && !shouldResetValue[i])
				{
					newValues[i] = oldVal;
				}
				else
				{
					propChanged = true;
				}
			}
		}
		return propChanged;
	}

	protected String[] getNewPropNames()
	{
		return MetadataConfig.SMALLPROPNAMES;
	}

	protected boolean[] getShouldReset()
	{
		return SHOULDRESET;
	}

	/**
	 * The base ignores valueName and returns the shared static array.
	 */
	protected String[] getNewPropValues(String valueName)
	{
		return NEWPROPVALUES;
	}

	/**
	 * A CMG mismatch is only reported; it is neither repaired nor counted as a change.
	 */
	private boolean updateDoc(
			CSupportDoc parentDoc,
			CSupportDoc cvlDoc,
			boolean repair)
		throws DfException, DmRepositoryException, ValidationException
	{
		boolean docChanged = false;
		msg.setLength(0);
		msg.append(parentDoc.getFullTitle()).append(":").append(
				cvlDoc.getFullTitle()).append(" ");
		msgLength = msg.length();
		valRep = repair ? "CVLConfig-repair" : "CVLConfig-validate";

		// check cmg
		if (!parentDoc.getCmgId().equals(cvlDoc.getCmgId()))
		{
			this.report(msg, "is not in correct CMG ", msgLength, valRep);
		}

		// check properties
		String[] newPropNames = getNewPropNames();
		// Cloned because checkProperties writes old values into this array, which would otherwise
		// alter the shared static defaults.
		String[] newPropValues = getNewPropValues(cvlDoc.getFullTitle()).clone();

		docChanged = checkProperties(cvlDoc.getExtraPropertyNames(), cvlDoc
				.getExtraPropertyValues(), newPropNames, newPropValues,
				getShouldReset());
		// Both arrays are replaced, so on repair any extra property outside getNewPropNames is
		// dropped from the document.
		if (docChanged && repair)
		{
			cvlDoc.setExtraPropertyNames(newPropNames);
			cvlDoc.setExtraPropertyValues(newPropValues);
		}

		// check document_type_details
		String[] docTypeDetails = cvlDoc.getDocumentTypeDetails();
		String docType = MetadataConstants.getDocumentTypeDetail(docTypeDetails);
		String[] parDocTypeDetails = parentDoc.getDocumentTypeDetails();
		String parDocType = MetadataConstants
				.getDocumentTypeDetail(parDocTypeDetails);

		// With exactly one detail, the first row for the parent type sets the expected child type;
		// when no row matches, nothing is checked.
		if (docTypeDetails.length == 1)
		{
			for (int i = 0; i < docTypeRels.length; i++)
			{
				String[] rel = docTypeRels[i];
				if (parDocType == rel[0])
				{
					if (docType != rel[1])
					{
						if (repair)
						{
							repairDocTypeDetails(parDocType, rel[1], cvlDoc);
							docChanged = true;
						}
						else
						{
							msg.append(
									" document_type_details is [").append(
									docType).append("] should be [");
							msg.append(rel[1]);
							this.report(msg, "]", msgLength, valRep);
						}
					}
					break;
				}
			}
		}
		else
		{
			// Zero or several details count as a change on repair even when no row matches the
			// parent type and the details stay as they are.
			if (repair)
			{
				this.report(msg, " removing extra document_type_details fields",
						msgLength, valRep);
				// set the document type details to the right value
				for (int i = 0; i < docTypeRels.length; i++)
				{
					String[] rel = docTypeRels[i];
					if (parDocType == rel[0])
					{
						repairDocTypeDetails(parDocType, rel[1], cvlDoc);
						break;
					}
				}
				docChanged = true;
			}
			else
			{
				this.report(msg, " has extra document_type_details fields",
						msgLength, valRep);
			}
		}
		return docChanged;
	}

	/**
	 * Properties are saved only when repairing and something changed. If finalization is tried, a
	 * failed promotion is logged, and no update event is written even when a repair was saved.
	 */
	private void finish(
			CSupportDoc cvlDoc,
			boolean docChanged,
			boolean repair,
			boolean finalize)
		throws DfException, DmRepositoryException, ValidationException
	{
		if (repair && docChanged)
		{
			cvlDoc.saveProperties("OBJPROPRTUPD", "");
		}

		if (finalize && !cvlDoc.getLifecycleState().equals("FINAL")
				&& cvlDoc.getCanCompleteWorkflow())
		{
			if (!cvlDoc.completeWorkflow("OBJPRMTFINAL",
					"Finalize MDO initial document", null))
			{
				SessionLog.log(cvlDoc.getFullTitle()
						+ ": Failed to promote to FINAL", 1,
						MetadataAdmin.globals.session, "validate");
			}
		}
		else if (repair && docChanged)
		{
			EventLog.insert(session, cvlDoc.getChronicleId(), cvlDoc
					.getObjectId(), cvlDoc.getObjectName(), cvlDoc
					.getImplicitVersionLabel(), "UIDOCPRUPD",
					"MDO object properties updated", cvlDoc.getFullTitle()
							+ " updated.", null);
		}
	}

	/**
	 * Logs a level-2 header, then checks or repairs the document against its parent before
	 * finishing.
	 */
	protected void validateRepair(
			CSupportDoc parentDoc,
			CSupportDoc cvlDoc,
			boolean repair,
			boolean finalize)
		throws DfException, DmRepositoryException, ValidationException
	{
		SessionLog.log("Metadata Validate [" + parentDoc.getFullTitle() + ":"
				+ cvlDoc.getFullTitle() + "]", 2,
				MetadataAdmin.globals.session, "Validate/Repair");

		boolean docChanged = updateDoc(parentDoc, cvlDoc, repair);
		finish(cvlDoc, docChanged, repair, finalize);
	}

	/**
	 * Also compares mdo parent ids with parentIds while ignoring order. A different count, or an
	 * expected id missing from the current set, replaces the whole array on repair; in validate
	 * mode each missing id is reported separately. Example: current {p1,p2}, expected {p1,p3}
	 * makes p3 missing, so {p1,p3} is stored.
	 */
	protected void validateRepair(
			CSupportDoc parentDoc,
			String[] parentIds,
			CSupportDoc cvlDoc,
			boolean repair,
			boolean finalize)
		throws DfException, DmRepositoryException, ValidationException
	{
		SessionLog.log("Metadata Validate [" + parentDoc.getFullTitle() + ":"
				+ cvlDoc.getFullTitle() + "]", 2,
				MetadataAdmin.globals.session, "Validate/Repair");
		boolean docChanged = updateDoc(parentDoc, cvlDoc, repair);

		// check the parentIds
		String[] pIds = cvlDoc.getMdoParentIds();
		if (pIds.length != parentIds.length)
		{
			if (repair)
			{
				this.report(msg, " number of parentIds changed.", msgLength,
						valRep);
				cvlDoc.setMdoParentIds(parentIds);
				docChanged = true;
			}
			else
			{
				this.report(msg, " need to change parentIds.", msgLength, valRep);
			}
		}
		else
		{
			HashSet pIdSet = new HashSet();
			for (int i = 0; i < pIds.length; i++)
			{
				pIdSet.add(pIds[i]);
			}
			for (int i = 0; i < parentIds.length; i++)
			{
				if (!pIdSet.contains(parentIds[i]))
				{
					if (repair)
					{
						this.report(msg, " parentIds modified.", msgLength,
								valRep);
						cvlDoc.setMdoParentIds(parentIds);
						docChanged = true;
						break;
					}
					else
					{
						this.report(msg, " need to modify parentIds.",
								msgLength, valRep);
					}
				}
			}
		}
		finish(cvlDoc, docChanged, repair, finalize);
	}

	/**
	 * The base returns null, and getReferenceLists stores that null as the table's entry.
	 */
	public ReferenceListBean buildReferenceListBean() throws DfException, DmRepositoryException
	{
		return null;
	}

}
