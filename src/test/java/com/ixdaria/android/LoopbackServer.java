package com.ixdaria.android;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/**
 * The app's servers on 127.0.0.1 for tests: answers GETs from a path-to-body map (404 otherwise),
 * records POST bodies, and points the app at itself through the ServerBaseUrl property.
 */
class LoopbackServer {

    final Map<String, String> responses = new ConcurrentHashMap<>();
    final List<String> posts = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    LoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = responses.get(path);
            if (exchange.getRequestMethod().equals("POST")) {
                posts.add(path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                body = "{}";
            }
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("ServerBaseUrl", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    void stop() {
        server.stop(0);
    }

    /** A test class whose tests run against one loopback server, which the app is pointed at. */
    abstract static class LoopbackServerTest {
        static LoopbackServer server;

        @BeforeClass
        public static void startServer() throws IOException {
            server = new LoopbackServer();
        }

        @AfterClass
        public static void stopServer() {
            server.stop();
        }
    }

    /** Runs the main looper, 100 ms at a time, until the condition holds (at most 10 s). */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }
}
