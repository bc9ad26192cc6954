/*
 * Pairs an event with its arguments. The array's elements are added one by one to a new list, so
 * replacing a slot of the passed array later does not change this wrapper, and a null array gives
 * an empty list.
 */
package com.fennolor.lib.protocolmgr;

import java.util.ArrayList;

public class CtProtocolMgrCallbackWrapper {
	CtProtocolMgrEvents event;
	ArrayList<Object>	arguments = null;

	public CtProtocolMgrCallbackWrapper(CtProtocolMgrEvents event, Object [] arg) {
		this.event = event;
		arguments = new ArrayList<Object>();
		if (arg != null) {
	    	for(Object argument : arg) {
	    		arguments.add(argument);
	    	}
		}
	}

	public CtProtocolMgrEvents getEvent() {
		return event;
	}

	/**
	 * An index at or past the end gives null, as does a stored null; a negative index throws from
	 * the list.
	 */
	public Object getArgument(int i) {
		if (i < arguments.size())
			return arguments.get(i);
		return null;
	}
}
