package com.rentatix.rentatix.actions;

import com.rentatix.rentatix.application.DataManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A GET to the server, run on the data manager's executor; its result or failure is posted to
 * the data manager's handler unless the request was cancelled.
 */
public abstract class ServerRequest<T> implements Runnable {
    private final RequestCallback<T> callback;
    /**
     * The flag is set by cancel and read when the result is delivered on the handler.
     */
    private volatile boolean cancelled = false;

    protected ServerRequest(RequestCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * For a request that is its own callback.
     */
    @SuppressWarnings("unchecked")
    protected ServerRequest() {
        // The cast holds only when the subclass implements RequestCallback.
        callback = (RequestCallback<T>) this;
    }

    /**
     * @param serverURL the server's base URL, ending in a slash
     * @return the URL to GET
     */
    protected abstract String getURL(String serverURL) throws IOException;

    /**
     * Turns the text of the reply into the result.
     */
    protected abstract T parse(String reply);

    /**
     * No result or failure is told after this.
     */
    public final void cancel() {
        cancelled = true;
    }

    @Override
    public final void run() {
        final DataManager dataManager = DataManager.getInstance();
        T result = null;
        RequestError error = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(getURL(dataManager.getServerURL()))
                    .openConnection();
            try {
                connection.setRequestProperty("User-Agent", dataManager.getUserAgent());
                // Asking for the code sends the request. Only 200 counts as success, so a 204 is
                // reported as a failure.
                int status = connection.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    result = parse(readText(connection.getInputStream()));
                } else {
                    error = new RequestError(status, connection.getResponseMessage());
                }
            } finally {
                // The connection is dropped whether reading and parsing succeed or fail.
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any exception, from parse as well, is reported with status 0. A missing message
            // becomes "null".
            error = new RequestError(0, String.valueOf(e.getMessage()));
        }
        final T data = result;
        final RequestError failure = error;
        // The outcome is delivered on the handler, so callbacks run on the main thread.
        dataManager.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Cancelling doesn't stop the request already running: its outcome is dropped
                // here.
                if (cancelled) {
                    return;
                }
                if (failure == null) {
                    callback.onResult(ServerRequest.this, data);
                } else {
                    callback.onFailure(ServerRequest.this, failure);
                }
            }
        });
    }

    /**
     * Reads a stream to its end as UTF-8 text and closes it.
     */
    public static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The bytes are decoded all at once, so a UTF-8 character split between two reads
            // comes out whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /**
     * The non-empty lines of a text.
     */
    public static List<String> lines(String text) {
        List<String> lines = new ArrayList<String>();
        // Both "\r\n" and "\n" end a line, and empty lines are dropped: "a\r\n\r\nb\n" gives [a,
        // b].
        for (String line : text.split("\r?\n")) {
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }
}
