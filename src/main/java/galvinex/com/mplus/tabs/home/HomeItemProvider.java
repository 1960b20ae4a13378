/*
 * Builds the home screen's feature items from parallel static arrays, where index i in titles,
 * targets, flagsList and each icon row all describe the same feature. The stored theme picks which
 * icon row is used, so the same features get themed icons. getCompactItems builds items only for
 * the first four features.
 */
package galvinex.com.mplus.tabs.home;

import android.content.Context;

import com.galvinex.solat.calendar.HijriCalendarFragment;
import com.galvinex.solat.directory.DirectoryFragment;
import com.galvinex.solat.doa.DoaFragment;
import com.galvinex.solat.ntnname.NightyNineNamesFragment;
import com.galvinex.solat.parytime.PrayTime4Fragment;
import com.galvinex.solat.prayer.PrayerFragment;
import com.galvinex.solat.qibla.QiblaFragment;
import com.galvinex.solat.quran.ChapterFragment;
import com.galvinex.solat.shahadah.ShahadahFragment;
import com.galvinex.solat.storage.GeneralStorage;
import com.galvinex.solat.tasbih.NewTasbihFragment;
import com.galvinex.solat.zakat.ZakatFragment;

import galvinex.com.gcard.ImageChooseActivity;
import galvinex.com.mplus.R;

import java.util.ArrayList;

public class HomeItemProvider {


    /**
     * Five rows, one for each theme index from GeneralStorage.getTheme, each holding twelve icons
     * in the same feature order as titles and targets; a theme outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int[][] icons = new int[][] {
            {
                    R.drawable.ic_prayer_time,
                    R.drawable.ic_qibla,
                    R.drawable.ic_quran,
                    R.drawable.ic_prayer,
                    R.drawable.ic_doa,
                    R.drawable.ic_99names,
                    R.drawable.ic_tasbih,
                    R.drawable.ic_shahadah,
                    R.drawable.ic_calendar,
                    R.drawable.ic_zakat,
                    R.drawable.ic_directory,
                    R.drawable.ic_gcard
            },
            {
                    R.drawable.btn_time01,
                    R.drawable.btn_qibla01,
                    R.drawable.btn_quran01,
                    R.drawable.btn_prayer01,
                    R.drawable.btn_doa01,
                    R.drawable.btn_9901,
                    R.drawable.btn_tasbih01,
                    R.drawable.btn_shaha01,
                    R.drawable.btn_hijri01,
                    R.drawable.btn_zakat01,
                    R.drawable.btn_directory01,
                    R.drawable.ic_gcard_01
            },
            {
                    R.drawable.btn_time02,
                    R.drawable.btn_qibla02,
                    R.drawable.btn_quran02,
                    R.drawable.btn_prayer02,
                    R.drawable.btn_doa02,
                    R.drawable.btn_9902,
                    R.drawable.btn_tasbih02,
                    R.drawable.btn_shaha02,
                    R.drawable.btn_hijir02,
                    R.drawable.btn_zakat02,
                    R.drawable.btn_directory02,
                    R.drawable.ic_gcard_02
            },
            {
                    R.drawable.btn_time03,
                    R.drawable.btn_qibla03,
                    R.drawable.btn_quran03,
                    R.drawable.btn_prayer03,
                    R.drawable.btn_doa03,
                    R.drawable.btn_9903,
                    R.drawable.btn_tasbih03,
                    R.drawable.btn_shaha03,
                    R.drawable.btn_hijir03,
                    R.drawable.btn_zakat03,
                    R.drawable.btn_directory03,
                    R.drawable.ic_gcard_03
            },
            {
                    R.drawable.btn_time04,
                    R.drawable.btn_qibla04,
                    R.drawable.btn_quran04,
                    R.drawable.btn_prayer04,
                    R.drawable.btn_doa04,
                    R.drawable.btn_9904,
                    R.drawable.btn_tasbih04,
                    R.drawable.btn_shaha04,
                    R.drawable.btn_hijir04,
                    R.drawable.btn_zakat04,
                    R.drawable.btn_directory04,
                    R.drawable.ic_gcard_04
            }

    };
    /**
     * Each value is passed unchanged into HomeItem.flags, one for each feature in the same order.
     */
    private static int[] flagsList = new int[]{1048592, 0, 0, 0, 0, 0, 0, 1048592, 0, 0, 1048592, 0};
    private static int[] titles = new int[]{R.string.home_prayer_time, R.string.home_qiblat, R.string.home_quran, R.string.home_prayer, R.string.home_doa, R.string.home_99name, R.string.home_tasbih, R.string.home_shahadah, R.string.home_calendar, R.string.home_zakat, R.string.bottom_directory, R.string.home_gcard};
    /**
     * Twelve entries; its length bounds the loop in getHomeItems, so titles, flagsList and every
     * icon row need at least as many.
     */
    private static Class[] targets = new Class[]{PrayTime4Fragment.class, QiblaFragment.class, ChapterFragment.class, PrayerFragment.class, DoaFragment.class, NightyNineNamesFragment.class, NewTasbihFragment.class, ShahadahFragment.class, HijriCalendarFragment.class, ZakatFragment.class, DirectoryFragment.class, ImageChooseActivity.class};

    /**
     * The loop in getCompactItems is bounded by compactTargets, so it builds four items from
     * compactTitles indexes 0 to 3.
     */
    private static int[] compactTitles = new int[]{R.string.home_prayer_time, R.string.home_qiblat, R.string.home_quran, R.string.home_prayer, R.string.empty_string};
    private static Class[] compactTargets = new Class[]{PrayTime4Fragment.class, QiblaFragment.class, ChapterFragment.class, PrayerFragment.class};


    /**
     * Reads the theme on every call and returns a new list; with theme 2, index 1 gives
     * btn_qibla02, home_qiblat, QiblaFragment and flags 0.
     */
    public static ArrayList<HomeItem> getHomeItems(Context context) {
        GeneralStorage storageApi = new GeneralStorage(context);
        int theme = storageApi.getTheme();
        ArrayList<HomeItem> items = new ArrayList<>();
        for (int i = 0; i < targets.length; i++) {
            items.add(new HomeItem(icons[theme][i], titles[i], targets[i], flagsList[i]));
        }
        return items;
    }

    /**
     * Compact items take icons and flagsList by the same index, so each matches one of the first
     * four full items: index 0 gets the theme's prayer time icon, flags 1048592 and
     * PrayTime4Fragment.
     */
    public static ArrayList<HomeItem> getCompactItems(Context context) {
        GeneralStorage storageApi = new GeneralStorage(context);
        int theme = storageApi.getTheme();
        ArrayList<HomeItem> items = new ArrayList<>();
        for (int i = 0; i < compactTargets.length; i++) {
            items.add(new HomeItem(icons[theme][i], compactTitles[i], compactTargets[i], flagsList[i]));
        }
        return items;
    }
}
