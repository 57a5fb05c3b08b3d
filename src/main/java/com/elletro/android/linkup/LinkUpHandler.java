/*
 * Event-driven state machine that runs one LinkUp session and holds its shared data. Every event
 * goes through registrateEvent, which builds a fresh State for CurrentState and lets that State
 * handle the event. enterState changes CurrentState and then delivers EVENT_STATE_ENTERED to the
 * new State. Run parameters, network ids, HTTP result and error, and the final LinkUpResult are
 * public fields so that each State, which receives this handler, can reach them. A single timer
 * turns a timeout into EVENT_OPERATION_TIME_OUT, and the send methods build device command URLs
 * for the HTTP handler.
 */
package com.elletro.android.linkup;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.elletro.android.linkup.http.HttpHandler;
import com.elletro.android.linkup.json.ResultJSON;
import com.elletro.android.linkup.state.State;
import com.elletro.android.linkup.state.StateClearDeviceAP;
import com.elletro.android.linkup.state.StateConnectingToDevice;
import com.elletro.android.linkup.state.StateFinish;
import com.elletro.android.linkup.state.StateIdle;
import com.elletro.android.linkup.state.StateInitiatinNetwork;
import com.elletro.android.linkup.state.StateReconnectToWifi;
import com.elletro.android.linkup.state.StateTurningOfAp;
import com.elletro.android.linkup.state.StateWaitingForIp;
import com.elletro.android.linkup.wifi_connection.WifiHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class LinkUpHandler {

    /**
     * EVENT_START comes from LinkUpController, EVENT_OPERATION_TIME_OUT from createLocalTimer, and
     * EVENT_STATE_ENTERED from enterState.
     */
    public enum LinkUpEvent{
        // Generic events
        EVENT_STATE_ENTERED,                 /* internal event, do not use, only handled by states*/
        EVENT_START,
        EVENT_HTTP_OK,
        EVENT_HTTP_TIMEOUT,
        EVENT_HTTP_ERROR,
        EVENT_CONNECTED,
        EVENT_OPERATION_TIME_OUT
    }


    /**
     * Durations in milliseconds, the unit createLocalTimer expects; 15000 is 15 seconds.
     */
    public static final long CONNECT_TO_DEVICE_TIMEOUT = 15000;     /* milliseconds*/
    public static final long STATUS_TIMEOUT = 15000;     /* milliseconds*/
    public static final long NO_AP_TIMER = 2000;                    /* milliseconds*/
    public static final long RECONNECT_TIMER = 5000;                /* milliseconds*/
    public static final long CLEAR_TIMER = 5000;                    /* milliseconds*/
    public static final long INIT_TIMEOUT = 10000;        /* milliseconds*/
    public static final long TURN_OF_AP_TIMER = 10000;              /* milliseconds*/



    /**
     * The first %s is always the device address from deviceAddress(), and the other INIT slots
     * take URL-encoded values. The scheme is fixed as http, and the SSL mode is passed to
     * HttpHandler as a separate argument.
     */
    private static final String DEVICE_COMMAND_STATUS 	   = "http://%s/client?command=status";
    private static final String DEVICE_COMMAND_AP_OF 	   = "http://%s/config?command=ap_off";
    private static final String DEVICE_COMMAND_CLEAR 	   = "http://%s/config?command=clear";
    private static final String DEVICE_COMMAND_INIT 	   = "http://%s/init?ssid=%s&pwd=%s&token=%s&product_key=%s";
    private static final String DEVICE_COMMAND_INIT_NOPK   = "http://%s/init?ssid=%s&pwd=%s&token=%s";


    public WifiHandler wifiHandler;
    public HttpHandler httpHandler;

    /**
     * At most one timer is pending at a time, because createLocalTimer cancels the previous one
     * first.
     */
    public Timer local_timer;

    public Activity 	mActivity;
    public String		SSID_WIFI;
    public String		PWD_WIFI;
    public String 		PRODUCT_KEY;
    public String 		TOKEN;
    public String		SSID_DEVICE;
    /**
     * Id of the network to rejoin at the end, passed to connectToNetwork(int).
     */
    public int original_net_id;
    public ILinkUpCallback callback;
    public LinkUpResult linkUpResult;
    public boolean using_ssl;
    private String http_result;
    private Exception http_error;
    public ResultJSON jsonResult;
    /**
     * Starts at STATE_IDLE, so the first event on a new handler reaches StateIdle.
     */
    public int CurrentState = LinkUpController.STATE_IDLE;
    /**
     * -1 means no device network is recorded; startConnectingToOriginalNet forgets the recorded
     * network and resets this to -1.
     */
    public int ap_net_id = -1;
    public String StationIP = "";



    private static final String TAG = LinkUpHandler.class.getSimpleName();
    /**
     * Default device address used when the linkup.device property is unset.
     */
    public static final String APIP = "192.168.4.1";
    public static final String DEVCIE_RESULT_WRONG_PASSWORD 	= "WRONG_PASSWORD";
    public static final String DEVCIE_RESULT_NO_AP 				= "NO_AP_FOUND";
    public static final String DEVICE_RESULT_STATION_CONNECT_FAIL   = "CONNECTION_FAILED";
    public static final String DEVICE_RESULT_GOT_IP				    = "GOT_IP";

    LinkUpHandler()
    {
        // SSL stays on until setParameters copies the caller's choice.
        using_ssl = true;
    }

    public void setHandlers(WifiHandler wh, HttpHandler hh)
    {
        httpHandler = hh;
        wifiHandler = wh;
    }

    /**
     * Cancels any pending timer, then schedules one expiry after duration ms. The Handler is
     * created here, so it binds to the calling thread's Looper, and the timeout event is posted
     * back to that thread rather than run on the Timer thread. Calling this from a thread without
     * a Looper throws.
     */
    public void createLocalTimer(long duration)
    {
        stopTimer(local_timer);

        local_timer = new Timer();
        final Handler time_handler = new Handler();
        Log.i(TAG, "Starting Loacl Timer: " + duration);
        local_timer.schedule(new TimerTask() {
                                 @Override
                                 public void run() {
                                     time_handler.post(new Runnable() {
                                         @Override
                                         public void run() {
                                             registrateEvent(LinkUpEvent.EVENT_OPERATION_TIME_OUT);
                                         }
                                     });
                                 }
                             }
                ,duration);

    }

    /**
     * Accepts null. cancel stops future runs, but a timeout already posted to the Handler still
     * delivers its event.
     */
    public void stopTimer(Timer timer_)
    {
        if (null != timer_)
        {
            timer_.cancel();
            timer_.purge();
        }

    }

    /**
     * Overwrites every run parameter, nulls included; hasValidParameters reports which required
     * ones are null.
     */
    public void setParameters(Activity mAct, String ssid_wifi, String pwd_wifi, String token, String device_ssid, boolean ssl, ILinkUpCallback callback_, String product_key)
    {
        SSID_WIFI   = ssid_wifi;
        PWD_WIFI    = pwd_wifi;
        TOKEN		= token;
        PRODUCT_KEY = product_key;
        SSID_DEVICE = device_ssid;
        using_ssl   = ssl;
        callback    = callback_;
        mActivity	= mAct;
    }

    /**
     * Collects one line per missing required value. If any are missing, it stores an
     * ERROR_INVALID_PARAMS LinkUpResult for the current state and returns false. PWD_WIFI and
     * PRODUCT_KEY may be null. For example, a null TOKEN and a null callback give "TOKEN is NULL"
     * and "callback is NULL" on two lines.
     */
    public boolean hasValidParameters()
    {
        StringBuilder error_str = new StringBuilder();
        boolean OK = true;

        if (null == SSID_DEVICE)
        {
            error_str.append("SSID for Device is NULL\n");
            OK = false;
        }

        if (null == SSID_WIFI)
        {
            error_str.append("SSID for WIFI is NULL\n");
            OK = false;
        }
        if (null == TOKEN)
        {
            error_str.append("TOKEN is NULL\n");
            OK = false;
        }
        if (null == callback)
        {
            error_str.append("callback is NULL\n");
            OK = false;
        }
        if (null == mActivity)
        {
            error_str.append("Activity is NULLt\n");
            OK = false;
        }

        if (false == OK)
        {
            linkUpResult = new LinkUpResult(CurrentState, LinkUpController.ERROR_INVALID_PARAMS, error_str.toString());
            return false;
        }

        return true;
    }

    /**
     * Status updates are dropped without notice when no callback is set.
     */
    public void sendStatus(int status)
    {
        if (null != callback)
        {
            callback.onStatusChanged(status);
        }
    }

    /**
     * Holds only the latest value; each call replaces the previous one.
     */
    public void setHttpResult(String aString)
    {
        http_result = aString;
    }

    public String getHttpResult()
    {
        return http_result;
    }

    public void setHttpError(Exception error)
    {
        http_error = error;
    }

    public Exception getHttpError()
    {
        return http_error;
    }

    /**
     * Builds a new State every time, so nothing survives in a State between events, and anything
     * that must persist lives in this handler. Any value other than the eight STATE constants
     * yields null.
     */
    public State createCurrentStateHandler()
    {
        State resultState = null;
        switch (CurrentState)
        {
            case LinkUpController.STATE_IDLE:
                resultState = new StateIdle(this);
                break;
            case LinkUpController.STATE_CONNECTING_TO_DEVICE:
                resultState = new StateConnectingToDevice(this);
                break;
            case LinkUpController.STATE_CLEARING_DEVICE_AP:
                resultState = new StateClearDeviceAP(this);
                break;
            case LinkUpController.STATE_TURNING_OF_AP:
                resultState = new StateTurningOfAp(this);
                break;
            case LinkUpController.STATE_WAITING_FOR_IP:
                resultState = new StateWaitingForIp(this);
                break;
            case LinkUpController.STATE_INITIATING_NETWORK:
                resultState = new StateInitiatinNetwork(this);
                break;
            case LinkUpController.STATE_RECONNECTING_BACK_TO_WIFI:
                resultState = new StateReconnectToWifi(this);
                break;
            case LinkUpController.STATE_FINISHED:
                resultState = new StateFinish(this);
                break;
        }

        return resultState;
    }

    /**
     * Re-entering the current state is ignored, so EVENT_STATE_ENTERED fires only on a real
     * change. The entry event is handled before this method returns, so an entry handler that
     * calls enterState nests inside this call.
     */
    public void enterState(int newState)
    {
        if (CurrentState == newState)
        {
            Log.d(TAG, "State Unchanged");
            return;
        }
        Log.d(TAG, "State transition: " + CurrentState + "==>" + newState);
        CurrentState = newState;
        registrateEvent(LinkUpEvent.EVENT_STATE_ENTERED);
    }

    public void registrateEvent(LinkUpEvent e)
    {
        // The event is handled synchronously on the caller's thread.
        State currentStateHandler = createCurrentStateHandler();
        currentStateHandler.handleEvent(e);
    }

    public int startConnectingToAp()
    {
        // Leaves the current network first, then joins the device SSID with an empty password; the
        // result of connectToNetwork is returned unchanged.
        wifiHandler.disconnectFromNetwork(true, false);
        return wifiHandler.connectToNetwork(SSID_DEVICE, "");
    }

    public void startConnectingToOriginalNet()
    {
        // Forgets the recorded device network, if there is one, before rejoining original_net_id.
        if (ap_net_id != -1)
        {
            wifiHandler.forgetNetwork(ap_net_id);
            ap_net_id = -1;
        }

        wifiHandler.connectToNetwork(original_net_id);
    }

    /**
     * Null and empty input both give an empty string. Otherwise, UTF-8 form encoding turns spaces
     * into + and & into %26; for example, "my net" becomes my+net. If encoding throws, the value
     * is returned unencoded.
     */
    private String urlEncode(String param)
    {
        if (null == param || "" == param) //Don't URLEncode empty strings
        {
            param = "";
        }
        else
        {
            try
            {
                param = URLEncoder.encode(param, "UTF-8");
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        return param;
    }

    /**
     * The device's address, host or host:port, taken from the system property linkup.device
     * where the URLs are built; APIP when it is not set.
     */
    private static String deviceAddress()
    {
        return System.getProperty("linkup.device", APIP);
    }

    public void sendInit()
    {
        Log.i(TAG, "Send INIT");
        String url;
        // The product_key form is used only when PRODUCT_KEY is non-null; in either form, an SSID
        // of "a b" becomes ssid=a+b.
        if (PRODUCT_KEY != null)
        {
            url = String.format(DEVICE_COMMAND_INIT, deviceAddress(), urlEncode(SSID_WIFI), urlEncode(PWD_WIFI), urlEncode(TOKEN),urlEncode(PRODUCT_KEY));
        }
        else
        {
            url = String.format(DEVICE_COMMAND_INIT_NOPK, deviceAddress(), urlEncode(SSID_WIFI), urlEncode(PWD_WIFI), urlEncode(TOKEN));
        }
        // Each send method recomputes the SSL mode from using_ssl at the time of the request.
        String ssl_mode = using_ssl ? HttpHandler.FULL_SSL : HttpHandler.NO_SSL;
        httpHandler.sendMessage(url, ssl_mode);
    }

    public void sendStatusRequest()
    {
        Log.i(TAG, "Send status request");
        String url = String.format(DEVICE_COMMAND_STATUS, deviceAddress());
        String ssl_mode = using_ssl ? HttpHandler.FULL_SSL : HttpHandler.NO_SSL;

        httpHandler.sendMessage(url, ssl_mode);
    }

    public void sendClearConfig()
    {
        Log.i(TAG, "Send clear init");
        String url = String.format(DEVICE_COMMAND_CLEAR, deviceAddress());
        String ssl_mode = using_ssl ? HttpHandler.FULL_SSL : HttpHandler.NO_SSL;

        httpHandler.sendMessage(url, ssl_mode);
    }

    public void sendTurnOfAP()
    {
        Log.i(TAG, "Send OFF_AP");
        String url = String.format(DEVICE_COMMAND_AP_OF, deviceAddress());
        String ssl_mode = using_ssl ? HttpHandler.FULL_SSL : HttpHandler.NO_SSL;

        httpHandler.sendMessage(url, ssl_mode);
    }
}
