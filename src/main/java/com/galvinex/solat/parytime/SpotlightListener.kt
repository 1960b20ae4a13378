/*
 * Listener for when a spotlight target starts and ends, with both callbacks empty; the prayer time
 * guide attaches it to its target.
 */
package com.galvinex.solat.parytime

class SpotlightListener internal constructor() : com.takusemba.spotlight.OnTargetStateChangedListener<com.takusemba.spotlight.SimpleTarget> {

  override fun onStarted(target: com.takusemba.spotlight.SimpleTarget) {
  }

  override fun onEnded(target: com.takusemba.spotlight.SimpleTarget) {
  }
}
