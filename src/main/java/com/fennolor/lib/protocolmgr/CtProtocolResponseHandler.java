/*
 * Base for handlers that each receive a byte array through onResponse.
 */
package com.fennolor.lib.protocolmgr;

abstract class CtProtocolResponseHandler {
	private CtProtocolResponseHandler chainedHandler = null;

	public abstract void onResponse(byte[] params);
}
