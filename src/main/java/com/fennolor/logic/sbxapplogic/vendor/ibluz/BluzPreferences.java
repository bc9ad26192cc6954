/*
 * Stores and reads values in the private shared-preferences file Cache_MusicList, which is opened
 * again on every call. put writes only Boolean, Integer and String values. putObject builds on
 * put: it serializes any object with Java serialization, Base64-encodes the bytes and stores the
 * text as a String. getObject reverses this, reading the String through get, decoding it and
 * deserializing it. Writes use commit, so they finish before the call returns.
 */
package com.fennolor.logic.sbxapplogic.vendor.ibluz;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class BluzPreferences {

	private static String TAG = "SbxAppLogic."+ BluzPreferences.class.getSimpleName();
	
	/**
	 * Get value by String type
	 */
	public static Object get(Context context, String key, Object defaultValue) {
		// Returns the stored value of any type, or defaultValue when the key is missing; any
		// exception instead yields the Integer 0.
		Object mObject = new Object();
		try{
			final String MUSIC_LIST_PREFS = "Cache_MusicList";
			SharedPreferences datalist = context.getSharedPreferences(MUSIC_LIST_PREFS , Context.MODE_PRIVATE);
		    Object object =  datalist.getAll().get(key);
		    mObject = (object== null) ? defaultValue: object;   
		}catch(Exception e){
			e.printStackTrace();
			mObject = 0;
		}
		return mObject;
	}
	
	/**
	 * Remove value by String type
	 */
	public static void remove(Context context, String key){
		final String MUSIC_LIST_PREFS = "Cache_MusicList";	
		SharedPreferences datalist = context.getSharedPreferences(MUSIC_LIST_PREFS , Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = datalist.edit();
		editor.remove(key);
		editor.commit();
	}
	
	/**
	 * Get object by String type
	 */
	
	public static Object getObject(Context context, String key){
		// A plain Object comes back when the key is missing or decoding fails, so callers must
		// check the type before casting.
		Object obj = new Object();
		// The stored value must be a String or absent; the empty-string default makes a missing
		// key skip decoding below.
		Object default_obj = get(context, key, "");
		String mBase64 = (String)default_obj;
		
		if(mBase64.length() != 0){
			try{
				//从temp 获取对象
				byte[] base64String = Base64.decode(mBase64.getBytes(), Base64.DEFAULT);
				ByteArrayInputStream bais = new ByteArrayInputStream(base64String);
				ObjectInputStream ois = new ObjectInputStream(bais);
				
				obj = ois.readObject();
				ois.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return obj;
	}
	
    /**
     * Save value by String type
     */
	public static void put(Context context, String key, Object value){
	    final String MUSIC_LIST_PREFS = "Cache_MusicList";
		SharedPreferences datalist = context.getSharedPreferences(MUSIC_LIST_PREFS , Context.MODE_PRIVATE);
	    SharedPreferences.Editor localEditor = datalist.edit();
	    
	    if(value instanceof Boolean){
	    	localEditor.putBoolean(key, (Boolean)value);
	    }else if(value instanceof Integer){
	    	localEditor.putInt(key, (Integer)value);
	    }else if(value instanceof String){
	    	localEditor.putString(key, (String)value);
	    }else{
	    	// Other types, including null, are only logged; the commit below then saves nothing
	    	// new for this key.
	    	Log.e(TAG,"Unexpected type:"+key+"="+value);
	    }
	    localEditor.commit();
	}
	
    /*
     * save a object by String type          
     */
	public static void putObject(Context context, String key, Object value){
		// Any serialization failure, such as a value that is not Serializable, is printed and
		// nothing is stored.
		try{
			// 先将对象保存到内存
			ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream(); 
			ObjectOutputStream mObjectOutputStream = new ObjectOutputStream(mByteArrayOutputStream);
			mObjectOutputStream.writeObject(value);
			// 将stream 转成String类型
			String sBase64 = new String(Base64.encode(mByteArrayOutputStream.toByteArray(),Base64.DEFAULT));
			//将String 写入到temp中
			put(context, key, sBase64);
			mByteArrayOutputStream.close();
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	

}
