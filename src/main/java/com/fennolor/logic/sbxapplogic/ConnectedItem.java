package com.fennolor.logic.sbxapplogic;

/**
 * A device connected to the speaker through the relay (e.g. a wireless subwoofer), as discovered
 * by GetRelayMessageInfo, with the connection state last reported for it.
 */
public class ConnectedItem
{
	public int deviceId;
	public int deviceType;
	/**
	 * The state last reported, replaced on each report.
	 */
	private int connectionState;

	public void setConnectionState(int connectionState)
	{
		this.connectionState = connectionState;
	}
}
