package com.galvinex.play.player;

import com.galvinex.play.model.PlayList;
import com.galvinex.play.model.Song;

/**
 * Controls for playing a {@link PlayList}; positions and durations are in milliseconds.
 */
public interface Player {

    void setPlayList(PlayList list);

    PlayList getPlayList();

    /** Resumes the current song, or starts the current (or first) song of the playlist. */
    boolean play();

    /** Plays the given song of the playlist, adding it to the playlist when it is not there. */
    boolean play(Song song);

    /** Replaces the playlist and plays the song at startIndex. */
    boolean playFrom(PlayList list, int startIndex);

    boolean playLast();

    boolean playPrevious();

    boolean playNext();

    boolean pause();

    boolean isPlaying();

    int getProgress();

    int getDuration();

    Song getPlayingSong();

    boolean seekTo(int progress);

    void setPlayMode(PlayMode playMode);

    void registerCallback(PlayerListener callback);

    void unregisterCallback(PlayerListener callback);

    /**
     * Playback events. Every method has an empty default, so a listener overrides only the ones
     * it shows.
     */
    interface PlayerListener {

        /** The current song changed (null when nothing is left to play). */
        default void onSongChanged(Song song) {
        }

        /** The song finished preparing and is about to play. */
        default void onSongPrepared(Song song) {
        }

        /** The player was reset and the song is no longer loaded. */
        default void onSongReset(Song song) {
        }

        /** Moved to the previous song. */
        default void onSwitchPrevious(Song song) {
        }

        /** Moved to the next song. */
        default void onSwitchNext(Song song) {
        }

        /** Playing started or stopped. */
        default void onPlayStateChanged(boolean isPlaying) {
        }

        /** Playing started or stopped; raised together with onPlayStateChanged. */
        default void onPlayStatusChanged(boolean isPlaying) {
        }
    }
}
