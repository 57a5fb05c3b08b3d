package com.elletro.android.linkup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Looper;
import android.widget.ListView;

import com.elletro.android.linkup.json.ResultJSON;
import com.elletro.android.linkup.stubs.DeviceStub;
import com.elletro.android.linkup.stubs.WifiRadioStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does a host app's part of one device selection and link-up, on Robolectric with the
 * device and WiFi stand-ins of stubs/, and prints every callback. Its input comes from -D
 * properties (see README): mvn -q test -Dtest=LinkUpExample -Dlinkup.token=...
 */
@RunWith(RobolectricTestRunner.class)
public class LinkUpExample implements ILinkUpCallback
{
	public final List<Integer> statuses = new ArrayList<Integer>();
	public ScanResult device;
	public int state;
	public int code;
	public ResultJSON result;
	public String errorMsg;
	private boolean ended;

	@Test
	public void run() throws Exception
	{
		// Defaults describe a run that succeeds: the device sees HomeNet with the same password
		// the phone sends.
		String home = System.getProperty("linkup.homeSsid", "HomeNet");
		String pwd = System.getProperty("linkup.homePwd", "home password");
		String deviceSsid = System.getProperty("linkup.deviceSsid", "LinkUp_A1");
		// Boolean.getBoolean is true only when the property is the text "true", case ignored;
		// absent means plain HTTP.
		boolean ssl = Boolean.getBoolean("linkup.ssl");
		DeviceStub deviceStub = new DeviceStub(System.getProperty("linkup.mac", "5C:CF:7F:0A:0B:0C"),
				System.getProperty("linkup.deviceSees", home + "=" + pwd), ssl);
		// linkup.inRange is a comma-separated list of SSIDs the phone can scan; by default, the
		// home network and the device network.
		Activity app = open(deviceStub, home, System.getProperty("linkup.inRange", home + "," + deviceSsid).split(","));
		selectDevice(app, System.getProperty("linkup.prefix", "LinkUp_"), deviceSsid);
		// device stays null when Back was pressed, and then no link-up is started.
		if (device != null)
		{
			linkUp(app, home, pwd, System.getProperty("linkup.token", "user-token"), device.SSID, ssl,
					System.getProperty("linkup.productKey"));
		}
		deviceStub.stop();
	}

	/**
	 * Opens an app activity with the phone on the home network and the given networks in range,
	 * and points the library at the device stand-in.
	 */
	public Activity open(DeviceStub deviceStub, String home, String... inRange)
	{
		System.setProperty("linkup.device", deviceStub.address());
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		WifiRadioStub radio = WifiRadioStub.of(app.getSystemService(Context.WIFI_SERVICE));
		radio.setInRange(inRange);
		// join only connects because setInRange ran first; an SSID not in range leaves the phone
		// unconnected.
		radio.join(home);
		// Delivers the NETWORK_STATE_CHANGED_ACTION broadcast that join sent.
		idle();
		return app;
	}

	/** Lets the user pick the device: its row is tapped, or Back is pressed when it is not listed. */
	public void selectDevice(Activity app, String prefix, String deviceSsid)
	{
		LinkUpController.getInstance().selectDevice(app, prefix, this);
		// Robolectric only records the started intent, so the scan activity is built here from it.
		LinkUpDeviceScanActivity scan = Robolectric
				.buildActivity(LinkUpDeviceScanActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		idle();
		ListView list = scan.getListView();
		for (int i = 0; i < list.getCount(); i++)
		{
			// Rows hold ScanResult objects; the first whose SSID matches exactly is tapped.
			if (((ScanResult) list.getItemAtPosition(i)).SSID.equals(deviceSsid))
			{
				shadowOf(list).performItemClick(i);
				idle();
				return;
			}
		}
		// No matching row: Back ends the scan, which reports null to onDeviceSelected.
		scan.onBackPressed();
		idle();
	}

	/** Starts a link-up and runs the main looper until onReceived or onError ends it. */
	public void linkUp(Activity app, String home, String pwd, String token, String deviceSsid, boolean ssl,
			String productKey) throws InterruptedException
	{
		// Reset so a second run on the same object collects only its own statuses and waits for
		// its own end.
		statuses.clear();
		ended = false;
		if (productKey == null)
		{
			LinkUpController.getInstance().startLinkup(app, home, pwd, token, deviceSsid, ssl, this);
		} else
		{
			LinkUpController.getInstance().startLinkup(app, home, pwd, token, deviceSsid, ssl, this, productKey);
		}
		// Waits at most 60 s; on timeout it returns quietly with ended still false. The sleep lets
		// background work run between looper passes.
		for (long end = System.currentTimeMillis() + 60000; !ended && System.currentTimeMillis() < end;)
		{
			idle();
			Thread.sleep(20);
		}
	}

	private static void idle()
	{
		// Runs only tasks already due; work posted later needs another call, hence the loop in
		// linkUp.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Override
	public void onDeviceSelected(ScanResult selected)
	{
		device = selected;
		System.out.println("onDeviceSelected: " + (selected == null ? null : selected.SSID));
	}

	@Override
	public void onStatusChanged(int status)
	{
		statuses.add(status);
		System.out.println("onStatusChanged: " + LinkUpController.getStatusString(status));
	}

	@Override
	public void onReceived(int state, int resultCode, ResultJSON result)
	{
		this.state = state;
		this.code = resultCode;
		this.result = result;
		ended = true;
		System.out.println("onReceived: " + LinkUpController.getStateString(state) + ", result " + resultCode
				+ ", mac " + (result == null ? null : result.getMac()));
	}

	@Override
	public void onError(int state, int errorCode, String errorMsg, Exception ex)
	{
		this.state = state;
		this.code = errorCode;
		this.errorMsg = errorMsg;
		ended = true;
		System.out.println("onError: " + LinkUpController.getStateString(state) + ", error " + errorCode + ", "
				+ errorMsg.trim() + (ex == null ? "" : " (" + ex + ")"));
	}
}
