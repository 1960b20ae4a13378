/*
 * Shows the list of Quran chapters with per-chapter read counts and a shortcut to the last read
 * verse, leaving data loading and chapter opening to subclasses. The event-bus registration made
 * in onCreateView is undone in onDestroyView, and tick events refresh the rows. Progress bar
 * lookups go through a view cache that is emptied when the view is destroyed. Retry requests from
 * LoadFailureController run loadData again.
 */
package com.galvinex.solat.common.quran

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import com.galvinex.solat.Analytics
import com.galvinex.solat.R
import com.galvinex.solat.common.fragment.BaseSearchableFragment
import com.galvinex.solat.setting.collections.TickChangeEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.ChapterReadStore
import unnamed.LoadFailureController
import unnamed.Reloader

abstract class BaseQuranFragment : BaseSearchableFragment(), Reloader {

  protected lateinit var adapter: QuranAdapter
  protected lateinit var quranFont: ArabicTypefaceHelper

  protected lateinit var quranStorage: ChapterReadStore
  protected lateinit var reloadHelper: LoadFailureController
  protected lateinit var lastReadView: View
  protected lateinit var lastReadTextView: TextView
  protected lateinit var arabicTextView: TextView
  private var viewCache: HashMap<Int, View?>? = null

  override fun onCreate(bundle: Bundle?) {
    super.onCreate(bundle)
    quranStorage = ChapterReadStore(context)
    log("onCreate")
  }


  override fun onCreateView(inflater: LayoutInflater?, group: ViewGroup?, bundle: Bundle?): View? {
    log("onCreateView")
    EventBus.getDefault().register(this)
    val root = inflater!!.inflate(R.layout.fragment_chapter, group, false)
    quranFont = ArabicTypefaceHelper(context)
    lastReadView = root.findViewById(R.id.lastRead)
    lastReadView?.setOnClickListener {
      // Finds the chapter whose title matches the stored last-read title. Chapter numbers are
      // 1-based, so chapter 2 opens at index 1. Nothing happens if no items are loaded or no title
      // matches.
      val items = adapter.items ?: return@setOnClickListener
      val lastReadQuran = mGeneralStorage.lastReadQuran
      val quran = items.firstOrNull { it.title == lastReadQuran }
          ?: return@setOnClickListener
      val chapterIndex = quran.chapter - 1
      val verseIndex = mGeneralStorage.lastReadVerse
      openChapter(adapter.items, it, chapterIndex, verseIndex)
    }
    lastReadTextView = root.findViewById(R.id.tv_lastRead)
    arabicTextView = root.findViewById(R.id.quran_item_arabic)

    val listView = root.findViewById<ListView>(R.id.quran_list)

    adapter = QuranAdapter(activity)
    listView.adapter = adapter
    listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
      val requestVerse = if (mGeneralStorage.jumpToLastRead()) {
        // List positions are 0-based, while last-read verses are looked up by chapter number, so
        // position 0 reads chapter 1. When jumping is off, the chapter opens at verse 0.
        val index = position + 1
        mGeneralStorage.getLastReadVerse(index)
      } else 0
      openChapter(adapter.items, root, position, requestVerse)

      val quran = adapter.items!![position]
      Analytics.reportWithDetails(context, "QuranRead", "chapter", quran.title)
    }
    return root
  }

  override fun onViewCreated(view: View, bundle: Bundle?) {
    super.onViewCreated(view, bundle)
    reloadHelper = LoadFailureController(this)
    reloadHelper.setReloader(this)
    loadData()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    EventBus.getDefault().unregister(this)
    clearViewCache()
  }

  override fun onFragmentResume() {
    super.onFragmentResume()
  }

  override fun showProgressDialog() {
    if (isDestroyed) {
      return
    }
    val progress = getCachedView(R.id.progressBar) as ProgressBar
    progress.visibility = View.VISIBLE
  }

  override fun dismissProgressDialog() {
    if (isDestroyed) return

    val progress = getCachedView(R.id.progressBar) as ProgressBar
    progress.visibility = View.GONE
  }

  /**
   * Hides the spinner only when data arrived; a null or empty result leaves it showing.
   */
  override fun dismissProgressDialog(data: Collection<*>?) {
    if (isDestroyed) return

    if (data != null && !data.isEmpty()) {
      val progress = getCachedView(R.id.progressBar) as ProgressBar
      progress.visibility = View.GONE
    }
  }

  override fun retry() {
    loadData()
  }

  override fun canRetry(): Boolean {
    // Retry is allowed while the items are null or empty.
    return adapter.items?.isEmpty() ?: true
  }

  @Subscribe
  fun onEvent(event: TickChangeEvent) {
    // Redrawing re-binds every visible row, so read counts are fetched again from quranStorage.
    adapter.notifyDataSetChanged()
  }

  /**
   * Looks each id up under the current root view once and keeps the result, and returns null
   * before the view exists. A null lookup is stored as well, but it is searched again on the next
   * call because a null entry reads as missing.
   */
  open fun getCachedView(resId: Int): View? {
    if (viewCache == null) {
      viewCache = HashMap()
    }
    var view = viewCache!!.get(resId)
    if (view == null) {
      val root = this.view ?: return null
      view = root.findViewById(resId)
      viewCache!![resId] = view
    }
    return view
  }

  protected abstract fun openChapter(readers: List<QuranVerse>?, view: View, chapterIndex: Int, requestVerse: Int)
  protected abstract fun loadData()

  /**
   * Called from onDestroyView so that views from a destroyed hierarchy are not handed out after
   * the view is recreated.
   */
  open fun clearViewCache() {
    viewCache?.clear()
  }


  protected inner class QuranAdapter(private val context: Context) : BaseAdapter() {
    /**
     * Setting the list redraws the ListView at once; a null list shows no rows.
     */
    var items: List<QuranVerse>? = null
      set(value) {
        field = value
        notifyDataSetChanged()
      }

    override fun getItem(p0: Int): Any? {
      return getChapter(p0)
    }

    fun getChapter(pos: Int): QuranVerse {
      return items!![pos]
    }

    override fun getItemId(p0: Int): Long {
      return 0
    }

    override fun getCount(): Int {
      return items?.size ?: 0
    }

    override fun getView(pos: Int, view: View?, p2: ViewGroup): View? {
      var convertView = view
      val holder: ViewHolder
      // A row is inflated only when the ListView has none to reuse. Its views are kept in a
      // ViewHolder tag so later binds skip findViewById.
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.quran_item, p2, false)
        holder = ViewHolder(convertView)
        convertView.tag = holder
      } else {
        holder = convertView.tag as ViewHolder
      }
      // Rows alternate, with even positions white and odd positions the tinted color.
      convertView?.setBackgroundColor(if (pos % 2 == 0) Color.WHITE else Color.parseColor("#D6EFEA"))
      val quran = getChapter(pos)
      holder.latinTextView.text = quran.title
      holder.indexTextView.text = quran.chapter.toString()
      holder.arabicTextView.text = quranFont.applyArabicFont(SpannableString(quran.arabic))

      val chapterId = quran.chapter
      val lang = mGeneralStorage.lang
      val quranTranslation = quranStorage.getReadCount(chapterId)

      // lang values 0, 1 and 2 pick the English, Malay and Indonesian titles, and any other value
      // falls back to English. The line then reads like "Title (3/7)": the read count from
      // quranStorage over totalVerse.
      val englishTitle = when (lang) {
        0 -> quran.english
        1 -> quran.malay
        2 -> quran.indonesian
        else -> quran.english
      }
      holder.englishTextView.text = "$englishTitle ($quranTranslation/${quran.totalVerse})"


      return convertView
    }

    inner class ViewHolder(contentView: View) {
      private val progressBar: ProgressBar
      val latinTextView: TextView
      val indexTextView: TextView
      val englishTextView: TextView
      val arabicTextView: TextView

      init {
        progressBar = contentView.findViewById(R.id.progress)
        latinTextView = contentView.findViewById(R.id.quran_item_latin)
        indexTextView = contentView.findViewById(R.id.quran_item_index)
        englishTextView = contentView.findViewById(R.id.quran_item_english)
        arabicTextView = contentView.findViewById(R.id.quran_item_arabic)
      }
    }
  }
}
