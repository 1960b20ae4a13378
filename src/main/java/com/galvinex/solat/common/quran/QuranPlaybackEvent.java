package com.galvinex.solat.common.quran;

// Posted after a button of a quran item was clicked
public class QuranPlaybackEvent {
}
