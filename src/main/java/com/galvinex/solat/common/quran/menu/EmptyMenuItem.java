package com.galvinex.solat.common.quran.menu;

/**
 * Posted on the event bus when the Quran player has been scrolled out of view.
 */
public class EmptyMenuItem {
}
