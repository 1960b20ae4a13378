/*
 * Shows the Quran items that carry notes in a list, keeps that list in step with note edits posted
 * on the EventBus, and opens the detail page for a tapped item. The layout is inflated and the bus
 * registered in onCreateView, the adapter is built and filled from QuranDao in onViewCreated, and
 * the bus is unregistered in onDestroyView. Items and titles are matched by aaId through
 * findIndexByAaId, and callers range-check its result before using it.
 */
package com.galvinex.solat.setting.collections

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.TextView
import com.activeandroid.Model
import com.galvinex.solat.R
import com.galvinex.solat.common.fragment.BaseSecondaryFragment
import com.galvinex.solat.doa.DoaDetailContainerFragment
import com.galvinex.solat.quran.entity.QuranItem
import com.galvinex.solat.quran.entity.QuranTitleItem
import galvinex.com.common.base.BaseTerminalActivity
import kotlinx.android.synthetic.main.fragment_notes.*
import me.yokeyword.fragmentation.SupportActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.QuranDao

class NoteFragment : BaseSecondaryFragment() {
  override fun onCreateView(inflater: LayoutInflater?,
      container: ViewGroup?,
      savedInstanceState: Bundle?): View? {
    // Registration here is paired with the unregister in onDestroyView, so note change events
    // arrive between view creation and view destruction.
    EventBus.getDefault().register(this)

    (activity as BaseTerminalActivity).setTitle(R.string.note)

    return inflater?.inflate(R.layout.fragment_notes, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    EventBus.getDefault().unregister(this)
  }

  @Subscribe
  fun onNoteChangeEvent(event: NoteChangeEvent) {
    // Only QuranItem events are handled; any other item type falls through with no change to the
    // list.
    when (val item = event.item) {
      is QuranItem -> {
        // check empty note
        item.note?.let {
          // A note set to the empty string removes the item from the list, while a null note skips
          // this check and is treated like any other edit.
          if (it.isEmpty()) {
            // remove note
            adapter.removeItem(item)
            return
          }
        }

        // replace the item if its id matches a listed item, otherwise add it
        for (ti in adapter.items ?: emptyList<QuranItem>()) {
          if (ti.aaId == item.aaId) {
            adapter.replaceItem(item)
            return
          }
        }

        adapter.addItem(item)
      }
    }
  }

  lateinit var adapter: NoteAdapter
  lateinit var titleData: List<QuranTitleItem>

  override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // The adapter starts with no items; loadData at the end of this method fills it.
    adapter = NoteAdapter(activity)
    note_list.apply {
      emptyView = view?.findViewById<View>(R.id.empty_view)

      adapter = this@NoteFragment.adapter
      onItemClickListener = AdapterView.OnItemClickListener { parent, v, position, id ->
        val clickedItem = this@NoteFragment.adapter.getItemAt(position)

        // find correct position and open the detail page
        val pos = this@NoteFragment.findIndexByAaId(this@NoteFragment.adapter.items, clickedItem.aaId)
        // findIndexByAaId returns the list size when no id matches, so this bound check filters
        // out a miss before the detail page gets the full list and the start index.
        if (pos >= 0 && pos < (this@NoteFragment.adapter.items?.size ?: 0)) {
          (_mActivity as SupportActivity).start(
              DoaDetailContainerFragment.newInstance(this@NoteFragment.adapter.items!!, pos))
        }
      }

    }

    loadData()
  }

  /**
   * The result is the number of non-matching elements before the first match: with ids [5, 7, 9],
   * looking for 7 gives 1, and looking for 4 gives 3, the list size, which callers treat as not
   * found. A null list gives 0.
   */
  private fun findIndexByAaId(list: List<Model>?, aaId: Long): Int {
    log("get index: $aaId")
    var pos = 0
    list ?: return pos

    for (i in list) {
      log("looking for: ${i.aaId}")

      if (i.aaId == null || i.aaId != aaId) {
        pos += 1
        continue
      }

      // got
      log("got: $pos")
      break
    }

    return pos
  }

  private fun loadData() {
    // A null title list is replaced with an empty one, so getView then falls back to each item's
    // own text.
    titleData = QuranDao().quranTitles ?: ArrayList()
    // Assigning through the items setter also refreshes the list view.
    adapter.items = QuranDao().notedQuranItems as ArrayList<QuranItem>
  }

  inner class NoteAdapter(private val context: Context) : BaseAdapter() {
    /**
     * Setting a new list notifies the ListView, so replacing the whole list needs no separate
     * refresh call.
     */
    var items: ArrayList<QuranItem>? = null
      set(value) {
        field = value
        notifyDataSetChanged()
      }

    override fun getItem(position: Int): Any? {
      return getItemAt(position)
    }

    /**
     * Row ids are positions, so an item's id changes when earlier items are added or removed.
     */
    override fun getItemId(position: Int): Long {
      return position.toLong()
    }

    override fun getCount(): Int {
      return items?.size ?: 0
    }

    fun replaceItem(item: QuranItem) {
      try {
        items?.let { safeItems ->
          val index = safeItems.indexOfFirst { it.aaId == item.aaId }
          // An id not yet in the list is added instead of replaced.
          if (index >= 0) {
            safeItems[index] = item
            notifyDataSetChanged()
          } else {
            addItem(item)
          }
        }
      } catch (ignored: java.lang.Exception) {
      }
    }

    fun addItem(item: QuranItem) {
      // A null list is created through the setter, which notifies once before the item is added.
      if (items == null) {
        items = ArrayList()
      }

      items?.let { safeItems ->
        if (!safeItems.contains(item)) {
          safeItems.add(item)
          notifyDataSetChanged()
        }
      }
    }

    fun removeItem(item: QuranItem) {
      items?.remove(item)
      notifyDataSetChanged()
    }

    /**
     * Position must be below getCount, and items must be set before this is called.
     */
    fun getItemAt(position: Int): QuranItem {
      return items!![position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
      var v = convertView
      // A recycled row keeps its ViewHolder in the tag, so the four TextViews are looked up only
      // when a row is first inflated.
      v = v ?: LayoutInflater.from(context).inflate(R.layout.note_item, parent, false).also {
        it.tag = ViewHolder(it)
      }

      val holder = v!!.tag as ViewHolder

      val item = getItemAt(position)

      // find the matching title
      val pos = findIndexByAaId(titleData, item.belongToQuran)
      // The title is found by the item's belongToQuran id; when no title matches, the item's own
      // romaji and Arabic text are shown instead.
      if (pos >= 0 && pos < titleData.size) {
        val title = titleData[pos]
        holder.titleView.text = title.romajiTitleText
        holder.arabicView.text = title.arabicTitleText
      } else {
        holder.titleView.text = item.romajiText
        holder.arabicView.text = item.arabicText
      }
      // The shown number is 1-based, so the row at position 0 shows 1.
      holder.indexView.text = (position + 1).toString()
      holder.subView.text = getString(R.string.verse_single, item.chapter)

      return v
    }

    inner class ViewHolder(view: View) {
      val indexView: TextView = view.findViewById(R.id.note_item_index)
      val titleView: TextView = view.findViewById(R.id.note_item_title)
      val subView: TextView = view.findViewById(R.id.note_item_sub)
      val arabicView: TextView = view.findViewById(R.id.note_item_arabic)
    }
  }
}
