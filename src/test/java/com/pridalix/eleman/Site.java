/*
 * Stands in for the job-board server inside Robolectric tests: a process-wide URL handler factory
 * sends every http and https connection to an in-memory Connection. Tests call reset before each
 * run, register URL fragments with answer, then drive the app and read back what it sent through
 * request. Connection records the method, URL and body on getResponseCode and answers only when a
 * registered fragment matches. await and request pump the main looper so that callbacks the app
 * posts there run while the test waits.
 */
package com.pridalix.eleman;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * The job-board site, answered from the test side: every http(s) request the app makes is
 * recorded here, and those whose URL contains an answered part get that body; the others fail
 * as an unreachable host does.
 */
final class Site {

    static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * The JVM accepts only one URL handler factory, and a second call throws an Error, so the
     * factory is installed once and later resets only clear state.
     */
    private static boolean installed;

    static synchronized void reset() {
        if (!installed) {
            // Returning null for other protocols leaves their default handlers in place; the
            // "http" prefix also matches "https".
            URL.setURLStreamHandlerFactory(protocol -> protocol.startsWith("http") ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) {
                    return new Connection(url);
                }
            } : null);
            installed = true;
        }
        requests.clear();
        answers.clear();
    }

    static void answer(String urlPart, String body) {
        answers.put(urlPart, body);
    }

    /** The first recorded request containing the given text, waiting for it a short while. */
    static String request(String part) {
        // The result is null if no matching request arrives before await gives up.
        await(() -> find(part) != null);
        return find(part);
    }

    private static String find(String part) {
        synchronized (requests) {
            for (String request : requests) {
                if (request.contains(part)) {
                    return request;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds or about five seconds pass. */
    static void await(BooleanSupplier condition) {
        // With 250 rounds of 20 ms sleep, the wait is about five seconds plus the time spent
        // idling the looper.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // One more idle after the condition holds, so callbacks posted by the matching step still
        // run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final class Connection extends HttpURLConnection {
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();
        private String answer;

        Connection(URL url) {
            super(url);
        }

        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public OutputStream getOutputStream() {
            return body;
        }

        @Override
        public int getResponseCode() throws IOException {
            // Each call records a new entry, so calling this twice for one connection logs the
            // request twice.
            String url = getURL().toString();
            requests.add(getRequestMethod() + " " + url + " " + body.toString(StandardCharsets.UTF_8));
            // If several fragments match, the one chosen depends on the map's iteration order.
            for (Map.Entry<String, String> entry : answers.entrySet()) {
                if (url.contains(entry.getKey())) {
                    answer = entry.getValue();
                    return HTTP_OK;
                }
            }
            throw new UnknownHostException(getURL().getHost());
        }

        @Override
        public InputStream getInputStream() {
            // Needs getResponseCode to run first, because that call sets answer.
            return new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8));
        }
    }
}
