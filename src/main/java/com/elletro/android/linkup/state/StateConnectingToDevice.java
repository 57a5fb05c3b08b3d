/*
 * Joins the device's access point. On entry it starts a timed connection attempt. A connect
 * broadcast for the device SSID stores that network's id and moves to initiating the network. A
 * failed network add (id -1) or the operation timeout records an error result and goes to
 * reconnecting the target Wi-Fi.
 */
package com.elletro.android.linkup.state;

import com.elletro.android.linkup.LinkUpController;
import com.elletro.android.linkup.LinkUpHandler;
import com.elletro.android.linkup.LinkUpResult;
import com.elletro.android.linkup.json.ResultJSON;

public class StateConnectingToDevice extends State {

	public StateConnectingToDevice(LinkUpHandler handler) {
		super(handler);
	}

	@Override
	public void handleEvent(LinkUpHandler.LinkUpEvent event) {
		switch (event) {
		case EVENT_STATE_ENTERED:
			handler.createLocalTimer(LinkUpHandler.CONNECT_TO_DEVICE_TIMEOUT);
			handler.sendStatus(LinkUpController.STATUS_CONNECTING);
			int id = handler.startConnectingToAp();
			if (id == -1) {
				handler.linkUpResult = new LinkUpResult(
						handler.CurrentState, LinkUpController.ERROR_COULD_NOT_ADD_NETWORK, "NetworkID is -1", null);
				// reconnect to wifi
				handler.enterState(LinkUpController.STATE_RECONNECTING_BACK_TO_WIFI);
			}
			break;
		// The timer is stopped only after the SSID check, so a connect broadcast for another
		// network leaves the timeout armed.
		case EVENT_CONNECTED:
			/**
			 * Checking if received by listener correct or not i.e only for the
			 * case when multiple networks are there in the range.
			 */
			if (handler.wifiHandler.isExpectedNetwork(handler.SSID_DEVICE)) {
				handler.stopTimer(handler.local_timer);
				handler.ap_net_id = handler.wifiHandler.getCurrentNetworkID();
				// initiate the device network
				handler.enterState(LinkUpController.STATE_INITIATING_NETWORK);
			}
			break;
		case EVENT_OPERATION_TIME_OUT:
			// The timeout result carries no JSON. Reconnecting still runs so the phone can return
			// to its Wi-Fi before finishing.
			handler.linkUpResult = new LinkUpResult(handler.CurrentState,
					LinkUpController.DD_RESULT_TIMEOUT, (ResultJSON) null);
			handler.enterState(LinkUpController.STATE_RECONNECTING_BACK_TO_WIFI);
			break;

		default:
			break;
		}
	}

}
