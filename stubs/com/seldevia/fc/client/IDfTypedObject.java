/* Stand-in for the repository client API (com.seldevia.*): an object with typed attribute values. */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

public interface IDfTypedObject {
	String getString(String attr) throws DfException;

	int getInt(String attr) throws DfException;

	boolean getBoolean(String attr) throws DfException;

	double getDouble(String attr) throws DfException;

	IDfTime getTime(String attr) throws DfException;

	IDfId getId(String attr) throws DfException;

	String getRepeatingString(String attr, int index) throws DfException;

	int getValueCount(String attr) throws DfException;

	String getAllRepeatingStrings(String attr, String separator) throws DfException;

	int getAttrCount() throws DfException;

	IDfAttr getAttr(int index) throws DfException;

	IDfId getObjectId() throws DfException;
}
