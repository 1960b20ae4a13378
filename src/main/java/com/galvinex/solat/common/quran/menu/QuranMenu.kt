/*
 * Builds a side-drawer menu as a RecyclerView of collapsible groups whose rows move the detail
 * fragment to a verse. The constructor fills the groups from stored verse records and a
 * daily-verse store, builds a two-type adapter over the shared menuItems list, and wires the tap,
 * long-press and annotation handlers. It then shows cached juz titles and requests fresh ones. The
 * refresh methods reload one group after read, note or favourite marks change, and a remote juz
 * response replaces the cache and rebuilds the juz and certificate entries. Every later change
 * collapses the adapter before editing groups and notifies it afterwards.
 */
package com.galvinex.solat.common.quran.menu

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import com.activeandroid.query.Delete
import com.activeandroid.query.Select
import com.galvinex.solat.Analytics
import com.galvinex.solat.R
import com.galvinex.solat.common.OldTerminalActivity
import com.galvinex.solat.common.entity.Favouritable
import com.galvinex.solat.common.quran.DailyVerseStore
import com.galvinex.solat.common.quran.QuranDetailFragment
import com.galvinex.solat.common.quran.QuranVerse
import com.galvinex.solat.general.WebFragment
import com.galvinex.solat.juz.entity.JuzList
import com.galvinex.solat.juz.entity.JuzTitleItem
import com.galvinex.solat.quran.entity.QuranItem
import com.galvinex.solat.storage.GeneralStorage
import common.network.SolatConfigs
import galvinex.com.common.base.TerminalLauncher
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Random
import net.simonvt.menudrawer.MenuDrawer
import unnamed.QuranDao
import unnamed.QuranRequests
import unnamed.TimeUtil
import unnamed.RemoteCallbacks
import unnamed.BaseMultiItemAdapter
import unnamed.BaseItemAdapter
import unnamed.BaseViewHolder
import unnamed.ListItem
import unnamed.OnItemClickListener

/**
 * Builds the drawer menu with daily verse, favourite, note and read groups and a popular entry. A juz group and an
 * optional certificate entry are added once juz titles are available.
 */
class QuranMenu constructor(val fragment: QuranDetailFragment,
                            drawer: MenuDrawer,
                            private val chapters: List<QuranVerse>) {
    // Chapter and verse at which each of the 30 juz begins
    val juzStartChapters = intArrayOf(1, 2, 2, 3, 4, 4, 5, 6, 7, 8, 9, 11, 12, 15, 17, 18, 21,
            23, 25, 27, 29, 33, 36, 39, 41, 46, 51, 58, 67, 78)
    /**
     * Indexed in step with juzStartChapters; every chapter and verse pair is distinct, so convert
     * can find a juz from the pair alone.
     */
    private val juzStartVerses = intArrayOf(1, 142, 253, 92, 24, 148, 83, 111, 88, 41, 94, 6, 53,
            2, 1, 75, 1, 1, 21, 60, 45, 31, 22, 32, 47, 1, 31, 1, 1, 1)

    private val menuView = drawer.findViewById<View>(R.id.mdMenu)
    private val recyclerView = menuView.findViewById<RecyclerView>(R.id.recyclerView)
    private val annotationSwitch = menuView.findViewById<Switch>(R.id.annoSwitch)
    /**
     * Top-level rows handed to the adapter; addJuzGroup edits this list after construction, so it
     * must stay the adapter's backing list.
     */
    private val menuItems = mutableListOf<NestedMenuItem>()
    private val dailyVerseGroup = NestedMenuItem(R.string.daily_verse, R.drawable.ic_quran)
    private val favouriteGroup = NestedMenuItem(R.string.favourite, R.drawable.btn_fav)
    private val noteGroup = NestedMenuItem(R.string.note, R.drawable.btn_note)
    private val readGroup = NestedMenuItem(R.string.read, R.drawable.btn_book)
    private val certificateGroup = NestedMenuItem(R.string.certificate, R.drawable.btn_book)
    private val popularGroup = NestedMenuItem(R.string.popular, R.drawable.ic_quran)
    /**
     * Shared by convert and the click handler, so a verse marked read on tap is drawn grey on the
     * next bind.
     */
    val verseStore: DailyVerseStore = DailyVerseStore(fragment.context)
    val adapter: BaseMultiItemAdapter<ListItem, BaseViewHolder>

    /**
     * Group order fixes adapter positions: the daily verse group must be row 0 for the weekday
     * offset in convert, and the juz and certificate entries are appended after popular later.
     */
    init {
        menuItems.add(dailyVerseGroup)
        dailyVerseGroup.addAll(loadDailyVerses(chapters))
        menuItems.add(favouriteGroup)
        favouriteGroup.addAll(loadFavouriteItems(chapters))
        menuItems.add(noteGroup)
        noteGroup.addAll(loadNoteItems(chapters))
        menuItems.add(readGroup)
        readGroup.addAll(loadReadItems(chapters))
        // Like the certificate entry, a tap opens a screen: OldTerminalActivity's popular case (3).
        popularGroup.isSelected = true
        menuItems.add(popularGroup)

        // Type 0 rows are NestedMenuItem groups and type 1 rows are QuranTitleItem2 verses; the
        // casts in convert rely on each item reporting the matching itemType.
        adapter = object : BaseMultiItemAdapter<ListItem, BaseViewHolder>(menuItems) {
            init {
                addItemType(0, R.layout.item_quran_menu_group)
                addItemType(1, R.layout.item_daily_verse)
            }

            override fun convert(holder: BaseViewHolder?, entity: ListItem?) {
                if (holder == null || entity == null) {
                    return
                }
                when (entity.itemType) {
                    0 -> {
                        val item = entity as NestedMenuItem
                        // sortOrder is passed as the icon resource and depth as the title string,
                        // matching the drawable and string order in the constructor calls above.
                        holder.setImageResource(R.id.icon, item.sortOrder)
                        holder.setText(R.id.title, item.depth)
                        // Selected groups (popular and certificate) open a screen instead of
                        // expanding, so their count is blank; other groups show their sub-item
                        // count, or 0 when there are none.
                        holder.setText(R.id.count,
                                if (item.isSelected) "" else (item.subItems?.size ?: 0).toString())
                    }

                    1 -> {
                        val item = entity as QuranTitleItem2
                        if (item.title is JuzTitleItem) {
                            // chapter here holds the start chapter set by addJuzGroup. The juz
                            // number is the index holding that chapter and start verse, plus one.
                            holder.setText(R.id.title, "Juz " + (juzStartChapters.indices.indexOfFirst {
                                    // Example: a title whose chapter became 2 and whose position
                                    // is 142 matches index 1, giving "Juz 2"; if no pair matches,
                                    // indexOfFirst gives -1 and the label reads "Juz 0".
                                    juzStartChapters[it] == item.title.getChapter() &&
                                            juzStartVerses[it] == item.position } + 1))
                            holder.setText(R.id.text, item.title.getTitle())
                        } else {
                            holder.setText(R.id.title, item.title.getTitle() + ", verse " + item.position)
                            holder.setText(R.id.text, item.title.getEnglish() + " (" + item.title.getChapter() + ": " + item.position + ")")
                        }

                        // Only daily verses are selected, so only they show a weekday and get
                        // read-state colours.
                        holder.setVisible(R.id.date, item.isSelected)
                        if (item.isSelected) {
                            // Assumes the expanded daily group sits at the top: the row at adapter
                            // position 1 gets dateAfterDays(0), position 2 gets dateAfterDays(-1),
                            // and so on back in time.
                            holder.setText(R.id.date, SimpleDateFormat("EEEE", Locale.getDefault())
                                    .format(TimeUtil.dateAfterDays(-(holder.adapterPosition - 1))))
                            if (verseStore.hasRead(item.title.getChapter(), item.position)) {
                                holder.setTextColorRes(R.id.title, R.color.grayer_text)
                                holder.setTextColorRes(R.id.text, R.color.grayer_text)
                                holder.setTextColorRes(R.id.date, R.color.grayer_text)
                            } else {
                                holder.setTextColorRes(R.id.title, R.color.black)
                                holder.setTextColorRes(R.id.text, R.color.gray_text)
                                holder.setTextColorRes(R.id.date, R.color.gray_text)
                            }
                        }
                    }
                }
            }
        }

        recyclerView.setLayoutManager(LinearLayoutManager(menuView.context, OrientationHelper.VERTICAL, false))
        recyclerView.setAdapter(adapter)
        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemClick(ext: BaseItemAdapter<*, *>?, view: View?, position: Int) {
                // Positions index the adapter's flat data, which includes the sub-items of
                // expanded groups.
                val ti = adapter.data[position]
                if (ti is QuranTitleItem2) {
                    val chapter = ti.title.getChapter()
                    val verse = ti.position

                    verseStore.markRead(chapter, verse)
                    // getChapter is one-based here, so it is lowered to an index, while the verse
                    // position is passed unchanged.
                    fragment.selectVerse(chapter - 1, verse)
                    drawer.closeMenu()

                    val itemPosition = adapter.getParentPosition(ti)
                    // Any exception from the parent lookup or the report is printed and dropped;
                    // the verse has already been selected and the drawer closed.
                    try {
                        val listItem = adapter.data[itemPosition]
                        if (listItem is NestedMenuItem) {
                            val context = fragment.context
                            Analytics.reportWithValue(context,
                                    "QuranMenu", context.getString(listItem.depth))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (ti is NestedMenuItem) {
                    // Checked by identity first because popularGroup is also selected, and would
                    // otherwise fall into the certificate branch below.
                    if (ti === popularGroup) {
                        openTerminal(3, R.string.popular)
                    } else if (ti.isSelected) {
                        (TerminalLauncher.Companion).launchFragmentWithTheme(fragment.context,
                                CertificateFragment::class.java,
                                4097, null)
                    } else {
                        // Any other group simply toggles between expanded and collapsed.
                        if (ti.isExpanded) {
                            adapter.collapse(position)
                        } else {
                            adapter.expand(position)
                        }
                    }
                }
            }

            // A long press on the juz group opens the juz list, OldTerminalActivity's case 5.
            override fun onItemLongClick(ext: BaseItemAdapter<*, *>?, view: View?, position: Int) {
                val ti = adapter.data[position]
                // The juz group is rebuilt in addJuzGroup and kept in no field, so it is
                // recognised by its title resource.
                if (ti is NestedMenuItem && ti.depth == R.string.juz) openTerminal(5, R.string.juz)
            }
        })

        menuView.findViewById<View>(R.id.btn_annotation).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // A language setting of 2 picks the -id tajweed page, and any other value picks
                // the -en page.
                val fileName = "file:///android_asset/html/".plus(
                        if (GeneralStorage(fragment.context).getLang() == 2)
                            "tajweed-id.html" else "tajweed-en.html")
                WebFragment.open(fragment.context, fileName)
            }
        })

        // Cached titles are shown at once; with an empty cache, the fetch is forced by sending "0"
        // instead of the stored last-modified date.
        val juzList = loadJuzTitles()
        addJuzGroup(juzList)
        fetchJuzTitles(juzList.isEmpty())
    }

    private fun openTerminal(fragmentType: Int, title: Int) {
        // The fragment type number selects the screen inside OldTerminalActivity, and the title is
        // passed as a resolved string.
        fragment.startActivity(Intent(fragment.context, OldTerminalActivity::class.java)
                .putExtra("extra_fragment", fragmentType).putExtra("extra_title", fragment.getString(title)))
    }

    private fun loadReadItems(chapters: List<QuranVerse>): MutableList<QuranTitleItem2> {
        val list = mutableListOf<QuranTitleItem2>()
        // Rows with tick = 1 are the read verses; the stored chapter is one-based, so it is
        // lowered to index chapters, and the verse becomes the item position.
        val quranItems = Select().from(QuranItem::class.java).where("tick = 1").execute<QuranItem>()!!
        for (i in quranItems) {
            val ti = QuranTitleItem2(chapters[i.chapter - 1], i.verse)
            list.add(ti)
        }

        return list
    }

    private fun loadFavouriteItems(chapters: List<QuranVerse>): MutableList<QuranTitleItem2> {
        val list = mutableListOf<QuranTitleItem2>()
        // Same mapping as loadReadItems, for rows flagged favourite.
        val quranItems = Select().from(QuranItem::class.java).where("favourite = 1").execute<QuranItem>()!!
        for (i in quranItems) {
            val ti = QuranTitleItem2(chapters[i.chapter - 1], i.verse)
            list.add(ti)
        }

        return list
    }

    private fun loadNoteItems(chapters: List<QuranVerse>): MutableList<QuranTitleItem2> {
        val list = mutableListOf<QuranTitleItem2>()
        // Same chapter-to-index mapping as the other loaders, over the noted items returned by
        // QuranDao.
        val quranItems = QuranDao().getNotedQuranItems()!!
        for (i in quranItems) {
            val ti = QuranTitleItem2(chapters[i.chapter - 1], i.verse)
            list.add(ti)
        }

        return list
    }

    private fun loadDailyVerses(chapters: List<QuranVerse>): MutableList<QuranTitleItem2> {
        val verseStore = DailyVerseStore(fragment.context)
        val storage = GeneralStorage(fragment.context)
        // The range is inclusive, so slots 0 to days are filled: a stored setting of 5 gives days
        // 6 and seven slots.
        val days = storage.getDailyVerseDays() + 1
        for (i in 0..days) {
            if (verseStore.getDailyVerse(i) == null) {
                // A missing slot gets a random chapter index in [0, size) and a zero-based verse
                // in [0, totalVerse), so existing picks are kept across launches.
                val pos = Math.abs(Random().nextInt(chapters.size))
                val verse = chapters[pos]
                verseStore.saveDailyVerse(i, pos, Math.abs(Random().nextInt(verse.getTotalVerse())))
            }
        }

        val dailyVerses = verseStore.getDailyVerses()
        val quranVerses = mutableListOf<QuranTitleItem2>()
        for (dailyVerse in dailyVerses) {
            // Stored pairs are [chapter index, zero-based verse]; the verse is raised by one for
            // display and selection, so a stored (0, 6) shows chapters[0] verse 7.
            val verse = chapters[dailyVerse[0]]
            val info = QuranTitleItem2(verse, dailyVerse[1] + 1)
            info.isSelected = true
            quranVerses.add(info)
        }
        return quranVerses
    }

    fun refreshReadItems(item: Favouritable) {
        // Collapsing first keeps the adapter from holding expanded sub-items of the group being
        // replaced.
        adapter.collapseAll()
        readGroup.clear()
        readGroup.addAll(loadReadItems(chapters))
        adapter.notifyDataSetChanged()
    }

    fun refreshNoteItems(item: Favouritable) {
        adapter.collapseAll()
        noteGroup.clear()
        noteGroup.addAll(loadNoteItems(chapters))
        adapter.notifyDataSetChanged()
    }

    fun refreshFavouriteItems(item: Favouritable) {
        adapter.collapseAll()
        favouriteGroup.clear()
        favouriteGroup.addAll(loadFavouriteItems(chapters))
        adapter.notifyDataSetChanged()
    }

    fun setAnnotationSwitch(checked: Boolean, listener: CompoundButton.OnCheckedChangeListener) {
        // The state is set before the new listener is attached, so this listener is not called for
        // the initial value.
        annotationSwitch.isChecked = checked
        annotationSwitch.setOnCheckedChangeListener(listener)
    }

    private fun loadJuzTitles(): List<JuzTitleItem> {
        return Select().all().from(JuzTitleItem::class.java).execute()
    }

    private fun fetchJuzTitles(forceUpdate: Boolean) {
        val storage = GeneralStorage(fragment.context)
        val listener = object : RemoteCallbacks.ResponseListener<JuzList> {
            override fun onResponse(juzList: JuzList?) {
                if (juzList == null) {
                    return
                }

                // A null or empty response leaves both the cache and the menu unchanged.
                if (juzList.contents != null && juzList.contents.size > 0) {
                    // All cached titles are replaced by the response, and its date becomes the
                    // next request's last-modified value.
                    Delete().from(JuzTitleItem::class.java).execute<JuzTitleItem>()
                    storage.setLastModifiedDateJuz("" + juzList.lastModifiedDate)
                    var pos = 0
                    for (title in juzList.contents) {
                        pos++
                        title.chapter = pos
                        title.save()
                    }

                    // The cache is already saved by this point; only the menu update is skipped
                    // once the fragment is destroyed.
                    if (fragment.isDestroyed) {
                        return
                    }
                    addJuzGroup(juzList.contents)
                }
            }
        }

        val requests = QuranRequests()
        val lastModifiedDate = if (forceUpdate) "0" else storage.getLastModifiedDateJuz()
        requests.fetchJuzList(lastModifiedDate, listener)
    }

    private fun addJuzGroup(juzList: List<JuzTitleItem>) {
        if (juzList.isNotEmpty()) {
            adapter.collapseAll()
            // Removing the old juz and certificate entries lets this run twice, once for the cache
            // and once for the network result, without duplicates.
            menuItems.removeAll { it.depth == R.string.juz || it === certificateGroup }
            val juzGroup = NestedMenuItem(R.string.juz, R.drawable.ic_juz)
            var i = 0
            for (juz in juzList) {
                // The chapter is overwritten in memory only: stored number 3 becomes
                // juzStartChapters[2], which is 2. The verse comes from list order, so the titles
                // must be numbered 1 to 30 in order, with at most 30 of them.
                juz.chapter = juzStartChapters[juz.chapter - 1]
                juzGroup.addSubItem(QuranTitleItem2(juz, juzStartVerses[i++]))
            }
            menuItems.add(juzGroup)

            val showCertificate = SolatConfigs(fragment.context)
                    .get(SolatConfigs.ConfigKeys.quranDetailCertificationShow, 0) as Int
            // The remote config value defaults to 0, so the certificate entry shows only when it
            // is set above 0.
            if (showCertificate > 0) {
                // Being selected makes a tap on this group launch CertificateFragment and hides
                // its count.
                certificateGroup.isSelected = true
                menuItems.add(certificateGroup)
            }
            adapter.notifyDataSetChanged()
        }
    }
}
