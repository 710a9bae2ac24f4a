/*
 * Fetches remote data over HTTP in two ways: a plain GET whose body is held in memory, and a GET
 * with headers sent through the app's HttpAsyncClient whose body goes to a file. Both turn any
 * failure or non-200 status into a null or false result, so callers never see an exception.
 */
package com.elnoren.util;

import com.elnoren.core.HttpAsyncClient;

import org.apache.commons.io.FileUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the reader's files: a book's catalogue, an online book's pages and the account server's replies.
 */
public class DownloadData {

    private static final String CATALOG_SERVER = "http://catalog.reader.example/cat/";

    /** Where a book's catalogue file is. */
    public static String getCatUrl(String ssid) {
        // For example, ssid "123" gives ".../cat/123_cat.xml".
        return CATALOG_SERVER + ssid + "_cat.xml";
    }

    /** The body of a GET, or null when it can't be had. */
    public InputStream download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status but 200 counts as failure, including 206 and error pages.
                if (connection.getResponseCode() != 200) {
                    return null;
                }
                // The whole body is read into memory before the finally disconnects, so the
                // returned stream still works after the connection is gone.
                byte[] body = org.apache.commons.io.IOUtils.toByteArray(connection.getInputStream());
                return new ByteArrayInputStream(body);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** Saves the body of a GET (with the headers given) through client into dest; false when it can't be had. */
    public boolean download(HttpAsyncClient client, String url, File dest, Header... headers) {
        try {
            HttpGet get = new HttpGet(url);
            get.setHeaders(headers);
            // Waits here for execute's result through get(), so this call does not return until
            // the response is in.
            HttpResponse response = client.execute(get).get();
            if (response.getStatusLine().getStatusCode() != 200) {
                return false;
            }
            FileUtils.copyInputStreamToFile(response.getEntity().getContent(), dest);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
