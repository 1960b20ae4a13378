/*
 * Shows Quran and doa entries through the detail screen it extends. It does not start the next
 * screen itself: it passes `startWithFinish` to its parent fragment when that parent is a
 * `SupportFragment`.
 */
package com.galvinex.solat.setting

import com.galvinex.solat.common.doa.IDoaItem
import com.galvinex.solat.common.fragment.BaseGestureControlFragment
import com.galvinex.solat.doa.DoaDetailFragment
import me.yokeyword.fragmentation.SupportFragment

class QuranDoaDetailFragment : DoaDetailFragment() {

    companion object Factory {
        fun newInstance(items: List<IDoaItem>, position: Int): QuranDoaDetailFragment {
            // Packs the item list, the selected position and a third value of 0 through the
            // base-class helper that builds the argument bundle.
            val arguments = BaseGestureControlFragment.newArguments(items, position, 0)
            val fragment = QuranDoaDetailFragment()
            fragment.setArguments(arguments)
            return fragment
        }
    }

    override fun startWithFinish(fragment: SupportFragment?) {
        val parent = parentFragment
        // With no parent, or a parent of another type, the call does nothing, so no screen is
        // started and none is finished.
        if (parent is SupportFragment) {
            parent.startWithFinish(fragment)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
