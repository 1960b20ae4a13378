/*
 * Drives the tasbih counter opened from home grid item 7. Taps on the count views raise the total,
 * while the round target switches between 33 and 99. Values are checked both on screen and after
 * reopening the screen. The overflow menu's reset, mute and unmute entries are checked through
 * TasbihPrefs, which reads the stored state.
 */
package com.galvinex.solat.tasbih;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.galvinex.solat.R;
import galvinex.com.mplus.HomepageActivity;
import galvinex.com.mplus.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The tasbih counter, grid item 7. */
@RunWith(RobolectricTestRunner.class)
public class TasbihTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tap(Activity a, int id, int times) {
        for (int i = 0; i < times; i++) a.findViewById(id).performClick();
    }

    /** Opens the tasbih's menu and taps the entry with the given label. */
    private static void menu(Activity a, int label) {
        // Opens the more menu and idles so the popup window exists before its content is searched.
        shadowOf(a).clickMenuItem(R.id.base_menu_more);
        ShadowLooper.idleMainLooper();
        ViewGroup icons = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.bottom_menu_icon_group);
        for (int i = 0; i < icons.getChildCount(); i++) {
            View item = icons.getChildAt(i);
            // Entries are matched by the text of their label against the string resource. The
            // first match is clicked; if none matches, an AssertionError names the label.
            if (a.getString(label).equals(((TextView) item.findViewById(R.id.item_bottom_menu_label)).getText().toString())) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no menu entry " + a.getString(label));
    }

    @Test
    public void eachTapAddsOneWithinTheRoundAndTheCountIsKeptAcrossVisits() throws Exception {
        HomepageActivity home = Host.home();
        Activity tasbih = Host.openGridItem(home, 7);
        // A fresh counter starts with a round of 33.
        assertEquals("33", text(tasbih, R.id.count_round_tv));
        tap(tasbih, R.id.total_count_tv, 35);
        assertEquals("35", text(tasbih, R.id.total_count_tv));
        assertEquals("35", text(tasbih, R.id.total_tv));
        // After 35 taps with a round of 33, the total shows 35 and the round count shows 35 - 33 =
        // 2.
        assertEquals("2", text(tasbih, R.id.count_tv));

        tap(tasbih, R.id.count_round_tv, 1);
        // One tap switches the round from 33 to 99; 35 is below 99, so the round count shows 35
        // again.
        assertEquals("99", text(tasbih, R.id.count_round_tv));
        assertEquals("35", text(tasbih, R.id.count_tv));

        // Reopening the screen must restore both the total of 35 and the round of 99. One more tap
        // then cycles the round back to 33.
        Activity again = Host.openGridItem(home, 7);
        assertEquals("35", text(again, R.id.total_count_tv));
        assertEquals("99", text(again, R.id.count_round_tv));
        tap(again, R.id.count_round_tv, 1);
        assertEquals("33", text(again, R.id.count_round_tv));
    }

    @Test
    public void theMenuResetsTheCountAndMutesTheTaps() throws Exception {
        Activity tasbih = Host.openGridItem(Host.home(), 7);
        tap(tasbih, R.id.total_count_tv, 4);

        menu(tasbih, R.string.reset);
        assertEquals("0", text(tasbih, R.id.total_count_tv));
        // Reset clears the stored total as well as the label.
        assertEquals(0, new TasbihPrefs(tasbih).getTotal());

        // Mute and unmute each set the stored flag, checked through a new TasbihPrefs after each
        // tap.
        menu(tasbih, R.string.mute_all);
        assertTrue(new TasbihPrefs(tasbih).isMute());
        menu(tasbih, R.string.unmute_all);
        assertEquals(false, new TasbihPrefs(tasbih).isMute());
    }
}
