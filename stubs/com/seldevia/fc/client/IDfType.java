/* Stand-in for the repository client API (com.seldevia.*): a repository type. */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfType {
	String getName() throws DfException;

	String getSuperName() throws DfException;
}
