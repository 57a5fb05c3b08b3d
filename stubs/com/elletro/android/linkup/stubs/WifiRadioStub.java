package com.elletro.android.linkup.stubs;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Stand-in for the phone's WiFi radio, on top of Robolectric's ShadowWifiManager (registered in
 * src/test/resources/robolectric.properties). It holds the networks in range: a scan finds them,
 * and enabling a configured network in range joins it as Android does, with the connection info
 * set and NETWORK_STATE_CHANGED_ACTION sent with a CONNECTED NetworkInfo. Disconnecting clears
 * the connection.
 */
@Implements(WifiManager.class)
public class WifiRadioStub extends ShadowWifiManager
{
	private final Set<String> inRange = new LinkedHashSet<String>();

	public static WifiRadioStub of(Object wifiManager)
	{
		return (WifiRadioStub) Shadow.extract(wifiManager);
	}

	public void setInRange(String... ssids)
	{
		inRange.clear();
		inRange.addAll(Arrays.asList(ssids));
	}

	/** Configures a network the phone knows and joins it, if it is in range. */
	public void join(String ssid)
	{
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		enableNetwork(addNetwork(config), true);
	}

	@Implementation
	@Override
	protected List<ScanResult> getScanResults()
	{
		// Each result carries only its SSID; on Android a scan result also has BSSID, signal level
		// and frequency.
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String ssid : inRange)
		{
			ScanResult result = new ScanResult();
			result.SSID = ssid;
			results.add(result);
		}
		return results;
	}

	@Implementation
	@Override
	protected boolean enableNetwork(int netId, boolean attemptConnect)
	{
		boolean enabled = super.enableNetwork(netId, attemptConnect);
		WifiConfiguration config = getWifiConfiguration(netId);
		if (!attemptConnect || config == null || getConnectionInfo().getNetworkId() == netId)
		{
			return enabled;
		}
		String ssid = config.SSID.replace("\"", "");
		if (inRange.contains(ssid))
		{
			WifiInfo info = ShadowWifiInfo.newInstance();
			ShadowWifiInfo shadowInfo = Shadow.extract(info);
			shadowInfo.setSSID(ssid);
			shadowInfo.setNetworkId(netId);
			shadowInfo.setInetAddress(InetAddress.getLoopbackAddress());
			shadowInfo.setSupplicantState(SupplicantState.COMPLETED);
			setConnectionInfo(info);
			Intent changed = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			changed.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
					NetworkInfo.State.CONNECTED));
			RuntimeEnvironment.getApplication().sendBroadcast(changed);
		}
		return enabled;
	}

	@Implementation
	protected boolean disconnect()
	{
		// No NETWORK_STATE_CHANGED_ACTION is sent here, unlike Android, which broadcasts the
		// disconnected state.
		setConnectionInfo(ShadowWifiInfo.newInstance());
		return true;
	}

	/** Joins the last enabled network again, if it is in range and not joined. */
	@Implementation
	@Override
	protected boolean reconnect()
	{
		Pair<Integer, Boolean> last = getLastEnabledNetwork();
		return last != null && enableNetwork(last.first, true);
	}
}
