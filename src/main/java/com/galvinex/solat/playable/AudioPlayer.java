/*
 * Plays one audio source at a time, toggled by URL: calling togglePlayback with the current URL
 * stops and frees the player, and a different URL replaces it with a new MediaPlayer that starts
 * once asynchronous preparation finishes. Strings beginning with "http" are streamed through a
 * lazily created HttpProxyCacheServer, and other strings are parsed as a Uri and opened through
 * the Context. The mediaPlayer, currentUrl and proxyServer fields are the shared state, and
 * release() resets all three.
 */
package com.galvinex.solat.playable;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.danikula.videocache.HttpProxyCacheServer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AudioPlayer {

    private final Context context;

    public AudioPlayer(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }

    private MediaPlayer mediaPlayer;
    /**
     * An empty string means nothing is selected, so it is reset to "" whenever the player is
     * discarded.
     */
    private String currentUrl = "";
    /**
     * Created on the first http source and kept across tracks until release() shuts it down.
     */
    private HttpProxyCacheServer proxyServer;

    public final MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
    
    public final void release() {
        if (mediaPlayer != null) mediaPlayer.stop();
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
        currentUrl = "";
        if (proxyServer != null) proxyServer.shutdown();
        proxyServer = null;
    }

    /**
     * Returns true when a new player was set up, and false when the call stopped the current URL
     * or setup failed. Example: toggle("a") gives true, toggle("a") again stops it and gives
     * false, and toggle("b") while "a" plays stops "a" and gives true.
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

            // Assigned before preparePlayer so that a failed data source can clear it back to "".
            currentUrl = url;

            if (mediaPlayer != null) {
                if (mediaPlayer == null) Intrinsics.throwNpe();
                mediaPlayer.stop();
                if (mediaPlayer == null) Intrinsics.throwNpe();
                mediaPlayer.release();
            }

            preparePlayer(url);
            // preparePlayer nulls mediaPlayer when the data source fails, which turns that failure
            // into false.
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

            // The prefix test is case-sensitive, and "https" URLs also match it.
            if (!StringsKt.startsWith(url, "http", false)) {
                if (mediaPlayer == null) Intrinsics.throwNpe();
                mediaPlayer.setDataSource(context, Uri.parse(url));
            } else {
                if (proxyServer == null) proxyServer = new HttpProxyCacheServer(context);
                String proxyUrl = proxyServer.getProxyUrl(url);
                if (mediaPlayer == null) Intrinsics.throwNpe();
                mediaPlayer.setDataSource(proxyUrl);
            }

        } catch (Exception err) {
            err.printStackTrace();
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = null;
            currentUrl = "";
            return;
        }

        try {
            if (mediaPlayer == null) Intrinsics.throwNpe();
            // prepareAsync returns at once, and the prepared listener below starts playback later.
            mediaPlayer.prepareAsync();

            if (mediaPlayer == null) Intrinsics.throwNpe();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public final void onPrepared(MediaPlayer player) {

                    // Starts the player held in the field at callback time, not the callback
                    // argument.
                    MediaPlayer player1 = getMediaPlayer();
                    if (player1 == null) Intrinsics.throwNpe();
                    player1.start();
                }
            });

        } catch (Exception e) {
        }
    }

}
