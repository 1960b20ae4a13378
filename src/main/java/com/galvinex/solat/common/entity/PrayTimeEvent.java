/*
 * Event carrying the current prayer times as a sorted TreeSet, stored as passed rather than
 * copied.
 */
package com.galvinex.solat.common.entity;

import com.galvinex.solat.home.entity.PrayTimeEntity;

import java.util.TreeSet;

public class PrayTimeEvent {
  public TreeSet<PrayTimeEntity> mCurrentPrayTime;

  public PrayTimeEvent(TreeSet<PrayTimeEntity> currentPrayTime) {
    mCurrentPrayTime = currentPrayTime;
  }
}
