package com.elletro.android.linkup.state;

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
			handler.createLocalTimer(15000L);
			handler.sendStatus(1);
			// A result of -1 means no network id was obtained, so the result is recorded as error
			// -5 and the flow skips to reconnecting to the original wifi.
			int id = handler.startConnectingToAp();
			if (id == -1) {
				handler.linkUpResult = new LinkUpResult(
						handler.CurrentState, -5, "NetworkID is -1", null);
				// reconnect to wifi
				handler.enterState(6);
			}
			break;
		case EVENT_CONNECTED:
			/**
			 * Checking if received by listener correct or not i.e only for the
			 * case when multiple networks are there in the range.
			 */
			if (handler.wifiHandler.isExpectedNetwork(handler.SSID_DEVICE)) {
				handler.stopTimer(handler.local_timer);
				handler.ap_net_id = handler.wifiHandler.getCurrentNetworkID();
				// initiate the device network
				handler.enterState(2);
			}
			break;
		case EVENT_OPERATION_TIME_OUT:
			// Result code 2 marks a timeout. It is positive, so StateFinish reports it through
			// onReceived, not onError.
			handler.linkUpResult = new LinkUpResult(handler.CurrentState,
					2, (ResultJSON) null);
			handler.enterState(6);
			break;

		default:
			break;
		}
	}

}
