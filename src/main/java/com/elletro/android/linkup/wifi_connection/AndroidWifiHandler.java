/*
 * Wraps Android's WifiManager for the link-up state machine. It joins networks by SSID, rejoins a
 * saved network id, checks whether the phone is on a given SSID with an IP, and turns
 * network-state broadcasts into EVENT_CONNECTED for the handler. registrateBroadcastReceiver must
 * run first, because it obtains the WifiManager that the other methods use. Only isExpectedNetwork
 * returns false instead of failing when that manager is missing.
 */
package com.elletro.android.linkup.wifi_connection;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.elletro.android.linkup.LinkUpHandler;

import java.util.List;

public class AndroidWifiHandler implements WifiHandler {
	private static final String TAG = AndroidWifiHandler.class.getSimpleName();
	/**
	 * Set on register and cleared on unregister. isReceiverRegistrated reports it.
	 */
	private boolean receiver_is_registered = false;
	private WifiManager mWifiManager;
	private LinkUpHandler handler;
	private BroadcastReceiver wifiReconnectdCallback;

	public AndroidWifiHandler(LinkUpHandler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public boolean isReceiverRegistrated() {
		return receiver_is_registered;
	}

	@Override
	public void registrateBroadcastReceiver(Activity activity) {
		// The WifiManager is obtained here; before this call no network is connected to.
		this.mWifiManager = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);

		IntentFilter iFilter = new IntentFilter(
				WifiManager.NETWORK_STATE_CHANGED_ACTION);

		// A new receiver is built on every call, and the old field value passed in is replaced.
		wifiReconnectdCallback = registerWifiConnectedCallback(wifiReconnectdCallback);
		/* Register broadcast receiver for wifi states signals */
		activity.registerReceiver(wifiReconnectdCallback, iFilter);
		receiver_is_registered = true;

	}

	@Override
	public boolean unregistrateBroadcastReceiver(Activity activity) {
		boolean success = false;
		try {
			if (wifiReconnectdCallback != null) {
				// The null check covers unregistering before any register. An exception, such as
				// from a receiver that is not registered, is logged and reported as false.
				activity.unregisterReceiver(wifiReconnectdCallback);
			}
			receiver_is_registered = false;
			success = true;
		} catch (Exception e) {

			Log.i(TAG, "unregister receiver -" + e.getMessage());
		}
		return success;
	}

	@Override
	public int connectToNetwork(String ssid, String pwd) {
		List<WifiConfiguration> existingNetworks = mWifiManager
				.getConfiguredNetworks();
		// Android stores SSIDs wrapped in double quotes, so the name is quoted both for the lookup
		// and for a new config. For example, MyDevice becomes "MyDevice".
		WifiConfiguration config = retriveNetwork(("\"" + ssid + "\""),
				existingNetworks);
		boolean succsess = false;
		int networkID = -1;

		if (config == null) {
			config = new WifiConfiguration();
			config.SSID = "\"" + ssid + "\"";
			// KeyMgmt.NONE adds the network as an open one, which is why pwd is never used.
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			// addNetwork returns -1 on failure, and that -1 is passed back to the caller
			// unchanged.
			networkID = mWifiManager.addNetwork(config);
			Log.i(TAG, "Network added, id = " + networkID);
		} else {
			networkID = config.networkId;
		}

		/* Enable the new network also with disabling all others */
		if (networkID != -1) {
			succsess = mWifiManager.enableNetwork(networkID, true);
			Log.i(TAG, "Network enabeled: " + succsess);

			/* Save configs to config file */
			if (succsess && mWifiManager.saveConfiguration()) {
				succsess = true;
			} else {
				succsess = false;
			}
			Log.i(TAG, "Network saved:" + succsess);
		}
		return networkID;

	}

	@Override
	public void connectToNetwork(int networkId) {
		// The order is disconnect, enable (which disables the others), save, then reconnect, so
		// the phone moves to networkId instead of staying where it is.
		mWifiManager.disconnect();
		mWifiManager.enableNetwork(networkId, true);
		mWifiManager.saveConfiguration();
		mWifiManager.reconnect();

	}

	@Override
	public boolean disconnectFromNetwork(boolean disableAutoConnect,
			boolean forget) {
		boolean succsess = false;
		boolean disabled = false;
		boolean removed = false;
		// Read before disconnecting, so the id refers to the network being left.
		int net_id = mWifiManager.getConnectionInfo().getNetworkId();
		Log.i(TAG, "Disconnecting from current wifi");
		succsess = mWifiManager.disconnect();
		Log.i(TAG, "Disconnected from current wifi: " + succsess);

		if (disableAutoConnect) {
			mWifiManager.disableNetwork(net_id);
		}
		Log.i(TAG, "Auto connect disabled : " + disabled);

		if (forget) {
			// With forget, the result is false if either the disconnect or the removal failed.
			// Without forget, the result reflects the disconnect alone.
			if (succsess && forgetNetwork(net_id)) {
				succsess = true;
			} else {
				succsess = false;
			}

			mWifiManager.saveConfiguration();
		}
		Log.i(TAG, "Network removed : " + removed);

		return succsess;
	}

	@Override
	public boolean forgetNetwork(int networkId) {
		// The removal is saved at once so that it persists.
		boolean res = mWifiManager.removeNetwork(networkId);
		mWifiManager.saveConfiguration();
		Log.i(TAG, "Forgott  wifi = " + res);
		return res;
	}

	@Override
	public boolean isExpectedNetwork(String expected) {
		boolean res = true;
		if (mWifiManager == null) {
			return false;
		}

		WifiInfo info = mWifiManager.getConnectionInfo();
		String currentSSID = info.getSSID();
		// WifiInfo.getSSID reports the quoted form, so the expected name is quoted and compared
		// ignoring case. For example, dev-ap matches "DEV-AP".
		String expectedSSID = ("\"" + expected + "\"");
		// An IP address of 0 means none has been assigned yet, so the right SSID without an
		// address still returns false.
		boolean hasIP = info.getIpAddress() != 0;
		if (!currentSSID.equalsIgnoreCase(expectedSSID) || hasIP != true) {
			res = false;
		}
		return res;
	}

	@Override
	public int getCurrentNetworkID() {
		// WifiInfo reports -1 when no network is connected.
		return mWifiManager.getConnectionInfo().getNetworkId();
	}

	private BroadcastReceiver registerWifiConnectedCallback(
			BroadcastReceiver wifiReconnected) {

		wifiReconnected = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
					NetworkInfo netInfo = intent
							.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

					WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
					Log.d(TAG,
							"Detailed state: "
									+ netInfo.getDetailedState().toString());
					Log.d(TAG,
							"Supplicant state: "
									+ wifiInfo.getSupplicantState().toString());

					// CONNECTED together with supplicant COMPLETED marks a finished association.
					// The event fires for any network, so states recheck the SSID with
					// isExpectedNetwork.
					if (netInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED
							&& wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
						handler.registrateEvent(LinkUpHandler.LinkUpEvent.EVENT_CONNECTED);
					}
				}
			}

		};

		return wifiReconnected;
	}

	private WifiConfiguration retriveNetwork(String ssid,
			List<WifiConfiguration> networks) {
		WifiConfiguration config = null;
		// The first entry with a matching quoted SSID wins. A null list, when configured networks
		// cannot be read, finds none.
		if (networks == null) {
			return null;
		}
		for (WifiConfiguration i : networks) {
			// This is an exact, case-sensitive comparison, unlike the one in isExpectedNetwork.
			if (i.SSID.equals(ssid)) {
				config = i;
				break;
			}
		}
		return config;
	}

}
