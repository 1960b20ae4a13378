/*
 * Plays Quran audio through one shared MediaPlayer reached via getInstance. toggle and play set
 * currentUrl and start async preparation; onPrepared calls startPlayback, which starts audio and a
 * 400 ms poll loop that posts PlaybackRange events and detects the end itself. The loop ends when
 * currentUrl changes or is cleared by stop, when a newer loop starts, or when completion fires.
 * pause, stop and release change the paused flag, currentUrl and player, which the loop reads on
 * every tick. Streams may pass through an HttpProxyCacheServer when the config enables it.
 */
package com.galvinex.solat.component;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import com.galvinex.solat.quran.entity.QuranItem;

import common.network.SolatConfigs;

import csu.org.dependency.volley.DefaultApplication;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.HashSet;

import unnamed.Analytics;
import com.danikula.videocache.HttpProxyCacheServer;

public class QuranPlayer {

    /**
     * Set by getInstance and cleared by release, so the next getInstance call builds a fresh
     * player.
     */
    private static QuranPlayer instance;
    private HttpProxyCacheServer proxy;
    private MediaPlayer player;
    /**
     * Raw mp3Url of the loaded item, never the proxy URL; empty means nothing is loaded, and the
     * poll loop checks it on every tick.
     */
    private String currentUrl;
    /**
     * Position in ms keyed by raw URL, written on pause and removed when the poll loop detects
     * completion.
     */
    private HashMap<String, Integer> savedPositions = new HashMap<>();
    /**
     * Kept across play calls; play replaces it only when a non-null listener is passed.
     */
    private MediaPlayer.OnCompletionListener completionListener = null;
    private MediaPlayer.OnBufferingUpdateListener bufferingListener = null;
    private boolean paused;
    private boolean useCache = false;
    /**
     * Generation counter bumped by each startPlayback; a poll loop whose captured value no longer
     * matches exits.
     */
    private int playbackLoop = 0;

    private QuranPlayer() {
        currentUrl = "";
        this.paused = false;
        player = new MediaPlayer();

        // Read once at construction and defaults to true when the key is unset; it decides whether
        // play routes streams through the caching proxy.
        useCache = (boolean) new SolatConfigs(DefaultApplication.getInstance())
                .get(SolatConfigs.ConfigKeys.Companion.getQuranDetailUseProxy(), true);
    }

    public static QuranPlayer getInstance() {
        if (instance == null) {
            instance = new QuranPlayer();
        }
        return instance;
    }

    public boolean isCurrent(String url) {
        return currentUrl.equals(url);
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Counts as started only past 200 ms of position, so a freshly reset or just prepared player
     * reports false.
     */
    public boolean hasStarted() {
        return (player != null && player.getCurrentPosition() > 200);
    }

    public void pauseItem(QuranItem item) {
        String url = item.mp3Url();

        // Only the loaded, playing item is paused; any other item or an already paused one is
        // ignored.
        if (isCurrent(url) && !paused) {
            Analytics.log("QuranPlayer", "pause: pause");
            pause();
            savedPositions.put(url, player.getCurrentPosition());
        }
    }

    /**
     * Returns false after a pause, and otherwise whether the item is current afterwards, so
     * starting a new item whose setDataSource fails returns false because currentUrl was cleared.
     */
    public boolean toggle(QuranItem item, MediaPlayer.OnCompletionListener completionListener,
                          MediaPlayer.OnBufferingUpdateListener bufferingListener) {
        String url = item.mp3Url();
        if (isCurrent(url) && !paused) {
            Analytics.log("QuranPlayer", "onClick: pause");
            pause();
            savedPositions.put(url, player.getCurrentPosition());
            return false;
        } else {
            Analytics.log("QuranPlayer", "onClick: play");
            // Resume calls startPlayback directly with no reset or prepare; the fresh poll loop
            // retires the earlier one through playbackLoop.
            if (isCurrent(url)) {
                Analytics.log("QuranPlayer", "onClick: continue");
                // resume
                startPlayback(item);
            } else {
                // start current
                Analytics.log("QuranPlayer", "onClick: stop previous");
                // stop clears currentUrl, so the old item's poll loop exits on its next tick.
                stop();
                play(item, completionListener, bufferingListener);
            }
            return isCurrent(url);
        }
    }

    /**
     * Created on first use and reused until release shuts it down.
     */
    public HttpProxyCacheServer getProxy(Context context) {
        if (proxy == null) {
            proxy = new HttpProxyCacheServer(context);
        }
        return proxy;
    }

    private boolean isEmptyUrl(String mp3Url) {
        return mp3Url == null || mp3Url.isEmpty();
    }

    public void play(final QuranItem item, MediaPlayer.OnCompletionListener completionListener,
                     MediaPlayer.OnBufferingUpdateListener bufferingListener) {

        // With a null or empty URL nothing changes, not even paused or currentUrl.
        if (isEmptyUrl(item.mp3Url())) {
            return;
        }

        paused = false;
        // The proxy URL goes to the player, while currentUrl keeps the raw URL so isCurrent
        // matches callers' item URLs.
        String url = useCache ? getProxy(DefaultApplication.getInstance()).getProxyUrl(item.mp3Url()) : item.mp3Url();
        Analytics.log("QuranPlayer", "play: " + url);

        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        if (completionListener != null) {
            this.completionListener = completionListener;
        }

        this.bufferingListener = bufferingListener;

        currentUrl = item.mp3Url != null ? item.mp3Url() : "";

        // reset returns the player to the idle state that setDataSource needs after an earlier
        // stream.
        player.reset();
        try {
            player.setDataSource(url);
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.log("QuranPlayer", "set data exeception: " + e.getMessage());
            currentUrl = "";
            return;
        }
        try {
            // Playback and the poll loop begin only when onPrepared runs.
            player.prepareAsync();
            Analytics.log("QuranPlayer", "preparing...");
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    startPlayback(item);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Analytics.log("QuranPlayer", "prepare exeception: " + e.getMessage());
        }
    }

    /**
     * percent is a fraction of the duration: 0.25 of 240000 ms seeks to 60000 ms. It is ignored
     * until hasStarted is true.
     */
    public void seekToFraction(float percent) {
        if (hasStarted()) {
            int newPostion = (int) (percent * player.getDuration());
            player.seekTo(newPostion);
        }
    }

    private void startPlayback(final QuranItem item) {
        Analytics.log("QuranPlayer", "start: " + item.verse);
        paused = false;
        if (player != null) {
            player.start();
        }

        // The loop is tied to the URL captured here. It stops by itself once currentUrl changes or
        // is cleared, or once a newer loop starts.
        final String url = currentUrl;
        final int loop = ++playbackLoop;
        // Created on the calling thread's Looper, so every tick runs on that thread.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            int previousRemaining = 0;

            @Override
            public void run() {
                HashSet<String> playedList = new HashSet<>();

                // stop polling once another item is playing or playback was stopped
                if (currentUrl == null || currentUrl.isEmpty() || !currentUrl.equals(url) || loop != playbackLoop) {
                    return;
                }

                try {
                    // While paused or before 200 ms, a tick does nothing except reschedule.
                    if (!paused && hasStarted()) {
                        int current = player.getCurrentPosition();
                        int maxDuration = player.getDuration();

                        EventBus.getDefault().post(new PlaybackRange(item, current, maxDuration));
                        Analytics.log("runrun", "runing: " + maxDuration + ", " + current);

                        String itemUrl = item.mp3Url();

                        // treat as finished when near the end or when the position stopped moving
                        if (maxDuration > 0
                                && current > 0
                                && maxDuration < 300000000 &&
                                ((maxDuration - current) <= 500 || (maxDuration - current) == previousRemaining)
                                && !playedList.contains(itemUrl)) {
                            savedPositions.remove(itemUrl); // reset
                            playedList.add(itemUrl);

                            Analytics.log("runrun", "complete");
                            if (completionListener != null) {
                                completionListener.onCompletion(player);
                            }
                            // Returning without rescheduling ends this loop.
                            return;
                        }

                        // previousRemaining starts at 0, so the first counted tick sends the
                        // buffering listener a 100 percent update with a null player.
                        if (previousRemaining == 0 && bufferingListener != null) {
                            Analytics.log("runrun", "buffer updated: ");
                            bufferingListener.onBufferingUpdate(null, 100);
                        }

                        previousRemaining = maxDuration - current;
                    }
                } catch (Exception e) {
                    // Player errors are printed and polling goes on.
                    e.printStackTrace();
                }

                handler.postDelayed(this, 400);
            }
        });
    }

    /**
     * Sets paused before pausing the player so the poll loop stops reporting; the position is
     * recorded by callers such as toggle, not here.
     */
    public void pause() {
        paused = true;
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Clearing currentUrl ends any running poll loop; paused is left unchanged.
     */
    public void stop() {
        if (player != null) {
            player.stop();
        }
        currentUrl = "";
    }

    /**
     * Stops and frees the player, shuts down the proxy, then clears the instance so the next
     * getInstance builds a new player and rereads the cache setting.
     */
    public void release() {
        Analytics.log("QuranPlayer", "destroy: ");
        if (player != null) {
            stop();
            player.release();
        }
        if (proxy != null) {
            proxy.shutdown();
            proxy = null;
        }
        instance = null;
    }

}
