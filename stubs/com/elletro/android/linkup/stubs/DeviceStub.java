package com.elletro.android.linkup.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the WiFi device's web server (on the device at 192.168.4.1), served on 127.0.0.1
 * over HTTP or HTTPS. It is told its MAC and the home networks it can see (SSID to password):
 * /init stores what it is sent, /client?command=status tells whether the device could join the
 * stored network with the stored password, /config?command=ap_off and clear act on it.
 * HTTPS uses stubs/device.p12, a self-signed certificate for IP 127.0.0.1 made with keytool.
 */
public class DeviceStub
{
	/** The address the device reports on the home network. */
	public static final String STATION_IP = "10.0.0.23";

	public final HttpServer server;
	/** What /init was sent, URL-decoded: ssid, pwd, token, product_key. */
	public final Map<String, String> stored = new ConcurrentHashMap<String, String>();
	/** The commands in the order they came: init, status, ap_off, clear. */
	public final List<String> commands = new CopyOnWriteArrayList<String>();
	public volatile boolean apOn = true;

	private final String mac;
	private final Map<String, String> visible = new ConcurrentHashMap<String, String>();

	/**
	 * @param mac the MAC the device answers init with; null for none
	 * @param sees the home networks in its range, as SSID=password,SSID=password
	 * @param https serve HTTPS in place of HTTP
	 */
	public DeviceStub(String mac, String sees, boolean https) throws Exception
	{
		this.mac = mac;
		for (String network : sees.split(","))
		{
			String[] pair = network.split("=", 2);
			if (pair.length == 2)
			{
				visible.put(pair[0], pair[1]);
			}
		}
		InetSocketAddress local = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
		if (https)
		{
			HttpsServer secure = HttpsServer.create(local, 0);
			secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			server = secure;
		} else
		{
			server = HttpServer.create(local, 0);
		}
		server.createContext("/init", this::init);
		server.createContext("/client", this::client);
		server.createContext("/config", this::config);
		server.start();
	}

	/** host:port, the value for the linkup.device setting. */
	public String address()
	{
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	private void init(HttpExchange exchange) throws IOException
	{
		commands.add("init");
		stored.clear();
		stored.putAll(query(exchange));
		reply(exchange, mac == null ? "{\"result\":\"OK\"}" : "{\"result\":\"OK\",\"mac\":\"" + mac + "\"}");
	}

	private void client(HttpExchange exchange) throws IOException
	{
		String command = query(exchange).get("command");
		commands.add(command);
		String ssid = stored.get("ssid");
		String status;
		if (ssid == null)
		{
			status = "IDLE";
		} else if (!visible.containsKey(ssid))
		{
			status = "NO_AP_FOUND";
		} else if (!visible.get(ssid).equals(stored.get("pwd")))
		{
			status = "WRONG_PASSWORD";
		} else
		{
			status = "GOT_IP";
		}
		String ip = "GOT_IP".equals(status) ? STATION_IP : "";
		reply(exchange, "{\"status\":{\"connection_status\":\"" + status + "\",\"connection_ip\":\"" + ip + "\"}}");
	}

	private void config(HttpExchange exchange) throws IOException
	{
		String command = query(exchange).get("command");
		commands.add(command);
		if ("ap_off".equals(command))
		{
			apOn = false;
		} else if ("clear".equals(command))
		{
			stored.clear();
		}
		reply(exchange, "{\"result\":\"OK\"}");
	}

	private static Map<String, String> query(HttpExchange exchange)
	{
		Map<String, String> params = new ConcurrentHashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String param : raw == null ? new String[0] : raw.split("&"))
		{
			String[] pair = param.split("=", 2);
			params.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
					pair.length == 2 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
		}
		return params;
	}

	/** Sends a reply in one piece; the library reads at most 250 characters. */
	public static void reply(HttpExchange exchange, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	private static SSLContext sslContext() throws Exception
	{
		char[] password = "linkup-device".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/device.p12"))
		{
			keys.load(in, password);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}
}
