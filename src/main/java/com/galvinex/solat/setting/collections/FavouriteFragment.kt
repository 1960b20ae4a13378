/*
 * Lists the user's favourited Quran, doa and prayer entries in one list with sticky section
 * headers, and opens the matching detail screen when a row is tapped. `reloadFavourites` queries
 * each table for rows with favourite = 1 and joins the results in Quran, doa, prayer order. It
 * passes that flat list to the adapter, together with per-section counts and names, and the
 * adapter turns a flat position into its section using those counts. The three source lists are
 * kept in fields so the click handler can find the tapped row's index inside its own list. The
 * fragment subscribes to EventBus from `onCreateView` to `onDestroyView`, and each
 * `FavouriteEvent` reloads the data.
 */
package com.galvinex.solat.setting.collections

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.SectionIndexer
import android.widget.TextView
import com.activeandroid.Model
import com.activeandroid.query.Select
import com.galvinex.solat.R
import com.galvinex.solat.common.entity.Favouritable
import com.galvinex.solat.common.fragment.BaseSecondaryFragment
import com.galvinex.solat.doa.DoaDetailContainerFragment
import com.galvinex.solat.doa.entity.DoaItem
import com.galvinex.solat.prayer.PrayerDetailFragment
import com.galvinex.solat.prayer.PrayerItem
import com.galvinex.solat.quran.entity.QuranItem
import galvinex.com.common.base.BaseTerminalActivity
import galvinex.com.common.base.TerminalLauncher
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter
import se.emilsjolander.stickylistheaders.StickyListHeadersListView

class FavouriteFragment : BaseSecondaryFragment() {

    /**
     * Set in `onViewCreated`; until then the safe call in `reloadFavourites` skips the `setData`
     * step.
     */
    private var adapter: FavouriteAdapter? = null

    /**
     * Replaced on every reload, so the click handler always searches the same rows the adapter is
     * showing.
     */
    private var quranItems: List<QuranItem>? = null
    private var doaItems: List<DoaItem>? = null
    private var prayerItems: List<PrayerItem>? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Must be matched by the unregister in `onDestroyView`, because the default EventBus
        // rejects a second registration of the same subscriber.
        EventBus.getDefault().register(this)
        // Throws `ClassCastException` if the host activity is not a `BaseTerminalActivity`.
        val activity = activity as BaseTerminalActivity
        activity.setTitle(R.string.favourite)
        return inflater?.inflate(R.layout.fragment_favourite, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * With the default thread mode the handler runs on the posting thread, and the reload then
     * queries the database and updates the adapter on that thread.
     */
    @Subscribe
    fun onFavouriteEvent(event: FavouriteEvent) {
        reloadFavourites()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = requireActivity()
        adapter = FavouriteAdapter(context)

        with(requireView().findViewById<StickyListHeadersListView>(R.id.fav_list)) {
            // The list shows this view whenever the adapter count is 0, for example when nothing
            // is favourited.
            setEmptyView(view?.findViewById<View>(R.id.empty_view))
        }

        with(requireView().findViewById<StickyListHeadersListView>(R.id.fav_list)) {
            setAdapter(this@FavouriteFragment.adapter)
        }

        with(requireView().findViewById<StickyListHeadersListView>(R.id.fav_list)) {
            setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    val adapter = this@FavouriteFragment.adapter!!
                    // The flat adapter position selects the row; the `id` argument is ignored
                    // because `getItemId` gives 0 for every row.
                    val favouritable = adapter.getItemAt(position)
                    // the item type selects the list and the detail screen to open
                    when (favouritable.type) {
                        // Types 1 and 4 both open Quran entries in the doa container, with the
                        // extra flag passed as true.
                        1, 4 -> run {
                            // The detail screen pages through one source list, so the index is
                            // found by entity id within that list, not taken from the flat
                            // position.
                            val newPosition = positionOf(quranItems,
                                    favouritable.aaId)
                            (TerminalLauncher.Companion).launchFragment(requireContext(),
                                    DoaDetailContainerFragment::class.java,
                                    DoaDetailContainerFragment.newBundle(quranItems!!,
                                            newPosition, true))
                        }
                        // Only the arguments bundle of the built fragment is reused; the launcher
                        // creates its own instance from it.
                        2 -> run {
                            val newPosition = positionOf(prayerItems,
                                    favouritable.aaId)
                            (TerminalLauncher.Companion).launchFragment(requireContext(),
                                    PrayerDetailFragment::class.java,
                                    PrayerDetailFragment.newInstance(prayerItems, newPosition).arguments)
                        }
                        // Any type other than 1, 2, 3 and 4 reaches the empty branch, so the tap
                        // does nothing.
                        3 -> run {
                            val newPosition = positionOf(doaItems,
                                    favouritable.aaId)
                            (TerminalLauncher.Companion).launchFragment(requireContext(),
                                    DoaDetailContainerFragment::class.java,
                                    DoaDetailContainerFragment.newBundle(doaItems!!, newPosition))
                        }
                        else -> {
                        }
                    }
                }
            })
        }

        // Loads the data once the adapter exists, so the first `setData` reaches it.
        reloadFavourites()
    }

    private fun reloadFavourites() {

        // Slot 0 is Quran, 1 is doa and 2 is prayer, matching both the order the items are
        // appended and the section names passed below.
        val groupSizes = IntArray(3)
        val items = mutableListOf<Favouritable>()
        // The where clause is raw SQL on the favourite column, and ActiveAndroid returns the rows
        // as the given model type.
        quranItems = Select().from(QuranItem::class.java).where("favourite = 1").execute()
        groupSizes[0] = quranItems?.size ?: 0
        items.addAll(quranItems!!)

        doaItems = Select().from(DoaItem::class.java).where("favourite = 1").execute()

        groupSizes[1] = doaItems?.size ?: 0
        items.addAll(doaItems!!)
        prayerItems = Select().from(PrayerItem::class.java).where("favourite = 1").execute()

        groupSizes[2] = prayerItems?.size ?: 0
        items.addAll(prayerItems!!)

        // For sizes [2,0,3], rows 0-1 fall under QURAN and rows 2-4 under PRAYER; DOA holds no
        // rows, so its header never appears.
        adapter?.setData(items, groupSizes, arrayOf("QURAN", "DOA", "PRAYER"))
    }

    // returns -1 for a missing list and the list size when no item has the id
    private fun positionOf(l: List<Model>?, id: Long): Int {
        if (l == null) {
            return -1
        }
        // Compares the ActiveAndroid id of each row with `id`, and the first match wins.
        l.forEachIndexed { index, model ->
            val aaId = model.getAAId()
            if (aaId != null && aaId == id) {
                return index
            }
        }
        return l.size
    }

    /**
     * Serves rows, fast-scroll sections and sticky headers from the same flat list. Every section
     * lookup reads the sizes stored by `setData`.
     */
    inner class FavouriteAdapter constructor(private val context: Context) : BaseAdapter(),
            SectionIndexer,
            StickyListHeadersAdapter {

        /**
         * Null until the first `setData`; `getCount` reports 0 meanwhile, so the list asks for no
         * rows or headers.
         */
        private var items: List<Favouritable>? = null

        private var sectionSizes: IntArray? = null
        private var sectionNames: Array<out String>? = null

        override fun getSections(): Array<out Any>? {
            return sectionNames
        }

        override fun getCount(): Int {
            return items?.size ?: 0
        }

        override fun getItem(position: Int): Any {
            return getItemAt(position)
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        fun setData(items: List<Favouritable>, sectionSizes: IntArray, sectionNames: Array<String>) {
            this.items = items
            this.sectionSizes = sectionSizes
            this.sectionNames = sectionNames
            // Redraws both rows and headers, because header ids are derived from the new section
            // sizes.
            notifyDataSetChanged()
        }


        fun getItemAt(position: Int): Favouritable {
            // Throws for a position outside the current list.
            return items!![position]
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val holder: ViewHolder
            // Reuses a recycled row when there is one, and keeps its view holder in the tag so the
            // `findViewById` lookups run once per row.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.doa_secondary_item, parent,
                        false)
                holder = ViewHolder(view)
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }

            // Numbering runs across the whole list, not per section: with 2 Quran items, the first
            // prayer row shows "3.".
            holder.indexView.text = "${position + 1}."

            // `mGeneralStorage` is inherited, and its language chooses which title text is shown.
            holder.titleView.text = getItemAt(position).getTitle(mGeneralStorage.lang)

            return view
        }


        inner class ViewHolder(v: View) {
            val indexView: TextView = v.findViewById(R.id.doa_item_index)
            val titleView: TextView = v.findViewById(R.id.doa_item_title)
        }

        override fun getHeaderView(position: Int, convertView: View?, parent: ViewGroup): View {

            val view: View
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.layout_fav_group, parent,
                        false)
            } else {
                view = convertView
            }

            // The header layout's root must be a `TextView`, or this cast throws.
            val view1 = view as TextView
            view1.text = sectionNames!![findSectionIndex(position)]
            return view1
        }

        override fun getHeaderId(position: Int): Long {
            // Rows share a header exactly when they share a section index.
            return findSectionIndex(position).toLong()
        }

        override fun getSectionForPosition(position: Int): Int {
            return findSectionIndex(position)
        }

        /**
         * Adds sizes of the sections before section: sizes [2,0,3] with section 2 give 2.
         * A negative section gives 0.
         */
        override fun getPositionForSection(section: Int): Int {
            var result = 0
            if (section >= 0) {
                for (i in 0 until section) {
                    result += sectionSizes!![i]
                }
            }
            return result
        }

        private fun findSectionIndex(position: Int): Int {
            // Subtracts each non-empty section's size until the remainder drops below 0. For sizes
            // [2,0,3] and position 3: 3-2=1, the empty section is skipped, 1-3=-2, so the result
            // is 2.
            var ps = position
            for (i in sectionSizes!!.indices) {
                if (sectionSizes!![i] == 0) {
                    continue
                }
                ps -= sectionSizes!![i]

                if (ps < 0) {
                    return i
                }
            }
            // A position at or past the total count falls back to section 0.
            return 0
        }
    }
}
