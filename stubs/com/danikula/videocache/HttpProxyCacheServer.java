// Stand-in for AndroidVideoCache (com.danikula:videocache, not served here): only the members this app calls.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The real server streams a remote media file through a local caching proxy and hands back the cached file once
 * it is complete. This stand-in does the same without the proxy: the first call for a URL hands back the URL itself
 * (the player streams it) and copies it into the cache folder in the background; once the copy is complete, the
 * cached file's URL is handed back.
 */
public class HttpProxyCacheServer {
    private final File cacheDir;

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
    }

    /** The URL the player should open for {@code url}: the cached file once it is there, else the URL itself. */
    public String getProxyUrl(String url) {
        final File cached = new File(cacheDir, name(url));
        if (cached.isFile()) {
            return Uri.fromFile(cached).toString();
        }
        final String source = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                cache(source, cached);
            }
        }, "video-cache").start();
        return url;
    }

    /** The real server closes its socket and threads here; this one has none, and copies under way finish. */
    public void shutdown() {
    }

    private static void cache(String url, File cached) {
        File partial = new File(cached.getPath() + ".download");
        try {
            cached.getParentFile().mkdirs();
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            partial.renameTo(cached);
        } catch (Exception e) {
            partial.delete();
        }
    }

    /** The cache file's name: the MD5 of the URL plus its extension, as the library's default name generator. */
    private static String name(String url) {
        String hash;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            hash = String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            hash = Integer.toHexString(url.hashCode());
        }
        int slash = url.lastIndexOf('/');
        int dot = url.lastIndexOf('.');
        String extension = dot > slash && url.length() - dot <= 5 ? url.substring(dot) : "";
        return hash + extension;
    }
}
