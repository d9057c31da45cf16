/*
 * Runs Android runtime permission checks as a state machine where SetState records the step and
 * immediately runs that step's action, which may call SetState again before returning. Startup
 * waits until both the view exists and OnUnityReady has been called; below API 23 it goes straight
 * to Done, otherwise it starts at external storage, then phone state. Each Init step either moves
 * on, shows a non-cancelable dialog, or calls requestPermissions, and dialog buttons and
 * onRequestPermissionsResult feed back into SetState. Per-permission counters and popup flags pick
 * dialog versus direct request. Two SharedPreferences flags carry opt-outs across launches.
 */
package io.torverel.androidplugins.systeminfo;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Needs an attached Activity whenever a step runs, since every step uses getActivity;
 * requestPermissions is called on the fragment so results come back to this fragment's
 * onRequestPermissionsResult.
 */
public class RRPermissionFragment extends Fragment {
	/**
	 * Permission names passed to checkSelfPermission and requestPermissions, and matched
	 * case-insensitively against the names returned in permission results.
	 */
	private static final String PERMISSION_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
	private static final String PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
	private static final String PERMISSION_GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";
	private static final String PERMISSION_ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";

	private static final String PERMISSION_CHECK_READ_PHONE_STATE_KEY = "CHECKED_READ_PHONE_STATE";

	/**
	 * Unlike the phone state key, this never skips the location step; it only stops the intro
	 * dialog from being shown again on later launches.
	 */
	private static final String PERMISSION_CHECK_COARSE_LOCATION_KEY = "CHECKED_COARSE_LOCATION";

	/**
	 * One request code serves all four permissions, so results are told apart by permission name,
	 * not by code.
	 */
	public static final int PERMISSION_REQUEST_CODE = 1000;

	/**
	 * Keys resolved through GetString and RRSystemStrings.GetKey, not Android resource ids.
	 */
	private static final String PERMISSION_BUTTON_OK = "permission_button_ok";
	private static final String PERMISSION_BUTTON_CLOSE_GAME = "permission_button_closegame";
	private static final String PERMISSION_BUTTON_SETTINGS = "permission_button_settings";
	private static final String PERMISSION_BUTTON_RETRY = "permission_button_retry";
	private static final String PERMISSION_BUTTON_IMSURE = "permission_button_imsure";
	private static final String PERMISSION_STORAGE_TITLE = "permission_title_storage";
	/**
	 * Body texts are String.format patterns: the game name fills the first argument, and the
	 * forever variants also take the application name.
	 */
	private static final String PERMISSION_STORAGE_DENIED_BODY = "permission_text1_storage";
	private static final String PERMISSION_STORAGE_DENIED_FOREVER_BODY = "permission_text2_storage";
	
	private static final String PERMISSION_LOCATION_TITLE = "permission_title_location";
	private static final String PERMISSION_LOCATION_DENIED_BODY = "permission_text1_location";

	private static final String PERMISSION_CALLS_TITLE = "permission_title_calls";
	private static final String PERMISSION_CALLS_DENIED_BODY = "permission_text1_calls";
	private static final String PERMISSION_CALLS_DENIED_FOREVER_BODY = "permission_text2_calls";

	private static final String PERMISSION_CONTACTS_TITLE = "permission_title_contacts";
	private static final String PERMISSION_CONTACTS_DENIED_BODY = "permission_text1_contacts";

	/**
	 * States named after a permission run its check; Intro and Denied show explanatory dialogs;
	 * DeniedForever offers the settings screen; Settings, Quit and Done end the chain.
	 */
	public enum eState {
		None,
		ExternalStorage, ExternalStorageIntro, ExternalStorageDenied, ExternalStorageDeniedForever,
		ReadPhoneState, ReadPhoneStateIntro, ReadPhoneStateDenied, ReadPhoneStateDeniedForever,
		GetAccounts, GetAccountsIntro, GetAccountsDenied,
		AccessLocation, AccessLocationIntro, AccessLocationDenied,
		Settings,
		Quit,
		Done,
    }

    /**
     * Static, so one value is shared by all instances and outlives a re-created fragment; onResume
     * reads it to resume after the settings screen.
     */
    private static eState m_state = eState.None;

	/**
	 * Filled by TryInit and substituted into the storage dialogs and the short phone state dialog.
	 */
	private String m_gameName = "";
    /**
     * Both this and m_isViewCreated must be true before TryInit starts the flow, so the two
     * triggers may arrive in either order.
     */
    private boolean m_isUnityReady = false;
	private boolean m_isViewCreated = false;
    /**
     * Read when TryInit picks the first step and again after storage is granted, so clearing it
     * after startup still skips the phone step.
     */
    private boolean m_isPhoneStateRequired = true;
	private boolean m_isExternalStorageRequired = true;

	/**
	 * Counts how many times each Init step has run; zero marks the first check, which shows the
	 * intro dialog instead of requesting.
	 */
	private int m_storageCheckCount = 0;
	private int m_phoneCheckCount = 0;
	private int m_accountsCheckCount = 0;
	private int m_locationCheckCount = 0;

	/**
	 * Set when an explanatory dialog is shown and cleared by the next request, so after OK or
	 * Retry the system prompt appears even when a rationale is expected.
	 */
	private boolean m_hasShownStoragePopup = false;
	private boolean m_hasShownPhonePopup = false;
	private boolean m_hasShownAccountsPopup = false;
	private boolean m_hasShownLocationPopup = false;

	// holds a reference to the current dialog, avoids popup stacking
	AlertDialog m_storageDialog = null;
	/**
	 * Each field is non-null only while its dialog is open; every button clears its own field
	 * before calling SetState so IsDialogPresent stays accurate.
	 */
	AlertDialog m_phoneDialog = null;
	AlertDialog m_accountsDialog = null;
	AlertDialog m_locationDialog = null;

    /**
     * Android re-creates fragments through a public no-argument constructor, so no setup can go
     * here.
     */
    public RRPermissionFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log("onCreateView");
		// The flag is set before TryInit so that, if OnUnityReady already ran, this call starts
		// the flow; the base implementation returns no view, so the fragment adds no UI.
		m_isViewCreated = true;
		TryInit();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        Log("onResume::m_state:" + m_state.toString());
        // Runs before super.onResume so a return from the settings screen restarts the check at
        // once.
        AutoInitState();
        super.onResume();
    }

    public void OnUnityReady() {
		Log("OnUnityReady");
		// Whichever of this and onCreateView comes second is the one whose TryInit call starts the
		// flow.
		m_isUnityReady = true;
		TryInit();
	}

	public void DisablePhoneStateRequirement() {
	    // Must be called before both startup triggers arrive to keep the phone state step out of
	    // the initial choice.
	    m_isPhoneStateRequired = false;
    }


	public void DisableExternalStorageRequirement() {
		m_isExternalStorageRequired = false;
	}

	private void TryInit() {
		if(m_isViewCreated && m_isUnityReady) {
			// API 23+ use runtime permissions
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// get game name for use in permissionsfragment dialogs
				Resources resources = getResources();
				// Requires a string resource named game_name in the app's own package; its text
				// appears in the dialog bodies.
				int identifierId = resources.getIdentifier("game_name", "string", getActivity().getPackageName());
				m_gameName = getString(identifierId);
				Log.i("QuaveRa", "Game name retrieved from getString:" + m_gameName);

				// Chooses the first step: storage if required, else phone state if required, else
				// Done; for example with storage disabled and phone required, the flow starts at
				// ReadPhoneState.
				if(m_isExternalStorageRequired) {
					// begin runtime permission flow
					SetState(eState.ExternalStorage);
				}
				else if(m_isPhoneStateRequired) {
					// begin runtime permission flow
					SetState(eState.ReadPhoneState);
				}
				else {
					SetState(eState.Done);
				}
			} else {
				SetState(eState.Done);
			}
		}
	}

	private void Log(String aMessage) {
		Log.i("QuaveRa", "RRPermissionFragment::" + aMessage);
	}

	private boolean IsDialogPresent() {
		// True while any of the four dialogs is open; OnPermissionDenied uses it to avoid opening
		// a second dialog over the first.
		return (m_storageDialog != null) || (m_phoneDialog != null) || (m_accountsDialog != null) || (m_locationDialog != null);
	}

	/**
	 * Only the Settings case acts: that state is left in place after the settings screen opens, so
	 * returning to the app re-runs the chain from the storage check.
	 */
	private void AutoInitState() {
	    // auto transition to next state - after getting back from settings menu
	    switch(m_state) {

			case None: {

			    break;
            }

			case ExternalStorage: {
				break;
			}

			case ExternalStorageIntro: {
				break;
			}

			case ExternalStorageDenied: {
				break;
			}

			case ExternalStorageDeniedForever: {
				break;
			}

			case ReadPhoneState: {
				break;
			}

			case ReadPhoneStateIntro: {
				break;
			}

			case ReadPhoneStateDenied: {
				break;
			}

			case ReadPhoneStateDeniedForever: {
				break;
			}

			case GetAccounts: {
				break;
			}


			case GetAccountsIntro: {
				break;
			}


			case GetAccountsDenied: {
				break;
			}

			case AccessLocation: {
				break;
			}


			case AccessLocationIntro: {
				break;
			}


			case AccessLocationDenied: {
				break;
			}

			case Settings: {
				// Storage is rechecked first even when the settings screen was opened from the
				// phone dialog; a granted storage permission passes straight on to the phone step
				// or Done.
				SetState(eState.ExternalStorage);
				break;
			}

			case Quit: {
				break;
			}

			case Done: {
				break;
			}
        }
    }

    // this function assumes that these init functions aren't called consecutively without showing a dialog each time...
    public void SetState(eState aState) {
    	Log("SetState::eState:" + aState.toString());
        // The state is stored before the action runs, so nested SetState calls overwrite it; for
        // example granted storage and granted phone state go ExternalStorage, ReadPhoneState, Done
        // within one call and leave m_state at Done.
        m_state = aState;
        switch(m_state) {

			case None: {

				break;
			}

			case ExternalStorage: {
				InitExternalStorage();
				break;
			}

			case ExternalStorageIntro: {
				ShowExternalStorageMessage(true);
				break;
			}

			case ExternalStorageDenied: {
				ShowExternalStorageMessage(false);
				break;
			}

			case ExternalStorageDeniedForever: {
				InitExternalStorageDeniedForever();
				break;
			}

			case ReadPhoneState: {
				InitReadPhoneState();
				break;
			}

			case ReadPhoneStateIntro: {
				ShowReadPhoneStateMessage(true);
				break;
			}

			case ReadPhoneStateDenied: {
				ShowReadPhoneStateMessage(false);
				break;
			}

			case ReadPhoneStateDeniedForever: {
				InitReadPhoneStateDeniedForever();
				break;
			}

			case GetAccounts: {
				InitGetAccounts();
				break;
			}


			case GetAccountsIntro: {
				ShowGetAccountsMessage(true);
				break;
			}


			case GetAccountsDenied: {
				ShowGetAccountsMessage(false);
				break;
			}

			case AccessLocation: {
				InitAccessLocation();
				break;
			}


			case AccessLocationIntro: {
				ShowAccessLocationMessage(true);
				break;
			}


			case AccessLocationDenied: {
				ShowAccessLocationMessage(false);
				break;
			}

			case Settings: {
				InitSettings();
				break;
			}

			case Quit: {
                InitQuit();
				break;
			}

			case Done: {
				InitDone();
				break;
			}
        }
    }

    /**
     * Done has no action; reaching it only records the state.
     */
    private void InitDone() {

    }

    private void InitExternalStorage() {
		// TryInit only reaches this on API 23 or later, where checkSelfPermission is available on
		// the Activity.
		boolean isPermissionGranted = getActivity().checkSelfPermission(PERMISSION_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

		if(!isPermissionGranted) {
			// the first check shows the intro dialog; later checks request the permission directly
			// if no rationale is to be shown or our dialog was just shown, otherwise show the denied dialog
			if(m_storageCheckCount != 0 && (!shouldShowRequestPermissionRationale(PERMISSION_EXTERNAL_STORAGE) ||
					m_hasShownStoragePopup)) {
				// Trace: first call, count 0, shows the intro; OK re-enters with count 1 and the
				// popup flag set, so this branch requests; a denial with rationale shows the
				// Denied dialog, and Retry requests again the same way.
				m_hasShownStoragePopup = false;
				requestPermissions(new String[]{PERMISSION_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
			} else if(m_storageCheckCount == 0) {
				SetState(eState.ExternalStorageIntro);
			} else {
				SetState(eState.ExternalStorageDenied);
			}
		} else {
			// they have the permission, move on
			if(m_isPhoneStateRequired) {
				SetState(eState.ReadPhoneState);
			} else {
				SetState(eState.Done);
			}
		}

		// Incremented after the nested SetState returns; the dialog is posted to the UI thread, so
		// the count is already 1 before any button can re-enter this method.
		m_storageCheckCount++;
	}

	private void ShowExternalStorageMessage(final boolean aIsWarning) {
		// lets the next check request the permission directly
		m_hasShownStoragePopup = true;

		// show the dialog on the UI thread
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// Not cancelable, so back presses and outside touches cannot dismiss it and only a
				// button moves the flow on.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
						.setCancelable(false)
						.setTitle(GetString(PERMISSION_STORAGE_TITLE))
						.setMessage(String.format(GetString(PERMISSION_STORAGE_DENIED_BODY), m_gameName))
						.setIcon(android.R.drawable.ic_dialog_alert);

				// The intro version offers only OK; the denied version adds Close game, which
				// exits the process through Quit.
				if(aIsWarning) {
					builder.setPositiveButton(GetString(PERMISSION_BUTTON_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							m_storageDialog = null;
							SetState(eState.ExternalStorage);
						}
					});
				} else {
					builder.setPositiveButton(GetString(PERMISSION_BUTTON_RETRY), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								m_storageDialog = null;
								SetState(eState.ExternalStorage);
							}
						})
						.setNegativeButton(GetString(PERMISSION_BUTTON_CLOSE_GAME), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								m_storageDialog = null;
								SetState(eState.Quit);
							}
						});
				}

				// Stored after show so IsDialogPresent reports it until a button clears the field.
				m_storageDialog = builder.show();
			}
		});
	}

	private void InitExternalStorageDeniedForever() {
		// show the dialog on the UI thread
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// Offered after a never-ask-again denial, when requestPermissions would no longer
				// show a prompt; Settings opens the app details screen and Close game exits.
				m_storageDialog = (new AlertDialog.Builder(getActivity()))
						.setCancelable(false)
						.setTitle(GetString(PERMISSION_STORAGE_TITLE))
						.setMessage(String.format(GetString
								(PERMISSION_STORAGE_DENIED_FOREVER_BODY), m_gameName, RREtcetera.getApplicationName()))
						.setPositiveButton(GetString(PERMISSION_BUTTON_SETTINGS), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								m_storageDialog = null;
								SetState(eState.Settings);
							}
						})
						.setNegativeButton(GetString(PERMISSION_BUTTON_CLOSE_GAME), new DialogInterface.OnClickListener() {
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
	 * Either the saved opt-out flag or a real grant satisfies this step; without SharedPreferences
	 * the flag counts as false.
	 */
	private void InitReadPhoneState() {
		boolean hasUserAgreedToContinue = false;

		if(RREtcetera.GetSharedPreferences() != null) {
			hasUserAgreedToContinue = RREtcetera.GetSharedPreferences().getBoolean(PERMISSION_CHECK_READ_PHONE_STATE_KEY, false);
		}

		boolean isPermissionGranted = getActivity().checkSelfPermission(PERMISSION_READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;

		// Phone state is the last step of the startup chain, so passing it ends in Done.
		if(hasUserAgreedToContinue || isPermissionGranted) {
			// they have the permission, move on
			SetState(eState.Done);
		} else {
			// the first check shows the intro dialog; later checks request the permission directly
			// if no rationale is to be shown or our dialog was just shown, otherwise show the denied dialog
			if(m_phoneCheckCount != 0 && (!shouldShowRequestPermissionRationale(PERMISSION_READ_PHONE_STATE) ||
					m_hasShownPhonePopup)) {
				m_hasShownPhonePopup = false;
				requestPermissions(new String[]{PERMISSION_READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
			} else if(m_phoneCheckCount == 0) {
				SetState(eState.ReadPhoneStateIntro);
			} else {
				SetState(eState.ReadPhoneStateDenied);
			}
		}

		// Counted like m_storageCheckCount, giving the same intro, request and Denied sequence for
		// this permission.
		m_phoneCheckCount++;
	}

	private void ShowReadPhoneStateMessage(final boolean aIsWarning) {
		// lets the next check request the permission directly
		m_hasShownPhonePopup = true;

		// show the dialog on the UI thread
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
						.setCancelable(false)
						.setTitle(GetString(PERMISSION_CALLS_TITLE))
						.setMessage(String.format(GetString(PERMISSION_CALLS_DENIED_BODY), m_gameName))
						.setIcon(android.R.drawable.ic_dialog_alert);

				if(aIsWarning) {
					builder.setPositiveButton(GetString(PERMISSION_BUTTON_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							m_phoneDialog = null;
							SetState(eState.ReadPhoneState);
						}
					});
				} else {
					builder.setPositiveButton(GetString(PERMISSION_BUTTON_RETRY), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									m_phoneDialog = null;
									SetState(eState.ReadPhoneState);
								}
							})
							.setNegativeButton(GetString(PERMISSION_BUTTON_IMSURE), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									m_phoneDialog = null;

									if(RREtcetera.GetSharedPreferences() != null) {
										// commit writes synchronously, so the opt-out is saved
										// before Done is entered and later launches skip this
										// step.
										RREtcetera.GetSharedPreferences().edit().putBoolean(PERMISSION_CHECK_READ_PHONE_STATE_KEY, true).commit();
										Log("PERMISSION_CHECK_READ_PHONE_STATE_KEY::true");
									}

									SetState(eState.Done);
								}
							});
				}

				m_phoneDialog = builder.show();
			}
		});

	}

	private void InitReadPhoneStateDeniedForever() {
		// show the dialog on the UI thread
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// The forever body is formatted with the application name only, unlike the storage
				// version, which also takes the game name.
				m_phoneDialog = (new AlertDialog.Builder(getActivity()))
						.setCancelable(false)
						.setTitle(GetString(PERMISSION_CALLS_TITLE))
						.setMessage(String.format(GetString
								(PERMISSION_CALLS_DENIED_FOREVER_BODY), RREtcetera.getApplicationName()))
						.setPositiveButton(GetString(PERMISSION_BUTTON_SETTINGS), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								m_phoneDialog = null;
								SetState(eState.Settings);
							}
						})
						.setNegativeButton(GetString(PERMISSION_BUTTON_CLOSE_GAME), new DialogInterface.OnClickListener() {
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

	private void InitGetAccounts() {
		// Same intro, request and Denied sequence as storage; a grant ends in Done and nothing is
		// persisted.
		boolean isPermissionGranted = getActivity().checkSelfPermission(PERMISSION_GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED;

		if(!isPermissionGranted) {
			// the first check shows the intro dialog; later checks request the permission directly
			// if no rationale is to be shown or our dialog was just shown, otherwise show the denied dialog
			if(m_accountsCheckCount != 0 && (!shouldShowRequestPermissionRationale(PERMISSION_GET_ACCOUNTS) ||
					m_hasShownAccountsPopup)) {
				m_hasShownAccountsPopup = false;
				requestPermissions(new String[]{PERMISSION_GET_ACCOUNTS}, PERMISSION_REQUEST_CODE);
			} else if(m_accountsCheckCount == 0) {
				SetState(eState.GetAccountsIntro);
			} else {
				SetState(eState.GetAccountsDenied);
			}
		} else {
			// they have the permission, move on
			SetState(eState.Done);
		}

		m_accountsCheckCount++;
	}


	private void ShowGetAccountsMessage(final boolean aIsWarning) {
		// lets the next check request the permission directly
		m_hasShownAccountsPopup = true;

		// show the dialog on the UI thread
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// The contacts body is used as-is with no format arguments.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
						.setCancelable(false)
						.setTitle(GetString(PERMISSION_CONTACTS_TITLE))
						.setMessage(GetString(PERMISSION_CONTACTS_DENIED_BODY))
						.setIcon(android.R.drawable.ic_dialog_alert);

				if(aIsWarning) {
					builder.setPositiveButton(GetString(PERMISSION_BUTTON_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							m_accountsDialog = null;
							SetState(eState.GetAccounts);
						}
					});
				} else {
					builder.setPositiveButton(GetString(PERMISSION_BUTTON_RETRY), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									m_accountsDialog = null;
									SetState(eState.GetAccounts);
								}
							})
							.setNegativeButton(GetString(PERMISSION_BUTTON_IMSURE), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									m_accountsDialog = null;
									// Declining here saves nothing, so the next entry into
									// GetAccounts checks and asks again.
									SetState(eState.Done);
								}
							});
				}

				m_accountsDialog = builder.show();
			}
		});
	}

	private void InitAccessLocation() {
		boolean hasUserAgreedToContinue = false;

		if(RREtcetera.GetSharedPreferences() != null) {
			hasUserAgreedToContinue = RREtcetera.GetSharedPreferences().getBoolean(PERMISSION_CHECK_COARSE_LOCATION_KEY, false);
		}

		boolean isPermissionGranted = getActivity().checkSelfPermission(PERMISSION_ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

		if(isPermissionGranted) {
			// they have the permission, move on
			SetState(eState.Done);
		} else {
			// the intro dialog is shown only once ever; afterwards the permission is requested directly
			if(!hasUserAgreedToContinue && m_locationCheckCount == 0) {
				if(RREtcetera.GetSharedPreferences() != null) {
					// Saved before the dialog is shown, so closing the app during the intro still
					// keeps it from reappearing.
					RREtcetera.GetSharedPreferences().edit().putBoolean(PERMISSION_CHECK_COARSE_LOCATION_KEY, true).commit();
					Log("PERMISSION_CHECK_COARSE_LOCATION_KEY::true");
				}

				SetState(eState.AccessLocationIntro);
			} else {
				requestPermissions(new String[]{PERMISSION_ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
			}
		}

		m_locationCheckCount++;
	}

	private void ShowAccessLocationMessage(final boolean aIsWarning) {
		m_hasShownLocationPopup = true;

		// show the dialog on the UI thread
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
						.setCancelable(false)
						.setTitle(GetString(PERMISSION_LOCATION_TITLE))
						.setMessage(GetString(PERMISSION_LOCATION_DENIED_BODY))
						.setIcon(android.R.drawable.ic_dialog_alert);

				if(aIsWarning) {
					builder.setPositiveButton(GetString(PERMISSION_BUTTON_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							m_locationDialog = null;
							SetState(eState.AccessLocation);
						}
					});
				} else {
					builder.setPositiveButton(GetString(PERMISSION_BUTTON_RETRY), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									m_locationDialog = null;
									SetState(eState.AccessLocation);
								}
							})
							.setNegativeButton(GetString(PERMISSION_BUTTON_IMSURE), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									m_locationDialog = null;
									SetState(eState.Done);
								}
							});
				}

				m_locationDialog = builder.show();
			}
		});
	}

	// closes the game
    private void InitQuit() {
        // Ends the whole process at once with status 0, without the usual Activity shutdown
        // callbacks.
        System.exit(0);
    }

    // launches Settings screen
    private void InitSettings() {
    	// The Settings state is left in place here, which is what lets AutoInitState restart the
    	// checks when the user comes back.
    	Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// A package: URI names this app, so the details screen opens on its own permission
		// settings.
		intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
		getActivity().startActivity(intent);
    }

	// runtime permissions response
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log("onRequestPermissionsResult::requestCode:" + requestCode + "::m_state:" + m_state.toString());

		// only handle our own requests once the flow has started
		if(requestCode == PERMISSION_REQUEST_CODE && (m_state != eState.None) && m_isUnityReady) {
			// Each request here names one permission, so usually one entry is handled; an empty
			// result array, which Android sends when a request is interrupted, changes no state.
			for (int i = 0; i < grantResults.length; i++) {
				boolean result = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
				Log("onRequestPermissionsResult::grantResults[" + i + "]:" + grantResults[i] + "::permissions[" + i + "]:" + permissions[i]);

				if (result) {
					OnPermissionGranted(permissions[i]);
				} else {
					OnPermissionDenied(permissions[i]);
				}
			}
		}

		// Called for every request code, including ones this fragment ignores.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Mirrors the grant branches of the Init steps, so a grant arriving after the system prompt
	 * moves on the same way an existing grant would.
	 */
	private void OnPermissionGranted(String aPermission) {
		Log("OnPermissionGranted::aPermission:" + aPermission);
		if(aPermission.equalsIgnoreCase(PERMISSION_EXTERNAL_STORAGE)) {
			// they have the permission, move on
			if(m_isPhoneStateRequired) {
				SetState(eState.ReadPhoneState);
			} else {
				SetState(eState.Done);
			}
		} else if(aPermission.equalsIgnoreCase(PERMISSION_READ_PHONE_STATE)) {
			// they have the permission, move on
			SetState(eState.Done);
		} else if(aPermission.equalsIgnoreCase(PERMISSION_GET_ACCOUNTS)) {
			// they have the permission, move on
			SetState(eState.Done);
		} else if(aPermission.equalsIgnoreCase(PERMISSION_ACCESS_COARSE_LOCATION)) {
			// they have the permission, move on
			SetState(eState.Done);
		}
	}

	private void OnPermissionDenied(String aPermission) {
		Log("OnPermissionDenied::aPermission:" + aPermission + "::IsDialogPresent:" + IsDialogPresent());

		// While a dialog is open the denial is ignored, so no second dialog is stacked on top of
		// it.
		if(!IsDialogPresent()) {
			// A false rationale after a denial is how Android signals that the user chose not to
			// be asked again.
			if(!shouldShowRequestPermissionRationale(aPermission)) {
				Log("OnPermissionDenied::NEVER ASK AGAIN::aPermission:" + aPermission);

				// user denied flagging don't ask again
				// for storage, push to the Settings screen to manually allow permissions
				if(aPermission.equalsIgnoreCase(PERMISSION_EXTERNAL_STORAGE)) {
					SetState(eState.ExternalStorageDeniedForever);
				} else if(aPermission.equalsIgnoreCase(PERMISSION_READ_PHONE_STATE)) {
					// hmm, if they don't ask again, that's their choice
					if(RREtcetera.GetSharedPreferences() != null) {
						// Saving the flag keeps later launches from stopping at the phone step
						// again.
						RREtcetera.GetSharedPreferences().edit().putBoolean(PERMISSION_CHECK_READ_PHONE_STATE_KEY, true).commit();
						Log("PERMISSION_CHECK_READ_PHONE_STATE_KEY::true");
					}

					SetState(eState.Done);
				} else if(aPermission.equalsIgnoreCase(PERMISSION_GET_ACCOUNTS)) {
					// hmm, if they don't ask again, that's their choice
					SetState(eState.Done);
				} else if(aPermission.equalsIgnoreCase(PERMISSION_ACCESS_COARSE_LOCATION)) {
					// hmm, if they don't ask again, that's their choice
					SetState(eState.Done);
				}


			} else {
				Log("OnPermissionDenied::ASK AGAIN::aPermission:" + aPermission);

				// user denied from requesting app permission, but NOT for ever.
				// shouldShowRequestPermissionRationale returns true, we have the option to ask
				// provide an explanatory dialog as to why this permission is required
				if(aPermission.equalsIgnoreCase(PERMISSION_EXTERNAL_STORAGE)) {
					// Shows the Denied dialog only if the state is still one of the three storage
					// states; after the state has moved on, the late denial is dropped.
					if((m_state == eState.ExternalStorage) ||
							(m_state == eState.ExternalStorageDenied) ||
							(m_state == eState.ExternalStorageDeniedForever)) {
						// only pop up this dialog while the storage flow is active
						SetState(eState.ExternalStorageDenied);
					}
				} else if(aPermission.equalsIgnoreCase(PERMISSION_READ_PHONE_STATE)) {
					if((m_state == eState.ReadPhoneState) ||
							(m_state == eState.ReadPhoneStateDenied) ||
							(m_state == eState.ReadPhoneStateDeniedForever)) {
						// only pop up this dialog while the phone state flow is active
						SetState(eState.ReadPhoneStateDenied);
					}
				} else if(aPermission.equalsIgnoreCase(PERMISSION_GET_ACCOUNTS)) {
					// always pop up
					SetState(eState.GetAccountsDenied);
				} else if(aPermission.equalsIgnoreCase(PERMISSION_ACCESS_COARSE_LOCATION)) {
					// always pop up
					SetState(eState.AccessLocationDenied);
				}
			}
		}
	}

    /**
     * Looks the key up through RRSystemStrings rather than Android resources, so every dialog text
     * and button label comes from that table.
     */
    private String GetString(String aIDString) {
        return RRSystemStrings.GetKey(aIDString);
    }
}
