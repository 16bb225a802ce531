/* Stand-in for the repository client API (com.seldevia.*): the factory of content operations. */
package com.seldevia.com;

import com.seldevia.operations.IDfCancelCheckoutOperation;
import com.seldevia.operations.IDfCheckinOperation;
import com.seldevia.operations.IDfCheckoutOperation;
import com.seldevia.operations.IDfExportOperation;
import com.seldevia.operations.IDfImportOperation;

public interface IDfClientX {
	String getDFCVersion();

	IDfImportOperation getImportOperation();

	IDfCheckinOperation getCheckinOperation();

	IDfExportOperation getExportOperation();

	IDfCheckoutOperation getCheckoutOperation();

	IDfCancelCheckoutOperation getCancelCheckoutOperation();
}
