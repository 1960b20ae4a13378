/*
 * Checks that the home screen's bottom bar shows exactly one visible fragment for each tab, and
 * that it is that tab's expected class. A helper collects the visible fragments from the home
 * activity's fragment manager after each selection.
 */
package galvinex.com.mplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import galvinex.com.mplus.tabs.home.HomeFragment;
import galvinex.com.mplus.tabs.me.MeFragment;
import galvinex.com.mplus.tabs.praytime.PrayTimeTabFragment;
import galvinex.com.mplus.tabs.qibla.QiblaTabFragment;
import galvinex.com.mplus.tabs.quran.QuranTabFragment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomepageActivityTest {

    private static List<Fragment> shown(HomepageActivity home) {
        List<Fragment> out = new ArrayList<>();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) out.add(f);
        }
        return out;
    }

    @Test
    public void tappingEachBarItemShowsItsTab() {
        // The services are bound before the home screen is built, so its bind calls get a binder.
        Host.bindServices();
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, shown(home).size());
        assertTrue(shown(home).get(0) instanceof HomeFragment);

        BottomNavigationBar bar = home.findViewById(R.id.home_navigation);
        Class<?>[] tabs = {HomeFragment.class, QuranTabFragment.class, PrayTimeTabFragment.class,
                QiblaTabFragment.class, MeFragment.class};
        // Going from the last tab to the first makes every selection a change, index 0 included,
        // since that tab is selected at start.
        for (int i = tabs.length - 1; i >= 0; i--) {
            bar.selectTab(i);
            ShadowLooper.idleMainLooper();
            List<Fragment> visible = shown(home);
            assertEquals("tab " + i, 1, visible.size());
            assertEquals(tabs[i], visible.get(0).getClass());
        }
    }
}
