package com.rentatix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the AR browser's channel and overlay server, which can't be had here. A small HTTP
 * server on this machine that answers
 *   GET /channels?lat=..&lng=..   the ids of the channels of data/channels.tsv within 0.05 degrees, a line each
 *   GET /channeldata?ids=a,b      "id TAB name" for each id it knows, a line each
 *   GET /overlays/NAME?augmentation=..&preview=..   the file data/overlays/NAME.xml, or 404
 * and prints each answer.
 */
public final class ChannelServer implements HttpHandler {
    private static final double NEAR_DEGREES = 0.05;

    private final File dataDir;
    private final HttpServer server;
    private final List<String> requests = new ArrayList<String>();

    public ChannelServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * @return the paths asked for so far, with their queries
     */
    public synchronized List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        synchronized (this) {
            requests.add(uri.getPath() + "?" + uri.getQuery());
        }
        Map<String, String> query = query(uri.getRawQuery());
        int status = 200;
        StringBuilder reply = new StringBuilder();
        if (uri.getPath().equals("/channels")) {
            double lat = Double.parseDouble(query.get("lat"));
            double lng = Double.parseDouble(query.get("lng"));
            for (String[] channel : channels()) {
                if (Math.abs(Double.parseDouble(channel[2]) - lat) <= NEAR_DEGREES
                        && Math.abs(Double.parseDouble(channel[3]) - lng) <= NEAR_DEGREES) {
                    reply.append(channel[0]).append('\n');
                }
            }
        } else if (uri.getPath().equals("/channeldata")) {
            List<String> ids = Arrays.asList(query.get("ids").split(","));
            for (String[] channel : channels()) {
                if (ids.contains(channel[0])) {
                    reply.append(channel[0]).append('\t').append(channel[1]).append('\n');
                }
            }
        } else {
            File overlay = new File(dataDir, uri.getPath().substring(1) + ".xml");
            if (uri.getPath().startsWith("/overlays/") && overlay.isFile()) {
                reply.append(new String(Files.readAllBytes(overlay.toPath()), StandardCharsets.UTF_8));
            } else {
                status = 404;
                reply.append("Not found\n");
            }
        }
        System.out.println("[server] " + exchange.getRequestHeaders().getFirst("User-Agent") + " GET " + uri
                + " -> " + status + "\n" + reply.toString().trim().replaceAll("(?m)^", "[server]   "));
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private List<String[]> channels() throws IOException {
        List<String[]> channels = new ArrayList<String[]>();
        for (String line : Files.readAllLines(new File(dataDir, "channels.tsv").toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                channels.add(line.split("\t"));
            }
        }
        return channels;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(pair.substring(0, equals),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }
}
