package com.elletro.android.linkup.state;

import com.elletro.android.linkup.LinkUpHandler;

public class StateTurningOfAp extends State {

	public StateTurningOfAp(LinkUpHandler handler) {
		super(handler);
	}

	@Override
	public void handleEvent(LinkUpHandler.LinkUpEvent event) {
		switch (event) {
		case EVENT_STATE_ENTERED:
			// The turn-off request needs the device network. Without it the flow goes to
			// reconnecting.
			if(handler.wifiHandler.isExpectedNetwork(handler.SSID_DEVICE)==true){
				handler.createLocalTimer(10000L);
				handler.sendStatus(4);
				handler.sendTurnOfAP();
			}else{
				// reconnect to wifi
				handler.enterState(6);
			}
			break;
		case EVENT_HTTP_OK:
				// The timer is left running here. It is replaced when the reconnect state creates
				// its own.
				handler.enterState(6);
			break;	
		case EVENT_HTTP_TIMEOUT:
		case EVENT_HTTP_ERROR:
			handler.sendTurnOfAP();
			break;
		case EVENT_OPERATION_TIME_OUT:
			handler.enterState(6);
			break;

		default:
			break;
		}
	}

}
