package de.alvivik.apollo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test helper: an update server on 127.0.0.1 serving {@code /update/apolloUpdate1.xml} and the
 * archive {@code /update/apolloUpdate1.zip} that it names, built from the given entries.
 */
class UpdateServer {
    private final HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<String>();

    /**
     * Starts the server.
     *
     * @param major the major version the descriptor announces
     * @param build the build number the descriptor announces
     * @param entryNamesAndContents the archive's entries as name, content, name, content...; a name ending in / is a directory
     */
    UpdateServer(int major, int build, String... entryNamesAndContents) throws IOException {
        final byte[] descriptor = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update application=\"apollo\">\n"
                + "  <major>" + major + "</major>\n  <minor>0</minor>\n  <build>" + build + "</build>\n"
                + "  <archive>apolloUpdate1.zip</archive>\n</update>\n").getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entryNamesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entryNamesAndContents[i]));
                zip.write(entryNamesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        final byte[] archive = bytes.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/update/apolloUpdate1.xml")) {
                send(exchange, 200, descriptor);
            } else if (path.equals("/update/apolloUpdate1.zip")) {
                send(exchange, 200, archive);
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * @return the value for the setting updateLocation
     */
    String location() {
        return "http://127.0.0.1:" + port() + "/update";
    }

    int port() {
        return server.getAddress().getPort();
    }

    /**
     * @return the request URIs received so far
     */
    List<String> requests() {
        return requests;
    }

    void stop() {
        server.stop(0);
    }
}
