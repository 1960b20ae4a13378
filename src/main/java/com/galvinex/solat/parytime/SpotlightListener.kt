package com.galvinex.solat.parytime

/**
 * Both callbacks are empty, so this listener adds no behaviour to a target.
 */
class SpotlightListener internal constructor() : com.takusemba.spotlight.e<com.takusemba.spotlight.b> {

  override fun a(target: com.takusemba.spotlight.b) {
  }

  override fun b(target: com.takusemba.spotlight.b) {
  }
}
