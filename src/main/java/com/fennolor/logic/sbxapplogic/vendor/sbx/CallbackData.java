/*
 * Carries code and status (both -1 until set) plus a list created on first add(), which returns
 * this for chaining; get() returns null out of range.
 */
package com.fennolor.logic.sbxapplogic.vendor.sbx;

import java.util.ArrayList;

public class CallbackData {
	int code = -1;
	int status = -1;
	ArrayList<Object> items = null;
	
	public CallbackData add(Object object) {
		if (items == null) {
			items = new ArrayList<Object>();
		}
		if (items != null) {
			items.add(object);
		}
		return this;
	}
	
	public Object get(int index) {
		if (items != null && index >= 0 && index < items.size()) {
			return items.get(index);
		}
		return null;
	}
	
}
