/*
 * Groups two empty nested classes, PEQ and VoicingValues, under one outer class.
 */
package com.fennolor.logic.sbxapplogic.vendor.ibluz;

public class EQValues {

	public static class PEQ{
	}
	
	public static class VoicingValues {
	}
	
	
}
