// Part of the server stand-in (see StubServer): the passport server's school directory and accounts.
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

public class Passport {

    static void register() throws Exception {
        StubServer.routes.put("/org/allcity", req -> data(StubServer.list("areas")));
        StubServer.routes.put("passport2.vendor.example/api/login", Passport::login);
        StubServer.routes.put("passport2.vendor.example/org/froms", Passport::schools);
        StubServer.routes.put("passport2.vendor.example/api/searchunits", Passport::search);
        StubServer.routes.put("passport2.vendor.example/api/webapps", req -> data(where("webapps", "schoolid", req.p("schoolid"))));
        StubServer.routes.put("passport2.vendor.example/api/messages", req -> unread("messages", req));
        StubServer.routes.put("passport2.vendor.example/api/feedback", req -> unread("feedback", req));
        StubServer.routes.put("passport2.vendor.example/api/feedback/add", req -> {
            StubServer.list("feedback").put(new JSONObject().put("username", req.p("username"))
                    .put("content", req.p("content")).put("reply", "").put("read", false));
            return new JSONObject().put("result", 1);
        });
        JSONArray users = StubServer.list("users");
        for (int i = 0; i < users.length(); i++) {
            StubServer.routes.put("mooc.vendor.example/u/28/" + users.getJSONObject(i).getString("userid"), req -> {
                req.contentType = "image/png";
                return StubServer.class.getResourceAsStream("avatar.png").readAllBytes();
            });
        }
        StubServer.routes.put("www.learn.example/schoolapi/stype", req -> {
            JSONObject school = StubServer.find("schools", "id", req.p("fid"));
            return school == null ? new JSONObject() : new JSONObject().put("stype", school.getString("stype"));
        });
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

    /** The schools of a city: with no pid the top level (alliances included), else the members of alliance pid. */
    static Object schools(StubServer.Req req) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray city = where("schools", "areaid", req.p("cityid"));
        for (int i = 0; i < city.length(); i++) {
            JSONObject s = city.getJSONObject(i);
            String id = s.getString("id"), pid = s.getString("pid");
            boolean top = pid.equals("0") || pid.equals(id);
            if (req.p("pid").isEmpty() ? top : pid.equals(req.p("pid")) && !top) {
                out.put(s);
            }
        }
        return data(out);
    }

    /** The schools whose name holds the keyword. */
    static Object search(StubServer.Req req) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray all = StubServer.list("schools");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("name").toLowerCase().contains(req.p("name").toLowerCase())) {
                out.put(all.getJSONObject(i));
            }
        }
        return data(out);
    }

    /** The user's entries (of the school, if given) as they stand; markread=1 marks them read afterwards. */
    static Object unread(String list, StubServer.Req req) throws Exception {
        JSONArray mine = where(list, "username", req.p("username"));
        JSONArray out = new JSONArray();
        for (int i = 0; i < mine.length(); i++) {
            JSONObject entry = mine.getJSONObject(i);
            if (req.p("schoolid").isEmpty() || req.p("schoolid").equals(entry.getString("schoolid"))) {
                out.put(new JSONObject(entry.toString()));
                if (req.p("markread").equals("1")) {
                    entry.put("read", true);
                }
            }
        }
        return data(out);
    }

    static JSONArray where(String list, String key, String value) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray all = StubServer.list(list);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString(key).equals(value)) {
                out.put(all.getJSONObject(i));
            }
        }
        return out;
    }

    static JSONObject data(JSONArray list) throws Exception {
        return new JSONObject().put("data", list);
    }
}
