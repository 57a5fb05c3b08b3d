package com.elletro.android.linkup.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

/**
 * This class contains the logic for sending an http message and process the
 * corresponding http reply asynchronously.
 */
public class LinkUpCommunication extends AsyncTask<String, Void, PostResult>
{
    /** Logging tag. */
    private static final String TAG = LinkUpCommunication.class.getSimpleName();

    /** Maximum number of characters in the returned reply. */
    private static final int MAX_MESSAGE_LENGTH = 250;
    
    /** Sleep time in millis before the request is made. */
    private static final int SLEEP_TIME = 1000;

    /** Time to wait on socket read. */
    private static final int READ_TIMEOUT_MILLIS = 3000;
    
    /** NO_SSL public value. */
    public static final String NO_SSL = "NO_SSL";
	/**
	 * These equal HttpHandler's codes, and runClientCall compares against these copies, so both
	 * must stay identical.
	 */
	public static final String SEMI_SSL = "SEMI_SSL";
	public static final String FULL_SSL = "FULL_SSL";
    
    /** Delegate to notify HTTP reception of the HTTP related events. */
	public IAsyncResponse delegate = null;
	
	public LinkUpCommunication() {
	}

    @Override
    /**
     * Method that runs in the background.
     * @param params the parameters, url to the cloud and the SSL code
     */
	protected PostResult doInBackground(String... params) {
		// Any exception, for example a malformed url, becomes a PostResult with that exception and
		// the message "ERROR".
		PostResult result;
		try {
			// Expects the url in params[0] and the SSL code in params[1]. A missing parameter
			// throws and is reported through onError.
			result = new PostResult(runClientCall(params[0], params[1]), null);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			result = new PostResult("ERROR", e);
		}
		return result;
	}
    
    @Override
	protected void onPostExecute(PostResult result) {
		// The exception is tested before the message. A null message with no exception means
		// getResponse caught an IOException, and this is treated as a timeout.
		if (result.getException() == null) {
			if (result.getMsg() == null) {
				Log.i(TAG, "URL-request timed out");
				// Throws NullPointerException if delegate was not set before execute.
				delegate.onTimeout();
			} else {
				Log.i(TAG, "Got response");
				delegate.onSuccess(result.getMsg());
			}
		} else {
			delegate.onError(result.getException());
		}
		this.cancel(true);
	}
    
    /**
     * Method running the whole HTTP-Country cloud call in a sequential manner.
     * @param urlIn the cloud url to call.
     * @param sslcode the code that determines whether SSL is to be used.
     * @return the result from the cloud call.
     * @throws MalformedURLException if the url could not be created properly.
     */
    private String runClientCall(final String urlIn, final String sslcode) throws MalformedURLException {
    	URL url = new URL(urlIn);
    	boolean connectionSet = false;
    	HttpURLConnection urlConnection = null;
    	
    	boolean sslConnectionSet = false;
    	HttpsURLConnection urlConnectionSSL = null;
     
    	try{
    		// One second delay before each request. If the thread is interrupted, the request is
    		// made earlier.
    		Thread.sleep(SLEEP_TIME);
    	} catch(Exception e){
    		Log.e(TAG, "Will not sleep");
    	}
    	
    	String res;
    	// Only an exact NO_SSL uses plain HTTP; every other value, including an unknown one, goes
    	// to the HTTPS path.
    	if (sslcode.equals(NO_SSL)) {
			res = getResponse(url, urlConnection);
		} else {
			res = getResponse(url, urlConnectionSSL, sslcode);
		}
        
		// Disconnect.
        if (connectionSet) {
        	urlConnection.disconnect();
        }
        if (sslConnectionSet) {
        	urlConnectionSSL.disconnect();
        }

        return res;
    }
    /**
     * Gets the connection reply from cloud.
     * @param url the url to connect to
     * @param connection a HTTPSUrlConnection 
     * @param sslcode the SSL code that selects the hostname verifier
     * @return the contents from cloud
     */
    private String getResponse(URL url, HttpsURLConnection connection, final String sslcode) {
    	
    	try {
    		// An http url fails this cast with ClassCastException. It is not caught here and is
    		// reported as an error, not a timeout.
    		connection = (HttpsURLConnection) url.openConnection();
    		connection.setReadTimeout(READ_TIMEOUT_MILLIS);
    		connection.setRequestMethod("GET");
    		Log.i(TAG, "ConnectTimout: " + connection.getConnectTimeout());
    		Log.i(TAG, "ReadTimout: " + connection.getReadTimeout());
    		
			// Codes other than FULL_SSL and SEMI_SSL leave the default hostname verifier in place.
			if( sslcode.equals(FULL_SSL)){
				connection.setHostnameVerifier(new BrowserCompatHostnameVerifier());
			} else if ( sslcode.equals(SEMI_SSL)){
				connection.setHostnameVerifier(new HostnameVerifier() {
					@Override
					public boolean verify(String hostname, SSLSession session) {
						return true;
					}
				});
			}
			// This has to happen before getInputStream, which opens the connection.
			connection.setSSLSocketFactory(ElleTroTrustManager.getSSLContext().getSocketFactory());
    		
            final InputStream input = new BufferedInputStream(connection.getInputStream());
            return readStream(input, MAX_MESSAGE_LENGTH);
        } catch (IOException e) {
            Log.d(TAG, "TCP error: " + e.getMessage() + " Try again!");
            return null;
        } finally {
        	if (connection != null) {
        		connection.disconnect();
        	}
        }
    	
    }
    /**
     * gets the connection reply from cloud
     * @param url the url to connect to
     * @param connection a HttpUrlConnecction
     * @return the contents from the reply
     */
    private String getResponse(URL url, HttpURLConnection connection) {

    	try {
    		connection = (HttpURLConnection) url.openConnection();
    		// The request method stays at its GET default.
    		connection.setReadTimeout(READ_TIMEOUT_MILLIS);
    		
    		final InputStream input = new BufferedInputStream(connection.getInputStream());
    		return readStream(input, MAX_MESSAGE_LENGTH);
    	} catch (IOException e) {
    		Log.e(TAG, "TCP error: " + e.getMessage() + " Try again!");
    		return null;
    	} finally {
    		if (connection != null) {
    			connection.disconnect();
    		}
    	}

    }

    /**
     * Reads the message from an input stream into a buffer of fixed length, until the buffer is
     * full or the stream ends. The buffer is used regardless of how many characters are actually coming in.
     * @param istream The input stream.
     * @param length The maximum length of the content.
     * @return The message contained in the stream, padded with zero characters to the buffer length.
     * @throws IOException If a read error occurred.
     */
    private String readStream(final InputStream istream, final int length) throws IOException
    {
        try {
            final Reader reader = new InputStreamReader(istream);
            final char[] buffer = new char[length];
            // Characters not filled stay zero.
            int filled = 0;
            int read;
            // A single read may return only part of the data, so reading repeats until 250
            // characters are filled or the stream ends.
            while (filled < length && (read = reader.read(buffer, filled, length - filled)) != -1) {
                filled += read;
            }
            return new String(buffer);
        } finally {
            istream.close();
        }
    }
}
