/*
 * A local HTTP server that serves one generated body to the download tests. It has settings to
 * fail requests, ignore ranges and slow the transfer. Each request is counted, and its path and
 * Range header are recorded in volatile fields that the test thread reads.
 */
package com.obvivio.launcher.theme.ios10;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** An HTTP server on 127.0.0.1 that serves one body, honouring "Range: bytes=N-". */
public class TestHttpServer implements AutoCloseable {

    public final byte[] body;
    public final AtomicInteger requests = new AtomicInteger();
    public volatile String lastRange;
    public volatile String lastPath;
    /** The next this many requests answer 500. */
    public volatile int failures;
    public volatile boolean ignoreRange;
    /** Pause after each 1 KiB chunk. */
    public volatile long chunkDelayMillis;
    private final HttpServer server;

    public TestHttpServer(int size) throws IOException {
        body = new byte[size];
        for (int i = 0; i < size; i++) {
            // Fills the body with a fixed pattern (byte 1 is 38), so a file assembled from several
            // requests can be compared byte for byte.
            body[i] = (byte) (i * 31 + 7);
        }
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        // A cached pool lets a slowed response run alongside further requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        lastPath = exchange.getRequestURI().getRawPath();
        String range = lastRange = exchange.getRequestHeaders().getFirst("Range");
        int start = 0;
        int status = 200;
        // An injected failure is used up before the Range header is looked at, and it answers 500
        // with no body.
        if (failures > 0) {
            failures--;
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        if (range != null && !ignoreRange) {
            // Keeps only the digits of the header, so "bytes=1024-" gives a start of 1024.
            start = Integer.parseInt(range.replaceAll("[^0-9]", ""));
            // A start at or past the end answers 416, which is what a resume of an already
            // complete file receives.
            if (start >= body.length) {
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            status = 206;
        }
        // The length counts from the start, so 5000 bytes served from 1024 give 3976.
        exchange.sendResponseHeaders(status, body.length - start);
        try (OutputStream os = exchange.getResponseBody()) {
            // Sends 1 KiB chunks, each flushed so the client sees progress between the optional
            // delays.
            for (int i = start; i < body.length; i += 1024) {
                os.write(body, i, Math.min(1024, body.length - i));
                os.flush();
                if (chunkDelayMillis > 0) {
                    Thread.sleep(chunkDelayMillis);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    @Override
    public void close() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }
}
