package localserver;

import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Facebook's Graph API /me (https://graph.facebook.com/v3.2/me, reached over the server's TLS side): the account that
 * the access token names. The stand-in Facebook token is a JWT like Google's id token, whose claims (sub, name, email)
 * are the account the sign-in handed back; the answer holds the fields asked for that the account has.
 */
public final class FacebookGraphHandler implements LocalServer.Handler {
    @Override
    public LocalServer.Response handle(LocalServer.Received request) {
        if (!request.path.matches("(v\\d+\\.\\d+/)?me")) return null;
        JsonObject claims = UserHandler.claims(request.param("access_token"));
        if (claims == null || !claims.has("sub")) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("message", "Invalid OAuth access token.");
            error.put("type", "OAuthException");
            error.put("code", 190);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("error", error);
            LocalServer.Response json = LocalServer.Response.json(out);
            return new LocalServer.Response(400, json.type, json.body);
        }
        String name = claims.has("name") ? claims.get("name").getAsString() : "";
        Map<String, String> account = new LinkedHashMap<>();
        account.put("id", claims.get("sub").getAsString());
        account.put("name", name);
        account.put("first_name", name.contains(" ") ? name.substring(0, name.lastIndexOf(' ')) : name);
        if (name.contains(" ")) account.put("last_name", name.substring(name.lastIndexOf(' ') + 1));
        if (claims.has("email")) account.put("email", claims.get("email").getAsString());
        String fields = request.param("fields");
        Map<String, String> answer = new LinkedHashMap<>();
        for (String field : (fields == null ? "id,name" : fields).split(",")) {
            String value = account.get(field.trim());
            if (value != null) answer.put(field.trim(), value);
        }
        return LocalServer.Response.json(answer);
    }
}
