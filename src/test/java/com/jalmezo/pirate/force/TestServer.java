/*
 * Serves canned answers per path from a loopback HTTP server and logs each request, and gives a
 * wait that idles Robolectric's main looper so callbacks posted from background threads run.
 */
package com.jalmezo.pirate.force;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** A local HTTP server for the tests, and a wait that runs the main looper. */
class TestServer {
    final HttpServer server;
    final Map<String, byte[]> bodies = new HashMap<>();
    final Map<String, Integer> statuses = new HashMap<>();
    /**
     * Entries look like "/a bytes=100-" when a Range header came, else just the path.
     */
    final List<String> requests = new ArrayList<>();

    TestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String range = exchange.getRequestHeaders().getFirst("Range");
            requests.add(path + (range == null ? "" : " " + range));
            byte[] body = bodies.getOrDefault(path, new byte[0]);
            // A status set for the path wins; otherwise 200 if a body is set, else 404.
            int status = statuses.getOrDefault(path, bodies.containsKey(path) ? 200 : 404);
            // A length of -1 means no response body, so an empty body sends none.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void stop() {
        server.stop(0);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 tries 10 ms apart, about 5 seconds; it returns without failing if the
        // condition never holds, so the caller must check it.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
