// Part of the server stand-in (see StubServer): the book path server. It reads the request XML the
// app posts for a book protocol, and answers with the book's description (GB2312 XML, sent in
// Base64, the encoding the app's Security.DecodeData reads) and its authorisation headers (SSCT,
// ssrand and the ServerAuth made from them), or 404. It also serves each book's files under its
// Url, with ETag and Last-Modified, answering 304 when the copy the app holds is current; its PDG
// page files (the PDZ stand-in's page format: the page's text) only to a request that sends that
// authorisation back. Books come from pathserver.json.
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Iterator;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

public class PathServer {
    static final String HOST = "pathserver.library.example";
    static JSONArray books;

    static void register() throws Exception {
        books = StubServer.seed("pathserver.json").getJSONArray("books");
        StubServer.routes.put(HOST + "/path", PathServer::path);
        for (int i = 0; i < books.length(); i++) {
            JSONObject book = books.getJSONObject(i);
            for (Iterator<String> names = book.getJSONObject("files").keys(); names.hasNext(); ) {
                String name = names.next();
                StubServer.routes.put(HOST + "/book/" + book.getString("ssid") + "/" + name, req -> file(req, book, name));
            }
        }
    }

    static Object path(StubServer.Req req) throws Exception {
        Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(req.body));
        String ssid = request.getElementsByTagName("SSID").item(0).getTextContent();
        String operation = request.getElementsByTagName("Operation").item(0).getTextContent();
        JSONObject book = null;
        for (int i = 0; i < books.length(); i++) {
            if (books.getJSONObject(i).getString("ssid").equals(ssid)) {
                book = books.getJSONObject(i);
            }
        }
        req.contentType = "text/xml; charset=GB2312";
        if (book == null || !(operation.equals("Open") || operation.equals("DownLoad"))) {
            req.status = 404;
            return "<Error><Code>404</Code></Error>";
        }
        String ssct = String.valueOf(System.currentTimeMillis() / 1000), ssrand = String.valueOf(new Random().nextInt(1000000));
        req.replyHeaders.put("SSCT", ssct);
        req.replyHeaders.put("ssrand", ssrand);
        req.replyHeaders.put("ServerAuth", serverAuth(ssid, ssct, ssrand));
        String url = "http://" + HOST + "/book/" + ssid + "/";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"GB2312\"?><Response>")
                .append("<SSID>").append(ssid).append("</SSID>")
                .append("<Title>").append(book.getString("title")).append("</Title>")
                .append("<Creator>").append(book.getString("creator")).append("</Creator>")
                .append("<Publisher>").append(book.getString("publisher")).append("</Publisher>")
                .append("<Date>").append(book.getString("date")).append("</Date>")
                .append("<Pages>").append(book.getInt("pages")).append("</Pages>")
                .append("<MediaType>").append(book.getString("mediatype")).append("</MediaType>")
                .append("<Url href=\"").append(url).append("\"/>");
        if (operation.equals("DownLoad")) {
            xml.append("<ZipUrl href=\"").append(url).append(ssid).append(".pdz\"/>");
        }
        JSONArray refs = book.getJSONArray("refs");
        for (int i = 0; i < refs.length(); i++) {
            JSONObject ref = refs.getJSONObject(i);
            xml.append("<Reference Type=\"").append(ref.getString("type")).append("\" href=\"").append(ref.optString("href"))
                    .append("\" pages=\"").append(ref.getInt("pages")).append("\"/>");
        }
        xml.append("</Response>");
        return Base64.getEncoder().encode(xml.toString().getBytes("GB2312"));
    }

    /** The authorisation of a book's description: md5 of its ssid, SSCT and ssrand. */
    static String serverAuth(String ssid, String ssct, String ssrand) throws Exception {
        return md5((ssid + ":" + ssct + ":" + ssrand).getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] content) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static Object file(StubServer.Req req, JSONObject book, String name) throws Exception {
        if (name.endsWith(".pdg") && !serverAuth(book.getString("ssid"), req.headers.getFirst("SSCT"), req.headers.getFirst("SSRANDOM"))
                .equals(req.headers.getFirst("ServerAuth"))) {
            req.status = 403;
            return new byte[0];
        }
        byte[] content = book.getJSONObject("files").getString(name).getBytes(StandardCharsets.UTF_8);
        String etag = "\"" + md5(content) + "\"";
        String modified = book.getString("modified");
        req.replyHeaders.put("ETag", etag);
        req.replyHeaders.put("Last-Modified", modified);
        String ifNoneMatch = req.headers.getFirst("If-None-Match");
        String ifModifiedSince = req.headers.getFirst("If-Modified-Since");
        // Only an If-None-Match equal to this one quoted tag counts as current, and when that
        // header is present If-Modified-Since is not consulted. HTTP also lets If-None-Match carry
        // a comma-separated list of tags or "*", and this stub treats either as a mismatch.
        boolean current = ifNoneMatch != null ? ifNoneMatch.equals(etag)
                : ifModifiedSince != null && !date(modified).isAfter(date(ifModifiedSince));
        if (current) {
            req.status = 304;
            return new byte[0];
        }
        req.contentType = "text/plain; charset=utf-8";
        return content;
    }

    private static ZonedDateTime date(String http) {
        // Only the RFC 1123 date form parses here, and any other form throws. HTTP recipients also
        // accept the older RFC 850 and asctime forms in If-Modified-Since.
        return ZonedDateTime.parse(http, DateTimeFormatter.RFC_1123_DATE_TIME);
    }
}
