/* Stand-in for the repository client API (com.seldevia.*): sign-in data (domain and user argument are ignored). */
package com.seldevia.fc.common;

public class DfLoginInfo implements IDfLoginInfo {
	private String user;
	private String password;

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDomain(String domain) {
	}

	public void setUserArg1(String arg) {
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
