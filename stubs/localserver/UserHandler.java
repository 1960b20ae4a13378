package localserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * user/api/login|logout|update|migrate: keeps the users that sign in. A sign-in service's token (Google's id token,
 * the stand-in Facebook token) is a JWT whose claims (sub, name, picture) name the account; the first sign-in of an
 * account makes its user, later ones answer the same user.
 */
public final class UserHandler implements LocalServer.Handler {
    /** A user as the server keeps it and answers it. */
    public static final class User {
        public String id;
        public String nickName;
        public String picture;
        public String gender;
        public String country;
        public String birthday;
    }

    private final Map<String, User> byAccount = new LinkedHashMap<>();
    private final Map<String, User> byId = new LinkedHashMap<>();
    private final Set<String> signedIn = new LinkedHashSet<>();
    private int nextId = 1001;

    @Override
    public synchronized LocalServer.Response handle(LocalServer.Received request) {
        switch (request.path) {
            case "user/api/login":
                return login(request);
            case "user/api/logout":
                if (!signedIn.remove(String.valueOf(request.param("uid")))) return LocalServer.Response.json(status(0, "not signed in"));
                return LocalServer.Response.json(status(1, "ok"));
            case "user/api/update":
                return update(request);
            case "user/api/migrate":
                User legacy = byId.get(String.valueOf(request.param("id")));
                if (legacy == null) return LocalServer.Response.json(status(40002001, "no such user"));
                signedIn.add(legacy.id);
                return LocalServer.Response.json(answer(legacy));
            default:
                return null;
        }
    }

    private LocalServer.Response login(LocalServer.Received request) {
        String provider = request.param("socialProvider");
        JsonObject claims = claims(request.param("socialToken"));
        if (provider == null || claims == null || !claims.has("sub")) {
            return LocalServer.Response.json(status(0, "sign-in token not accepted"));
        }
        String account = provider.toLowerCase() + ":" + claims.get("sub").getAsString();
        User user = byAccount.get(account);
        if (user == null) {
            user = new User();
            user.id = String.valueOf(nextId++);
            user.nickName = claims.has("name") ? claims.get("name").getAsString() : "";
            user.picture = claims.has("picture") ? claims.get("picture").getAsString() : "";
            byAccount.put(account, user);
            byId.put(user.id, user);
        }
        signedIn.add(user.id);
        return LocalServer.Response.json(answer(user));
    }

    private LocalServer.Response update(LocalServer.Received request) {
        User user = byId.get(String.valueOf(request.param("uid")));
        if (user == null || !signedIn.contains(user.id)) return LocalServer.Response.json(status(0, "not signed in"));
        user.nickName = request.param("nickName");
        user.gender = request.param("gender");
        user.birthday = request.param("birthday");
        user.country = request.param("country");
        return LocalServer.Response.json(status(1, "ok"));
    }

    /** The kept user with this id, or null. */
    public synchronized User user(String id) {
        return byId.get(id);
    }

    public synchronized boolean isSignedIn(String id) {
        return signedIn.contains(id);
    }

    static JsonObject claims(String token) {
        if (token == null) return null;
        String[] parts = token.split("\\.");
        if (parts.length < 2) return null;
        try {
            String json = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            return new JsonParser().parse(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, Object> answer(User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", user.id);
        data.put("nickName", user.nickName);
        data.put("picture", user.picture);
        data.put("gender", user.gender);
        data.put("country", user.country);
        data.put("birthday", user.birthday);
        Map<String, Object> out = status(1, "ok");
        out.put("data", data);
        return out;
    }

    static Map<String, Object> status(int status, String msg) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", status);
        out.put("msg", msg);
        return out;
    }
}
