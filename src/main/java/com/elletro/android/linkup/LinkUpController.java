/*
 * Singleton entry point for a LinkUp run: it lets the user pick a device and then starts the state
 * machine that configures that device. selectDevice registers a broadcast receiver, launches
 * LinkUpDeviceScanActivity with an SSID filter, and passes the chosen ScanResult, or null on
 * cancel, to the callback. startLinkup lazily builds one LinkUpHandler plus Android Wi-Fi and HTTP
 * handlers bound to it, stores the run parameters on the handler and fires EVENT_START. After
 * that, the caller hears about the run through the ILinkUpCallback handed to the handler. The
 * constant groups name the integer codes used across the package, and getStateString and
 * getStatusString turn them into log text.
 */
package com.elletro.android.linkup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.util.Log;

import com.elletro.android.linkup.http.AndroidHttpHandler;
import com.elletro.android.linkup.http.ElleTroTrustManager;
import com.elletro.android.linkup.http.HttpHandler;
import com.elletro.android.linkup.wifi_connection.AndroidWifiHandler;
import com.elletro.android.linkup.wifi_connection.WifiHandler;

/**
 * Controller class for initiating LinkUp operation.
 */
public class LinkUpController
{
	/**
	 * Progress codes numbered 0 to 8; getStatusString gives each its name.
	 */
	public static final int		STATUS_STARTED							= 0;
	public static final int		STATUS_CONNECTING						= 1;
	public static final int		STATUS_INITIATING_NETWORK				= 2;
	public static final int		STATUS_WAITING_FOR_IP					= 3;
	public static final int		STATUS_TURING_OF_AP						= 4;
	public static final int		STATUS_CLEARING_DEVICE_AP				= 5;
	public static final int		STATUS_CONNECTING_TO_ORIGINAL_NETWORK	= 6;
	public static final int		STATUS_FINISHED_WITH_CONNECTION			= 7;
	public static final int		STATUS_FINISHED_WITHOUT_CONNECTION		= 8;

	/**
	 * Positive result codes numbered from 1, kept apart from the negative ERROR codes below.
	 */
	public static final int		DD_RESULT_OK							= 1;
	public static final int		DD_RESULT_TIMEOUT						= 2;
	public static final int		DD_RESULT_WRONG_PASSWORD				= 3;
	public static final int		DD_RESULT_NO_AP							= 4;

	/**
	 * Negative error codes; ERROR_INVALID_PARAMS is the code LinkUpHandler.hasValidParameters
	 * records when a required parameter is null. The value -3 is not assigned.
	 */
	public static final int		ERROR_PARSER_EXCEPTION					= -1;
	public static final int		ERROR_NO_DEVICE_ID						= -2;
	public static final int		ERROR_INVALID_PARAMS					= -4;
	public static final int		ERROR_COULD_NOT_ADD_NETWORK				= -5;

	/**
	 * Values held in LinkUpHandler.CurrentState; createCurrentStateHandler builds the matching
	 * State object for each one.
	 */
	public static final int		STATE_IDLE								= 0;
	public static final int		STATE_CONNECTING_TO_DEVICE				= 1;
	public static final int		STATE_INITIATING_NETWORK				= 2;
	public static final int		STATE_WAITING_FOR_IP					= 3;
	public static final int		STATE_TURNING_OF_AP						= 4;
	public static final int		STATE_CLEARING_DEVICE_AP				= 5;
	public static final int		STATE_RECONNECTING_BACK_TO_WIFI			= 6;
	public static final int		STATE_FINISHED							= 7;

	private static final String	TAG										= LinkUpController.class.getSimpleName();

	private ILinkUpCallback		callback;
	private WifiHandler			wifi_handler;
	private HttpHandler			http_handler;
	private LinkUpHandler		linkUp_handler;
	private BroadcastReceiver	scanDeviceFinished;
	/**
	 * Process-wide instance created lazily by getInstance, so the handlers it holds are reused by
	 * every later run.
	 */
	private static LinkUpController	instance								= null;
	/**
	 * Last activity passed to selectDevice or startLinkup. The scan receiver is registered and
	 * unregistered on it, so each of those calls replaces it.
	 */
	private Activity			mActivity;

	/**
	 * Creates the controller on the first call and initialises the trust manager only at that
	 * point. A failed init is only logged, and the instance is still returned.
	 */
	public static LinkUpController getInstance()
	{
		if (instance == null)
		{
			instance = new LinkUpController();
			if(!ElleTroTrustManager.init())
			{
				Log.e(TAG, "Could not create a TrustManager..");
			}
		}
		return instance;
	}

	/**
	 * Returns the constant's name for logging; for example, 5 gives STATE_CLEARING_DEVICE_AP and
	 * 42 gives Unknown state.
	 */
	public static String getStateString(int state)
	{
		String crnState;

		switch (state)
		{
		case STATE_IDLE:
			crnState = "STATE_IDLE";
			break;
		case STATE_CONNECTING_TO_DEVICE:
			crnState = "STATE_CONNECTING_TO_DEVICE";
			break;
		case STATE_INITIATING_NETWORK:
			crnState = "STATE_INITIATING_NETWORK";
			break;
		case STATE_WAITING_FOR_IP:
			crnState = "STATE_WAITING_FOR_IP";
			break;
		case STATE_TURNING_OF_AP:
			crnState = "STATE_TURNING_OF_AP";
			break;
		case STATE_CLEARING_DEVICE_AP:
			crnState = "STATE_CLEARING_DEVICE_AP";
			break;
		case STATE_RECONNECTING_BACK_TO_WIFI:
			crnState = "STATE_RECONNECTING_BACK_TO_WIFI";
			break;
		case STATE_FINISHED:
			crnState = "STATE_FINISHED";
			break;
		default:
			crnState = "Unknown state";
			break;
		}
		return crnState;
	}

	/**
	 * Maps STATUS codes the same way; any value outside 0 to 8 yields UNKNOWN_STATUS.
	 */
	public static String getStatusString(int status)
	{
		String crnStatus;

		switch (status)
		{
		case STATUS_STARTED:
			crnStatus = "STATUS_STARTED";
			break;
		case STATUS_CONNECTING:
			crnStatus = "STATUS_CONNECTING";
			break;
		case STATUS_INITIATING_NETWORK:
			crnStatus = "STATUS_INITIATING_NETWORK";
			break;
		case STATUS_WAITING_FOR_IP:
			crnStatus = "STATUS_WAITING_FOR_IP";
			break;
		case STATUS_TURING_OF_AP:
			crnStatus = "STATUS_TURING_OF_AP";
			break;
		case STATUS_CLEARING_DEVICE_AP:
			crnStatus = "STATUS_CLEARING_DEVICE_AP";
			break;
		case STATUS_CONNECTING_TO_ORIGINAL_NETWORK:
			crnStatus = "STATUS_CONNECTING_TO_ORIGINAL_NETWORK";
			break;
		case STATUS_FINISHED_WITH_CONNECTION:
			crnStatus = "STATUS_FINISHED_WITH_CONNECTION";
			break;
		case STATUS_FINISHED_WITHOUT_CONNECTION:
			crnStatus = "STATUS_FINISHED_WITHOUT_CONNECTION";
			break;
		default:
			crnStatus = "UNKNOWN_STATUS";
			break;
		}
		return crnStatus;
	}

	/**
	 * Start LinkUp process
	 * 
	 * @param activity
	 *            -calling activity; needed for context
	 * @param original_ssid
	 *            -original WiFi SSID you were connect to
	 * @param pwd
	 *            -original WiFi password
	 * @param token
	 *            -user token
	 * @param device_ssid
	 *            -ElleTro SSID
	 * @param useSSL
	 *            - use SSL
	 * @param cbk
	 *            - callback object
	 * @param product_key
	 *            - product key
	 */
	public void startLinkup(Activity activity, String original_ssid, String pwd, String token, String device_ssid,
			boolean useSSL, ILinkUpCallback cbk, String product_key)
	{
		// setUpHandlers must run before setParameters, because linkUp_handler is null until the
		// first start creates it.
		mActivity = activity;
		setUpHandlers();
		linkUp_handler.setParameters(mActivity, original_ssid, pwd, token, device_ssid, useSSL, cbk, product_key);
		// EVENT_START goes to the State that matches the handler's CurrentState, which is
		// STATE_IDLE on a newly created handler.
		linkUp_handler.registrateEvent(LinkUpHandler.LinkUpEvent.EVENT_START);
	}

	/**
	 * Start LinkUp process without product key
	 * 
	 * @param activity
	 *            -calling activity; needed for context
	 * @param original_ssid
	 *            -original WiFi SSID you were connect to
	 * @param pwd
	 *            -original WiFi password
	 * @param token
	 *            -user token
	 * @param device_ssid
	 *            -ElleTro SSID
	 * @param useSSL
	 *            - use SSL
	 * @param cbk
	 *            - callback object
	 */
	public void startLinkup(Activity activity, String original_ssid, String pwd, String token, String device_ssid,
			boolean useSSL, ILinkUpCallback cbk)
	{
		// A null product key makes LinkUpHandler.sendInit build the init URL without the
		// product_key parameter.
		startLinkup(activity, original_ssid, pwd, token, device_ssid, useSSL, cbk, null);
	}
	
	/**
	 * Scan list of ElleTro devices in proximity
	 * 
	 * @param activity
	 *            - calling activity; needed for context
	 * @param scanPrefix
	 *            - SSID prefix; only this subset of wifi networks is shown
	 * @param cbk
	 *            - callback object
	 */
	public void selectDevice(Activity activity, String scanPrefix, ILinkUpCallback cbk)
	{
		// This action must match the broadcast that LinkUpDeviceScanActivity sends on selection
		// and on back press.
		IntentFilter intFil = new IntentFilter("com.elletro.android.linkup.DEVICE_SELECTED");
		mActivity = activity;
		callback = cbk;
		// The receiver is built once and kept, so repeated scans register the same object again;
		// it unregisters itself after each result.
		if (scanDeviceFinished == null)
		{
			scanDeviceFinished = scanDeviceFinishedCallback(scanDeviceFinished);
		}
		
		// Registered before the scan activity starts, so its result broadcast can be received.
		mActivity.registerReceiver(scanDeviceFinished, intFil);
		Log.i(TAG, "Start device scan");
		Intent dev_scan = new Intent(mActivity, LinkUpDeviceScanActivity.class);
		// The scan activity keeps only networks whose SSID contains this string.
		dev_scan.putExtra("prefix", scanPrefix);
		mActivity.startActivity(dev_scan);
	}

	/**
	 * Broadcast receiver callback when LinkUpDeviceScanActivity finishes
	 * 
	 * @param reqCallback
	 *            - unused; a new receiver is always created
	 */
	private BroadcastReceiver scanDeviceFinishedCallback(BroadcastReceiver reqCallback)
	{
		BroadcastReceiver resCallback = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// A Result of -1 marks a row picked in onListItemClick, and the back button sends
				// 0, which is treated as cancel. Both branches unregister the receiver before
				// calling back, so at most one result is delivered per registration.
				int res = intent.getExtras().getInt("Result");
				if (res == -1)
				{
					ScanResult selected = intent.getExtras().getParcelable("ScanResult");
					mActivity.unregisterReceiver(scanDeviceFinished);
					callback.onDeviceSelected(selected);
				} else
				{ // canceled
					mActivity.unregisterReceiver(scanDeviceFinished);
					callback.onDeviceSelected(null);
				}
			}
		};
		return resCallback;
	}

	/**
	 * Each handler is created only once. The Wi-Fi and HTTP handlers stay bound to the first
	 * LinkUpHandler, while setHandlers is repeated on every start.
	 */
	private void setUpHandlers()
	{
		if (linkUp_handler == null)
		{
			linkUp_handler = new LinkUpHandler();
		}
		if (wifi_handler == null)
		{
			wifi_handler = new AndroidWifiHandler(linkUp_handler);
		}
		if (http_handler == null)
		{
			http_handler = new AndroidHttpHandler(linkUp_handler);
		}
		linkUp_handler.setHandlers(wifi_handler, http_handler);
	}

}
