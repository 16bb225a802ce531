/* Stand-in for the repository client API (com.seldevia.*): a folder. */
package com.seldevia.fc.client;

public interface IDfFolder extends IDfSysObject {
}
