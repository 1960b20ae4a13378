package localserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * system/version/online and version/upgrade: answer from the version the server holds (its name for the store check,
 * its code and file for the direct download). The file (an .apk, or a .patch against the installed apk) is served
 * from the data folder like any media. It holds the app's own version 1.0 (code 1) until a test publishes another.
 */
public final class VersionHandler implements LocalServer.Handler {
    private String versionName = "1.0";
    private int versionCode = 1;
    private String file;

    @Override
    public synchronized LocalServer.Response handle(LocalServer.Received request) {
        switch (request.path) {
            case "system/version/online": {
                Map<String, Object> out = UserHandler.status(1, "ok");
                out.put("data", versionName);
                return LocalServer.Response.json(out);
            }
            case "version/upgrade": {
                Map<String, Object> out = UserHandler.status(1, "ok");
                if (file != null && versionCode > intParam(request.param("app_version_"))) {
                    Map<String, Object> contents = new LinkedHashMap<>();
                    contents.put("versionCode", versionCode);
                    contents.put("url", file.contains("://") ? file : "http://" + request.headers.get("host") + "/" + file);
                    out.put("contents", contents);
                }
                return LocalServer.Response.json(out);
            }
            default:
                return null;
        }
    }

    /** Publishes a version: its name, its code and the file (a path in the data folder, or a store link) it comes as. */
    public synchronized void publish(String name, int code, String fileOrLink) {
        versionName = name;
        versionCode = code;
        file = fileOrLink;
    }

    private static int intParam(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
