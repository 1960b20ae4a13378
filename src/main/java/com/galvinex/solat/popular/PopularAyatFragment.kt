/*
 * Shows a paged list of popular Quran verses, read from the local database, or fetched from the
 * server first when no download has finished yet. onViewCreated builds the inner QuranAdapter and
 * calls refreshIfNeeded. That either loads the first page from QuranDao, when a last-modified date
 * is stored, or shows the progress bar and starts fetchPopularAyat. The fetch saves the received
 * items in one ActiveAndroid transaction, stores the server's last-modified date and appends the
 * items to the adapter. The adapter asks for the next page whenever its last row is drawn. A tap
 * opens a detail screen over a window of up to 40 items around the tapped row.
 */
package com.galvinex.solat.popular

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.activeandroid.ActiveAndroid
import com.galvinex.solat.R
import com.galvinex.solat.common.fragment.BaseSecondaryFragment
import com.galvinex.solat.doa.DoaDetailContainerFragment
import com.galvinex.solat.quran.entity.QuranItem
import com.galvinex.solat.quran.entity.QuranList
import galvinex.com.common.base.TerminalLauncher
import kotlinx.android.synthetic.main.fragment_chapter.*
import unnamed.AuthorError
import unnamed.QuranDao
import unnamed.QuranRequests
import unnamed.RemoteCallbacks

class PopularAyatFragment : BaseSecondaryFragment() {
    lateinit var adapter: QuranAdapter
    /**
     * Number of rows asked for in each getPopularQuranItems call.
     */
    private val pageSize = 20
    /**
     * Half the width of the window of items passed to the detail screen.
     */
    private val pageRadius = 20
    private var language = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        language = mGeneralStorage.lang
        // Clears the flag so a value left set by an earlier fetch cannot stop this instance from
        // fetching.
        mGeneralStorage.isLoadingPopularAyat = false
        log("onCreate")
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        log("onCreateView")
        return inflater!!.inflate(R.layout.fragment_chapter, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val requireActivity = requireActivity()
        adapter = QuranAdapter(requireActivity)
        quran_list.adapter = adapter
        quran_list.setOnItemClickListener { _, _, i, _ ->
            showDoaDetail(adapter.items, i)
        }
        refreshIfNeeded()
    }

    fun loadMoreAyats(item: QuranItem?) {
        // With no item, -1 is passed for both chapter and verse; otherwise the chapter and verse
        // of the last shown row are passed along with pageSize.
        val data = QuranDao().getPopularQuranItems(item?.chapter ?: -1, item?.verse ?: -1, pageSize)
        // A null or empty page leaves the adapter unchanged.
        if (data != null && data.isNotEmpty()) {
            adapter.items.addAll(data)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
    }

    private fun refreshIfNeeded() {
        val latestDate = mGeneralStorage.lastModifiedDatePopAyat
        // A stored date is written only by a successful fetch, so a non-empty value means the
        // verses are read from the local database.
        if (latestDate.isNotEmpty()) {
            loadMoreAyats(null)
        } else {
            showProgressDialog()
            // The loading flag is cleared in onCreate, so it only keeps this instance from
            // starting a second fetch when its view is recreated. The progress bar is shown either way.
            if (!mGeneralStorage.isLoadingPopularAyat) {
                fetchPopularAyat()
            }
        }
    }

    private fun showDoaDetail(items: List<QuranItem>?, index: Int) {
        // For index 50 in 100 items, start is 30, end 70 and subIndex 20; for index 5, start is 0,
        // end 25 and subIndex 5. Because end is exclusive, the window holds at most 40 items.
        val start = Math.max(0, index - pageRadius)
        val end = Math.min(items?.size ?: 0, index + pageRadius)

        val subIndex = index - start
        // subList is a view backed by items, so it is copied to keep later page appends out of the
        // bundled list.
        val itemSub = ArrayList(items?.subList(start, end))
        val argumentData = DoaDetailContainerFragment.Factory.newBundle(itemSub, subIndex)
        (TerminalLauncher.Companion).launchFragment(requireActivity(), DoaDetailContainerFragment::class.java, argumentData)
    }

    private fun fetchPopularAyat() {
        val lang = mGeneralStorage.langString
        // Set before the request so a view recreated while it is running does not start a second
        // one.
        mGeneralStorage.isLoadingPopularAyat = true
        val listener = object : RemoteCallbacks.ResponseListener<QuranList> {
            override fun onResponse(response: QuranList?) {
                mGeneralStorage.isLoadingPopularAyat = false
                response?.apply {
                    // The date is stored even when contents is empty, so the next refresh reads
                    // from the database instead of fetching.
                    mGeneralStorage.lastModifiedDatePopAyat = lastModifiedDate.toString()
                    if (contents != null && contents!!.size > 0) {
                        // All saves commit together; setTransactionSuccessful must come before
                        // endTransaction or the writes are rolled back.
                        ActiveAndroid.beginTransaction()
                        for (item in contents!!) {
                            item.apply {
                                save(lang)
                            }
                        }
                        ActiveAndroid.setTransactionSuccessful()
                        ActiveAndroid.endTransaction()
                        // The reply can arrive after the fragment is destroyed; the data is still
                        // saved, and only the adapter update is skipped.
                        if (!isDestroyed) {
                            adapter.items.addAll(contents!!)
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
                // Runs even for a null response, so the progress bar never stays up after a reply.
                dismissProgressDialog()
            }
        }
        val errorListener = object : RemoteCallbacks.ErrorCallback {
            override fun onError(error: AuthorError?) {
                mGeneralStorage.isLoadingPopularAyat = false
                dismissProgressDialog()
            }
        }
        // Sends the stored date, which is empty on the first load.
        QuranRequests().fetchPopularQuran(lang, mGeneralStorage.lastModifiedDatePopAyat, listener, errorListener)
    }

    /**
     * Show the progress bar while the popular ayat are loading.
     */
    override fun showProgressDialog() {
        if (isDestroyed) return
        // progressBar is looked up from the fragment's view, which the isDestroyed guard above
        // protects.
        progressBar.visibility = View.VISIBLE
    }

    /**
     * Hide the progress bar.
     */
    override fun dismissProgressDialog() {
        if (isDestroyed) return
        progressBar.visibility = View.GONE
    }

    override fun dismissProgressDialog(collection: Collection<*>?) {
        if (isDestroyed) return
        // Hides the bar only when the collection has items, so an empty result keeps it shown.
        if (collection != null && collection.isNotEmpty()) {
            progressBar.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class QuranAdapter(private val context: Context) : BaseAdapter() {

        /**
         * Grows only by appends from loadMoreAyats and fetchPopularAyat; it is never cleared here.
         */
        val items = ArrayList<QuranItem>()
        inner class ViewHolder(contentView: View) {
            val latinText = contentView.findViewById(R.id.quran_item_latin) as TextView
            val englishText = contentView.findViewById(R.id.quran_item_english) as TextView
            val arabicText = contentView.findViewById(R.id.quran_item_arabic) as TextView
        }

        override fun getItem(position: Int): Any {
            return getQuranItem(position)
        }

        override fun getCount(): Int {
            return items.size
        }

        fun getQuranItem(position: Int): QuranItem {
            return items[position]
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val contentView: View
            val viewHolder: ViewHolder
            // The ViewHolder is stored in the tag of a new row, so a recycled row skips the three
            // findViewById lookups.
            if (convertView == null) {
                contentView = LayoutInflater.from(context).inflate(R.layout.quran_item, parent, false)
                viewHolder = ViewHolder(contentView)
                contentView.tag = viewHolder
            } else {
                contentView = convertView
                viewHolder = contentView.tag as ViewHolder
            }
            val item = getQuranItem(position)
            log("ayat: " + position + ":" + item.index)
            viewHolder.latinText.text = item.romajiText
            viewHolder.englishText.text = getString(R.string.verse, item.chapter, item.verse)
            // The Arabic text is set empty on every bind, so a recycled row never shows text from
            // an earlier item.
            viewHolder.arabicText.text = ""

            // Reaching the last row loads the next page.
            if (position == count - 1) {
                loadMoreAyats(item)
            }

            return contentView
        }

        override fun getItemId(position: Int): Long {
            return 0L
        }
    }
}
