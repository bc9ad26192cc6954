/*
 * Serializable holder of an index, position and label; toString joins them with colons, so 2, 5
 * and "Tone" give "2:5:Tone".
 */
package com.fennolor.logic.sbxapplogic;

import java.io.Serializable;

public class RingEntryItem implements Serializable
{
	public int index;
	public int position;
	public String label;

	public String toString()
	{
		return "" + index + ":" + position + ":" + label;
	}
}
