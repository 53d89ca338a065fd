/*
 * Runs a local HTTP server for each test that answers /a with a fixed text body, content type and
 * Last-Modified header. The tests check what JavaNetUrlDownloader reads from it, including
 * skipping the body when the resource is not newer than a given date. They also check NetUtils
 * host resolution.
 */
package com.galroren.net;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JavaNetUrlDownloaderTest {

	private static final long Modified = 1577836800000L; // 2020-01-01 00:00:00 GMT

	private HttpServer server;
	private String url;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and the URL below is built from the port
		// actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/a", exchange -> {
			byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/plain");
			// This header is the same instant as Modified, which the tests compare against.
			exchange.getResponseHeaders().add("Last-Modified", "Wed, 01 Jan 2020 00:00:00 GMT");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void downloadsContentTypeAndDate() {
		UrlDownloader downloader = new JavaNetUrlDownloader();
		UrlDownloaderContent content = downloader.getContent(url);

		assertEquals("hello", new String(content.getContent(), StandardCharsets.UTF_8));
		assertEquals("text/plain", content.getContentType());
		assertEquals(new Date(Modified), content.getLastModified());
		assertEquals(new Date(Modified), downloader.getLastModified(url));
	}

	@Test
	public void skipsTheBodyWhenNotNewerThanTheThreshold() {
		JavaNetUrlDownloader downloader = new JavaNetUrlDownloader();

		assertNull(downloader.getContent(url, new Date(Modified)).getContent());
		// The header has whole-second precision. A threshold of exactly Modified counts as not
		// newer and gives no body, while a threshold one second earlier gives the body.
		assertNotNull(downloader.getContent(url, new Date(Modified - 1000)).getContent());
	}

	@Test
	public void netUtilsResolvesOrFallsBack() throws Exception {
		assertTrue(InetAddress.getByName(NetUtils.ipFromHostname("localhost", null)).isLoopbackAddress());
		// A host with an unbalanced bracket cannot be resolved, so the fallback is returned as it
		// is.
		assertEquals("fallback", NetUtils.ipFromHostname("[::1", "fallback"));
	}
}
