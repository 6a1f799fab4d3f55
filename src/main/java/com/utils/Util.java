/*
 * Performs a blocking HTTP POST and collects the whole reply in memory; every exception, from a
 * bad URL to a refused connection or a read timeout, ends in the catch.
 */
package com.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {
    /** POSTs body to url and returns the reply's bytes, or null on any failure (logged). */
    public static byte[] httpPost(String url, String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // HttpURLConnection throws here for an error status such as 404 or 500, so such
            // replies also give null rather than their body.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1, so replies of any length are joined
            // in order.
            for (int n; (n = in.read(buf)) != -1; ) {
                reply.write(buf, 0, n);
            }
            in.close();
            conn.disconnect();
            return reply.toByteArray();
        } catch (Exception e) {
            Log.e("httpPost", "failed: " + url, e);
            return null;
        }
    }
}
