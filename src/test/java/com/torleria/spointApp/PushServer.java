package com.torleria.spointApp;

import com.sun.net.httpserver.HttpServer;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.SharedPrefs;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A push server on 127.0.0.1 that the app's push setting is pointed at; it keeps what it is sent.
 */
public final class PushServer implements AutoCloseable {

    private final HttpServer server;
    private final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();

    public PushServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                received.add(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        SharedPrefs.savePref(RuntimeEnvironment.getApplication(), Constants.PUSH_SERVER_URL,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/push");
    }

    /** The next push, or null when none comes within a few seconds. */
    public JSONObject next() throws InterruptedException {
        return received.poll(5, TimeUnit.SECONDS);
    }

    /** A push that came after the ones taken, waiting briefly. */
    public JSONObject more() throws InterruptedException {
        return received.poll(300, TimeUnit.MILLISECONDS);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
