/*
 * Runs link-ups that go wrong against a DeviceStub, through LinkUpExample, and checks which state
 * and code end each run. Each test makes a device with a MAC and the home networks it sees, opens
 * the app on HomeNet with some networks in range, and links up to LinkUp_A1. After each test,
 * endsOnHomeNetwork stops the device and checks that the phone is back on HomeNet, so a test that
 * builds its own device must still set both device and app.
 */
package com.elletro.android.linkup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.elletro.android.linkup.stubs.DeviceStub;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkUpFailureTest
{
	private final LinkUpExample run = new LinkUpExample();
	private DeviceStub device;
	private Activity app;

	@After
	public void endsOnHomeNetwork()
	{
		device.stop();
		// The SSID is read back in quotes, hence the escaped quotes in the expected value.
		assertEquals("\"HomeNet\"", ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID());
	}

	private void linkUp(String mac, String deviceSees, String... inRange) throws Exception
	{
		// The helper always uses plain HTTP, password pw, token tok and no product key, so the
		// device's own password for HomeNet decides the outcome.
		device = new DeviceStub(mac, deviceSees, false);
		app = run.open(device, "HomeNet", inRange);
		run.linkUp(app, "HomeNet", "pw", "tok", "LinkUp_A1", false, null);
	}

	private void assertReceived(int state, int code)
	{
		assertEquals(state, run.state);
		assertEquals(code, run.code);
		// A failure reported through onReceived must carry no ResultJSON.
		assertNull(run.result);
	}

	@Test
	public void missingFieldIsReportedAndTheControllerStaysUsable() throws Exception
	{
		// Resets the controller's static instance field so getInstance builds a fresh controller
		// for this test.
		Field instance = LinkUpController.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		device = new DeviceStub("5C:CF:7F:0A:0B:0C", "HomeNet=pw", false);
		app = run.open(device, "HomeNet", "HomeNet", "LinkUp_A1");
		// A null token must be rejected in STATE_IDLE with ERROR_INVALID_PARAMS, and the message
		// ends in a newline.
		run.linkUp(app, "HomeNet", "pw", null, "LinkUp_A1", false, null);
		assertEquals(LinkUpController.STATE_IDLE, run.state);
		assertEquals(LinkUpController.ERROR_INVALID_PARAMS, run.code);
		assertEquals("TOKEN is NULL\n", run.errorMsg);

		// Same app and device again, now with a token; DD_RESULT_OK shows the earlier error left
		// the controller able to run.
		run.linkUp(app, "HomeNet", "pw", "tok", "LinkUp_A1", false, null);
		assertEquals(LinkUpController.DD_RESULT_OK, run.code);
	}

	@Test
	public void homeNetworkUnknownToDeviceEndsAfterShortPollingWithItsOwnResult() throws Exception
	{
		linkUp("5C:CF:7F:0A:0B:0C", "HomeNet=pw", "HomeNet", "LinkUp_A1");
		assertEquals(LinkUpController.DD_RESULT_OK, run.code);
		// Stopped here because the next linkUp makes a new device, and the after-method stops only
		// the last one.
		device.stop();

		long start = System.currentTimeMillis();
		linkUp("5C:CF:7F:0A:0B:0C", "OtherNet=pw", "HomeNet", "LinkUp_A1");
		// The device reports NO_AP_FOUND, and the run must end before LinkUpHandler.STATUS_TIMEOUT
		// has passed rather than wait it out.
		assertTrue(System.currentTimeMillis() - start < LinkUpHandler.STATUS_TIMEOUT);
		assertReceived(LinkUpController.STATE_WAITING_FOR_IP, LinkUpController.DD_RESULT_NO_AP);
		// the last status reply is taken for the clear reply, so the clear request lands after the run
		for (long end = System.currentTimeMillis() + 10000; !device.commands.contains("clear")
				&& System.currentTimeMillis() < end;)
		{
			// Waits up to 10 s in 20 ms steps; the loop ends early once clear is in commands.
			Thread.sleep(20);
		}
		// A further pause and a looper run let callbacks queued after clear finish before the
		// after-method checks the phone is on HomeNet.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(device.commands.contains("clear"));
	}

	@Test
	public void wrongPasswordIsReceived() throws Exception
	{
		linkUp("5C:CF:7F:0A:0B:0C", "HomeNet=other", "HomeNet", "LinkUp_A1");
		// The device sees HomeNet with password other but was sent pw, so it reports
		// WRONG_PASSWORD; the device must still be cleared.
		assertReceived(LinkUpController.STATE_WAITING_FOR_IP, LinkUpController.DD_RESULT_WRONG_PASSWORD);
		assertTrue(device.commands.contains("clear"));
	}

	@Test
	public void initReplyWithoutMacIsAnError() throws Exception
	{
		// With a null MAC the init reply is {"result":"OK"} without mac, which must end in
		// STATE_INITIATING_NETWORK with ERROR_NO_DEVICE_ID and still clear the device.
		linkUp(null, "HomeNet=pw", "HomeNet", "LinkUp_A1");
		assertEquals(LinkUpController.STATE_INITIATING_NETWORK, run.state);
		assertEquals(LinkUpController.ERROR_NO_DEVICE_ID, run.code);
		assertTrue(device.commands.contains("clear"));
	}

	@Test
	public void initReplyThatIsNotJsonIsAnError() throws Exception
	{
		device = new DeviceStub("5C:CF:7F:0A:0B:0C", "HomeNet=pw", false);
		// The /init handler is swapped before open, so the first init request gets an HTML body
		// that is not JSON.
		device.server.removeContext("/init");
		device.server.createContext("/init", exchange -> DeviceStub.reply(exchange, "<html>busy</html>"));
		app = run.open(device, "HomeNet", "HomeNet", "LinkUp_A1");
		run.linkUp(app, "HomeNet", "pw", "tok", "LinkUp_A1", false, null);
		assertEquals(LinkUpController.STATE_INITIATING_NETWORK, run.state);
		assertEquals(LinkUpController.ERROR_PARSER_EXCEPTION, run.code);
		assertTrue(device.commands.contains("clear"));
	}

	@Test
	public void deviceNetworkOutOfRangeTimesOut() throws Exception
	{
		// Only HomeNet is in range, so the phone cannot join LinkUp_A1 and the run must end in
		// STATE_CONNECTING_TO_DEVICE with DD_RESULT_TIMEOUT, within the 60 s that
		// LinkUpExample.linkUp waits.
		linkUp("5C:CF:7F:0A:0B:0C", "HomeNet=pw", "HomeNet");
		assertReceived(LinkUpController.STATE_CONNECTING_TO_DEVICE, LinkUpController.DD_RESULT_TIMEOUT);
	}
}
