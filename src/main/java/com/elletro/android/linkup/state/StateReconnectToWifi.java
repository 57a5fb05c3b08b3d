/*
 * Returns the phone to the target Wi-Fi before finishing. If the phone is already on it, the state
 * finishes at once. Otherwise it starts the RECONNECT_TIMER and requests a reconnect, asking again
 * on each connect broadcast for another network until the timer fires.
 */
package com.elletro.android.linkup.state;

import com.elletro.android.linkup.LinkUpController;
import com.elletro.android.linkup.LinkUpHandler;

public class StateReconnectToWifi extends State {

	public StateReconnectToWifi(LinkUpHandler handler) {
		super(handler);
	}

	@Override
	public void handleEvent(LinkUpHandler.LinkUpEvent event) {
		switch (event) {
		case EVENT_STATE_ENTERED:
			handler.sendStatus(LinkUpController.STATUS_CONNECTING_TO_ORIGINAL_NETWORK);
			if (handler.wifiHandler
					.isExpectedNetwork(handler.SSID_WIFI) == true) {
				// finish
				handler.enterState(LinkUpController.STATE_FINISHED);
			} else {
				handler.createLocalTimer(LinkUpHandler.RECONNECT_TIMER);
				handler.startConnectingToOriginalNet();
			}
			break;
		case EVENT_CONNECTED:
			if (handler.wifiHandler
					.isExpectedNetwork(handler.SSID_WIFI) == true) {
				handler.enterState(LinkUpController.STATE_FINISHED);
			} else {
				handler.startConnectingToOriginalNet();
			}
			break;
		case EVENT_OPERATION_TIME_OUT:
			// Finishing off the target network is allowed. StateFinish reports it as finished
			// without connection.
			handler.enterState(LinkUpController.STATE_FINISHED);
			break;
		default:
			break;
		}
	}

}
