/* Stand-in for the repository client API (com.seldevia.*): a content format (dm_format). */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfFormat {
	String getName() throws DfException;

	String getDOSExtension() throws DfException;

	String getMIMEType() throws DfException;
}
