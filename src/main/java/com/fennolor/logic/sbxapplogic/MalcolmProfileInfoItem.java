package com.fennolor.logic.sbxapplogic;

/**
 * One profile slot of the speaker, as decoded from the packed Malcolm profile info word: the
 * profile's type and subtype, its flags and how many parameters it holds.
 */
public class MalcolmProfileInfoItem
{
	public int type;
	public int subType;
	public boolean isDefault;
	public boolean isAutoSave;
	public boolean isUpdateAble;
	public boolean isCustomizable;
	public int numberParam;
	public int flags;
}
