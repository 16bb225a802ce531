/* Stand-in for the repository client API (com.seldevia.*): a single attribute value. */
package com.seldevia.fc.client;

public interface IDfValue {
	String asString();
}
