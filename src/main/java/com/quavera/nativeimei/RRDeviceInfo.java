/*
 * Supplies a device identifier string to an Android app hosted by Unity. The first call to
 * instance() looks up the UnityPlayer class by reflection and caches the class, its
 * currentActivity field and its UnitySendMessage method in static fields; lookup failures are only
 * logged, which leaves those fields null. getDeviceIMEI gets an activity through getActivity and
 * returns the first usable value among the telephony device ID, the ANDROID_ID setting and a newly
 * generated random UUID.
 */
package com.quavera.nativeimei;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

public class RRDeviceInfo
{
	private static RRDeviceInfo _instance= null;
	private static Class<?> _unityPlayerClass;
	private static Field _unityPlayerActivityField;
    private static Method _unitySendMessageMethod;
    /**
     * Public so callers can supply an activity, which is used whenever the reflected field is
     * missing or unreadable.
     */
    public static Activity _activity;
	
	public static RRDeviceInfo instance() {
		if(_instance == null) {
			try
			{
				_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
				_unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
				_unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
			}
			catch (ClassNotFoundException e)
			{
				Log.i("QuaveRa", "could not find UnityPlayer class: " + e.getMessage());
			}
			catch (NoSuchFieldException e)
			{
				Log.i("QuaveRa", "could not find currentActivity field: " + e.getMessage());
			}
			catch (Exception e)
			{
				Log.i("QuaveRa", "unkown exception occurred locating getActivity(): " + e.getMessage());
			}
			
			// The instance is created even when reflection failed, so later calls never retry the
			// lookup.
			_instance = new RRDeviceInfo();
		}
		return _instance;
	}

	// Prefers UnityPlayer.currentActivity; falls back to the explicitly set activity.
	private static Activity getActivity()
	{
		if (_unityPlayerActivityField != null)
		{
			try
			{
				// currentActivity is read as a static field, so Field.get ignores the object
				// argument passed here.
				return (Activity)_unityPlayerActivityField.get(_unityPlayerClass);
			}
			catch (Exception e)
			{
				Log.i("QuaveRa", "error getting currentActivity: " + e.getMessage());
			}
		}
		return _activity;
	}

	
	public	String getDeviceIMEI()
	{
		TelephonyManager telephonyManager;
		telephonyManager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId;
		if (telephonyManager !=null){
			try {
				deviceId = telephonyManager.getDeviceId();
			} catch (SecurityException e) {
				deviceId = null;
			}
			// A null, empty or refused device ID moves on to the fallbacks.
			if (deviceId != null && (!deviceId.isEmpty())){
				return deviceId;
			}else{
				String android_id = Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID); 
				if (android_id != null){
					return android_id;
				}else{
					// Each call that reaches this fallback generates a new UUID, so the returned
					// value differs every time.
					UUID uuid = UUID.randomUUID();
					if (uuid != null){
						return uuid.toString();
					}else{
					 	Log.i("----->>>>>> Invalid UUID", "");
						return "";
					}
				}
			}
		}else{
			String android_id = Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID); 
			if (android_id != null){
				return android_id;
			}else{
				UUID uuid = UUID.randomUUID();
				if (uuid != null){
					return uuid.toString();
				}else{
				 	Log.i("----->>>>>> Invalid UUID", "");
					return "";
				}
			}
		}
		
	}

}
