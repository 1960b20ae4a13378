/*
 * Drives the directory's text search: typing in the input is debounced, then sent to PlacesApi
 * autocomplete around the given location, and the predictions fill a RecyclerView whose rows open
 * the detail screen for the chosen place id. All views are looked up under rootView once at
 * construction, and the shared handler both runs the debounce callbacks and is emptied by reset.
 * reset returns the panel to its idle state, dropping pending searches, results and input text and
 * swapping the search layout back for the menu buttons.
 */
package com.galvinex.solat.directory

import android.content.Context
import android.location.Location
import android.os.Handler
import android.support.v4.widget.ContentLoadingProgressBar
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.galvinex.solat.Analytics
import com.galvinex.solat.R
import com.galvinex.solat.directory.entity.common.SearchResult
import com.galvinex.solat.directory.entity.google.autocomplete.AutocompleteResponse
import galvinex.com.common.base.TerminalLauncher
import unnamed.RemoteCallbacks

class SearchPanel(
        val context: Context,
        private val rootView: View,
        private val location: Location?) {
    val tag = "SearchingView"
    /**
     * Runs the debounce callbacks; reset removes everything queued on it.
     */
    val handler = Handler()
    private val searchLayout = rootView.findViewById<View>(R.id.search_lyt)
    private val menuButtons = rootView.findViewById<View>(R.id.menu_buttons)
    val noResultView = rootView.findViewById<View>(R.id.search_result_nothing)
    private val searchInput = rootView.findViewById<EditText>(R.id.menu_search_input)
    val resultAdapter = ResultAdapter()
    val loadingBar = rootView.findViewById<ContentLoadingProgressBar>(R.id.search_result_loading)

    /**
     * Wires the result list and the input listeners as soon as the panel is constructed.
     */
    init {
        val resultRecyclerView = rootView.findViewById<RecyclerView>(R.id.search_result_recycler)
        resultRecyclerView.adapter = resultAdapter
        resultRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        setupSearchInput(searchInput)
    }

    fun setupSearchInput(input: EditText) {
        input.setOnClickListener {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(input, 0)
        }
        input.addTextChangedListener(object : TextWatcher {
            // Time of the latest keystroke, shared by all callbacks this watcher posts.
            var lastInputAt = 0L
            override fun afterTextChanged(editable: Editable?) {
                // Empty text neither searches nor changes the panel's layout.
                if (editable.isNullOrEmpty()) {
                    return
                }
                lastInputAt = System.currentTimeMillis()
                // Every edit posts a check, but only one running more than 380 ms after the latest
                // edit searches: with edits at 0 and 200 ms, the 400 ms check sees 200 ms and
                // skips, the 600 ms check sees 400 ms and searches.
                handler.postDelayed({
                    if (System.currentTimeMillis() - lastInputAt > 380) {
                        // Hides the menu buttons and shows the search layout before the request
                        // goes out.
                        showMenuButtons()
                        search(editable)
                    }
                }, 400)
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    fun search(editable: Editable?) {
        Log.d(tag, "start searching")
        Analytics.report(context, "DirectorySearch")
        loadingBar.visibility = View.VISIBLE
        noResultView.visibility = View.GONE
        // Search radius 20000 is passed with the location; a null editable becomes an empty query.
        val placesApi = PlacesApi()
        placesApi.autocomplete(
            location,
            20000,
            editable?.toString() ?: "",
            object : RemoteCallbacks.ResponseListener<AutocompleteResponse> {
                override fun onResponse(response: AutocompleteResponse?) {
                    loadingBar.visibility = View.GONE
                    // Only an explicit empty prediction list shows the no-results view and empties
                    // the list.
                    if (response?.predictions?.size == 0) {
                        noResultView.visibility = View.VISIBLE
                        resultAdapter.clearResults()
                        return
                    }
                    noResultView.visibility = View.GONE
                    resultAdapter.setResults(response!!.toResults())
                }
            })
    }

    fun showMenuButtons() {
        menuButtons.visibility = View.GONE
        searchLayout.visibility = View.VISIBLE
    }

    fun reset() {
        Log.d(tag, "reset: ")
        // Drops pending debounce checks so a search cannot fire after the reset.
        handler.removeCallbacksAndMessages(null)
        loadingBar.hide()
        resultAdapter.clearResults()
        searchInput.text.clear()
        searchLayout.visibility = View.GONE
        menuButtons.visibility = View.VISIBLE
        noResultView.visibility = View.GONE
    }

    inner class ResultAdapter : RecyclerView.Adapter<ResultHolder>() {
        private val results = arrayListOf<SearchResult>()

        fun clearResults() {
            results.clear()
            notifyDataSetChanged()
        }

        /**
         * Replaces the whole list and redraws all rows.
         */
        fun setResults(result: ArrayList<SearchResult>) {
            results.clear()
            results.addAll(result)
            Log.d(tag, "set data: ${results.size}")
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultHolder {
            return createHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: ResultHolder?, position: Int) {
            bindResult(holder, position)
        }

        fun bindResult(holder: ResultHolder?, position: Int) {
            holder?.bind(results[position])
        }

        override fun getItemCount(): Int = results.size

        fun createHolder(parent: ViewGroup, viewType: Int): ResultHolder {
            val ls = LayoutInflater.from(context).inflate(
                R.layout.item_search_result, parent, false)
            return ResultHolder(ls)
        }

    }

    inner class ResultHolder(view: View?) : RecyclerView.ViewHolder(view) {
        private val titleView = view?.findViewById<TextView>(R.id.title)

        fun bind(item: SearchResult) {
            titleView?.text = item.title
            // The listener is set again on every bind because recycled holders show different
            // items.
            itemView.setOnClickListener {
                (TerminalLauncher.Companion).launchFragmentWithTheme(context,
                    DirectoryDetailFragment::class.java,
                    0,
                    DirectoryDetailFragment().newIdArgs(item.id))
            }
        }
    }
}
