/* Stand-in for the repository client API (com.seldevia.*): the stored values of one object. */
package com.seldevia.fc.client.impl.store;

import java.util.LinkedHashMap;
import java.util.List;

public final class ObjectData {
	public String id;
	public String type;
	public LinkedHashMap<String, Object> single = new LinkedHashMap<String, Object>();
	public LinkedHashMap<String, List<Object>> repeating = new LinkedHashMap<String, List<Object>>();
}
