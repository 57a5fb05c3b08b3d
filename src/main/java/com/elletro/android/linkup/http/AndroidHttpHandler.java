package com.elletro.android.linkup.http;

import android.util.Log;

import com.elletro.android.linkup.LinkUpHandler;

/**
 * The implementation of the HTTP handler in this class deals with Android HTTP issue which require
 * the creation of a new thread to execute HTTP requests.
 */
public class AndroidHttpHandler implements HttpHandler, IAsyncResponse
{
    /** Logging tag. */
    public static final String TAG = AndroidHttpHandler.class.getSimpleName();

    /** Handler instance. */
    private LinkUpHandler handler;

    /**
     * Constructor.
     * @param handler The handler instance.
     */
    public AndroidHttpHandler (final LinkUpHandler handler)
    {
        this.handler = handler;
    }

    /**
     * Sends the url with an httpclient.
     * @param url The url to send.
     * @param use_SSL The SSL code; anything but NO_SSL turns the url into https.
     */
    @Override
    public void sendMessage(final String url, final String use_SSL) 
    {
        // A new task is created for every message, because an AsyncTask instance can be executed
        // only once.
        final LinkUpCommunication link = new LinkUpCommunication();
    	link.delegate = this;
    	String newUrl = url;
    	if (!NO_SSL.equals(use_SSL)) {
            newUrl = url.substring(0, 4) + "s" + url.substring(4, url.length());
        }
    	// Returns at once; the outcome comes back later through onSuccess, onTimeout or onError on
    	// this object.
    	link.execute(newUrl, use_SSL);
        Log.d(TAG, "SENDING HTTP ==> '" + newUrl + "'");
    }
    
    /**
     * Success processing. The result is passed on to the handler.
     */
	@Override
	public void onSuccess(String result)
	{
		Log.i(TAG, "HTTP ==> receive success");
		// The result is stored before the event is registered, so it is already set when the event
		// arrives.
		handler.setHttpResult(result);
		handler.registrateEvent(LinkUpHandler.LinkUpEvent.EVENT_HTTP_OK);
	}

	/**
	 * Timeout processing.
	 */
	@Override
	public void onTimeout()
	{
		Log.i(TAG, "HTTP ==> timeout");
		handler.registrateEvent(LinkUpHandler.LinkUpEvent.EVENT_HTTP_TIMEOUT);
    }

    /**
     * Error processing.
     * @param e The detail regarding the eror.
     */
	@Override
	public void onError(Exception e)
	{
		Log.e(TAG, "HTTP ==> ERROR");
		// The error is stored before the event is registered, as in onSuccess.
		handler.setHttpError(e);
		handler.registrateEvent(LinkUpHandler.LinkUpEvent.EVENT_HTTP_ERROR);
	}
}
