package com.elletro.android.linkup.http;

public interface HttpHandler {
	/**
	 * The codes are compared with equals, so callers must pass these exact strings.
	 */
	String NO_SSL = "NO_SSL";
	String SEMI_SSL = "SEMI_SSL";
	String FULL_SSL = "FULL_SSL";
    
    /**
     * Sends a message over HTTP.
     * @param url the url to send
     * @param use_SSL the SSL code (NO_SSL, SEMI_SSL or FULL_SSL)
     */
    void sendMessage(String url, final String use_SSL);
}
