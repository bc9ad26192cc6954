package com.fennolor.logic.sbxapplogic;

/**
 * A peripheral the speaker reports for firmware update (0x95): its id and type, and the update
 * state and parameter last reported for it.
 */
public class PeripheralItem
{
	public int id;
	public int type;
	public int state;
	public int param;
}
