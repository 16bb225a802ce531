/* Stand-in for the repository client API (com.seldevia.*): a virtual document link (dmr_containment). */
package com.seldevia.fc.client;

public interface IDfContainment extends IDfPersistentObject {
}
