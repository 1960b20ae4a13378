/*
 * Doa-specific detail screen on top of BaseDoaDetailFragment. It supplies the subclass instance
 * the base class creates, and builds each tab title from the item's index and its title in the
 * stored language.
 */
package com.galvinex.solat.doa;

import com.galvinex.solat.common.doa.BaseDoaDetailFragment;
import com.galvinex.solat.common.doa.IDoaItem;
import com.galvinex.solat.storage.GeneralStorage;

import java.util.List;

public class DoaDetailFragment extends BaseDoaDetailFragment {

    @Override
    protected BaseDoaDetailFragment createDetailFragment() {
        return new DoaDetailFragment();
    }

    /**
     * get Chapter Title to show on the tab
     */
    @Override
    protected String chapterTitle(IDoaItem item) {
        String title = item.getTitle(new GeneralStorage(getContext()).getLang());
        // An index of 0 means unnumbered, e.g. index 3 with title "Doa A" gives "3.Doa A", while
        // index 0 gives just "Doa A".
        return (item.getIndex() == 0 ? "" : (item.getIndex() + ".")) + title;
    }


    /**
     * position indexes doaItems, so it must refer to the same list order the caller displayed.
     */
    public static DoaDetailFragment newInstance(List<? extends IDoaItem> doaItems, int position) {
        DoaDetailFragment fragment = new DoaDetailFragment();
        return (DoaDetailFragment) fragment.createFragment(doaItems, position, 0);
    }

}
