package com.galvinex.solat.common.quran;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import java.lang.reflect.Method;

/**
 * Moves an inflated MenuDrawer to another side. MenuDrawer 3.0.6 takes the side only from the
 * layout (mdPosition) or from attach(); its own setter is not public, so it is reached here.
 */
final class DrawerPositions {

    private DrawerPositions() {
    }

    /** If the setter cannot be reached the drawer stays on the side its layout gave it. */
    static void setPosition(MenuDrawer drawer, Position position) {
        try {
            Method setter = MenuDrawer.class.getDeclaredMethod("setPosition", Position.class);
            setter.setAccessible(true);
            setter.invoke(drawer, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
