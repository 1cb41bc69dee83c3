/*
 * Tests of the HttpHelper singleton against a LocalServer that echoes each request's method, URI,
 * Cookie header and body in its reply. They show that cookies set by a /login reply travel on
 * later GET and POST requests after setNewSessionId, that form values are UTF-8 percent-encoded,
 * how multipart bodies are laid out with one upFile part per file and a closing boundary, and that
 * getConnectState gives the HTTP status or 0 when nothing listens. Each test points the shared
 * instance at its own server with setUrl.
 */
package com.aldemex.plaza.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldemex.plaza.LocalServer;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class HttpHelperTest {

    /** Answers with what it was sent; /login also starts a session with two cookies. */
    static LocalServer server() throws Exception {
        return new LocalServer(r -> {
            if (r.uri.startsWith("/login")) {
                // The session id is everything after "user=" in the URI, so "/login?user=ann" sets
                // "sid=ann".
                r.replyHeaders.add("Set-Cookie", "sid=" + r.uri.replaceFirst(".*user=", ""));
                r.replyHeaders.add("Set-Cookie", "cart=1");
            }
            // headers.get returns the header's list of values, which prints as "[cart=1,
            // sid=ann]", or "null" when no Cookie header was sent.
            r.reply = r.method + " " + r.uri + " " + r.headers.get("Cookie") + " " + r.body;
            return r;
        });
    }

    @Test
    public void getThenPostCarriesTheSessionCookie() throws Exception {
        HttpHelper http = HttpHelper.getInstance();
        try (LocalServer server = server()) {
            http.setUrl(server.url());
            // Called before the first request, which the later cookie assertions rely on.
            http.setNewSessionId();
            // The login GET itself carries no cookie, hence "null".
            assertEquals("GET /login?user=ann null", http.sendGet("/login", Collections.singletonMap("user", "ann")));
            Map<String, Object> form = new HashMap<>();
            form.put("note", "买 2");
            // The space becomes "+" and 买 becomes its three UTF-8 bytes, each percent-encoded.
            assertEquals("POST /order [cart=1, sid=ann] note=%E4%B9%B0+2", http.sendPost("/order", form));
            assertEquals("GET /cart [cart=1, sid=ann]", http.sendGet("/cart", null));
        }
    }

    @Test
    public void multipartSendsFieldsAndTheUpFilePart() throws Exception {
        try (LocalServer server = server()) {
            HttpHelper.getInstance().setUrl(server.url());
            // The body is padded by 4000 characters so the echoed reply is long, and the last
            // assertion compares it whole with what the server recorded.
            String reply = HttpHelper.getInstance().sendPostForMultipart("/api/uploadimage",
                    Collections.singletonMap("userID", "7"),
                    Collections.singletonMap("a.png", new ByteArrayInputStream(("PNGDATA" + "x".repeat(4000)).getBytes(StandardCharsets.UTF_8))));
            assertTrue(reply, reply.contains("name=\"userID\""));
            assertTrue(reply.contains("name=\"upFile\"; filename=\"a.png\""));
            assertTrue(reply.contains("PNGDATA"));
            assertTrue("the whole reply, not " + reply.length() + " chars", reply.equals(server.requests.get(0).reply));
        }
    }

    @Test
    public void multipartWithTwoFilesSendsEachPartOnceThenTheClosingBoundary() throws Exception {
        try (LocalServer server = server()) {
            HttpHelper.getInstance().setUrl(server.url());
            // A LinkedHashMap keeps a.png before b.png, so the expected body has a fixed order.
            Map<String, java.io.InputStream> files = new java.util.LinkedHashMap<>();
            files.put("a.png", new ByteArrayInputStream("AAA".getBytes(StandardCharsets.UTF_8)));
            files.put("b.png", new ByteArrayInputStream("BBB".getBytes(StandardCharsets.UTF_8)));
            HttpHelper.getInstance().sendPostForMultipart("/api/uploadimage", null, files);
            String boundary = boundary(server.requests.get(0));
            String body = server.requests.get(0).body;
            // Each file part is a boundary line, a Content-Disposition naming field upFile with
            // the file name, an octet-stream Content-Type, a blank line, the bytes and a CRLF; the
            // body ends with "--boundary--" and CRLF.
            assertEquals("--" + boundary + "\r\nContent-Disposition: form-data; name=\"upFile\"; filename=\"a.png\"\r\n"
                    + "Content-Type: application/octet-stream; charset=UTF-8\r\n\r\nAAA\r\n"
                    + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"upFile\"; filename=\"b.png\"\r\n"
                    + "Content-Type: application/octet-stream; charset=UTF-8\r\n\r\nBBB\r\n--" + boundary + "--\r\n", body);

            // With a null file map the body still ends in the last field's value followed by the
            // closing boundary.
            HttpHelper.getInstance().sendPostForMultipart("/api/uploadimage", Collections.singletonMap("userID", "7"), null);
            assertTrue(server.requests.get(1).body.endsWith("\r\n7\r\n--" + boundary(server.requests.get(1)) + "--\r\n"));
        }
    }

    static String boundary(LocalServer.Request request) {
        // The boundary is whatever follows "boundary=" in the request's Content-Type header.
        return request.headers.getFirst("Content-Type").replaceFirst(".*boundary=", "");
    }

    @Test
    public void connectStateIsTheStatusOrZeroWhenUnreachable() throws Exception {
        try (LocalServer server = new LocalServer(r -> {
            r.status = r.uri.equals("/ok") ? 200 : 404;
            return r;
        })) {
            assertEquals(200, HttpHelper.getInstance().getConnectState(server.url() + "/ok"));
            assertEquals(404, HttpHelper.getInstance().getConnectState(server.url() + "/missing"));
        }
        // Opening and closing a server socket yields a free local port, so connecting to it is
        // refused and getConnectState returns 0.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(0, HttpHelper.getInstance().getConnectState("http://127.0.0.1:" + closedPort + "/"));
    }
}
