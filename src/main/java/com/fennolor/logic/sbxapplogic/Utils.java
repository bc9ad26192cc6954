package com.fennolor.logic.sbxapplogic;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class Utils {
	//===================================
	// Public Variables
	//===================================	
	public static Context appContext						= null;
	public static DisplayMetrics displayMetrics = null;
	public static float density;
	
	//===================================
	// Private Variables
	//===================================
	private static boolean initialized						= false;
	private static BitmapFactory.Options decodeOptions 		= null;
	private static Object lock 							    = new Object();

	public static String      defaultName = null;
	public static String      fallbackName = null;

	//===================================
	// Public Bitwise Functions
	//===================================		

	/**
	 * Helper function to get half a value, casted as float.
	 */
	public static float half(double n)
	{
		return (float) (n/2);
	}

	/**
	 * Converts size from DIP to pixels.
	 * User must set displayMetrics first before using this function.
	 * @see #displayMetrics
	 */
	public static float dip(float size)
	{	
		if(displayMetrics == null)
		{
			Log.verbose("SbxAppLogic.BluzUtils", "[DIP] get mDisplayMetrics first before using BluzUtils.DIP().");
		}
		else
		{
    		size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, displayMetrics);
		}
    	
    	return size;	
    }
	
	
	/**
	 * Ensure accuracy of a float value when displayed.
	 * Displayed value should have 2 decimal places. 
	 */
	public static double roundTwoDecimals(double value)
	{
		 DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
	     return Double.valueOf(df.format(value));
	}

	/**
	 * Builds the code most significant bit first, one bit per key in list order. A key sets its
	 * bit only if it is positive and still fits under the target. Once the sum equals the target,
	 * every later bit is zero. Example: target 3.5 with keys -128, 64, ..., 1, 0.5, ... sets the
	 * bits for 2, 1 and 0.5.
	 */
	private static int greedyBitsLow(float target, ArrayList values)
	{
		int				result				= 0;	// The resulting bit-resolution for the target parameter.
		float			sum					= 0.0f; // Keeps track of the sum, so that we can effectively reject values that can make it greater than the target.

		for(int i = 0; i < values.size (); i++)        // Try to fit values into the target in list order, positive values only.
		{
			// Assumes every element is a Float. Any other type throws ClassCastException.
			float value = (Float) values.get(i);

			if(target != sum 			&&
			   (sum + value) <= target 	&&
			   value > 0)               // Positive float-values with corresponding bit-resolution gets precedence.
			{
				result = (result << 1) + 1; // Bit-resolution is not applied.
				sum += value;               // Keep track of old sum, to check against next sum.
			}
			else
			{
				result = (result << 1);     // Bit-resolution is applied.
				// The sum variable remains the same for the next iteration.
			}
		}

		return result;
	}

	/**
	 * Returns the formatted duration for the progress and max video duration.
	 */	
	public static String formatDuration(int duration)
	{
		// Output is h:mm:ss from one hour upward and m:ss below that. Any milliseconds under a
		// whole second are truncated.
		String resultTime = "";
		
		int seconds = duration / 1000;
		if(seconds >= 3600) //hh:mm:ss
		{
			int hours = seconds / 3600;
			int minutes = (seconds % 3600) / 60;
			int secs = (seconds % 3600)%60;

			// DISPLAY
		   	resultTime = String.format("%01d:%02d:%02d", hours, minutes, secs);
		}
		else //mm:ss
		{	
			int minutes = seconds / 60;
			int secs = seconds % 60;
					
			// DISPLAY
		   	resultTime = String.format("%01d:%02d", minutes, secs);
		}
		
		return resultTime;
	}

	/*
	 * Returns the time in "HH:mm:ss" format
	 */
	public static String formatTime(long time)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		
		return formatter.format(time).toString();
	}
	
	/**
	 * Each char becomes hex with no zero padding, so values below 0x10 give one digit and the
	 * output cannot be split back into chars. Example: "A\n" gives "41a".
	 */
	public static String stringToHex(String arg) 
	{	
	     char[] chars = arg.toCharArray();
	     StringBuffer hex = new StringBuffer();
	     for (int i = 0; i < chars.length; i++)
	     {
	       hex.append(Integer.toHexString((int)chars[i]));
	     }
	     return hex.toString();
	}
	
	
	/**
	 * Bytes are written in the order 4, 5, 0, 1, 2, 3, not in array order. The array needs at
	 * least 6 bytes, otherwise ArrayIndexOutOfBoundsException is thrown.
	 */
	public static String formatMacAddress(byte[] mac)
	{
		String macAddress =  String.format("%02X", mac[4]);
		macAddress += ":" + String.format("%02X", mac[5]);
		macAddress += ":" + String.format("%02X", mac[0]);
		macAddress += ":" + String.format("%02X", mac[1]);
		macAddress += ":" + String.format("%02X", mac[2]);
		macAddress += ":" + String.format("%02X", mac[3]);

		return macAddress;
	}

	/*
	 * Converts array of integer to arraylist of integer
	 */
	public static ArrayList<Integer> toIntegerList(int[] x)
	{
	    ArrayList<Integer> y = new ArrayList<Integer>();
	    for(int i = 0; i < x.length; i++)
	    	y.add(x[i]);
	    
	    return y;
	}
	
	/*
	 * Split string at the last white-space(" ")
	 */
	public static void splitFirstSpace(String txt, String[] param)
	{
		int i = 0;
		String desc = null;
		String index = null;
		
		if (txt == null)
			return;
		if (param == null)
			return;
		if (param.length < 2) {
			return;
		}
		
		// The scan does not stop early, so desc ends up as the text before the last space.
		for(i = 0; i < txt.length(); i++) {
			if(txt.charAt(i) == " ".charAt(0)) {
				desc = txt.substring(0,i);
			}
        }

		if(desc != null) {
			// A leading space alone gives an empty desc, and param is then left unchanged. With a
			// trailing space, index becomes "" and is still written.
			if(!desc.isEmpty()) {
				if((txt.length() - desc.length()) > 0)
					index = txt.substring(desc.length()+1);
			}
		}

		if(index != null && desc != null) {
			param[0] = desc;
			param[1] = index;
		}
	}
	
	
	/**
	 * Check if Wireless connection is enabled
	 */
	public static boolean isWifiConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		if(network != null)
		{
			if(network.getState()== NetworkInfo.State.CONNECTED)
			{
				Log.debug("SbxAppLogic.BluzUtils", "WI-FI available.");
				return true;				
			}
		}
		
		return false;
	}

	/**
	 * Casts a double value to a float-value.
	 */
	public static float toFloat(double i)
	{
		return (float)i;
	}

	/**
	 * Decodes a 16-bit code, least significant bit first. Bit 0 is worth 1/256, bit 14 is worth 64
	 * and bit 15 is worth -128, which gives 16 bits of two's complement with 8 fraction bits. Bits
	 * above 15 are ignored. Example: 0x0380 decodes to 0.5 + 1 + 2 = 3.5.
	 */
	public static float bitsToFloat(int bits)
	{
		ArrayList keys = new ArrayList<Float>();
		keys.add((float)0.00390625);  // ie (1.0/               ((float)(1 << 8)))
		keys.add((float)0.0078125);   // ie (1.0/               ((float)(1 << 7)))  Bit-wise addition of 2's compliment numbers.
		keys.add((float)0.015625);    // ie (1.0/               ((float)(1 << 6)))
		keys.add((float)0.03125);     // ie (1.0/               ((float)(1 << 5)))
		keys.add((float)0.0625);      // ie (1.0/               ((float)(1 << 4)))
		keys.add((float)0.125);       // ie (1.0/               ((float)(1 << 3)))  (1.0 / ((float)8))
		keys.add((float)0.25);        // ie (1.0/               ((float)(1 << 2)))  (1.0 / ((float)4))
		keys.add((float)0.5);         // ie (1.0/               ((float)(1 << 1)))  (1.0 / ((float)2))
		keys.add((float)1.0);         // ie (1.0/               ((float)(1 << 0)))
		keys.add((float)2.0);         // ie  1.0f *             ((float)(1 << 1))   (1.0 * ((float)2))
		keys.add((float)4.0);         // ie  1.0f *             ((float)(1 << 2))   (1.0 * ((float)4))
		keys.add((float)8.0);         // ie  1.0f *             ((float)(1 << 3))   (1.0 * ((float)8))
		keys.add((float)16.0);         // ie  1.0f *             ((float)(1 << 4))   (1.0 * ((float)16))
		keys.add((float)32.0);         // ie  1.0f *             ((float)(1 << 5))   (1.0 * ((float)32))
		keys.add((float)64.0);         // ie  1.0f *             ((float)(1 << 6))   (1.0 * ((float)64))
		// This must stay the last key because it carries the sign weight. Its order has to match
		// the reversed key list in encodeSignedBits.
		keys.add((float)-128.0); // ie -1.0f *             ((float)(1 << 7))
		float	value	= (float)0.0;

		for(int i = 0; i < keys.size (); i++)
		{
			float	key	= (Float) keys.get(i);

			if((bits & 1) != 0)      // Check for 'added' or 'not-added' key.
			{
				value += key;        // If selected, then key is added to the sum.
			}

			bits = bits >> 1;           // Shift to next bit.
		}

		return value;
	}

	/**
	 * @param[in] f					The floating point-value.
	 * @return						The floating point-value multiplied by 2.
	 */
	public static int twiceToInt(float f)
	{
		return (int)(f * (float)2.0);
	}

	/**
	 * @param[in] target			The floating point-value that needs to be converted to bit-resolution.
	 * @param[in] v					The vector of floating point keys.
	 * @return						The bit-resolution of the target parameter is returned here.
	 *
	 * @note						The algorithm will try to fit the values into
	 * 								the target bit-resolution in list order.
	 */
	private static int greedyBitsHigh(float target, ArrayList v)
	{
		int				result				= 1;	// The resulting bit-resolution for the target parameter.
		float			sum					= 0.0f; // Keeps track of the sum, so that we can effectively reject values that can make it greater than the target.
		for(int i = 0; i < v.size(); i++)
		{
			float value = (Float) v.get(i);
			if((sum + value) <= target)
			{
				result = (result << 1) + 1; // Bit-resolution is not applied.
				sum += value;               // Keep track of old sum, to check against next sum.
			}
			else
			{
				result = (result << 1);     // Bit-resolution is applied.
				// The sum variable remains the same for the next iteration.
			}
		}

		return result;
	}

	/*
	 * Returns the time in "HH:mm:ss:SSS" format
	 */
	public static String formatTimeMillis(long time)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss:SSS");
		return formatter.format(time).toString();
	}

	/**
	 * @param[in] path				The file path to extract the last path segment from.
	 * @return						The last path segment.
	 */
	public static String lastPathSegment(String path)
	{
		String 		result 		= null;
		String		lastSegment = "";
		int			start		= -1;

		if(path != null)
		{
			// Searching from length-2 skips a trailing slash. A path with no earlier slash gives
			// "". An empty path makes the start index -2, which also finds nothing.
			start = path.lastIndexOf("/", path.length() - 2);

			if(start >= 0)
			{
				if(path.endsWith("/"))
				{
					lastSegment = path.substring(start + 1, path.length() - 1);
				}
				else
				{
					lastSegment = path.substring(start + 1);
				}
			}

			result = lastSegment;
		}

		return result;
	}

	/**
	 * Round to the nearest half number.
	 */
	public static double roundToHalf(double n)
	{
		// Example: 2.3 becomes 2.5 and 2.2 becomes 2.0. Math.round rounds halves upward, so -1.25
		// becomes -1.0.
		return (double)Math.round(n * 2) / 2;
	}

	/**
	 * @param[in] dictValue			The dictionary value to convert into bit-resolution.
	 * @return						The bit-resolution of the dictValue parameter is returned here.
	 */
	public static int encodeSignedBits(float dictValue)
	{
		ArrayList keys = new ArrayList<Float>();
		keys.add((float)-128.0); // ie -1.0f *               ((float)(1 << 7)))
		keys.add((float)64.0);   // ie  1.0f *               ((float)(1 << 6)))
		keys.add((float)32.0);    // ie  1.0f *              ((float)(1 << 5)))
		keys.add((float)16.0);     // ie  1.0f *             ((float)(1 << 4)))
		keys.add((float)8.0);     // ie  1.0f *             ((float)(1 << 3))   (1.0 * ((float)8))
		keys.add((float)4.0);     // ie  1.0f *             ((float)(1 << 2))   (1.0 * ((float)4))
		keys.add((float)2.0);     // ie  1.0f *             ((float)(1 << 1))   (1.0 * ((float)2))
		keys.add((float)1.0);     // ie (1.0/               ((float)(1 << 0)))
		keys.add((float)0.5);     // ie (1.0/               ((float)(1 << 1)))  (1.0 / ((float)2))
		keys.add((float)0.25);    // ie (1.0/               ((float)(1 << 2)))  (1.0 / ((float)4))
		keys.add((float)0.125);   // ie (1.0/               ((float)(1 << 3)))  (1.0 / ((float)8))
		keys.add((float)0.0625);  // ie (1.0/               ((float)(1 << 4)))  Bit-wise addition of 2's compliment numbers.
		keys.add((float)0.03125); // ie (1.0/               ((float)(1 << 5)))
		keys.add((float)0.015625);  // ie (1.0/               ((float)(1 << 6)))
		keys.add((float)0.0078125);   // ie (1.0/               ((float)(1 << 7)))
		keys.add((float)0.00390625);  // ie (1.0/               ((float)(1 << 8)))

		int					bits		= 0;

		if(dictValue >= 0.0f)
		{
			bits = greedyBitsLow (dictValue, keys);
		}
		else
		{
			bits = greedyBitsHigh(dictValue, keys);
		}

		return bits;
	}
	
	/**
	 * @param[in] path				The file path to extract the basename from.
	 * @return						The basname of the file path.
	 */
	public static String baseName(String path)
	{
		String 		result 		= null;
		String		baseNameVal	= "";
		int			start		= -1;

		if(path != null)
		{
			start = path.lastIndexOf("/", path.length() - 2);

			if(start >= 0)
			{
				if(path.endsWith("/"))
				{
					baseNameVal	= path.substring(start + 1, path.length() - 1);
				}
				else
				{
					baseNameVal	= path.substring(start + 1);
					// Only the final dot is cut. A name like "a.tar.gz" keeps "a.tar".
					int ext 	= baseNameVal.lastIndexOf('.');

					if(ext >= 0)
					{
						baseNameVal	= baseNameVal.substring(0, ext);
					}
				}
			}

			result = baseNameVal;
		}

		return result;
	}

	public static String truncateName(String txt)
	{
		 String ext = null;

		 if (txt == null) {
			 txt = null;
			 return txt;
		 }

		 //Truncate the detected filename if there is
		 //an extesion at the last part
		 int index = txt.lastIndexOf('.');
		 if (index >= 0) 
		 {
			 // Only extensions of up to 4 characters after the dot are removed. The text is then
			 // cut to 28 characters plus "...".
			 int len = txt.length() - index;
			 if (len <= 5) {
				 ext = txt.substring(0, index);
				 txt = ext;
			 }
		 }

		 int textlimit = 28;
          
		 if (txt.length() >= textlimit) {
			 StringBuilder name = new StringBuilder();
			 name.append(txt.substring(0,textlimit));
			 name.append("...");
			 txt =  name.toString();
		 }
		
		return txt;
	}

	public static String dropPrefix(String name)
	{
		String value = name;
		// The first 5 characters are dropped only when the name is longer than 5. A null name
		// throws.
		if (value.length() > 5)
			value = value.substring(5);
		return value;
	}

}
