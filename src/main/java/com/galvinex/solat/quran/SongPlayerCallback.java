/*
 * Listener for song changes, with the current play state, and for a player reset.
 */
package com.galvinex.solat.quran;

import com.galvinex.play.model.Song;

public interface SongPlayerCallback {

  public void onSongChanged(Song song, boolean playing);
  public void onPlayerReset();
}
