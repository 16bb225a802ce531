/* Stand-in for the repository client API (com.seldevia.*): the factory of content operations. */
package com.seldevia.com;

import com.seldevia.fc.client.DfClient;
import com.seldevia.operations.IDfCancelCheckoutOperation;
import com.seldevia.operations.IDfCheckinOperation;
import com.seldevia.operations.IDfCheckoutOperation;
import com.seldevia.operations.IDfExportOperation;
import com.seldevia.operations.IDfImportOperation;
import com.seldevia.operations.impl.DfOperation;

public class DfClientX implements IDfClientX {
	public String getDFCVersion() {
		return DfClient.getDFCVersion();
	}

	public IDfImportOperation getImportOperation() {
		return new DfOperation.Import();
	}

	public IDfCheckinOperation getCheckinOperation() {
		return new DfOperation.Checkin();
	}

	public IDfExportOperation getExportOperation() {
		return new DfOperation.Export();
	}

	public IDfCheckoutOperation getCheckoutOperation() {
		return new DfOperation.Checkout();
	}

	public IDfCancelCheckoutOperation getCancelCheckoutOperation() {
		return new DfOperation.CancelCheckout();
	}
}
