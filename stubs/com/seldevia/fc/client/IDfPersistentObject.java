/* Stand-in for the repository client API (com.seldevia.*): a stored object. */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

public interface IDfPersistentObject extends IDfTypedObject {
	void setString(String attr, String value) throws DfException;

	void setInt(String attr, int value) throws DfException;

	void setBoolean(String attr, boolean value) throws DfException;

	void setDouble(String attr, double value) throws DfException;

	void setTime(String attr, IDfTime value) throws DfException;

	void setId(String attr, IDfId value) throws DfException;

	IDfValue getValue(String attr) throws DfException;

	int getRepeatingInt(String attr, int index) throws DfException;

	boolean getRepeatingBoolean(String attr, int index) throws DfException;

	IDfTime getRepeatingTime(String attr, int index) throws DfException;

	IDfValue getRepeatingValue(String attr, int index) throws DfException;

	void setRepeatingString(String attr, int index, String value) throws DfException;

	void insertString(String attr, int index, String value) throws DfException;

	void appendString(String attr, String value) throws DfException;

	void appendInt(String attr, int value) throws DfException;

	void appendBoolean(String attr, boolean value) throws DfException;

	void appendTime(String attr, IDfTime value) throws DfException;

	void appendValue(String attr, IDfValue value) throws DfException;

	void remove(String attr, int index) throws DfException;

	void removeAll(String attr) throws DfException;

	void truncate(String attr, int count) throws DfException;

	int findString(String attr, String value) throws DfException;

	boolean hasAttr(String attr) throws DfException;

	int findAttrIndex(String attr) throws DfException;

	int getAttrDataType(String attr) throws DfException;

	boolean isAttrRepeating(String attr) throws DfException;

	IDfType getType() throws DfException;

	void save() throws DfException;

	void destroy() throws DfException;

	boolean fetch(String typeName) throws DfException;

	void revert() throws DfException;

	String dump() throws DfException;

	boolean isDirty() throws DfException;
}
