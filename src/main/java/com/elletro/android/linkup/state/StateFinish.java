/*
 * Ends a run: reports whether the phone ended on the target Wi-Fi, hands the stored result to the
 * callback, then returns to idle and unregisters the Wi-Fi receiver.
 */
package com.elletro.android.linkup.state;

import com.elletro.android.linkup.LinkUpController;
import com.elletro.android.linkup.LinkUpHandler;
import com.elletro.android.linkup.LinkUpResult;

public class StateFinish extends State {

	public StateFinish(LinkUpHandler handler) {
		super(handler);
	}

	@Override
	public void handleEvent(LinkUpHandler.LinkUpEvent event) {
		switch (event) {
		case EVENT_STATE_ENTERED:
			handler.stopTimer(handler.local_timer);
			if (handler.wifiHandler
					.isExpectedNetwork(handler.SSID_WIFI) == true) {
				handler.sendStatus(LinkUpController.STATUS_FINISHED_WITH_CONNECTION);
			} else {
				handler.sendStatus(LinkUpController.STATUS_FINISHED_WITHOUT_CONNECTION);
			}
			LinkUpResult r = handler.linkUpResult;
			// A positive result code counts as success and goes to onReceived. Zero or negative
			// goes to onError with the error code, message and exception.
			if (r.getResultCode() > 0) {
				handler.callback.onReceived(r.getState(),
						r.getResultCode(), r.getResult());
			} else {
				handler.callback.onError(r.getState(),
						r.getErrorCode(), r.getErrorMsg(), r.getEx());
			}

			// back to idle
			handler.enterState(LinkUpController.STATE_IDLE);
			// This runs after idle has been entered, which has already cleared the run's
			// parameters and result.
			handler.wifiHandler
					.unregistrateBroadcastReceiver(handler.mActivity);
			break;
		default:
			break;
		}
	}

}
