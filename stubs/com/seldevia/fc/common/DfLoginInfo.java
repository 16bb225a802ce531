/* Stand-in for the repository client API (com.seldevia.*): sign-in data (password, domain and user argument are ignored). */
package com.seldevia.fc.common;

public class DfLoginInfo implements IDfLoginInfo {
	private String user;

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
	}

	public void setDomain(String domain) {
	}

	public void setUserArg1(String arg) {
	}

	public String getUser() {
		return user;
	}
}
