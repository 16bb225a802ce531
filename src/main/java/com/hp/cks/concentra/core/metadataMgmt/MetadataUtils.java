/*
 * Query helpers that return metadata-dictionary documents of the MSM CMGs as lists of two-element
 * String arrays, full title first and object id second. Both build DQL around
 * MetadataConstants.INCMGCLAUSE, which that class's static initializer must have set. Each runs
 * the query through DocbaseUtils, copies the rows, closes the collection and turns a DfException
 * into a logged DmRepositoryException. getLTMDODocuments reads final documents of one collection
 * whose language is not EN_US. getDocuments reads EN_US documents whose collections list given MDO
 * parents.
 */
package com.hp.cks.concentra.core.metadataMgmt;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;

import java.util.ArrayList;

public class MetadataUtils
{
    /**
     * Returns FINAL documents of collection colId whose language_code differs from EN_US. The id
     * is quoted with single quotes doubled, and an empty list means no document matched.
     */
    public static ArrayList getLTMDODocuments(ConcentraSession session, String colId) throws
        DfException, DmRepositoryException
    {
        StringBuffer dql = new StringBuffer();
        ArrayList answers = new ArrayList();
        String[] values = null;
        IDfCollection result = null;
        try
        {
            dql.append("select doc.r_object_id, doc.full_title from c_support_doc doc, c_support_col"
                + " col where doc.cmg_id ");
            dql.append(MetadataConstants.INCMGCLAUSE);
            dql.append(" and doc.language_code<>"
                + "'EN_US'");
            dql.append(" and doc.col_id=col.r_object_id and col.r_object_id=");
            dql.append("'").append(String.valueOf(colId).replace("'", "''")).append("'");
            dql.append(" and doc.lifecycle_state=");
            dql.append("'").append("FINAL").append("'");
            // The description passed to executeQuery carries the whole DQL text.
            result = DocbaseUtils.executeQuery(session,
                dql.toString(), 1, "ValueCVLConfig-createCVLMDOs CVL Table entry" +
                dql.toString());
            while (result.next())
            {
                values = new String[2];
                values[0] = result.getString("full_title");
                values[1] = result.getString("r_object_id");
                answers.add(values);
            }
            result.close();
        }
        catch (DfException e)
        {
            throw new DmRepositoryException(SessionLog.log("failed to create CVL Table entry - "
                + e.getMessage(),
                -2, session, "DocbaseUtils"));
        }
        finally
        {
            DocbaseUtils.closeCollection(result);
        }
        return answers;
    }
    /**
     * Get all Document that are related to the specified MDO parent id
     * 
     * @param session
     * @param mdoParentId
     * @param includePropertyChild
     *            If true then return only those documents that are 'FINAL',
     *            else return documents that are not property-child
     * @return list of {full_title, r_object_id} pairs
     * @throws DfException
     * @throws DmRepositoryException
     */
    public static ArrayList getDocuments(ConcentraSession session, String mdoParentId,
        boolean includePropertyChild)
        throws DfException, DmRepositoryException
    {
        return getDocuments(session, new String[]
            {
                mdoParentId
            }, includePropertyChild);
    }
    /**
     * Ids are embedded as quoted literals with single quotes doubled. The array must hold at least
     * one id, because the two characters removed after the loop are assumed to be the trailing ",
     * " separator.
     */
    public static ArrayList getDocuments(ConcentraSession session, String[] mdoParentIds,
        boolean includePropertyChild)
        throws DfException, DmRepositoryException
    {
        StringBuffer dql = new StringBuffer();
        ArrayList answers = new ArrayList();
        String[] values = null;
        IDfCollection result = null;
        // distinct used to eliminate translations
        try
        {
            dql.append(
                "select distinct doc.r_object_id, doc.full_title from c_support_doc doc, c_support_col"
                    + " col where doc.cmg_id ")
                .append(
                MetadataConstants.INCMGCLAUSE);
            dql.append(" and doc.language_code=" + "'EN_US'");
            dql.append(" and doc.col_id=col.r_object_id");
            dql.append(" and col.document_type='" + MetadataConstants.MDO_METADATADICTIONARY +
                "' and ANY col.mdo_parent_ids in (");
            for (int i = 0; i < mdoParentIds.length; i++)
            {
                dql.append("'").append(String.valueOf(mdoParentIds[i]).replace("'", "''")).append("', ");
            }
            // Example: ids {a, b} give "in ('a', 'b', ", which is trimmed to "in ('a', 'b'" before
            // the closing parenthesis.
            dql.setLength(dql.length() - 2);
            dql.append(") ");
            /*
             * if childless, dont need to check if defaulted to ancestor
             */
            if (!includePropertyChild)
            {
                // With includePropertyChild false, property-child collections are excluded and
                // documents in any lifecycle state are kept. With true, property-child collections
                // stay in but only FINAL documents are returned.
                dql.append(" and not ANY col.document_type_details='"
                    + MetadataConstants.MDO_PROPERTYCHILD + "'");
            }
            /*
             * parents, dont need docs which have not yet been completed
             */
            else
            {
                dql.append(" and doc.lifecycle_state=");
                dql.append("'").append("FINAL").append("'");
            }
            result = DocbaseUtils.executeQuery(session,
                dql.toString(), 1, "ValueCVLConfig-createCVLMDOs CVL Table entry" +
                dql.toString());
            while (result.next())
            {
                values = new String[2];
                values[0] = result.getString("full_title");
                values[1] = result.getString("r_object_id");
                answers.add(values);
            }
            result.close();
            // Returning inside try still runs finally, which closes the collection.
            return answers;
        }
        catch (DfException e)
        {
            throw new DmRepositoryException(SessionLog
                .log("Failed to create CVL Table entry due to error: " + e.getMessage(),
                    -2, session, "getDocuments()"));
        }
        finally
        {
            DocbaseUtils.closeCollection(result);
        }
    }
}
