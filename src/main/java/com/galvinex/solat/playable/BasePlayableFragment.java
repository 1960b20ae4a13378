/*
 * Abstract fragment base that gives subclasses toggle-style playback by URL, with the same state
 * rules as AudioPlayer: one player, the selected URL, and a lazily built caching proxy for http
 * sources. Sources are opened through getContext(), so toggling needs an attached fragment.
 * doDestroy stops and frees the player and shuts the proxy down. It also caches view lookups by
 * resource id and empties that cache when the view hierarchy is destroyed.
 */
package com.galvinex.solat.playable;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import com.galvinex.solat.common.fragment.BaseSecondaryFragment;

import java.util.HashMap;

import com.danikula.videocache.HttpProxyCacheServer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class BasePlayableFragment extends BaseSecondaryFragment {

    private MediaPlayer mediaPlayer;
    /**
     * An empty string means nothing is selected; subclasses can read it through getCurrentUrl to
     * see which item is active.
     */
    private String currentUrl = "";
    private HttpProxyCacheServer proxyServer;

    public final MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public final String getCurrentUrl() {
        return currentUrl;
    }

    @Override
    public void doDestroy() {
        super.doDestroy();
        // isDestroyed is an inherited flag, set here after the superclass teardown.
        isDestroyed = true;
        if (mediaPlayer != null) mediaPlayer.stop();
        if (mediaPlayer != null) mediaPlayer.release();
        if (proxyServer != null) proxyServer.shutdown();
        proxyServer = null;
    }

    /**
     * Returns true when a new source is being prepared, and false when the same URL was toggled
     * off or setup failed. Example: toggle(x) gives true and toggle(x) again gives false with the
     * player released.
     */
    public final boolean togglePlayback(String url) {
        Intrinsics.checkParameterIsNotNull(url, "url");

        boolean shouldStart;

        if (Intrinsics.areEqual((Object) currentUrl, (Object) url)) {

            if (mediaPlayer != null) mediaPlayer.stop();
            if (mediaPlayer != null) mediaPlayer.release();

            mediaPlayer = null;
            currentUrl = "";
            shouldStart = false;

        } else {

            // Set before preparation so that either failure path can reset it to "".
            currentUrl = url;

            if (mediaPlayer != null) {
                if (mediaPlayer == null) Intrinsics.throwNpe();
                mediaPlayer.stop();
                if (mediaPlayer == null) Intrinsics.throwNpe();
                mediaPlayer.release();
            }

            preparePlayer(url);
            shouldStart = mediaPlayer != null;
        }

        return shouldStart;
    }

    private void preparePlayer(String url) {

        mediaPlayer = new MediaPlayer();
        if (mediaPlayer == null) Intrinsics.throwNpe();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        if (mediaPlayer == null) Intrinsics.throwNpe();
        mediaPlayer.reset();

        try {

            // Case-sensitive prefix check, so http and https go through the proxy and anything
            // else is treated as a Uri.
            if (!StringsKt.startsWith(url, "http", false)) {
                if (mediaPlayer == null) Intrinsics.throwNpe();
                mediaPlayer.setDataSource(getContext(), Uri.parse(url));
            } else {
                // The proxy is tied to this fragment's context and is shut down in doDestroy.
                if (proxyServer == null) proxyServer = new HttpProxyCacheServer(getContext());
                String proxyUrl = proxyServer.getProxyUrl(url);
                if (mediaPlayer == null) Intrinsics.throwNpe();
                mediaPlayer.setDataSource(proxyUrl);
            }

        } catch (Exception err) {
            err.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            currentUrl = "";
            return;
        }

        // Here a failure in prepareAsync also clears the player and URL, so togglePlayback reports
        // false.
        try {
            if (mediaPlayer == null) Intrinsics.throwNpe();
            mediaPlayer.prepareAsync();

            if (mediaPlayer == null) Intrinsics.throwNpe();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public final void onPrepared(MediaPlayer player) {

                    // Starts whichever player the field holds when preparation completes.
                    MediaPlayer player1 = getMediaPlayer();
                    if (player1 == null) Intrinsics.throwNpe();
                    player1.start();
                }
            });

        } catch (Exception e) {
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = null;
            currentUrl = "";
        }
    }

    /**
     * Maps boxed resource ids to views found in the current view hierarchy.
     */
    private HashMap viewCache;

    /**
     * Returns null while the fragment has no view. The first request for each id calls
     * findViewById and stores the result for later calls.
     */
    public View getViewById(int res) {
        if (this.viewCache == null) this.viewCache = new HashMap();

        View view = (View) this.viewCache.get(res);
        if (view == null) {
            View view2 = getView();
            if (view2 == null) return null;
            view = view2.findViewById(res);
            this.viewCache.put(res, view);
        }
        return view;
    }

    public void clearViews() {
        if (this.viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Cached views belong to the hierarchy being destroyed, so clearing stops a recreated view
     * from getting stale references.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

}
