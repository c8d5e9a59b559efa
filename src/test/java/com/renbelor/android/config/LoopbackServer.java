package com.renbelor.android.config;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The game's API, stood on 127.0.0.1 for a test: it records each request and answers with the
 * status and body set for it.
 */
public class LoopbackServer implements AutoCloseable {

    /**
     * Filled by the handler: query is the raw, undecoded query string, and contentType is null
     * when the header is absent.
     */
    public static class Request {
        public String method, path, query, body, contentType;
    }

    private final HttpServer mServer;
    /**
     * Unbounded and thread-safe: the server thread adds requests and the test thread removes them.
     */
    private final BlockingQueue<Request> mRequests = new LinkedBlockingQueue<>();
    /**
     * Read anew for each request, so a test can switch to 500 and back between requests.
     */
    public volatile int status = 200;
    public volatile String response = "{}";

    public LoopbackServer() {
        try {
            // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
            mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The "/" context matches every path, so no request goes unrecorded.
        mServer.createContext("/", exchange -> {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.path = exchange.getRequestURI().getPath();
            request.query = exchange.getRequestURI().getRawQuery();
            request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = response.getBytes(StandardCharsets.UTF_8);
            // Content-Length is the byte length; an empty response would give 0, which HttpServer
            // treats as chunked output.
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
            // Queued only after the reply is written and closed, so when take returns the client
            // already has its answer.
            mRequests.add(request);
        });
        mServer.start();
    }

    public String uri() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /**
     * Points the app's API config at this server.
     */
    public LoopbackServer useAsApi() {
        // Only the name, host, port and URI are set; other ConfigData fields keep their defaults.
        ConfigData config = new ConfigData();
        config.setConfigName("Loopback");
        config.setApiServerName("127.0.0.1");
        config.setApiPort(mServer.getAddress().getPort());
        config.setApiUri(uri());
        // Current config is process-wide, so later API calls from the app reach this server.
        RenbeLorConfig.setCurrentConfig(config);
        return this;
    }

    /**
     * The next request, or null after 10 s.
     */
    public Request take() throws InterruptedException {
        // On timeout the null makes a test fail when it reads a field, rather than hang.
        return mRequests.poll(10, TimeUnit.SECONDS);
    }

    public Request poll() {
        // Returns null at once when nothing is queued; used to check that no request was sent.
        return mRequests.poll();
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
