/*
 * Holds a result string and a mac string, either passed in directly, left null by the no-argument
 * constructor, or read from JSON text.
 */
package com.elletro.android.linkup.json;

import com.elletro.android.linkup.http.LinkUpCommunication;

public class ResultJSON {
	
	private static final String TAG = LinkUpCommunication.class.getSimpleName();
	
	private String result;
	private String mac;
	
	public String getResult() {
		return result;
	}
	
	public String getMac() {
		return mac;
	}
	
	public ResultJSON() {
		this.result = null;
		this.mac = null;
	}
	
	public ResultJSON(final String result, final String mac) {
		this.result = result;
		this.mac = mac;
	}
	
	/**
	 * Parses the text with JSONInputStream into a second ResultJSON, then copies its two fields;
	 * any parsing exception propagates to the caller.
	 */
	public ResultJSON(final String jsonData) throws Exception {
        JSONInputStream jis = new JSONInputStream(jsonData);
        ResultJSON rs = jis.readObject(ResultJSON.class);
        this.result = rs.getResult();
        this.mac = rs.getMac();
	}

}
