/*
 * Polls the device's status after init until the device reports it has joined the target Wi-Fi
 * with an IP. Each HTTP reply does one of three things. It ends with an OK result that carries the
 * init JSON and moves to turning off the device AP. It records a failure and moves to clearing the
 * device AP. Or it asks again. STATUS_TIMEOUT bounds the polling, or NO_AP_TIMER does once a no-AP
 * answer has arrived.
 */
package com.elletro.android.linkup.state;

import com.elletro.android.linkup.LinkUpController;
import com.elletro.android.linkup.LinkUpHandler;
import com.elletro.android.linkup.LinkUpResult;
import com.elletro.android.linkup.json.ResultJSON;
import com.elletro.android.linkup.json.StatusJSON;

public class StateWaitingForIp extends State {

	public StateWaitingForIp(LinkUpHandler handler) {
		super(handler);
	}

	@Override
	public void handleEvent(LinkUpHandler.LinkUpEvent event) {
		switch (event) {
		case EVENT_STATE_ENTERED:
			handler.sendStatus(LinkUpController.STATUS_WAITING_FOR_IP);
			handler.createLocalTimer(LinkUpHandler.STATUS_TIMEOUT);
			handler.sendStatusRequest();
			break;
		case EVENT_HTTP_OK:
			try {
				StatusJSON status_result = new StatusJSON(
						handler.getHttpResult());
				String connection_status = status_result
						.getConnection_status();
				// Success needs both the got-IP status and a non-empty IP. A got-IP status with an
				// empty IP falls through to the checks below.
				if (connection_status.contentEquals(LinkUpHandler.DEVICE_RESULT_GOT_IP)
						&& !"".equals(status_result.getConnection_ip())) {
					handler.stopTimer(handler.local_timer);
					handler.StationIP = status_result
							.getConnection_ip();
					handler.linkUpResult = new LinkUpResult(
							handler.CurrentState,
							LinkUpController.DD_RESULT_OK,
							handler.jsonResult);
					// turn off the device AP
					handler.enterState(LinkUpController.STATE_TURNING_OF_AP);
				} else {
					// No-AP is an exact match, while station-connect-fail only has to appear
					// somewhere in the status text.
					if (connection_status
							.contentEquals(LinkUpHandler.DEVCIE_RESULT_NO_AP)
							|| connection_status
									.contains(LinkUpHandler.DEVICE_RESULT_STATION_CONNECT_FAIL)) {
						// keep polling for a short while before giving up; the first such answer
						// sets the result and starts the 2 second timer
						if (handler.linkUpResult == null) {
							// linkUpResult doubles as a flag. It is null here unless an earlier
							// answer set it, so only the first no-AP answer swaps STATUS_TIMEOUT
							// for NO_AP_TIMER. Later answers just poll again.
							handler.stopTimer(handler.local_timer);
							handler.linkUpResult = new LinkUpResult(
									handler.CurrentState,
									LinkUpController.DD_RESULT_NO_AP,
									(ResultJSON) null);
							handler.createLocalTimer(LinkUpHandler.NO_AP_TIMER);
						}
						handler.sendStatusRequest();
					} else {
						if (connection_status
								.contentEquals(LinkUpHandler.DEVCIE_RESULT_WRONG_PASSWORD)) {
							// A wrong password ends polling at once with its own result code
							// instead of waiting for a timer.
							handler.stopTimer(handler.local_timer);
							handler.linkUpResult = new LinkUpResult(
									handler.CurrentState,
									LinkUpController.DD_RESULT_WRONG_PASSWORD,
									(ResultJSON) null);
							// clear the device AP
							handler.enterState(LinkUpController.STATE_CLEARING_DEVICE_AP);
						} else {
							// Any other status, such as still connecting, simply polls again.
							handler.sendStatusRequest();
						}
					}
				}

			} catch (Exception e) {
				handler.linkUpResult = new LinkUpResult(
						handler.CurrentState,
						LinkUpController.ERROR_PARSER_EXCEPTION,
						"Could not retrive JSON", e);
				handler.enterState(LinkUpController.STATE_CLEARING_DEVICE_AP);
			}
			break;
		case EVENT_HTTP_TIMEOUT:
		case EVENT_HTTP_ERROR:
			handler.sendStatusRequest();
			break;
		case EVENT_OPERATION_TIME_OUT:
			// A no-AP result set earlier is kept, so the callback reports that cause rather than a
			// plain timeout.
			if (handler.linkUpResult == null) {
				handler.linkUpResult = new LinkUpResult(
						handler.CurrentState,
						LinkUpController.DD_RESULT_TIMEOUT, (ResultJSON) null);
			}
			handler.enterState(LinkUpController.STATE_CLEARING_DEVICE_AP);
			break;
		default:
			break;
		}
	}

}
