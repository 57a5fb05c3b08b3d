package com.elletro.android.linkup.wifi_connection;

import android.app.Activity;

/**
 * Wifi operations the link-up state machine needs, kept apart from Android classes.
 */
public interface WifiHandler {
	/**
	 * Checks if the reciever is registrated or not
	 * 
	 * @return FALSE if receiver is not registrated
	 */
	boolean isReceiverRegistrated();

	/**
	 * Creates a broadcast reviever for wifi network state changes. If network
	 * state changes the call will be forwarded to the event handler.
	 * 
	 * When no more use of the wifihandler unregister the receiver with
	 * {@link AndroidWifiHandler#unregistrateBroadcastReceiver(Activity) unregistrateBroadcastReceiver}.
	 */
	void registrateBroadcastReceiver(Activity activity);

	/**
	 * If receiver has been registrated it will be unregistrated.
	 * 
	 * @return True if the unregister whent successfull
	 */
	boolean unregistrateBroadcastReceiver(Activity activity);

	/**
	 * Requests a connection to given network. If there are networks with the
	 * same name in the range it could connect to any one in the range.
	 * 
	 * @param ssid - The network ssid to connect
	 * @param pwd - The password, not used as the network is added as an open one
	 * @return Network id if no issues with accessing the network information,
	 *         -1 otherwise.
	 */
	int connectToNetwork(String ssid, String pwd);

	/**
	 * Connect to given network id
	 * @param networkId - The id of the network
	 */
	void connectToNetwork(int networkId);

	/**
	 * Disconnect from the current connected network
	 * @param disableAutoConnect Should the connections auto connect be disabled
	 * @param forget Should the network be forgotten
	 * @return True if disconnect was a success
	 */
	boolean disconnectFromNetwork(boolean disableAutoConnect, boolean forget);

	/**
	 * Removing the network from the phone.
	 * @param networkId the id of the network
	 * @return true if network was removed
	 */
	boolean forgetNetwork(int networkId);

	/**
	 * Check if current network on device matches the expected one and has an IP.
	 * @param expected the expected ssid
	 * @return True if expected network matches
	 */
	boolean isExpectedNetwork(String expected);

	/**
	 * Returns the id of the current connection. Android reports -1 when there is none.
	 */
	int getCurrentNetworkID();
}
