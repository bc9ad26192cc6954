/*
 * Holds static context and toast fields, both starting null, and an empty nested LittleEndian
 * class.
 */
package com.fennolor.logic.sbxapplogic.vendor.ibluz;

import android.content.Context;
import android.widget.Toast;

public class BluzUtils {

	private static Context appContext = null;
	private static Toast toast = null;
	
	public static class LittleEndian {
	}
	
}
