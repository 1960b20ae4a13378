package com.galvinex.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
        Intent intent = BaseTerminalActivity.buildIntentByName(PrivacyFragment.class.getName(), null, 0);
        assertEquals(TerminalActivity.class.getName(), intent.getComponent().getClassName());

        TerminalActivity activity = Robolectric.buildActivity(TerminalActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(activity.findViewById(
                galvinex.com.common.R.id.terminal_place_holder).getId());
        assertNotNull(shown);
        assertTrue(shown instanceof PrivacyFragment);
        assertTrue(shown.isVisible());
    }
}
