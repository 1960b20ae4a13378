// Part of the local server stand-in: stored content (doa/content, prayer/content, resource/base) whose media and share links name
// the server that answers, as the real server's links name its media host. The data files write that host as
// "${server}"; this handler puts in the address the client reached.
package localserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public final class MediaLinks implements LocalServer.Handler {
    private static final List<String> PATHS = Arrays.asList("doa/content", "prayer/content", "resource/base");
    private final File dataDir;

    public MediaLinks(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public LocalServer.Response handle(LocalServer.Received request) throws IOException {
        File file = new File(dataDir, request.path + ".json");
        if (!PATHS.contains(request.path) || !file.isFile()) return null;
        String host = request.headers.getOrDefault("host", "127.0.0.1");
        String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return LocalServer.Response.json(content.replace("${server}", "http://" + host + "/"));
    }
}
