/* Stand-in for the repository client API (com.seldevia.*): the version labels of an object. */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfVersionLabels {
	String getImplicitVersionLabel() throws DfException;

	int getVersionLabelCount() throws DfException;

	String getVersionLabel(int index) throws DfException;
}
