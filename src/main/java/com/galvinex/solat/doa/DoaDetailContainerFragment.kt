/*
 * Shows one doa item at a time above a shared audio player and keeps the two in step.
 * onViewCreated reads the list and starting index from the arguments, builds the player with the
 * same arguments, and places a Quran or plain doa detail view beside it. When the player reports a
 * new song, its URL is matched against each item's mp3 URL, and the detail view is swapped only
 * when that position differs from currentIndex.
 */
package com.galvinex.solat.doa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galvinex.play.model.Song
import com.galvinex.solat.R
import com.galvinex.solat.common.doa.IDoaItem
import com.galvinex.solat.common.fragment.BaseFragment
import com.galvinex.solat.common.fragment.BaseGestureControlFragment
import com.galvinex.solat.common.quran.player.BaseQuranPlayerFragment
import com.galvinex.solat.quran.SongPlayerCallback
import com.galvinex.solat.setting.QuranDoaDetailFragment

public class DoaDetailContainerFragment : BaseFragment(), SongPlayerCallback {

    lateinit var doaList: List<IDoaItem>;
    /**
     * -1 until onViewCreated reads the "index" argument; onSongChanged keeps it current so repeat
     * reports of one song do not rebuild the view.
     */
    private var currentIndex = -1;
    lateinit var quranPlayerFragment: BaseQuranPlayerFragment;

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater?.inflate(R.layout.fragment_doa_detail_container, container, false);
        return attachToSwipeBack(view);
    }

    public override fun onViewCreated(view: View?, bundle: Bundle?) {
        super.onViewCreated(view, bundle);

        doaList = arguments.getSerializable("extra_data") as List<IDoaItem>;
        currentIndex = arguments.getInt("index");

        val DoaItem = doaList.get(currentIndex);
        val title = DoaItem.getTitle(mGeneralStorage.lang);

        quranPlayerFragment = BaseQuranPlayerFragment.newInstance(title, arguments)
        quranPlayerFragment.onDataLoaded(title, doaList);

        // isQuran defaults to false, so bundles built without it get the plain doa detail view.
        childFragmentManager.beginTransaction()
                .replace(R.id.doa_detail_placeholder, if (arguments != null && arguments.getBoolean("isQuran", false)) QuranDoaDetailFragment.Factory.newInstance(doaList, currentIndex) else DoaDetailFragment.newInstance(doaList, currentIndex))
                .add(R.id.player_placeholder, quranPlayerFragment)
                .commit()
    }

    override fun onPlayerReset() {
        childFragmentManager.beginTransaction()
                .remove(quranPlayerFragment)
                .commit();
    }

    override fun onSongChanged(song: Song?, changed: Boolean) {
        var index = findDoaIndex(song)
        log("onPlayUpdated: $index, $changed");
        if (index < 0) {
            return;
        }

        var transaction = childFragmentManager.beginTransaction();
        // Example: currentIndex 2 and a song matching item 4 replace the view with item 4; a
        // second report for that song leaves the view alone.
        if (currentIndex != index) {
            transaction.replace(R.id.doa_detail_placeholder, DoaDetailFragment.newInstance(doaList, index))
        }
        currentIndex = index
        // onPlayerReset may have removed the player, so in that case it is added back to its
        // placeholder rather than attached.
        if (quranPlayerFragment.isAdded) {
            transaction.attach(quranPlayerFragment);
        } else {
            transaction.add(R.id.player_placeholder, quranPlayerFragment);
        }
        transaction.commit();
    }

    /**
     * Returns the first position whose mp3 URL equals the song's URL, or -1 when none matches.
     */
    private fun findDoaIndex(song: Song?): Int {
        doaList.forEachIndexed { idx: Int, doaItem: IDoaItem ->
            if (doaItem.mp3Url() == song?.url) {
                return idx;
            }
        }
        return -1;
    }

    override fun onDestroyView() {
        super.onDestroyView();
    }

    companion object Factory {

        public fun newBundle(list: List<IDoaItem>, index: Int, isQuran: Boolean = false): Bundle {
            var bundle = BaseGestureControlFragment.newArguments(list, index, 0);
            bundle.putBoolean("isQuran", isQuran);
            return bundle;
        }

        public fun newInstance(list: List<IDoaItem>, index: Int): DoaDetailContainerFragment {
            val fragment = DoaDetailContainerFragment();
            fragment.arguments = newBundle(list, index);
            return fragment;
        }

    }
}
