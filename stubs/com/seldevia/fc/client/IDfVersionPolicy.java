/* Stand-in for the repository client API (com.seldevia.*): the version numbering of an object. */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfVersionPolicy {
	String getNextMajorLabel() throws DfException;
}
