/*
 * Each sendGetRequest or sendPostRequest call starts a new thread. That thread connects with
 * 15-second connect and read timeouts and posts its outcome through a Handler on the main looper.
 * The params list and the url come from the constructor; the list is encoded again at every send,
 * so changes to it between sends alter the next request.
 */
package com.telladex.robermugabefunnyquotes.Service;

import android.os.Handler;
import android.os.Looper;

import com.telladex.robermugabefunnyquotes.Callbacks.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import kotlin.Pair;

/**
 * Sends one HTTP request off the main thread. GET carries the params in the query string, POST
 * sends them form-encoded. The callback runs on the main thread: successCallback with the body of
 * a 2xx answer, failedCallback with an error text for any other answer or a failed connection.
 */
public class RequestServices {
    private static final int TIMEOUT_MS = 15000;

    private final List<Pair<String, String>> params;
    private final String url;

    public RequestServices(List<Pair<String, String>> params, String url) {
        this.params = params;
        this.url = url;
    }

    public void sendGetRequest(RequestCallBack callBack) {
        String query = encodeParams();
        send(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, null, callBack);
    }

    public void sendPostRequest(RequestCallBack callBack) {
        // An empty params list still makes a POST, because send picks the method by whether form
        // is null, and "" is not null.
        send(url, encodeParams(), callBack);
    }

    private String encodeParams() {
        StringBuilder form = new StringBuilder();
        try {
            for (Pair<String, String> param : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // A null value is sent as an empty one, so ("name", null) becomes "name=";
                // URLEncoder turns ("q", "a b&c") into "q=a+b%26c", so values cannot split the
                // pairs.
                String value = param.getSecond() == null ? "" : param.getSecond();
                form.append(URLEncoder.encode(param.getFirst(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
        return form.toString();
    }

    private void send(final String address, final String form, final RequestCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    if (form != null) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = connection.getOutputStream();
                        out.write(form.getBytes("UTF-8"));
                        out.close();
                    }
                    int status = connection.getResponseCode();
                    // Integer division maps 200 to 299 onto 2, so only those codes read the body.
                    if (status / 100 == 2) {
                        body = read(connection.getInputStream());
                    } else {
                        error = "HTTP " + status + " from " + address;
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    // Covers timeouts, unreachable hosts and malformed URLs, since
                    // MalformedURLException is an IOException; the text becomes failedCallback's
                    // argument.
                    error = e.toString();
                }
                // Copied into finals for the main-thread Runnable. body stays null on any failure,
                // and that is what selects failedCallback; a 2xx answer with an empty body still
                // succeeds with "".
                final String response = body;
                final String failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            callBack.successCallback(response);
                        } else {
                            callBack.failedCallback(failure);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reads 8 KB chunks until read returns -1, then decodes all the bytes as UTF-8 at once, so a
     * multi-byte character split across two chunks still decodes correctly.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
