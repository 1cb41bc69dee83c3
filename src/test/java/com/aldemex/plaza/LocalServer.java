package com.aldemex.plaza;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/** A server on 127.0.0.1 that records each request and answers it with what the test's function makes of it. */
public class LocalServer implements AutoCloseable {

    public static class Request {
        public String method;
        public String uri;
        public Headers headers;
        public String body;
        /** Headers of the answer, such as its Content-Type and cookies. */
        public Headers replyHeaders;
        public int status = 200;
        public String reply = "";
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** Every request that reached the server, also those (such as a proxied URL with no path) that no handler takes. */
    public final AtomicInteger hits = new AtomicInteger();
    private final HttpServer server;

    public LocalServer(Function<Request, Request> answer) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.uri = exchange.getRequestURI().toString();
            request.headers = exchange.getRequestHeaders();
            request.replyHeaders = exchange.getResponseHeaders();
            request.replyHeaders.set("Content-Type", "application/json");
            request.body = read(exchange.getRequestBody());
            requests.add(request);
            answer.apply(request);
            byte[] bytes = request.reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(request.status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.setExecutor(task -> {
            hits.incrementAndGet();
            task.run();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Sends plain-HTTP traffic for any host (the fixed addresses the code names) to this server. */
    public void proxyAll() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** The pairs of a query string or URL-encoded form. */
    public static Map<String, String> form(String encoded) {
        Map<String, String> pairs = new HashMap<>();
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            pairs.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return pairs;
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.ISO_8859_1);
    }

    /** Waits up to five seconds for the server to have been reached n times. */
    public void awaitHits(int n) throws InterruptedException {
        for (int i = 0; i < 100 && hits.get() < n; i++) {
            Thread.sleep(50);
        }
    }

    @Override
    public void close() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }
}
