/*
 * Receives one outcome per request: reply text, timeout, or failure.
 */
package com.elletro.android.linkup.http;

public interface IAsyncResponse {
	void onSuccess(String result);

	void onTimeout();

	void onError(Exception e);
}
