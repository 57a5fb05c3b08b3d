/*
 * Asks the device to clear its configuration while the phone is on the device network. HTTP
 * failures resend the request until a reply arrives or the local timer fires, and every path then
 * moves on to reconnecting to the target Wi-Fi.
 */
package com.elletro.android.linkup.state;

import com.elletro.android.linkup.LinkUpController;
import com.elletro.android.linkup.LinkUpHandler;

public class StateClearDeviceAP extends State {

	public StateClearDeviceAP(LinkUpHandler handler) {
		super(handler);
	}

	@Override
	public void handleEvent(LinkUpHandler.LinkUpEvent event) {
		switch (event) {
		case EVENT_STATE_ENTERED:
			// The clear request can only reach the device over its own network with an IP, so
			// otherwise the request is skipped.
			if(handler.wifiHandler.isExpectedNetwork(handler.SSID_DEVICE)==true){
				handler.createLocalTimer(LinkUpHandler.CLEAR_TIMER);
				handler.sendStatus(LinkUpController.STATUS_CLEARING_DEVICE_AP);
				handler.sendClearConfig();
			}else{
				// reconnect to wifi
				handler.enterState(LinkUpController.STATE_RECONNECTING_BACK_TO_WIFI);
			}
			break;
		case EVENT_HTTP_OK:
				handler.stopTimer(handler.local_timer);
				handler.enterState(LinkUpController.STATE_RECONNECTING_BACK_TO_WIFI);			
			break;
		// A failed request is resent at once, so retries go on until a reply arrives or the
		// CLEAR_TIMER fires.
		case EVENT_HTTP_TIMEOUT:
		case EVENT_HTTP_ERROR:
			handler.sendClearConfig();
			break;
		case EVENT_OPERATION_TIME_OUT:
			handler.enterState(LinkUpController.STATE_RECONNECTING_BACK_TO_WIFI);
			break;
		default:
			break;
		}
	}

}
