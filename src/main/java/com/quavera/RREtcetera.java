/*
 * Bridges a Unity game to Android by reading the current activity from Unity's player class
 * through reflection and answering device, memory, graphics, permission and preference queries
 * against it. A single lazily built instance and most static helpers share one path: each call
 * runs the reflection lookup once if needed, then fetches the activity fresh through getActivity.
 * UI work such as the spinner and the locked-app dialog is posted to the activity's UI thread.
 * Localized strings and preferences are held in static caches that live for the process.
 */
package com.quavera;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.opengl.GLES30;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class RREtcetera 
{
	private static RREtcetera _instance; 
	private static Class<?> _unityPlayerClass;
	private static Field _unityPlayerActivityField;
	private static Method _unitySendMessageMethod;

	private AlertDialog m_appLockedDialog = null;
	private boolean m_isAppLockedDialogShowing = false;

	private static ProgressDialog _activityDialog;

	/**
	 * Any static or instance entry point may trigger the one-time setup, so callers need no
	 * separate init step.
	 */
	public static RREtcetera instance()
	{
		TryInitStaticMembers();
		return _instance;
	}
	
	private static void TryInitStaticMembers()
	{
		// The instance is created even when a lookup fails, so a failed lookup is not retried and
		// the reflected fields stay null for the process.
		if(_instance == null)
		{
			try 
			{
			    _unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
				_unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
				_unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", new Class<?>[] {String.class, String.class, String.class});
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
			
			//programatically construct
			_instance = new RREtcetera();
		}
	}
	
	public static String getApplicationName() 
	{
		ApplicationInfo applicationInfo = getActivity().getApplicationInfo();
	    int stringId = applicationInfo.labelRes;
	    // A labelRes of 0 means the label was given as literal text rather than a string resource,
	    // so nonLocalizedLabel is used instead.
	    return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getActivity().getString(stringId);
	}
	
	private static Activity getActivity()
	{
		TryInitStaticMembers();
		Activity activity = null;
		if (_unityPlayerActivityField != null) 
		{
			try 
			{
				// currentActivity is a static field, so the class object passed here is ignored by
				// Field.get; on any failure the method returns null.
				activity = (Activity)_unityPlayerActivityField.get(_unityPlayerClass);
			}
			catch (Exception e)
			{
				Log.i("QuaveRa", "error getting currentActivity: " + e.getMessage());
			}
		}
		return activity;
	}
	
	public String GetAndroidID()
	{
		Activity activity = getActivity();
		return android.provider.Settings.Secure.getString(activity.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
	}
	public int getDensityDpi()
	{
		Activity activity = getActivity();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		return metrics.densityDpi;
	}
	
	
	public String getScreenLayoutString()
	{
		Activity activity = getActivity();
		Configuration config = activity.getResources().getConfiguration();
		
		String result = "UNKNOWN";
		// Only the size bits of screenLayout are compared; a value matching none of the cases
		// leaves the result as "UNKNOWN".
		switch(config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
		{
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			result = "SCREENLAYOUT_SIZE_LARGE";
			break;
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			result = "SCREENLAYOUT_SIZE_SMALL";
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			result = "SCREENLAYOUT_SIZE_NORMAL";
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			result = "SCREENLAYOUT_SIZE_XLARGE";
			break;
		case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
			result = "SCREENLAYOUT_SIZE_UNDEFINED";
			break;
		}
		
		return result;
	}
	
	public boolean isLargeDevice()
	{
		Activity activity = getActivity();
		Configuration config = activity.getResources().getConfiguration();
		switch(config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
		{
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			return true;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			return true;
		}
		return false;
	}
	
	public boolean isTabletDevice()
	{
		Activity activity = getActivity();
		Configuration config = activity.getResources().getConfiguration();
		boolean xlarge = ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
		        == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		
		if(xlarge)
		{
        	DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			// DENSITY_DEFAULT and DENSITY_MEDIUM are both 160, so this accepts 160, 240 and 320
			// dpi; an xlarge screen at 480 dpi returns false.
			if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT 
				|| metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
				|| metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
				|| metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH)
			{
				return true;
			}
		}
		
		return false;
	}
	
	public int OSSDKVersion()
	{
		return Build.VERSION.SDK_INT;
	}
	
	public String DeviceModel()
	{
		return Build.MODEL;
	}
	
	public String DeviceManufac()
	{
		return Build.MANUFACTURER;
	}
	
	public boolean IsGoogleTV()
	{
		Activity activity = getActivity();
		// Only the lack of a touchscreen is tested, so any device without one reports true here.
		return (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN));
	}
	
	public boolean IsGoogleTVFeature()
	{
		Activity activity = getActivity();
		return (activity.getPackageManager().hasSystemFeature("com.google.android.tv"));
	}
	
	public long GetSystemAvailableMemory()
	{
		MemoryInfo mi = new MemoryInfo(); 
		ActivityManager activityManager = getActivityManager(getActivity()); 
		if(activityManager == null)
			return 0; 
	    activityManager.getMemoryInfo(mi); 
	    
	    // availMem is in bytes and is divided by 1048576 to give whole MiB, truncating; for
	    // example 1,610,612,736 bytes gives 1536.
	    return mi.availMem / 1048576L; 
	}
	
	public boolean IsLowMemory()
	{
		MemoryInfo mi = new MemoryInfo(); 
		ActivityManager activityManager = getActivityManager(getActivity()); 
		if(activityManager == null)
			return false; 
	    activityManager.getMemoryInfo(mi);
	    
	    return mi.lowMemory;
	}
	
	public int GetMemoryClass()
	{
		ActivityManager activityManager = getActivityManager(getActivity()); 
		if(activityManager == null)
			return 0;
		// The memory class is the per-app heap limit in megabytes.
		return activityManager.getMemoryClass();
	}
	
	public int GetGLVersion()
	{
		ActivityManager activityManager = getActivityManager(getActivity()); 
		if(activityManager == null)
		{
			return 0;
		}
		else
		{
		   // reqGlEsVersion holds the major version in the upper 16 bits and the minor in the
		   // lower 16, so 0x00030001 means OpenGL ES 3.1.
		   return activityManager.getDeviceConfigurationInfo().reqGlEsVersion;
		}
	}
	
	public int GetRenderTargetCount()
	{
		ActivityManager activityManager = getActivityManager(getActivity()); 
		if(activityManager == null)
		{
			return 0;
		}
		else
		{
	        //gles 3.x
	        if(GetGLVersion() >= 0x00030000)//196608
	        {
	            int[] buffer = new int[1];
	            // glGetIntegerv reads from the GL context current on the calling thread, so this
	            // must be called on the render thread.
	            GLES30.glGetIntegerv(GLES30.GL_MAX_DRAW_BUFFERS, buffer, 0);
	            return buffer[0];
	        }
	        else
	        {
	            // Devices below OpenGL ES 3.0 are treated as having one render target.
	            return 1;
	        }
		}
	}
	
	public boolean IsActivitySpinnerVisible()
	{
		return _activityDialog != null && _activityDialog.isShowing();
	}
	public void SetActivitySpinnerVisible(final boolean aIsVisible, final String aMessage, final int aAutoCloseMS)
	{
		Activity activity = getActivity();
		// All dialog work is posted to the UI thread, so this method returns before the spinner
		// appears or hides.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(aIsVisible)
				{
					// One static dialog is reused across calls; only the message changes when it
					// is shown again.
					if(_activityDialog == null)
						_activityDialog = new ProgressDialog(getActivity());
					
					_activityDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					_activityDialog.setCancelable(false);
					_activityDialog.setMessage(aMessage);
					_activityDialog.show();
				}
				else
				{
					if(_activityDialog != null && _activityDialog.isShowing())
						_activityDialog.dismiss();
				}
			}
		});
		
		// With a non-zero delay a background thread waits, then dismisses the shared dialog
		// whether or not it is still the showing that this call started; an interrupted sleep just
		// dismisses early.
		if(aAutoCloseMS != 0)
		{
			Thread thread = new Thread()
			{
			    @Override
			    public void run() 
			    {
			        try
			        {
			            Thread.sleep(aAutoCloseMS);
			        } catch (InterruptedException e) {}

			        Activity activity = getActivity();
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if(_activityDialog != null && _activityDialog.isShowing())
								_activityDialog.dismiss();
						}
					});
			    }
			};
			thread.start();
		}
	}

	public boolean CheckApplicationPermission(String permission) 
	{
		// Before Android 6.0 permissions are granted at install time, so the check reports true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
		{
			return getActivity().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
		}
		return true;
	}

	public boolean GetSharedPreferencesBoolean(String key)
	{
		boolean result = false;
		// GetSharedPreferences loads the cached prefs on first use.
		if (GetSharedPreferences() != null)
			result = prefs.getBoolean(key, false);
		return result;
	}

	public boolean ShouldShowPermissionDialog(String permission)
	{
		// shouldShowRequestPermissionRationale exists only from Android 6.0 (API 23) onward.
		return getActivity().shouldShowRequestPermissionRationale(permission);
	}

	public void RequestPermission(String permission, int requestCode)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) 
		{
			// Below Android 6.0 the grant is reported straight to Unity's RRAndroidAppPermission
			// object, since no runtime request exists.
			UnityPlayer.UnitySendMessage("RRAndroidAppPermission", "PermissionRequestCallbackInternal", "PERMISSION_GRANTED");
		}
		else
		{
			Activity activity = getActivity();
			// When the permission is already granted, no request is made and nothing is sent to
			// Unity from here.
			if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
			{
				activity.requestPermissions(new String[]{permission}, requestCode);
			}
		}
	}

	private static ActivityManager getActivityManager(Context context)
	{ 
		ActivityManager activityManager =
			(ActivityManager)context.getSystemService(Activity.ACTIVITY_SERVICE);
		// A missing service throws UnsupportedOperationException, so the memory and GL callers
		// pass that exception up rather than returning their zero or false default.
		if (activityManager == null)
			throw new UnsupportedOperationException("Could not retrieve ActivityManager");

		return activityManager;
	}

	private static HashMap<String, String> m_localizationMap = new HashMap<String, String>();
	public void SetLocalizationMap(String key, String value)
	{
		// A repeated key overwrites the earlier value; the map is static, so every instance shares
		// it.
		m_localizationMap.put(key, value);
	}

	public static String GetString(String key)
	{
		// An unknown key returns the text "Missing Key:" followed by the key, so gaps show up in
		// the UI instead of failing.
		String value = "Missing Key:" + key;
		if (m_localizationMap.containsKey(key))
			value = m_localizationMap.get(key);
		return value;
	}

	private static SharedPreferences prefs = null;
	public static SharedPreferences GetSharedPreferences()
	{
		if(prefs == null)
			prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), android.content.Context.MODE_PRIVATE);
		return prefs;
	}

	public void ShowAppLockedDialog(final String aTitle, final String aMessage, final String aButtonLabel, final String aButtonURL)
	{
		// The flag is set before posting and never cleared, so the dialog can be shown at most
		// once per instance.
		if(!m_isAppLockedDialogShowing)
		{
			m_isAppLockedDialogShowing = true;
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					m_appLockedDialog = new AlertDialog.Builder(getActivity())
							.setCancelable(false) //cannot cancel
							.setTitle(aTitle)
							.setMessage(aMessage)
							.setPositiveButton(aButtonLabel,
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											// The button opens the URL with ACTION_VIEW, then
											// finishAffinity closes this task's activities; any
											// error from that close is only logged.
											Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(aButtonURL));
											getActivity().startActivity(i);
											// Close all of our Activities
											try {
												getActivity().finishAffinity();
											} catch (Exception e) {
												Log.i("QuaveRa", "error calling finishAffinity: " + e.getMessage());
											}
										}
									})
							.setIcon(android.R.drawable.ic_dialog_alert)
							.show();
				}
			});
		}
	}
}
