/*
 * The two kinds of event that a callback wrapper can carry.
 */
package com.fennolor.lib.protocolmgr;

public enum CtProtocolMgrEvents {
	PROTOCOL_INPUTSTREAM,
	EXTEND_TIMEOUT
}
