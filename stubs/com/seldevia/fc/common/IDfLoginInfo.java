/* Stand-in for the repository client API (com.seldevia.*): sign-in data. */
package com.seldevia.fc.common;

public interface IDfLoginInfo {
	void setUser(String user);

	void setPassword(String password);

	void setDomain(String domain);

	void setUserArg1(String arg);

	String getUser();
}
