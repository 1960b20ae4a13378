/*
 * Keeps one MediaPlayer from onCreate until onDestroy, and every song starts through startSong.
 * startSong resets the player, sets the song's path and prepares it asynchronously. onPrepared
 * then starts it if playWhenPrepared is still set. The prepared flag gates every call that reads
 * or moves the player's position. When a song completes, PlayList.next picks the following one by
 * play mode; when it returns null the service posts ServiceStopEvent. Each listener loop runs over
 * a copy of callbacks, so a listener may unregister itself during a callback.
 */
package com.galvinex.play.player;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.galvinex.play.model.PlayList;
import com.galvinex.play.model.Song;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a {@link PlayList} of {@link Song}s with one {@link MediaPlayer}. Clients bind to it in
 * process through {@link LocalBinder} and follow it with {@link Player.PlayerListener}s.
 */
public class PlaybackService extends Service implements Player, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private static final String TAG = "PlaybackService";

    private final IBinder binder = new LocalBinder();
    /**
     * Registration order, no duplicates; registerCallback skips null and listeners already
     * present.
     */
    private final List<PlayerListener> callbacks = new ArrayList<>();

    private MediaPlayer mediaPlayer;
    private PlayList playList = new PlayList();
    /**
     * True only from onPrepared until the next reset or release, so position, duration and seek
     * calls never reach an unprepared player.
     */
    private boolean prepared;
    /**
     * Set by startSong and cleared by pause and resetPlayer. A pause during preparation therefore
     * leaves the song loaded but unstarted.
     */
    private boolean playWhenPrepared;

    /** Binder for clients in the same process; hands out the service itself. */
    public class LocalBinder extends Binder {
        public PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    /**
     * Starts the service (so it outlives its clients) and binds the connection to it. The args are
     * passed on as the intent extras.
     */
    public static void startAndBind(Context context, Bundle args, ServiceConnection connection) {
        Intent intent = new Intent(context, PlaybackService.class);
        if (args != null) intent.putExtras(args);
        context.startService(intent);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system will not recreate the service after killing it; the playlist lives only in
        // memory.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // releasePlayer nulls mediaPlayer, so later play calls return false instead of touching a
        // released player.
        releasePlayer();
        callbacks.clear();
        super.onDestroy();
    }

    // Player

    @Override
    public void setPlayList(PlayList list) {
        if (list == null) list = new PlayList();
        // Keeps the current mode unless the caller sets another one afterwards.
        list.setPlayMode(playList.getPlayMode());
        playList = list;
    }

    @Override
    public PlayList getPlayList() {
        return playList;
    }

    @Override
    public boolean play() {
        if (mediaPlayer == null) return false;
        // A prepared song resumes from its paused position rather than being reloaded.
        if (prepared) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                notifyPlayState(true);
            }
            return true;
        }
        Song song = playList.getCurrentSong();
        // An index outside the list, such as -1 on a fresh playlist of 3 songs, falls back to
        // index 0.
        if (song == null) {
            if (playList.getSongs().isEmpty()) return false;
            playList.setPlayingIndex(0);
            song = playList.getCurrentSong();
        }
        return startSong(song);
    }

    @Override
    public boolean play(Song song) {
        if (song == null) return false;
        // indexOf relies on Song.equals, which compares paths, so another Song object with the
        // same path plays the existing entry. Otherwise the song is appended, e.g. index 3 in a
        // 3-song list.
        int index = playList.indexOf(song);
        if (index < 0) {
            playList.getSongs().add(song);
            index = playList.getSongs().size() - 1;
        }
        playList.setPlayingIndex(index);
        return startSong(playList.getCurrentSong());
    }

    @Override
    public boolean playFrom(PlayList list, int startIndex) {
        if (list == null || startIndex < 0 || startIndex >= list.getSongs().size()) return false;
        // Unlike setPlayList, the given list keeps its own play mode.
        playList = list;
        playList.setPlayingIndex(startIndex);
        return startSong(playList.getCurrentSong());
    }

    @Override
    public boolean playLast() {
        // From index 0 this wraps to the last song; in SHUFFLE it picks at random. Listeners see
        // onSongChanged from startSong before onSwitchPrevious.
        Song song = playList.last();
        if (song == null) return false;
        boolean started = startSong(song);
        for (PlayerListener callback : new ArrayList<>(callbacks)) callback.onSwitchPrevious(song);
        return started;
    }

    @Override
    public boolean playPrevious() {
        return playLast();
    }

    @Override
    public boolean playNext() {
        // Null at the end of the list in LIST mode or on an empty list; then nothing changes and
        // false is returned.
        Song song = playList.next();
        if (song == null) return false;
        boolean started = startSong(song);
        for (PlayerListener callback : new ArrayList<>(callbacks)) callback.onSwitchNext(song);
        return started;
    }

    @Override
    public boolean pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            notifyPlayState(false);
            return true;
        }
        // Not playing yet (for example still preparing): clearing the flag stops onPrepared from
        // starting the song.
        playWhenPrepared = false;
        return false;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    @Override
    public int getProgress() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public Song getPlayingSong() {
        return playList.getCurrentSong();
    }

    @Override
    public boolean seekTo(int progress) {
        if (mediaPlayer == null || !prepared) return false;
        // Negative positions are clamped to 0 ms.
        mediaPlayer.seekTo(Math.max(0, progress));
        return true;
    }

    @Override
    public void setPlayMode(PlayMode playMode) {
        playList.setPlayMode(playMode);
    }

    @Override
    public void registerCallback(PlayerListener callback) {
        if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
    }

    @Override
    public void unregisterCallback(PlayerListener callback) {
        callbacks.remove(callback);
    }

    // MediaPlayer

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        Song song = playList.getCurrentSong();
        for (PlayerListener callback : new ArrayList<>(callbacks)) callback.onSongPrepared(song);
        if (playWhenPrepared) {
            mp.start();
            notifyPlayState(true);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reports stopped before advancing. SINGLE reloads the same song and LOOP wraps to the
        // first.
        notifyPlayState(false);
        Song next = playList.next();
        if (next != null) {
            startSong(next);
        } else {
            // The list has played through: free the player and ask clients to stop the service.
            resetPlayer();
            for (PlayerListener callback : new ArrayList<>(callbacks)) callback.onSongChanged(null);
            EventBus.getDefault().post(new ServiceStopEvent());
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.w(TAG, "playback error " + what + "/" + extra);
        Song song = playList.getCurrentSong();
        // Resets before notifying so listeners see an unloaded player. Returning true marks the
        // error handled, so MediaPlayer does not also call onCompletion.
        resetPlayer();
        for (PlayerListener callback : new ArrayList<>(callbacks)) callback.onSongReset(song);
        notifyPlayState(false);
        return true;
    }

    /** Loads the song into the player and plays it once it is prepared. */
    private boolean startSong(Song song) {
        // reset returns the player to the idle state, the only state in which setDataSource is
        // allowed.
        if (mediaPlayer == null || song == null || song.getPath() == null) return false;
        resetPlayer();
        for (PlayerListener callback : new ArrayList<>(callbacks)) callback.onSongChanged(song);
        try {
            mediaPlayer.setDataSource(song.getPath());
            // Set only after setDataSource succeeds; on failure it stays false from resetPlayer.
            playWhenPrepared = true;
            // Returns at once; onPrepared or onError follows later.
            mediaPlayer.prepareAsync();
            return true;
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + song.getPath(), e);
            // The playing index still points at the failed song, so play() will retry it.
            for (PlayerListener callback : new ArrayList<>(callbacks)) callback.onSongReset(song);
            return false;
        }
    }

    private void resetPlayer() {
        prepared = false;
        playWhenPrepared = false;
        // reset keeps the MediaPlayer for reuse, while releasePlayer frees it for good.
        if (mediaPlayer != null) mediaPlayer.reset();
    }

    private void releasePlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void notifyPlayState(boolean playing) {
        for (PlayerListener callback : new ArrayList<>(callbacks)) {
            callback.onPlayStateChanged(playing);
            // Both events go to every listener, in this order, on each change.
            callback.onPlayStatusChanged(playing);
        }
    }
}
