package com.elletro.android.linkup;

import android.net.wifi.ScanResult;

import com.elletro.android.linkup.json.ResultJSON;

/**
 * Callback for asynchronous LinkUp commands
 */
public interface ILinkUpCallback {

	/**
	 * Called when device scan is finished
	 * 
	 * @param device
	 *            - ElleTro SSID or null if canceled
	 */
	public void onDeviceSelected(ScanResult device);

	/**
	 * Update with current operation status
	 *
	 * @param status
	 *            - current status
	 */
	public void onStatusChanged(int status);

	/**
	 * Operation finished with result from device
	 *
	 * @param state
	 *            - last state
	 * @param resultCode
	 *            - LinkUp result code
	 * @param result
	 *            - Result object from device
	 */
	public void onReceived(int state, int resultCode, ResultJSON result);

	/**
	 * Operation failed
	 *
	 * @param state
	 *            - last state
	 * @param errorCode
	 *            - error code
	 * @param errorMsg
	 *            - error message
	 * @param ex
	 *            - exception object if any
	 */
	public void onError(int state, int errorCode, String errorMsg, java.lang.Exception ex);
}
