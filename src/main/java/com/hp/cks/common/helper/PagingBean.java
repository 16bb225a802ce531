package com.hp.cks.common.helper;

/**
 * class PagingBean is a small class to hold a URL to be followed when
 * selecting a paging option and the text to display for it.
 */
public class PagingBean {
	/**
	 * Both fields stay null until set.
	 */
	private String url = null;
	private String display=null;
	
	public String getURL() {
		return url;
	}

	public void setURL(String s) {
		url = s;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String s) {
		display = s;
	}
}
