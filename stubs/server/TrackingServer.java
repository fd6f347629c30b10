/*
 * Stand-in for the tracking server that the com.appsflyer library posts launches, events and push
 * payloads to (the real one cannot be had): a small HTTP server on 127.0.0.1, on a free port. It
 * refuses (403) a request whose JSON carries no "appsflyerKey", answers the others, and keeps every
 * request it received so that a run can read them.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class TrackingServer {
    private static final Pattern KEY = Pattern.compile("\"appsflyerKey\"\\s*:\\s*\"[^\"]+\"");

    /** One request as received: path with query, JSON body and the status answered. */
    public static class Received {
        public final String path;
        public final String body;
        public final int status;

        Received(String path, String body, int status) {
            this.path = path;
            this.body = body;
            this.status = status;
        }
    }

    private final HttpServer http;
    public final BlockingQueue<Received> received = new LinkedBlockingQueue<>();

    public TrackingServer() throws IOException {
        this(0);
    }

    /** On the given port, so that a stopped server can come back where the library sent to. */
    public TrackingServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The next request received, waiting up to five seconds; null if none came. */
    public Received next() throws InterruptedException {
        return received.poll(5, TimeUnit.SECONDS);
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = KEY.matcher(body).find() ? 200 : 403;
        byte[] answer = (status == 200 ? "ok" : "no key").getBytes(StandardCharsets.UTF_8);
        received.add(new Received(exchange.getRequestURI().toString(), body, status));
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
