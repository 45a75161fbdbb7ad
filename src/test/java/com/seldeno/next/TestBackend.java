/*
 * Runs an in-process HTTP server at the host, port and path of R.string.api_base_url, so the app's
 * real network code reaches it. Tests map paths below that base path to response bodies with on,
 * to failures with fail and to pauses with delay. The raw path and query of each request are
 * recorded in arrival order. The maps and list are concurrent because the server thread reads them
 * while the test thread writes. waitFor lets the main looper run until the app's callbacks have
 * arrived.
 */
package com.seldeno.next;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The app's backend for tests: answers paths of R.string.api_base_url with the bodies a test sets. */
public class TestBackend {
    private final HttpServer server;
    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Long> delays = new ConcurrentHashMap<>();

    private TestBackend(URI base) throws IOException {
        // Backlog 0 means the system default. An occupied port makes create throw an IOException,
        // which start wraps.
        server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        final String prefix = base.getPath();
        // A single context at / receives every path; paths with no body set are answered with 404.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                URI uri = ex.getRequestURI();
                // The recorded entry keeps the full raw path, base path included, plus any
                // still-encoded query.
                requests.add(uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
                // Keys drop the base path: with a base path of /api/, a request for
                // /api/app/upgrade looks up app/upgrade.
                String path = uri.getPath().substring(prefix.length());
                String body = bodies.get(path);
                try {
                    // The pause applies to any path it was set for, even one with no body. It
                    // blocks the thread handling this exchange.
                    Thread.sleep(delays.getOrDefault(path, 0L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
                // FAIL is compared by identity, so only fail() yields 500. A test that sets the
                // body text "fail" with on gets 200 with that text.
                int code = body == null ? 404 : body == FAIL ? 500 : 200;
                // A length of -1 tells the server no body follows; this covers 404, and also a 200
                // whose body is the empty string.
                ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
    }

    /**
     * new String creates an object distinct from the interned literal "fail", which the identity
     * check above depends on.
     */
    private static final String FAIL = new String("fail");

    public static TestBackend start() {
        try {
            return new TestBackend(URI.create(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A later on or fail for the same path replaces the earlier answer; each call returns this so
     * calls can be chained.
     */
    public TestBackend on(String path, String body) {
        bodies.put(path, body);
        return this;
    }

    /** Answers path only after millis, as a real server would after a local read. */
    public TestBackend delay(String path, long millis) {
        delays.put(path, millis);
        return this;
    }

    public TestBackend fail(String path) {
        bodies.put(path, FAIL);
        return this;
    }

    /**
     * The live list is returned, so it keeps growing with later requests.
     */
    public List<String> requests() {
        return requests;
    }

    public void stop() {
        // stop(0) closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** Runs the main looper until cond holds (background threads keep going); fails after 5 s. */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 5000;
        // The condition is checked before each idle, so one that already holds returns without
        // running the looper. Each pass sleeps 10 ms so server and io threads can progress.
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // Assert.fail throws an AssertionError, which ends the loop and the test.
                org.junit.Assert.fail("condition not met within 5 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
