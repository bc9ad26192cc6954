package com.fennolor.lib.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//
//                  S U P P O R T   F O R   C H E C K I N G
//                     S Y S T E M   O P E R A T I O N S
//
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!

public class CtUtilitySystemCheck
{
	/**
	* Gets the time when the code is built.
	* 
	* @param context Context
	* @return Time of when the code is built in milliseconds or 0 if failed to get it.
	*/
	public static long getBuildTime(Context context)
	{
		long result = 0;
	
		try
		{
			// Any failure here, including a missing classes.dex entry (null), is swallowed and
			// leaves the result at 0.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
			ZipFile zipFile = new ZipFile(appInfo.sourceDir);
			ZipEntry classesEntry = zipFile.getEntry("classes.dex");
			// ZIP entry times come from the archive metadata, so the value is only as exact as the
			// packaging tool wrote it.
			result = classesEntry.getTime();
			// Runs only when every earlier step succeeds; an exception before this line skips the
			// close.
			zipFile.close();
		}
		catch (Exception ex) {}
	
		return result;
	}
}

//------------------------------------------------------------------------------
// END OF FILE
//------------------------------------------------------------------------------
