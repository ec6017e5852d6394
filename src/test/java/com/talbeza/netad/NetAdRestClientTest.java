/*
 * Runs NetAdRestClient against a loopback HttpServer whose status and body each test sets, and
 * records what reaches the AdListener. setUp points Config at a plist under the app's files dir,
 * makes the server URL the publisher name that also serves as the cache key, and removes that key,
 * so every test starts with no cached ad. The client's messages come back into
 * client.handleMessage through a main-looper Handler. Each test therefore calls run() and idles
 * the main looper before asserting on received ads, the error count and the cache.
 */
package com.talbeza.netad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The ad client against an ad server on loopback. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class NetAdRestClientTest {
	/**
	 * A standard text ad; the fetch test checks that its url comes back on the parsed Ad.
	 */
	private static final String AD = "{\"type\":\"standard\",\"url\":\"http://ads.test/go\",\"line1\":\"New volume\","
			+ "\"line2\":\"Out now\",\"application\":\"com.talbeza.android.publis_for_android_tongli\",\"publisher\":\"p\"}";
	private HttpServer server;
	/**
	 * The handler reads these on every request, so a test can change the answer between two runs.
	 */
	private int status = 200;
	private String body = AD;
	private final List<Ad> received = new ArrayList<Ad>();
	/**
	 * Counted only when onAdDismissed gets null and no ad has arrived yet, which the tests read as
	 * a failed load.
	 */
	private int errors;
	private NetAdRestClient client;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ads", exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		Config.setFilePath(new File(RuntimeEnvironment.getApplication().getFilesDir(), "adconfig.plist").getPath());
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ads?f=json";
		AdManager.setPublisherName(url);
		Config.getInstance().remove(url);
		// Posts the client's messages to the main looper, which the tests drain with idle().
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				client.handleMessage(msg);
			}
		};
		client = new NetAdRestClient(RuntimeEnvironment.getApplication(), handler, new AdListener() {
			public void onAdReceived(Ad ad) { received.add(ad); }
			public int getRefreshInterval() { return 3600; }
			public boolean loadAd() { return false; }
			public void onAdDismissed(Ad ad) { if (ad == null && received.isEmpty()) errors++; }
		});
	}

	@After
	public void tearDown() {
		// Stops the client first, then the server with no grace delay.
		client.cancel();
		server.stop(0);
	}

	@Test
	public void fetchesAnAdAndCachesIt() {
		client.run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.size());
		assertEquals("http://ads.test/go", received.get(0).getUrl());
		assertSame(received.get(0), Config.getInstance().getValue(AdManager.getPublisherName()));

		// the next load shows the cached ad first, then the fresh one
		status = 500;
		// With status 500 the fresh fetch fails, so the second delivery must be the cached Ad, the
		// same instance stored in Config.
		client.run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, received.size());
		assertSame(received.get(0), received.get(1));
	}

	@Test
	public void aNon2xxAnswerIsAnError() {
		status = 404;
		client.run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, received.size());
		assertEquals(1, errors);
		// A failed answer stores nothing under the key.
		assertNull(Config.getInstance().getValue(AdManager.getPublisherName()));
	}

	@Test
	public void aBannerWithNoCacheKeyIsAnError() {
		// a plain banner ad has no cache file path, so its image cannot be kept
		body = "{\"type\":\"banner\",\"url\":\"http://ads.test/go\",\"image_url\":\"" + AdManager.getPublisherName()
				+ "\",\"application\":\"a\",\"publisher\":\"p\"}";
		client.run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, received.size());
		assertEquals(1, errors);
	}

	@Test
	public void aCachedAdReadBackFromTheFileLoadsItsAssetImage() throws Exception {
		Ad ad = Ad.createFromJson(RuntimeEnvironment.getApplication(), "ads", "{\"type\":\"banner\",\"url\":\"http://ads.test/go\","
				+ "\"image_url\":\"file:///android_assets/promotion/promotion_iphone_01.png\",\"application\":\"a\",\"publisher\":\"p\"}", null);
		// The ad is stored after a round trip through Java serialization, as one read back from
		// the config file would be; with the server failing, the delivered cached ad must still
		// give a default bitmap from its asset path.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(ad);
		Config.getInstance().store(AdManager.getPublisherName(),
				new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject());
		status = 500;
		client.run();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(received.get(0).getDefaultBitmap());
	}
}
