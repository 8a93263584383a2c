// Stand-in for the network helper library's HTTP calls: GET, and POST or PUT of a JSON body, each
// returning the reply's body; a timeout surfaces as TimeoutException.
package com.androidnative.utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.TimeoutException;

public class WebBinder {

    private static final int TIMEOUT_MS = 15000;

    public static String doGet(String url) throws TimeoutException, IOException {
        return send("GET", url, null);
    }

    public static String doPost(JSONObject body, String url) throws TimeoutException, IOException {
        return send("POST", url, body);
    }

    public static String doPut(JSONObject body, String url) throws TimeoutException, IOException {
        return send("PUT", url, body);
    }

    private static String send(String method, String url, JSONObject body) throws TimeoutException, IOException {
        // The app builds its URLs by concatenation, so a search text may still hold spaces.
        HttpURLConnection conn = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                OutputStream out = conn.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                reply.write(buf, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } catch (SocketTimeoutException e) {
            throw new TimeoutException("No reply in " + TIMEOUT_MS + " ms from " + url);
        } finally {
            conn.disconnect();
        }
    }
}
