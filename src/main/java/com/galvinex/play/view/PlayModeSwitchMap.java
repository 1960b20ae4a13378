/*
 * Assigns each PlayMode a case number from 1 to 4 by its ordinal, so a switch can branch on a mode
 * through this table; any mode not listed here stays 0.
 */
package com.galvinex.play.view;

import com.galvinex.play.player.PlayMode;

final public class PlayModeSwitchMap {
    public static final int[] $SwitchMap$com$galvinex$play$player$PlayMode = new int[PlayMode.values().length];

    static {
        $SwitchMap$com$galvinex$play$player$PlayMode[PlayMode.LIST.ordinal()] = 1;
        $SwitchMap$com$galvinex$play$player$PlayMode[PlayMode.LOOP.ordinal()] = 2;
        $SwitchMap$com$galvinex$play$player$PlayMode[PlayMode.SHUFFLE.ordinal()] = 3;
        $SwitchMap$com$galvinex$play$player$PlayMode[PlayMode.SINGLE.ordinal()] = 4;
    }
}
