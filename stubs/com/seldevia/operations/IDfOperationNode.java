/* Stand-in for the repository client API (com.seldevia.*): one item of an operation. */
package com.seldevia.operations;

public interface IDfOperationNode {
}
