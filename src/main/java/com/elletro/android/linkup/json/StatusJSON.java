/*
 * Holds six connection-status strings, which are set directly, left null, or read from the object
 * under the "status" key of a JSON document. The JSON constructor builds a temporary instance
 * through JSONInputStream and copies each field across.
 */
package com.elletro.android.linkup.json;

import com.elletro.android.linkup.http.LinkUpCommunication;

import org.json.JSONObject;

public class StatusJSON {
	
	private static final String TAG = LinkUpCommunication.class.getSimpleName();
	
	private String connection_status;
	private String connection_ip;
	private String local_visibility;
	private String last_error_code;
	private String last_error_msg;
	private String successful_transfer_count;
	
	public String getConnection_status() {
		return connection_status;
	}
	
	public String getConnection_ip() {
		return connection_ip;
	}
	
	public String getLocal_visibility() {
		return local_visibility;
	}
	
	public String getLast_error_code() {
		return last_error_code;
	}
	
	public String getLast_error_msg() {
		return last_error_msg;
	}
	
	public String getSuccessful_transfer_count() {
		return successful_transfer_count;
	}
	
	/**
	 * Stores the six values as given, without checks, so any of them may be null.
	 */
	public StatusJSON(final String connection_status, final String connection_ip, final String local_visibility,
			final String last_error_code, final String last_error_msg, final String successful_transfer_count) throws Exception {
        this.connection_status = connection_status;
        this.connection_ip = connection_ip;
        this.local_visibility = local_visibility;
        this.last_error_code = last_error_code;
        this.last_error_msg = last_error_msg;
        this.successful_transfer_count = successful_transfer_count;
	}
	
	/**
	 * Expects a top-level JSON object whose "status" member is itself an object, e.g.
	 * {"status":{...}}; getJSONObject throws JSONException if that member is missing or is not an
	 * object. Only the inner object is re-serialized and passed to JSONInputStream.
	 */
	public StatusJSON(final String jsonData) throws Exception {
		JSONObject obj = new JSONObject(jsonData);
        JSONInputStream jis = new JSONInputStream(obj.getJSONObject("status").toString());
        StatusJSON st = jis.readObject(StatusJSON.class);
        this.connection_status = st.connection_status;
        this.connection_ip = st.connection_ip;
        this.local_visibility = st.local_visibility;
        this.last_error_code = st.last_error_code;
        this.last_error_msg = st.last_error_msg;
        this.successful_transfer_count = st.successful_transfer_count;
	}
	
	/**
	 * Leaves every field null.
	 */
	public StatusJSON() {
        this.connection_status = null;
        this.connection_ip = null;
        this.local_visibility = null;
        this.last_error_code = null;
        this.last_error_msg = null;
        this.successful_transfer_count = null;
	}

}
