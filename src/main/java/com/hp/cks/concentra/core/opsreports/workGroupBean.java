package com.hp.cks.concentra.core.opsreports;

/**
 * A work group (a dm_group of the user's CMG) that operations reports can belong to.
 */
public class workGroupBean {

	private String wgname;

	/**
	 * The name is stored as given; null is not checked.
	 */
	public workGroupBean(String wgname) {
		this.wgname = wgname;
	}

	/** the group name */
	public String getWgname() {
		return wgname;
	}
}
