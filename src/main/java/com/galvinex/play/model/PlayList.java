package com.galvinex.play.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvinex.play.player.PlayMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of songs, the index of the one playing and the mode that picks the next one.
 */
public class PlayList implements Parcelable {

    private final List<Song> songs = new ArrayList<>();
    private int playingIndex = -1;
    private PlayMode playMode = PlayMode.getDefault();
    private final Random random = new Random();

    public PlayList() {
    }

    protected PlayList(Parcel in) {
        List<Song> read = in.createTypedArrayList(Song.CREATOR);
        if (read != null) songs.addAll(read);
        playingIndex = in.readInt();
        int mode = in.readInt();
        playMode = mode >= 0 && mode < PlayMode.values().length ? PlayMode.values()[mode] : PlayMode.getDefault();
    }

    public List<Song> getSongs() {
        return songs;
    }

    /** Replaces every song; a null list empties the playlist. */
    public void setSongs(List<Song> newSongs) {
        songs.clear();
        if (newSongs != null) songs.addAll(newSongs);
        if (playingIndex >= songs.size()) playingIndex = songs.isEmpty() ? -1 : 0;
    }

    /**
     * Inserts songs after the given index (clamped to the list); -1 or less puts them first.
     */
    public void addSongs(List<Song> newSongs, int index) {
        if (newSongs == null || newSongs.isEmpty()) return;
        int at = Math.max(0, Math.min(index + 1, songs.size()));
        songs.addAll(at, newSongs);
        if (playingIndex >= at) playingIndex += newSongs.size();
    }

    public int getPlayingIndex() {
        return playingIndex;
    }

    public void setPlayingIndex(int playingIndex) {
        this.playingIndex = playingIndex;
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public void setPlayMode(PlayMode playMode) {
        this.playMode = playMode == null ? PlayMode.getDefault() : playMode;
    }

    public int indexOf(Song song) {
        return songs.indexOf(song);
    }

    /** The song at the playing index, or null when the index is outside the list. */
    public Song getCurrentSong() {
        if (playingIndex < 0 || playingIndex >= songs.size()) return null;
        return songs.get(playingIndex);
    }

    /**
     * Moves to the song after the current one by the play mode and returns it. SINGLE stays on the
     * current song, SHUFFLE picks any song, LOOP wraps to the first, LIST returns null at the end.
     */
    public Song next() {
        if (songs.isEmpty()) return null;
        switch (playMode) {
            case SINGLE:
                if (playingIndex < 0) playingIndex = 0;
                break;
            case SHUFFLE:
                playingIndex = random.nextInt(songs.size());
                break;
            case LOOP:
                playingIndex = (playingIndex + 1) % songs.size();
                break;
            case LIST:
            default:
                if (playingIndex + 1 >= songs.size()) return null;
                playingIndex++;
                break;
        }
        return getCurrentSong();
    }

    /** Moves to the song before the current one (wrapping to the last) and returns it. */
    public Song last() {
        if (songs.isEmpty()) return null;
        if (playMode == PlayMode.SHUFFLE) {
            playingIndex = random.nextInt(songs.size());
        } else {
            playingIndex = playingIndex <= 0 ? songs.size() - 1 : playingIndex - 1;
        }
        return getCurrentSong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(songs);
        dest.writeInt(playingIndex);
        dest.writeInt(playMode.ordinal());
    }

    public static final Creator<PlayList> CREATOR = new Creator<PlayList>() {
        @Override
        public PlayList createFromParcel(Parcel in) {
            return new PlayList(in);
        }

        @Override
        public PlayList[] newArray(int size) {
            return new PlayList[size];
        }
    };
}
