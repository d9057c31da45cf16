/*
 * Exposes device and system queries, a blocking progress spinner, runtime permission checks, a
 * localization lookup, shared preferences and two non-cancelable dialogs to a Unity game through a
 * singleton created on first use. Most methods get the current activity by reading UnityPlayer's
 * static currentActivity field by reflection, and TryInitStaticMembers looks that field up once,
 * the first time the singleton or the activity is needed. UI work is posted to the activity's UI
 * thread with runOnUiThread. The spinner dialog, the preferences and the localization map live in
 * static fields shared across the process. The consent dialog stores its result in an instance
 * field that callers poll through CheckConsentGranted.
 */
package io.torverel.androidplugins.systeminfo;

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
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class RREtcetera
{
	/**
	 * Keys passed to RRSystemStrings.GetKey to build the consent dialog's title, message and
	 * button label.
	 */
	private static final String CONSENT_TITLE = "consent_title";
	private static final String CONSENT_MSG = "consent_message";
	private static final String CONSENT_ACCEPT = "consent_acceptBTN";

	/**
	 * Callers see only the ordinal, so the declaration order fixes the values: Unknown is 0,
	 * Granted is 1, Revoked is 2.
	 */
	private enum ConsentValue{
		Unknown,
		Granted,
		Revoked
	};

	private static RREtcetera _instance = null;
	/**
	 * One spinner dialog shared by all callers. It is created once and reused on each later show.
	 */
	private static ProgressDialog _activityDialog = null;

	/**
	 * Static, so entries added through any instance are seen by GetString, which is itself static.
	 */
	private static HashMap<String, String> mLocalizationMap = new HashMap<String, String>();

	//Unity messaging interface
	private static Class<?> _unityPlayerClass = null;
	/**
	 * Stays null if reflection fails, and then getActivity returns null.
	 */
	private static Field _unityPlayerActivityField = null;
	private static Method _unitySendMessageMethod = null;

	public static RREtcetera instance()
	{
		// Runs the reflection lookup and creates the singleton when no singleton exists yet.
		TryInitStaticMembers();
		return _instance;
	}

	private static void TryInitStaticMembers()
	{
		// After the first call the reflection lookup never runs again, even if it failed, because
		// the instance is still created below.
		if(_instance == null)
		{

			try
			{
				_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
				_unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
				_unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
			}
			catch (ClassNotFoundException e)
			{
				Log.i("AcmeGames", "could not find UnityPlayer class: " + e.getMessage());
			}
			catch (NoSuchFieldException e)
			{
				Log.i("AcmeGames", "could not find currentActivity field: " + e.getMessage());
			}
			catch (Exception e)
			{
				Log.i("AcmeGames", "unkown exception occurred locating getActivity(): " + e.getMessage());
			}

			_instance = new RREtcetera();
		}
	}

	/**
	 * A labelRes of 0 means the label was given as literal text instead of a string resource, so
	 * nonLocalizedLabel is used in that case.
	 */
	public static String getApplicationName() {
		ApplicationInfo applicationInfo = getActivity().getApplicationInfo();
		int stringId = applicationInfo.labelRes;
		return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getActivity().getString(stringId);
	}

	private static Activity getActivity()
	{
		TryInitStaticMembers();
		Activity retval = null;
		if(_unityPlayerActivityField != null)
		{
			try
		 	{
				// currentActivity is static, so the object passed to get is ignored. The class
				// object fills the argument.
				retval = (Activity)_unityPlayerActivityField.get(_unityPlayerClass);
			}
			catch(Exception e)
			{
				Log.i("AcmeGames", "error getting currentActivity: " + e.getMessage());
			}
		}
		return retval;
	}

	public String GetAndroidID()
	{
		return Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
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
		// Masking screenLayout keeps only the size bits. The other layout flags, such as long or
		// direction, are dropped before the switch.
		int size = getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		switch(size)
		{
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				return "SCREENLAYOUT_SIZE_SMALL";
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				return "SCREENLAYOUT_SIZE_NORMAL";
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				return "SCREENLAYOUT_SIZE_LARGE";
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				return "SCREENLAYOUT_SIZE_XLARGE";
			case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
				return "SCREENLAYOUT_SIZE_UNDEFINED";
		}

		return "UNKNOWN";
	}

	public boolean isLargeDevice()
	{
		int size = getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if(size == Configuration.SCREENLAYOUT_SIZE_LARGE || size == Configuration.SCREENLAYOUT_SIZE_XLARGE)
		{
			return true;
		}
		return false;
	}

	public boolean isTabletDevice()
	{
		Activity activity = getActivity();

		// Verifies if the Generalized Size of the device is XLARGE to be considered a Tablet
		boolean xlarge = ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);

		// If XLarge, checks if the Generalized Density is MDPI, HDPI or XHDPI
		if (xlarge)
		{
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// DENSITY_DEFAULT and DENSITY_MEDIUM are both 160, so the accepted densities are 160,
			// 240 and 320. An xlarge screen at 480 dpi returns false.
			if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
					|| metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH)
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
		PackageManager pm = getActivity().getPackageManager();
		// True for any device that reports no touchscreen feature. No TV-specific feature is
		// checked here.
		return (!pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN));
	}

	public boolean IsGoogleTVFeature()
	{
		PackageManager pm = getActivity().getPackageManager();
		return pm.hasSystemFeature("com.google.android.tv");
	}

	public long GetSystemAvailableMemory()
	{
        MemoryInfo mi = new MemoryInfo();
        ActivityManager activityManager = getActivityManager(getActivity());
        if (activityManager == null)
        {
            return 0;
        }
        activityManager.getMemoryInfo(mi);
        // Converts bytes to MiB. For example, 3221225472 available bytes give 3072.
        return mi.availMem / 1048576L;
    }

    public boolean IsLowMemory()
    {
        MemoryInfo mi = new MemoryInfo();
        ActivityManager activityManager = getActivityManager(getActivity());
        if (activityManager == null)
        {
            return false;
        }
        activityManager.getMemoryInfo(mi);

        return mi.lowMemory;
    }

    public int GetMemoryClass()
    {
    	ActivityManager activityManager = getActivityManager(getActivity());
    	if (activityManager == null)
    	{
			return 0;
		}

		return activityManager.getMemoryClass();
    }

    public int GetGLVersion()
    {
    	ActivityManager activityManager = getActivityManager(getActivity());
    	if (activityManager == null)
    	{
    		return 0;
    	}

    	// reqGlEsVersion packs the major version in the high 16 bits and the minor version in the
    	// low 16 bits. For example, 0x30002 means 3.2.
    	return activityManager.getDeviceConfigurationInfo().reqGlEsVersion;
    }

    public int GetRenderTargetCount()
    {
    	ActivityManager activityManager = getActivityManager(getActivity());
    	if (activityManager == null)
    	{
    		return 0;
    	}

    	int retval = 1;
    	// The shift keeps the major version: 0x30002 >> 16 gives 3, and 0x20000 gives 2, which
    	// keeps the default of 1.
    	int majorVersion = GetGLVersion() >> 16;
    	if (majorVersion >= 3)
    	{
            int[] maxDrawBuffers = new int[1];
            // The query reads from whichever GL context is current on the calling thread, so the
            // result depends on the thread that calls it.
            GLES30.glGetIntegerv(GLES30.GL_MAX_DRAW_BUFFERS, maxDrawBuffers, 0);
            retval = maxDrawBuffers[0];
	    }

    	return retval;
	}

	public boolean IsActivitySpinnerVisible()
	{
		if(_activityDialog != null && _activityDialog.isShowing())
			return true;
		else
			return false;
	}

	/**
	 * Shows or hides the spinner on the UI thread. A nonzero aAutoCloseMS also starts a timer that
	 * dismisses it after that many milliseconds.
	 */
	public void SetActivitySpinnerVisible(final boolean aIsVisible, final String aMessage, final int aAutoCloseMS)
	{
		getActivity().runOnUiThread(new Runnable(){
			public void run(){
				if(aIsVisible)
				{
					if(_activityDialog == null)
					{
						_activityDialog = new ProgressDialog(getActivity());
					}
					_activityDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					// Not cancelable, so the user cannot close it with the back key. Only a later
					// hide call or the auto-close timer removes it.
					_activityDialog.setCancelable(false);
					_activityDialog.setMessage(aMessage);
					_activityDialog.show();
				}
				else
				{
					if(_activityDialog != null && _activityDialog.isShowing())
					{
						_activityDialog.dismiss();
					}
				}
			}
		});


		// At 0 the spinner stays up until it is hidden explicitly. The timer runs regardless of
		// aIsVisible.
		if(aAutoCloseMS != 0)
		{
			Thread activityCloser = new Thread()
			{
				public void run()
				{
					try{
						// If the sleep is interrupted, the catch falls through and the dismissal
						// happens early.
						Thread.sleep(aAutoCloseMS);
					}
					catch(InterruptedException e) {}

					getActivity().runOnUiThread(new Runnable(){
						public void run(){
							// Dismisses whatever spinner is showing when the timer fires, even if
							// a later call showed it again.
							if(_activityDialog != null && _activityDialog.isShowing())
							{
								_activityDialog.dismiss();
							}
						}
					});
				}
			};

			activityCloser.start();
		}
	}

	//Permissions
	public boolean CheckApplicationPermission(String permission)
	{
		// Below API 23, permissions are granted at install time, so they are reported as held.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
	        return true;
		}
		
		return getActivity().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	private static SharedPreferences prefs = null;
	public boolean GetSharedPreferencesBoolean(String key)
	{
		// GetSharedPreferences() loads prefs on first use.
		if (GetSharedPreferences() != null)
			return prefs.getBoolean(key, false);
		else
			return false;
	}

	public boolean ShouldShowPermissionDialog(String permission)
	{
		return getActivity().shouldShowRequestPermissionRationale(permission);
	}
	
	public void RequestPermission(final String permission, int requestCode)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			// Before API 23 there is no runtime prompt, so the Unity callback is told right away
			// that the permission is granted.
			UnityPlayer.UnitySendMessage("RRAndroidAppPermission", "PermissionRequestCallbackInternal", "PERMISSION_GRANTED");
		}
		else
		{
			Activity activity = getActivity();
			if (activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
	        {
	        	//Permission already granted
	         	return;
	        }
	        else
	        {
	        	// The user's answer arrives through the activity's permission result callback, not
	        	// through this method.
	        	activity.requestPermissions(new String[] {permission}, requestCode);
	        }			
		}
	}
	
	/**
	 * Throws instead of returning null when the service is unavailable.
	 */
	private static ActivityManager getActivityManager(Context context)
	{
		ActivityManager result = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		if (result == null)
		{
			throw new UnsupportedOperationException("Could not retrieve ActivityManager");
		}
		else
		{
			return result;
		}
	}

	public void SetLocalizationMap(String aKey, String aValue){
		mLocalizationMap.put(aKey, aValue);
	}

	public static String GetString(String aKey){
		if(mLocalizationMap.containsKey(aKey)){
			return mLocalizationMap.get(aKey);
		}else{
			// An unknown key yields a visible marker instead of null. For example, "title" gives
			// "Missing Key:title".
			return "Missing Key:"+aKey;
		}
	}

	public static SharedPreferences GetSharedPreferences()
	{
		if (prefs == null)
		{
			// The file is named after the package, and the first call caches it for the life of
			// the process.
			prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		}
		return prefs;
	}

	private AlertDialog m_appLockedDialog = null;
	private AlertDialog m_appConsentDialog = null;
	/**
	 * These flags are never cleared in this class, so each dialog can be shown at most once per
	 * instance.
	 */
	private boolean m_isAppLockedDialogShowing = false;
	private boolean m_isAppConsentDialogShowing = false;
	/**
	 * Starts as 0 (Unknown) and becomes 1 (Granted) only when the consent button is tapped.
	 */
	private int m_userConsentValue = ConsentValue.Unknown.ordinal();

	public void ShowAppLockedDialog(final String aTitle,final String aMessage, final String aButtonLabel, final String aButtonURL){
		// The flag is set before the UI-thread post, so a second call made before the dialog
		// appears is also ignored.
		if(!m_isAppLockedDialogShowing){
			m_isAppLockedDialogShowing = true;

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_appLockedDialog = new AlertDialog.Builder(RREtcetera.getActivity())
							.setCancelable(false)
							.setTitle(aTitle)
							.setMessage(aMessage)
							.setPositiveButton(aButtonLabel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Opens the URL, then closes this activity and the activities
									// below it in the same task. A failure in finishAffinity is
									// only logged.
									Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(aButtonURL));
									getActivity().startActivity(i);

									try {
										getActivity().finishAffinity();
									}
									catch(Exception e) {
										Log.i("AcmeGames", "error calling finishAffinity: " + e.getMessage());
									}
								}
							})
							.setIcon(android.R.drawable.ic_dialog_alert)
							.show();
				}
			});
		}
	}

	public void ShowConsentDialog(){
		if(!m_isAppConsentDialogShowing){
			m_isAppConsentDialogShowing = true;

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_appConsentDialog = new AlertDialog.Builder(RREtcetera.getActivity())
							.setCancelable(false)
							.setTitle(RRSystemStrings.GetKey(CONSENT_TITLE))
							.setMessage(Html.fromHtml(RRSystemStrings.GetKey(CONSENT_MSG)))
							.setPositiveButton(RRSystemStrings.GetKey(CONSENT_ACCEPT), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									m_userConsentValue = ConsentValue.Granted.ordinal();
								}
							})
							.setIcon(android.R.drawable.ic_dialog_alert)
							.show();
				}
			});
		}
	}

	public int CheckConsentGranted(){
		return m_userConsentValue;
	}
}
