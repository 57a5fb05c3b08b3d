/*
 * Checks successful link-ups end to end against a DeviceStub, and the two SSL modes of the HTTP
 * layer. The link-up tests drive LinkUpExample and then inspect both sides: the callbacks it
 * recorded, and what the device stored and did. send uses AndroidHttpHandler directly with a
 * LinkUpHandler that records events, running the main looper until the first event arrives or 20 s
 * pass. The after-method stops the device each test makes.
 */
package com.elletro.android.linkup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.elletro.android.linkup.http.AndroidHttpHandler;
import com.elletro.android.linkup.http.HttpHandler;
import com.elletro.android.linkup.stubs.DeviceStub;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkUpTest
{
	private static final String MAC = "5C:CF:7F:0A:0B:0C";
	/**
	 * Holds a space and an ampersand, so it reaches the device intact only if the library
	 * URL-encodes it in the query string.
	 */
	private static final String PWD = "my pass&word";

	private final LinkUpExample run = new LinkUpExample();
	private DeviceStub device;

	@After
	public void stopDevice()
	{
		device.stop();
	}

	@Test
	public void linkUpHandsTheDeviceTheHomeNetworkAndReturnsHome() throws Exception
	{
		device = new DeviceStub(MAC, "HomeNet=" + PWD, false);
		Activity app = run.open(device, "HomeNet", "HomeNet", "LinkUp_A1");
		run.linkUp(app, "HomeNet", PWD, "tok/1+2", "LinkUp_A1", false, null);

		// Statuses of a full run by value: 0 through 4, then 6 and 7; 5, clearing the device, is
		// not reported on success.
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 6, 7), run.statuses);
		// A successful run is reported with STATE_WAITING_FOR_IP, not STATE_FINISHED.
		assertEquals(LinkUpController.STATE_WAITING_FOR_IP, run.state);
		assertEquals(LinkUpController.DD_RESULT_OK, run.code);
		assertEquals(MAC, run.result.getMac());
		assertEquals("HomeNet", device.stored.get("ssid"));
		assertEquals(PWD, device.stored.get("pwd"));
		// The + and / must survive encoding, since URLDecoder turns an unencoded + into a space.
		assertEquals("tok/1+2", device.stored.get("token"));
		assertNull(device.stored.get("product_key"));
		// ap_off reached the device, and the phone ended back on HomeNet.
		assertFalse(device.apOn);
		assertEquals("\"HomeNet\"", ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID());
	}

	@Test
	public void linkUpWithProductKeyOverHttps() throws Exception
	{
		device = new DeviceStub(MAC, "HomeNet=" + PWD, true);
		Activity app = run.open(device, "HomeNet", "HomeNet", "LinkUp_A1");
		// HTTPS with ssl true; the product key reaches the device through the init request.
		run.linkUp(app, "HomeNet", PWD, "tok", "LinkUp_A1", true, "PK-42");

		assertEquals(LinkUpController.DD_RESULT_OK, run.code);
		assertEquals(MAC, run.result.getMac());
		assertEquals("PK-42", device.stored.get("product_key"));
	}

	@Test
	public void statusReplyThatComesInTwoPiecesIsReadWhole() throws Exception
	{
		device = new DeviceStub(MAC, "HomeNet=pw", false);
		device.server.removeContext("/client");
		// The full length is declared up front, then 20 bytes, a 300 ms pause and the rest are
		// sent, so a reader that stopped after the first piece would get broken JSON and fail the
		// run.
		device.server.createContext("/client", exchange -> {
			byte[] reply = ("{\"status\":{\"connection_status\":\"GOT_IP\",\"connection_ip\":\""
					+ DeviceStub.STATION_IP + "\"}}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(reply, 0, 20);
				out.flush();
				Thread.sleep(300);
				out.write(reply, 20, reply.length - 20);
			} catch (InterruptedException e)
			{
				throw new IOException(e);
			}
		});
		Activity app = run.open(device, "HomeNet", "HomeNet", "LinkUp_A1");
		run.linkUp(app, "HomeNet", "pw", "tok", "LinkUp_A1", false, null);

		assertEquals(LinkUpController.DD_RESULT_OK, run.code);
		assertEquals(MAC, run.result.getMac());
	}

	@Test
	public void semiSslAcceptsAnyHostNameAndFullSslChecksIt() throws Exception
	{
		// An HTTPS device that sees no network; only the config endpoint is used.
		device = new DeviceStub(MAC, "", true);
		String url = "http://localhost:" + device.server.getAddress().getPort() + "/config?command=clear";
		assertEquals(LinkUpHandler.LinkUpEvent.EVENT_HTTP_OK, send(url, HttpHandler.SEMI_SSL));
		assertEquals(LinkUpHandler.LinkUpEvent.EVENT_HTTP_TIMEOUT, send(url, HttpHandler.FULL_SSL));
		// Only the SEMI_SSL request reached the handler; the refused handshake never became a
		// request.
		assertEquals(Arrays.asList("clear"), device.commands);
	}

	private LinkUpHandler.LinkUpEvent send(String url, String sslMode) throws InterruptedException
	{
		final List<LinkUpHandler.LinkUpEvent> events = new ArrayList<LinkUpHandler.LinkUpEvent>();
		LinkUpHandler handler = new LinkUpHandler() {
			@Override
			public void registrateEvent(LinkUpHandler.LinkUpEvent e)
			{
				events.add(e);
			}
		};
		// Makes sure the controller singleton exists before the request is sent.
		LinkUpController.getInstance();
		new AndroidHttpHandler(handler).sendMessage(url, sslMode);
		// Runs the main looper every 20 ms so events posted to it get delivered; returns null if
		// none came within 20 s.
		for (long end = System.currentTimeMillis() + 20000; events.isEmpty() && System.currentTimeMillis() < end;)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return events.isEmpty() ? null : events.get(0);
	}
}
