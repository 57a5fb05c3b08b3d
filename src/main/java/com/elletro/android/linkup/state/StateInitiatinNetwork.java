/*
 * Sends the init request to the device once the phone is on the device's access point, then parses
 * the reply. A reply with a MAC stores the parsed JSON and moves on to waiting for the device's
 * IP. A reply without a MAC, a parse failure or the INIT_TIMEOUT expiring records an error and
 * moves to clearing the device AP. HTTP errors resend the request until one of these happens.
 */
package com.elletro.android.linkup.state;

import com.elletro.android.linkup.LinkUpController;
import com.elletro.android.linkup.LinkUpHandler;
import com.elletro.android.linkup.LinkUpResult;
import com.elletro.android.linkup.json.ResultJSON;

public class StateInitiatinNetwork extends State {

	public StateInitiatinNetwork(LinkUpHandler handler) {
		super(handler);
	}

	@Override
	public void handleEvent(LinkUpHandler.LinkUpEvent event) {
		switch (event) {
		case EVENT_STATE_ENTERED:
			handler.sendStatus(LinkUpController.STATUS_INITIATING_NETWORK);
			handler.createLocalTimer(LinkUpHandler.INIT_TIMEOUT);
			handler.sendInit();
			break;
		case EVENT_HTTP_OK:
			// The timer is stopped before parsing, so the operation timeout cannot fire after this
			// reply has decided the next state.
			handler.stopTimer(handler.local_timer);
			try {

				ResultJSON init_result = new ResultJSON(
						handler.getHttpResult());
				if (init_result.getMac() != null) {
					// All is ok, wait for the device to get an IP
					handler.jsonResult = init_result;
					handler.enterState(LinkUpController.STATE_WAITING_FOR_IP);
				} else {
					handler.linkUpResult = new LinkUpResult(
							handler.CurrentState,
							LinkUpController.ERROR_NO_DEVICE_ID,
							"Did not get device id");
					// clear the device AP
					handler.enterState(LinkUpController.STATE_CLEARING_DEVICE_AP);
				}

			} catch (Exception e) {
				// Any exception thrown while reading or parsing the reply ends up here, and the
				// device AP is cleared.
				handler.linkUpResult = new LinkUpResult(
						handler.CurrentState,
						LinkUpController.ERROR_PARSER_EXCEPTION,
						"Could not retrive JSON", e);
				handler.enterState(LinkUpController.STATE_CLEARING_DEVICE_AP);
			}
			break;
		case EVENT_HTTP_TIMEOUT:
		case EVENT_HTTP_ERROR:
			handler.sendInit();
			break;
		case EVENT_OPERATION_TIME_OUT:
			handler.linkUpResult = new LinkUpResult(handler.CurrentState,
					LinkUpController.DD_RESULT_TIMEOUT, (ResultJSON) null);
			handler.enterState(LinkUpController.STATE_CLEARING_DEVICE_AP);
			break;
		default:
			break;
		}
	}

}
