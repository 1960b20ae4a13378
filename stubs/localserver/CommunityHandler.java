package localserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Community: content/post/offence keeps each report a signed-in user makes on a post (post id, the offence chosen);
 * a report without a post, an offence or a user is refused.
 */
public final class CommunityHandler implements LocalServer.Handler {
    private final Map<String, List<String>> reports = new LinkedHashMap<>();

    @Override
    public synchronized LocalServer.Response handle(LocalServer.Received request) {
        if (!request.path.equals("content/post/offence")) return null;
        String post = request.param("postId");
        String offence = request.param("offence");
        String uid = request.param("uid");
        if (post == null || offence == null || offence.isEmpty() || uid == null || uid.isEmpty()) {
            return LocalServer.Response.json(UserHandler.status(0, "no post, offence or user"));
        }
        reports.computeIfAbsent(post, k -> new ArrayList<>()).add(offence);
        return LocalServer.Response.json(UserHandler.status(1, "ok"));
    }

    /** The offences reported on a post. */
    public synchronized List<String> reports(String postId) {
        return new ArrayList<>(reports.getOrDefault(postId, new ArrayList<>()));
    }
}
