/*
 * Runs a runtime-permission flow as a state machine for Android 6.0 and later, as a fragment with
 * no layout of its own. The flow waits until both onCreateView and OnUnityReady have run, then
 * checks external storage, then phone state, and ends in Done. SetState stores the new state and
 * runs the matching Init method. Each Init method either moves on, calls requestPermissions, or
 * shows a dialog that cannot be cancelled and whose buttons call SetState again. The system
 * answers through onRequestPermissionsResult, which sends each permission to OnPermissionGranted
 * or OnPermissionDenied. When the app settings screen returns, onResume starts the flow again from
 * storage.
 */
package com.quavera;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class RRPermissionFragment extends Fragment {
	//BEGIN: Constants
	private static final String PERMISSION_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
	private static final String PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
	private static final String PERMISSION_GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";
	private static final String PERMISSION_ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
	/**
	 * One request code is shared by all four permissions, so results are told apart by permission
	 * name, not by code.
	 */
	public static final int PERMISSION_REQUEST_CODE = 1000;
	//
	private static final String PERMISSION_BUTTON_RETRY = "permission_button_retry";
	/**
	 * These keys are not Android resource IDs; GetString resolves them through
	 * RRSystemStrings.GetKey.
	 */
	private static final String PERMISSION_BUTTON_CLOSE_GAME = "permission_button_closegame";
	private static final String PERMISSION_BUTTON_IMSURE = "permission_button_imsure";
	private static final String PERMISSION_BUTTON_SETTINGS = "permission_button_settings";
	//
	private static final String PERMISSION_CALLS_TITLE = "permission_title_calls";
	private static final String PERMISSION_CALLS_DENIED_BODY = "permission_text1_calls";
	/**
	 * The denied-forever bodies are format strings: the storage one is given the game name and the
	 * application name, the calls one only the application name.
	 */
	private static final String PERMISSION_CALLS_DENIED_FOREVER_BODY = "permission_text2_calls";
	//
	private static final String PERMISSION_STORAGE_TITLE = "permission_title_storage";
	private static final String PERMISSION_STORAGE_DENIED_BODY = "permission_text1_storage";
	private static final String PERMISSION_STORAGE_DENIED_FOREVER_BODY = "permission_text2_storage";
	//
	private static final String PERMISSION_CONTACTS_TITLE = "permission_title_contacts";
	private static final String PERMISSION_CONTACTS_DENIED_BODY = "permission_text1_contacts";
	//
	private static final String PERMISSION_LOCATION_TITLE = "permission_title_location";
	private static final String PERMISSION_LOCATION_DENIED_BODY = "permission_text1_location";
	//
	private static final String PERMISSION_CHECK_READ_PHONE_STATE_KEY = "CHECKED_READ_PHONE_STATE";
	//END: Constants

	//BEGIN: Properties
	public enum eState
	{
		/**
		 * None is the starting state, and onRequestPermissionsResult ignores every result while
		 * the state is None.
		 */
		None,
		ExternalStorage,
		/**
		 * A Denied state means the system would still show its prompt, so a retry dialog appears.
		 * A DeniedForever state means it would not, so the dialog offers the settings screen
		 * instead.
		 */
		ExternalStorageDenied,
		ExternalStorageDeniedForever,
		// - - -
		ReadPhoneState,
		ReadPhoneStateDenied,
		ReadPhoneStateDeniedForever,
		// - - -
		GetAccounts,
		GetAccountsDenied,
		// - - -
		AccessLocation,
		AccessLocationDenied,
		// - - -
		Settings,
		Quit,
		Done
	}
	//END: Properties

	//BEGIN: Fields
	private static eState m_state = eState.None;
	/**
	 * Empty until TryInit reads the game_name string resource; the storage dialog messages use it
	 * as a format argument.
	 */
	private String m_gameName = "";
	/**
	 * The flow starts only when both flags are true, so onCreateView and OnUnityReady may arrive
	 * in either order; whichever comes second starts it.
	 */
	private boolean m_isUnityReady = false;
	private boolean m_isViewCreated = false;
	//
	private int m_storageCheckCount = 0;
	private int m_phoneCheckCount = 0;
	private int m_accountsCheckCount = 0;
	private int m_locationCheckCount = 0;
	//
	private boolean m_hasShownStoragePopup = false;
	private boolean m_hasShownPhonePopup = false;
	private boolean m_hasShownAccountsPopup = false;
	private boolean m_hasShownLocationPopup = false;
	//
	AlertDialog m_storageDialog = null;
	AlertDialog m_phoneDialog = null;
	AlertDialog m_accountsDialog = null;
	AlertDialog m_locationDialog = null;
	//END: Fields

	//BEGIN: Functions
	public void SetState(eState aState)
	{
		Log("SetState::eState:" + aState.toString());
		// m_state is static, so it is shared by every instance of this fragment in the process and
		// outlives a recreated fragment. The counters and flags are per instance.
		m_state = aState;

		// The Init methods run synchronously and often call SetState again. A granted storage
		// permission, for example, runs InitExternalStorage, then InitReadPhoneState, then
		// InitDone on one call stack. None falls to default and does nothing.
		switch (m_state) {
			//
			case ExternalStorage: InitExternalStorage(); break;
			case ExternalStorageDenied: InitExternalStorageDenied(); break;
			case ExternalStorageDeniedForever: InitExternalStorageDeniedForever(); break;
			//
			case ReadPhoneState: InitReadPhoneState(); break;
			case ReadPhoneStateDenied: InitReadPhoneStateDenied(); break;
			case ReadPhoneStateDeniedForever: InitReadPhoneStateDeniedForever(); break;
			//
			case GetAccounts: InitGetAccounts(); break;
			case GetAccountsDenied: InitGetAccountsDenied(); break;
			//
			case AccessLocation: InitAccessLocation(); break;
			case AccessLocationDenied: InitAccessLocationDenied(); break;
			//
			case Settings: InitSettings(); break;
			case Quit: InitQuit(); break;
			case Done: InitDone(); break;
			//
			default: break;
		}
	}

	//BEGIN: Fragment
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log("onCreateView");
		m_isViewCreated = true;
		TryInit();
		// The view is whatever the base Fragment returns, so the fragment adds no layout; only the
		// fact that a view was created matters here.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume()
	{
		Log("onResume::m_state:" + m_state.toString());
		// Runs on every resume but only reacts to the Settings state.
		AutoInitState();
		super.onResume();
	}
	//END: Fragment

	public void OnUnityReady()
	{
		Log("OnUnityReady");
		m_isUnityReady = true;
		TryInit();
	}

	private void TryInit()
	{
		if (m_isViewCreated && m_isUnityReady)
		{
			// Below API 23 permissions are granted at install time, so the flow goes straight to
			// Done.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) //Marshmallow devices.
			{
				//NOTE: Game name is used a lot in this feature!
				//BEGIN: Get Game Name
				m_gameName = getString(getResources().getIdentifier("game_name", "string", getActivity().getPackageName()));
				Log.i("QuaveRa", "Game name retrieved from getString:" + m_gameName);
				//END: Get Game Name
				SetState(eState.ExternalStorage);
			}
			else //Other Android devices.
			{
				SetState(eState.Done);
			}
		}
	}

	private void Log(String aMsg)
	{
		Log.i("QuaveRa", "RRPermissionFragment::" + aMsg);
	}

	private boolean IsDialogPresent()
	{
		// True if any of the four dialogs is currently showing.
		return m_storageDialog != null || m_phoneDialog != null || m_accountsDialog != null || m_locationDialog != null;
	}

	private void AutoInitState()
	{
		//BEGIN: Restart the permission flow when returning from the settings screen.
		if (m_state == eState.Settings) {
			SetState(eState.ExternalStorage);
		}
		//END: Restart the permission flow when returning from the settings screen.
	}

	//BEGIN: Init States
	private void InitExternalStorage()
	{
		// checkSelfPermission on the Activity exists from API 23, which TryInit checks before
		// starting the flow.
		if (getActivity().checkSelfPermission(PERMISSION_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// The denied dialog is chosen only when a rationale applies, no retry is pending, and
			// this is not the first check. Any other case asks the system again.
			if (shouldShowRequestPermissionRationale(PERMISSION_EXTERNAL_STORAGE) == true && m_hasShownStoragePopup == false && m_storageCheckCount != 0) //Permission denied!
			{
				SetState(eState.ExternalStorageDenied);
			}
			else //First time check OR Ask me again.
			{
				m_hasShownStoragePopup = false;
				// The answer arrives later in onRequestPermissionsResult; the state stays
				// ExternalStorage meanwhile.
				requestPermissions(new String[]{PERMISSION_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
			}
		}
		else
		{
			SetState(eState.ReadPhoneState);
		}

		// Counted after every branch, including after a nested SetState call has returned.
		m_storageCheckCount++;
	}

	private void InitExternalStorageDenied()
	{
		// Set before the dialog appears, so the pass that follows Retry requests the system prompt
		// instead of showing this dialog again.
		m_hasShownStoragePopup = true;
		// The dialog is built on the UI thread, and this method returns before it shows, so
		// m_storageDialog is set only once the runnable runs.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				m_storageDialog = builder.setCancelable(false)
						.setTitle(GetString(PERMISSION_STORAGE_TITLE))
						.setMessage(String.format(GetString(PERMISSION_STORAGE_DENIED_BODY), m_gameName))
						.setPositiveButton(GetString(PERMISSION_BUTTON_RETRY), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id) {
								// Cleared before SetState so IsDialogPresent is false when the
								// next denial comes in.
								m_storageDialog = null;
								SetState(eState.ExternalStorage);
							}
						})
						.setNegativeButton(GetString(PERMISSION_BUTTON_CLOSE_GAME), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id) {
								m_storageDialog = null;
								SetState(eState.Quit);
							}
						})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();
			}
		});
	}

	/**
	 * Does not touch the popup flag. Settings leads to InitSettings, and the flow restarts in
	 * onResume.
	 */
	private void InitExternalStorageDeniedForever()
	{
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				m_storageDialog = builder.setCancelable(false)
						.setTitle(GetString(PERMISSION_STORAGE_TITLE))
						.setMessage(String.format(GetString(PERMISSION_STORAGE_DENIED_FOREVER_BODY), m_gameName, RREtcetera.getApplicationName()))
						.setPositiveButton(GetString(PERMISSION_BUTTON_SETTINGS), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id) {
								m_storageDialog = null;
								SetState(eState.Settings);
							}
						})
						.setNegativeButton(GetString(PERMISSION_BUTTON_CLOSE_GAME), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id) {
								m_storageDialog = null;
								SetState(eState.Quit);
							}
						})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();
			}
		});
	}

	private void InitReadPhoneState()
	{
		// check if the phone permission check has already been settled once
        Boolean hasReadPhonePopUpAlreadyDisplayed = false;
        if(RREtcetera.GetSharedPreferences() != null)//make it defensive
            hasReadPhonePopUpAlreadyDisplayed = RREtcetera.GetSharedPreferences().getBoolean(PERMISSION_CHECK_READ_PHONE_STATE_KEY, false);

        // An earlier decision or a granted permission both end the flow.
        if (hasReadPhonePopUpAlreadyDisplayed || getActivity().checkSelfPermission(PERMISSION_READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
		{
			SetState(eState.Done);
		}
		else
		{
			if (shouldShowRequestPermissionRationale(PERMISSION_READ_PHONE_STATE) == true && m_hasShownPhonePopup == false && m_phoneCheckCount != 0) //Permission denied!
			{
				SetState(eState.ReadPhoneStateDenied);
			}
			else //First time check
			{
				m_hasShownPhonePopup = false;
				// A denial here returns through OnPermissionDenied while the state is still
				// ReadPhoneState.
				requestPermissions(new String[] { PERMISSION_READ_PHONE_STATE }, PERMISSION_REQUEST_CODE);
			}
		}

		// Incremented on every path, just as in the storage check.
		m_phoneCheckCount++;
	}

	private void InitReadPhoneStateDenied()
	{
		// Same role as m_hasShownStoragePopup, for the phone permission.
		m_hasShownPhonePopup = true;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Unlike the storage dialog, the message takes no format arguments.
				m_phoneDialog =  new AlertDialog.Builder(getActivity())
						.setCancelable(false)
						.setTitle(GetString(PERMISSION_CALLS_TITLE))
						.setMessage(GetString(PERMISSION_CALLS_DENIED_BODY))
						.setPositiveButton(GetString(PERMISSION_BUTTON_RETRY), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id) {
								m_phoneDialog = null;
								SetState(eState.ReadPhoneState);
							}
						})
						.setNegativeButton(GetString(PERMISSION_BUTTON_IMSURE), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id) {
								m_phoneDialog = null;
								//set this such that it won't be shown again later.
								if(RREtcetera.GetSharedPreferences() != null)
								{
                                // commit writes synchronously, so the value is stored before
                                // SetState(Done) runs.
                                RREtcetera.GetSharedPreferences().edit().putBoolean(PERMISSION_CHECK_READ_PHONE_STATE_KEY, true).commit();
								Log("PERMISSION_CHECK_READ_PHONE_STATE_KEY::true");
								}
								SetState(eState.Done);
							}
						})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();
			}
		});
	}

	private void InitReadPhoneStateDeniedForever()
	{
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				m_phoneDialog = builder.setCancelable(false)
						.setTitle(GetString(PERMISSION_CALLS_TITLE))
						.setMessage(String.format(GetString(PERMISSION_CALLS_DENIED_FOREVER_BODY), RREtcetera.getApplicationName()))
						.setPositiveButton(GetString(PERMISSION_BUTTON_SETTINGS), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id) {
								m_phoneDialog = null;
								SetState(eState.Settings);
							}
						})
						.setNegativeButton(GetString(PERMISSION_BUTTON_CLOSE_GAME), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id) {
								m_phoneDialog = null;
								SetState(eState.Quit);
							}
						})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();
			}
		});
	}

	/**
	 * Same pattern as the storage check, but a grant ends the flow and no choice is stored between
	 * launches.
	 */
	private void InitGetAccounts()
	{
		if (getActivity().checkSelfPermission(PERMISSION_GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED)
		{
			SetState(eState.Done);
		}
		else
		{
			if (shouldShowRequestPermissionRationale(PERMISSION_GET_ACCOUNTS) == true && m_hasShownAccountsPopup == false && m_accountsCheckCount != 0) //Permission denied!
			{
				SetState(eState.GetAccountsDenied);
			}
			else //First time check
			{
				m_hasShownAccountsPopup = false;
				requestPermissions(new String[] { PERMISSION_GET_ACCOUNTS }, PERMISSION_REQUEST_CODE);
			}
		}

		m_accountsCheckCount++;
	}

	private void InitGetAccountsDenied()
	{
		m_hasShownAccountsPopup = true;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				m_accountsDialog = builder.setCancelable(false)
						.setTitle(GetString(PERMISSION_CONTACTS_TITLE))
						.setMessage(GetString(PERMISSION_CONTACTS_DENIED_BODY))
						.setPositiveButton(GetString(PERMISSION_BUTTON_RETRY), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id) {
								m_accountsDialog = null;
								SetState(eState.GetAccounts);
							}
						})
						.setNegativeButton(GetString(PERMISSION_BUTTON_IMSURE), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id) {
								m_accountsDialog = null;
								SetState(eState.Done);
							}
						})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();
			}
		});
	}

	/**
	 * Same pattern for coarse location, again ending in Done when granted.
	 */
	private void InitAccessLocation()
	{
		if (getActivity().checkSelfPermission(PERMISSION_ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			SetState(eState.Done);
		}
		else
		{
			if (shouldShowRequestPermissionRationale(PERMISSION_ACCESS_COARSE_LOCATION) == true && m_hasShownLocationPopup == false && m_locationCheckCount != 0) //Permission denied!
			{
				SetState(eState.AccessLocationDenied);
			}
			else //First time check
			{
				m_hasShownLocationPopup = false;
				requestPermissions(new String[] { PERMISSION_ACCESS_COARSE_LOCATION }, PERMISSION_REQUEST_CODE);
			}
		}

		m_locationCheckCount++;
	}

	private void InitAccessLocationDenied()
	{
		m_hasShownLocationPopup = true;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				m_locationDialog = builder.setCancelable(false)
						.setTitle(GetString(PERMISSION_LOCATION_TITLE))
						.setMessage(GetString(PERMISSION_LOCATION_DENIED_BODY))
						.setPositiveButton(GetString(PERMISSION_BUTTON_RETRY), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id) {
								m_locationDialog = null;
								SetState(eState.AccessLocation);
							}
						})
						.setNegativeButton(GetString(PERMISSION_BUTTON_IMSURE), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id) {
								m_locationDialog = null;
								SetState(eState.Done);
							}
						})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();
			}
		});
	}

	private void InitQuit()
	{
		// Ends the process at once, so no later state is handled.
		System.exit(0);
	}

	private void InitSettings()
	{
		// Opens the app details settings page for this package, where the user can grant what was
		// denied forever.
		Intent i = new Intent();
		i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.setData(Uri.parse("package:" + getActivity().getPackageName()));
		getActivity().startActivity(i);
	}
	//END: Init States

	//BEGIN: Override Functions
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		Log("onRequestPermissionsResult::requestCode:" + requestCode + "::m_state:" + m_state.toString());

		// Results are only acted on for this request code, after the flow has started and Unity is
		// ready. Any other result still goes to super.
		if(requestCode == PERMISSION_REQUEST_CODE && m_state != eState.None && m_isUnityReady)
		{
			// If a request is interrupted, grantResults is empty and the state stays unchanged.
			for(int i = 0; i < grantResults.length; i++)
			{
				//BEGIN: Debug
				Log("onRequestPermissionsResult::grantResults[" + i + "]:" + grantResults[i] + "::permissions[" + i + "]:" + permissions[i]);
				//END: Debug

				if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
					OnPermissionGranted(permissions[i]);
				else
					OnPermissionDenied(permissions[i]);
			}
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void OnPermissionGranted(String aPermission)
	{
		//BEGIN: Debug stuff
		Log("OnPermissionGranted::aPermission:" + aPermission);
		//END: Debug stuff

		if (aPermission.equalsIgnoreCase(PERMISSION_EXTERNAL_STORAGE))
		{
			// Storage leads to the phone step; the other three permissions finish the flow.
			SetState(eState.ReadPhoneState);
		}
		else if (aPermission.equalsIgnoreCase(PERMISSION_READ_PHONE_STATE))
		{
			SetState(eState.Done);
		}
		else if (aPermission.equalsIgnoreCase(PERMISSION_GET_ACCOUNTS))
		{
			SetState(eState.Done);
		}
		else if (aPermission.equalsIgnoreCase(PERMISSION_ACCESS_COARSE_LOCATION))
		{
			SetState(eState.Done);
		}
	}

	private void OnPermissionDenied(String aPermission)
	{
		//BEGIN: Debug stuff
		Log("OnPermissionDenied::aPermission:" + aPermission + "::IsDialogPresent:" + IsDialogPresent());
		//END: Debug stuff

		if(IsDialogPresent() == false)
		{
			// After a denial, a false rationale means the system will not show its prompt again.
			// Storage then shows the settings dialog, phone stores its key and finishes, and
			// accounts and location just finish.
			if (shouldShowRequestPermissionRationale(aPermission) == false) //Never ask again!
			{
				//BEGIN: Debug stuff
				Log("OnPermissionDenied::NEVER ASK AGAIN::aPermission:" + aPermission);
				//END: Debug stuff

				if (aPermission.equalsIgnoreCase(PERMISSION_EXTERNAL_STORAGE))
				{
					SetState(eState.ExternalStorageDeniedForever);
				}
				else if (aPermission.equalsIgnoreCase(PERMISSION_READ_PHONE_STATE))
				{
					//set this such that it won't be shown again later.
					if(RREtcetera.GetSharedPreferences() != null)
					{
						RREtcetera.GetSharedPreferences().edit().putBoolean(PERMISSION_CHECK_READ_PHONE_STATE_KEY, true).commit();
						Log("PERMISSION_CHECK_READ_PHONE_STATE_KEY::true");
					}

					//Ignore it to continue the game.
					SetState(eState.Done);
				}
				else if (aPermission.equalsIgnoreCase(PERMISSION_GET_ACCOUNTS))
				{
					//Ignore it to continue the game.
					SetState(eState.Done);

				}
				else if (aPermission.equalsIgnoreCase(PERMISSION_ACCESS_COARSE_LOCATION))
				{
					//Ignore it to continue the game.
					SetState(eState.Done);

				}
			}
			else //Ask me again!
			{
				//BEGIN: Debug stuff
				Log("OnPermissionDenied::ASK AGAIN::aPermission:" + aPermission);
				//END: Debug stuff

				if (aPermission.equalsIgnoreCase(PERMISSION_EXTERNAL_STORAGE))
				{
					// A storage denial only reopens the retry dialog while the flow is still at
					// the storage step, so a late result cannot pull the flow back.
					if(m_state == eState.ExternalStorage || m_state == eState.ExternalStorageDenied || m_state == eState.ExternalStorageDeniedForever)
						SetState(eState.ExternalStorageDenied);
				}
				else if (aPermission.equalsIgnoreCase(PERMISSION_READ_PHONE_STATE))
				{
					// The same guard for the phone step. The accounts and location branches below
					// have no such check.
					if(m_state == eState.ReadPhoneState || m_state == eState.ReadPhoneStateDenied || m_state == eState.ReadPhoneStateDeniedForever)
						SetState(eState.ReadPhoneStateDenied);
				}
				else if (aPermission.equalsIgnoreCase(PERMISSION_GET_ACCOUNTS))
					SetState(eState.GetAccountsDenied);
				else if (aPermission.equalsIgnoreCase(PERMISSION_ACCESS_COARSE_LOCATION))
					SetState(eState.AccessLocationDenied);
			}
		}
	}
	//END: Override Functions

	//BEGIN: Getters
	private String GetString(String aAlertSystemString)
	{
		// Maps a system-string key to display text through RRSystemStrings.GetKey.
		return RRSystemStrings.GetKey(aAlertSystemString);
	}
	//END: Getters

	//BEGIN: Inits
	private void InitDone() { }
	//END: Inits
	//END: Functions
}
