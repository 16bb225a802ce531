/* Stand-in for the repository client API (com.seldevia.*): a document. */
package com.seldevia.fc.client;

public interface IDfDocument extends IDfSysObject {
}
