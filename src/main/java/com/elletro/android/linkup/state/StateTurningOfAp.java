/*
 * Tells the device to turn off its access point after a successful link-up, resending on HTTP
 * failure. It moves on to reconnecting to the target Wi-Fi on a reply or when TURN_OF_AP_TIMER
 * fires.
 */
package com.elletro.android.linkup.state;

import com.elletro.android.linkup.LinkUpController;
import com.elletro.android.linkup.LinkUpHandler;

public class StateTurningOfAp extends State {

	public StateTurningOfAp(LinkUpHandler handler) {
		super(handler);
	}

	@Override
	public void handleEvent(LinkUpHandler.LinkUpEvent event) {
		switch (event) {
		case EVENT_STATE_ENTERED:
			// The request is sent only while the phone is still on the device network with an IP.
			// Otherwise there is nothing to reach, and it goes straight to reconnecting.
			if(handler.wifiHandler.isExpectedNetwork(handler.SSID_DEVICE)==true){
				handler.createLocalTimer(LinkUpHandler.TURN_OF_AP_TIMER);
				handler.sendStatus(LinkUpController.STATUS_TURING_OF_AP);
				handler.sendTurnOfAP();
			}else{
				// reconnect to wifi
				handler.enterState(LinkUpController.STATE_RECONNECTING_BACK_TO_WIFI);
			}
			break;
		case EVENT_HTTP_OK:
				handler.enterState(LinkUpController.STATE_RECONNECTING_BACK_TO_WIFI);
			break;	
		case EVENT_HTTP_TIMEOUT:
		case EVENT_HTTP_ERROR:
			handler.sendTurnOfAP();
			break;
		case EVENT_OPERATION_TIME_OUT:
			handler.enterState(LinkUpController.STATE_RECONNECTING_BACK_TO_WIFI);
			break;

		default:
			break;
		}
	}

}
