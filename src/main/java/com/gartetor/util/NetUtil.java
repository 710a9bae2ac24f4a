/*
 * Converts between query strings and name/value pairs with UTF-8 URL encoding, and runs plain HTTP
 * requests over HttpURLConnection. httpGet and httpPost both go through request, which sends a
 * form only when one is given and returns the whole reply as UTF-8 text. Encoding failures become
 * IllegalStateException, while network failures and HTTP error codes surface as IOException.
 */
package com.gartetor.util;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class NetUtil {

    /** "a=1&b=x%20y" to its decoded name/value pairs. */
    public static List<NameValuePair> parseParams(String query) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // An empty or null query gives an empty list.
        if (StringUtil.isEmpty(query)) {
            return params;
        }
        for (String pair : query.split("&")) {
            // Empty pieces, such as the one between "&&", are skipped.
            if (pair.length() == 0) {
                continue;
            }
            int i = pair.indexOf('=');
            // Splits at the first '=', so "t=a=b" gives name "t" and value "a=b", and a bare "b"
            // gives name "b" with an empty value.
            String name = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            params.add(new BasicNameValuePair(decode(name), decode(value)));
        }
        return params;
    }

    /** Name/value pairs to an encoded "a=1&b=x+y". */
    public static String encodeParams(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair nvp : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(nvp.getName())).append('=').append(encode(nvp.getValue()));
        }
        return sb.toString();
    }

    public static String encode(String s) {
        try {
            // Null becomes an empty string; spaces become '+', so "x y" encodes as "x+y".
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String httpGet(String url) throws IOException {
        return request(url, null);
    }

    /** POSTs the pairs as a form. */
    public static String httpPost(String url, List<NameValuePair> form) throws IOException {
        return request(url, encodeParams(form));
    }

    /** POSTs form (already encoded) when not null, else GETs; the reply body, or IOException for an HTTP error. */
    public static String request(String url, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Both connecting and reading give up after 15 seconds with an IOException.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            if (form != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // Any status of 400 or above throws instead of reading the error body.
            if (conn.getResponseCode() >= 400) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0;) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // Runs on every path, including a thrown IOException, so the connection is always
            // released.
            conn.disconnect();
        }
    }
}
