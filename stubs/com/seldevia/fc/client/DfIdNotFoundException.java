/* Stand-in for the repository client API (com.seldevia.*): an object id that names no object. */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public class DfIdNotFoundException extends DfException {
	public DfIdNotFoundException(String message) {
		super(message);
	}
}
