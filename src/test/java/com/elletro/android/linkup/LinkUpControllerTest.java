/*
 * Checks the device selection screen and the state and status names of LinkUpController under
 * Robolectric. Before each test, a phone with three networks in range asks the controller to
 * select a device with prefix LinkUp_, and the activity the controller starts is built from its
 * intent and run on the main looper. The test class is itself the callback and records each device
 * handed to onDeviceSelected in selected.
 */
package com.elletro.android.linkup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.elletro.android.linkup.json.ResultJSON;
import com.elletro.android.linkup.stubs.WifiRadioStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkUpControllerTest implements ILinkUpCallback
{
	private final List<ScanResult> selected = new ArrayList<ScanResult>();
	private LinkUpDeviceScanActivity scanActivity;

	@Before
	public void openScan()
	{
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		// Only the two SSIDs starting with LinkUp_ are expected in the list; HomeNet shows that
		// the prefix filters.
		WifiRadioStub.of(app.getSystemService(Context.WIFI_SERVICE)).setInRange("LinkUp_A1", "HomeNet", "LinkUp_B2");

		LinkUpController.getInstance().selectDevice(app, "LinkUp_", this);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("LinkUp_", started.getStringExtra("prefix"));
		// Robolectric only records the started intent, so the scan activity is built from it here;
		// idling the main looper lets its pending work run before the tests read the list.
		scanActivity = Robolectric.buildActivity(LinkUpDeviceScanActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void selectDeviceListsPrefixedSsidsAndReturnsTappedOne()
	{
		ListView list = scanActivity.getListView();
		// Two rows, in scan order, each showing its SSID: row 0 is LinkUp_A1 and row 1 is
		// LinkUp_B2.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("LinkUp_A1", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		assertEquals("LinkUp_B2", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

		// Tapping row 1 must hand exactly one result, LinkUp_B2, to the callback once the looper
		// runs, and the screen must be finishing.
		shadowOf(list).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, selected.size());
		assertEquals("LinkUp_B2", selected.get(0).SSID);
		assertTrue(scanActivity.isFinishing());
	}

	@Test
	public void selectDeviceBackReturnsNull()
	{
		// Back with no row tapped must report one null selection, not none.
		scanActivity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, selected.size());
		assertNull(selected.get(0));
	}

	@Test
	public void namesEachStateAndStatus()
	{
		// Names are looked up by the constant's value: states 0 to 7 have names and 8 is already
		// unknown; statuses 0 to 8 have names and 9 is unknown; -1 checks a value below the range.
		String[] states = { "STATE_IDLE", "STATE_CONNECTING_TO_DEVICE", "STATE_INITIATING_NETWORK",
				"STATE_WAITING_FOR_IP", "STATE_TURNING_OF_AP", "STATE_CLEARING_DEVICE_AP",
				"STATE_RECONNECTING_BACK_TO_WIFI", "STATE_FINISHED", "Unknown state" };
		String[] statuses = { "STATUS_STARTED", "STATUS_CONNECTING", "STATUS_INITIATING_NETWORK",
				"STATUS_WAITING_FOR_IP", "STATUS_TURING_OF_AP", "STATUS_CLEARING_DEVICE_AP",
				"STATUS_CONNECTING_TO_ORIGINAL_NETWORK", "STATUS_FINISHED_WITH_CONNECTION",
				"STATUS_FINISHED_WITHOUT_CONNECTION", "UNKNOWN_STATUS" };
		for (int i = 0; i < states.length; i++)
		{
			assertEquals(states[i], LinkUpController.getStateString(i));
		}
		for (int i = 0; i < statuses.length; i++)
		{
			assertEquals(statuses[i], LinkUpController.getStatusString(i));
		}
		assertEquals("Unknown state", LinkUpController.getStateString(-1));
		assertEquals("UNKNOWN_STATUS", LinkUpController.getStatusString(-1));
	}

	@Override
	public void onDeviceSelected(ScanResult device)
	{
		selected.add(device);
	}

	/**
	 * Only selection is tested here, so the link-up callbacks are left empty.
	 */
	@Override
	public void onStatusChanged(int status)
	{
	}

	@Override
	public void onReceived(int state, int resultCode, ResultJSON result)
	{
	}

	@Override
	public void onError(int state, int errorCode, String errorMsg, Exception ex)
	{
	}
}
