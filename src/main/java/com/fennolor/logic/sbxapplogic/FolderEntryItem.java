/*
 * A serializable record of an entry's type, index and name; toString joins them with colons, so 2,
 * 5 and "Rock" give "2:5:Rock".
 */
package com.fennolor.logic.sbxapplogic;

import java.io.Serializable;

public class FolderEntryItem implements Serializable
{
	public int type;
	public int index;
	public String name;

	@Override
	public String toString()
	{
		String rv = "";
		rv = Integer.toString(this.type);
		rv += ":";
		rv += Integer.toString(this.index);
		rv += ":";
		rv += this.name;
		return (rv);
	}
}
