/*
 * Joins non-null strings and returns String.hashCode of the result as decimal text, so "ab","c"
 * matches "a","bc".
 */
package com.hp.cks.common.helper;

public class PropertyHash {

	private String hash="";
	
	public PropertyHash() {
	}
	
	public void AddValue(String s){
		if (s!=null) {hash += s;}
	}
	
	public void AddValues(String[] s){
		if (s!=null) {
			for(int i=0;i<s.length;i++){AddValue(s[i]);}
		}
	}
	
	public String CalcHash() {
		return Integer.toString(hash.hashCode());
	}
	
}
