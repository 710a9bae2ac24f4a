// Part of the server stand-in (see StubServer): the reader's catalogue server. It answers a book's
// catalogue file <ssid>_cat.xml, made from the book's entries in reader.json: a <tree> per top-level
// entry holding a <node> per entry under it, each with id, title, page, level and page type.
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

public class Reader {
    static final String CATALOG_HOST = "catalog.reader.example";

    static void register() throws Exception {
        JSONArray catalogs = StubServer.seed("reader.json").getJSONArray("catalogs");
        for (int i = 0; i < catalogs.length(); i++) {
            JSONObject book = catalogs.getJSONObject(i);
            StubServer.routes.put(CATALOG_HOST + "/cat/" + book.getString("ssid") + "_cat.xml", req -> catalog(req, book));
        }
    }

    static Object catalog(StubServer.Req req, JSONObject book) throws Exception {
        req.contentType = "text/xml; charset=utf-8";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<catalog>\n");
        JSONArray entries = book.getJSONArray("entries");
        boolean open = false;
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.getJSONObject(i);
            String attrs = "id=\"" + i + "\" title=\"" + e.getString("title").replace("&", "&amp;").replace("\"", "&quot;")
                    + "\" page=\"" + e.getInt("page") + "\" level=\"" + e.getInt("level") + "\" type=\"" + e.getInt("type") + "\"";
            if (e.getInt("level") == 1) {
                xml.append(open ? "</tree>\n" : "").append("<tree ").append(attrs).append(">\n");
                open = true;
            } else {
                xml.append("  <node ").append(attrs).append("/>\n");
            }
        }
        return xml.append(open ? "</tree>\n" : "").append("</catalog>\n").toString();
    }
}
