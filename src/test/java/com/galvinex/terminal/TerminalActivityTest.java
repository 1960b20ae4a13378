/*
 * Checks that BaseTerminalActivity.buildIntentByName targets TerminalActivity, and that the
 * activity shows the fragment named in the intent inside its placeholder. It also checks that the
 * window gets the dimer_black background only for the dialog theme flags passed as the third
 * argument.
 */
package com.galvinex.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import galvinex.com.common.base.BaseTerminalActivity;
import galvinex.com.mplus.tabs.me.PrivacyFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TerminalActivityTest {

    @Test
    public void showsTheFragmentNamedInItsExtra() {
        // No extra data and theme 0, so only the fragment name matters here.
        Intent intent = BaseTerminalActivity.buildIntentByName(PrivacyFragment.class.getName(), null, 0);
        assertEquals(TerminalActivity.class.getName(), intent.getComponent().getClassName());

        TerminalActivity activity = Robolectric.buildActivity(TerminalActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // The fragment is looked up by the id of the placeholder view in the inflated layout.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(activity.findViewById(
                galvinex.com.common.R.id.terminal_place_holder).getId());
        assertNotNull(shown);
        assertTrue(shown instanceof PrivacyFragment);
        assertTrue(shown.isVisible());
    }

    /**
     * Builds the activity with the given theme flags. It returns true only when the decor view's
     * background is a ColorDrawable whose colour equals dimer_black.
     */
    private static boolean dimmed(int theme) {
        Intent intent = BaseTerminalActivity.buildIntentByName(PrivacyFragment.class.getName(), null, theme);
        TerminalActivity activity = Robolectric.buildActivity(TerminalActivity.class, intent).setup().get();
        Drawable background = activity.getWindow().getDecorView().getBackground();
        return background instanceof ColorDrawable && ((ColorDrawable) background).getColor()
                == activity.getResources().getColor(galvinex.com.common.R.color.dimer_black);
    }

    @Test
    public void onlyDialogThemesDimTheWindowBehind() {
        assertTrue(dimmed(16777216 | 1048576)); // dialog, no title bar
        // Theme 0 sets no flags, so the window must not be dimmed.
        assertFalse(dimmed(0));
    }
}
