// Part of the server stand-in (see StubServer): the passport server's school directory and accounts.
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

public class Passport {

    static void register() {
        StubServer.routes.put("/org/allcity", req -> data(StubServer.list("areas")));
    }

    static JSONObject data(JSONArray list) throws Exception {
        return new JSONObject().put("data", list);
    }
}
