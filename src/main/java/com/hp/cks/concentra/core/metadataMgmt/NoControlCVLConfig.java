/*
 * A ValueCVLConfig whose add, delete, status and update entry methods are empty overrides, so
 * those calls leave CVL table entries untouched. The constructor passes its arguments straight to
 * ValueCVLConfig, and any other inherited behavior stays in effect.
 */
package com.hp.cks.concentra.core.metadataMgmt;

import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.utils.DmRepositoryException;

public class NoControlCVLConfig extends ValueCVLConfig
{
    public NoControlCVLConfig(ConcentraSession session, String tableName, boolean hasIPosition,
        String valueColumnName)
    {
        super(session, tableName, hasIPosition, valueColumnName);
    }
    @Override
    public void addEntry(String newDocType, String parentName, String childName)
        throws DfException, DmRepositoryException
    {
        // does nothing
    }
    @Override
    public void deleteEntry(String docType, String parentName, String childName)
        throws DfException, DmRepositoryException
    {
        // does nothing
    }
    @Override
    public void setStatus(String newDocType, String parentName, String childName, String oldStatus,
        String newStatus)
        throws DfException, DmRepositoryException
    {
        // does nothing
    }
    @Override
    public void updateEntry(String newDocType, String parentName, String childName,
        String oldChildName)
        throws DfException, DmRepositoryException
    {
        // does nothing
    }
}
