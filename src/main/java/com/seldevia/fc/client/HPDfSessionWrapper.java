/*
 * Declares an empty public class with no fields or methods.
 */
package com.seldevia.fc.client;

public class HPDfSessionWrapper {
}
