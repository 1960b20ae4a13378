// Stand-in for AndroidVideoCache (com.danikula:videocache, not served here): only the members this app calls.
package com.danikula.videocache;

import android.content.Context;

/**
 * The real server streams a remote media file through a local caching proxy. This stand-in
 * caches nothing: the player is handed the original URL and streams it directly.
 */
public class HttpProxyCacheServer {
    public HttpProxyCacheServer(Context context) {
    }

    /** The URL the player should open for {@code url}: here the URL itself. */
    public String getProxyUrl(String url) {
        return url;
    }
}
