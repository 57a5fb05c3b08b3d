package com.elletro.android.linkup.state;

import com.elletro.android.linkup.LinkUpController;
import com.elletro.android.linkup.LinkUpHandler;

public class StateIdle extends State {

	public StateIdle(LinkUpHandler handler) {
		super(handler);
	}

	@Override
	public void handleEvent(LinkUpHandler.LinkUpEvent event) {
		switch (event) {
		// Clears the parameters and the result of the last run. using_ssl goes back to true and
		// original_net_id to -1 until the next start.
		case EVENT_STATE_ENTERED:
			handler.linkUpResult = null;
			handler.SSID_WIFI = null;
			handler.PWD_WIFI = null;
			handler.SSID_DEVICE = null;
			handler.StationIP = "";
			handler.TOKEN = null;
			handler.PRODUCT_KEY = null;
			handler.using_ssl = true;
			handler.original_net_id = -1;
			break;
		case EVENT_START:
			if (handler.hasValidParameters()) {
				handler.wifiHandler.registrateBroadcastReceiver(handler.mActivity);
				handler.sendStatus(LinkUpController.STATUS_STARTED);
				// The current network id is saved so StateReconnectToWifi can return to it later.
				handler.original_net_id = handler.wifiHandler.getCurrentNetworkID();
				// connect to the device
				handler.enterState(LinkUpController.STATE_CONNECTING_TO_DEVICE);	
			}else{
				// finish
				handler.enterState(LinkUpController.STATE_FINISHED);
			}	
			break;
		default:
			break;
		}
	}
}
