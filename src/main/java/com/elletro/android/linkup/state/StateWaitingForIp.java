package com.elletro.android.linkup.state;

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
			handler.sendStatus(3);
			handler.createLocalTimer(15000L);
			handler.sendStatusRequest();
			break;
		case EVENT_HTTP_OK:
			try {
				StatusJSON status_result = new StatusJSON(
						handler.getHttpResult());
				String connection_status = status_result
						.getConnection_status();
				// Success needs the status GOT_IP and a non-empty IP. The stored jsonResult then
				// becomes result code 1.
				if (connection_status.contentEquals("GOT_IP")
						&& !"".equals(status_result.getConnection_ip())) {
					handler.stopTimer(handler.local_timer);
					handler.StationIP = status_result
							.getConnection_ip();
					handler.linkUpResult = new LinkUpResult(
							handler.CurrentState,
							1,
							handler.jsonResult);
					// turn off the device AP
					handler.enterState(4);
				} else {
					if (connection_status
							.contentEquals("NO_AP_FOUND")
							|| connection_status
									.contains("CONNECTION_FAILED")) {
						// keep polling for a short while before giving up; the first such answer
						// sets the result and starts the 2 second timer
						if (handler.linkUpResult == null) {
							handler.stopTimer(handler.local_timer);
							handler.linkUpResult = new LinkUpResult(
									handler.CurrentState,
									4,
									(ResultJSON) null);
							handler.createLocalTimer(2000L);
						}
						handler.sendStatusRequest();
					} else {
						if (connection_status
								.contentEquals("WRONG_PASSWORD")) {
							handler.stopTimer(handler.local_timer);
							handler.linkUpResult = new LinkUpResult(
									handler.CurrentState,
									3,
									(ResultJSON) null);
							// clear the device AP
							handler.enterState(5);
						} else {
							// Any other status keeps polling while the current timer runs.
							handler.sendStatusRequest();
						}
					}
				}

			} catch (Exception e) {
				handler.linkUpResult = new LinkUpResult(
						handler.CurrentState,
						-1,
						"Could not retrive JSON", e);
				handler.enterState(5);
			}
			break;
		case EVENT_HTTP_TIMEOUT:
		case EVENT_HTTP_ERROR:
			handler.sendStatusRequest();
			break;
		case EVENT_OPERATION_TIME_OUT:
			// A result already set by a failure status is kept. Only a bare timeout gets code 2.
			if (handler.linkUpResult == null) {
				handler.linkUpResult = new LinkUpResult(
						handler.CurrentState,
						2, (ResultJSON) null);
			}
			handler.enterState(5);
			break;
		default:
			break;
		}
	}

}
