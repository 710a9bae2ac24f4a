// Part of the server stand-in (see StubServer): the passport server's school directory and accounts.
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

public class Passport {

    static void register() {
        StubServer.routes.put("/org/allcity", req -> data(StubServer.list("areas")));
        StubServer.routes.put("passport2.vendor.example/api/login", Passport::login);
        StubServer.routes.put("www.learn.example/schoolapi/stype", req -> new JSONObject().put("stype", "B"));
    }

    /** A user of the school whose user name or email and password match; else an empty userid and a message. */
    static Object login(StubServer.Req req) throws Exception {
        JSONArray users = StubServer.list("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            boolean named = req.p("name").equals(u.getString("username")) || req.p("name").equals(u.getString("email"));
            if (named && req.p("schoolid").equals(u.getString("schoolid"))) {
                if (!req.p("pwd").equals(u.getString("password"))) {
                    return new JSONObject().put("userid", "").put("msg", "wrong password");
                }
                req.setCookies.put("uid", u.getString("userid"));
                JSONObject reply = new JSONObject(u.toString());
                reply.remove("password");
                return reply.put("id", u.getString("userid"));
            }
        }
        return new JSONObject().put("userid", "").put("msg", "no such user");
    }

    static JSONObject data(JSONArray list) throws Exception {
        return new JSONObject().put("data", list);
    }
}
