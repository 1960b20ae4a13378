/*
 * Lists news results for one keyword, reading it from the "keyword" argument and sending it with
 * each request to the search endpoint. updateKeyword retargets both the request and the adapter's
 * highlighting, then reloads the list from the start.
 */
package galvinex.com.mplus.search

import android.os.Bundle
import android.view.View
import com.galvinex.solat.common.ServerUrls
import galvinex.com.mplus.news.FeedNewsAdapter
import galvinex.com.mplus.news.NewsProvider
import galvinex.com.mplus.news.UserPreferenceStore
import galvinex.com.mplus.news.home.BaseNewsHomeFragment
import org.json.JSONObject
import unnamed.ViewTypes

class SearchResultContentFragment: BaseNewsHomeFragment() {

    var keyword: String = ""
        private set

    override fun createAdapter() = createSearchAdapter()

    override fun loadInitialData() = createAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assigned before super.onViewCreated so the keyword is in place before the base view
        // setup runs. The bundle must carry "keyword", because a missing value fails the non-null
        // assignment.
        keyword = arguments.getString("keyword")
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Each call builds a new provider, whose request parameter reads the keyword property when
     * called and so sees later updates.
     */
    override fun getNewsProvider() = object: NewsProvider() {
        override fun provideUrl(): String {
            return ServerUrls.baseUrl + "content/post/search"
        }

        override fun addParamsForNewsListRequest(bundle: JSONObject) {
            bundle.put("keyword", keyword)
        }
    }

    fun createSearchAdapter(): FeedNewsAdapter = SearchResultAdapter(this,
        getNewsProvider(), size, keyword)

    override fun getSize() = (ViewTypes.Companion).typeTen

    /**
     * The fragment and adapter keywords are changed before reload, so the reloaded request and its
     * highlighting use the new term.
     */
    fun updateKeyword(keyword: String) {
        this.keyword = keyword
        (adapter as SearchResultAdapter).keyword = keyword
        (newsRequest as UserPreferenceStore?)?.setEnabled(true)
        (newsRequest as UserPreferenceStore?)?.setUserPreference("")
        // Load-more state is reset before reloading so paging starts over for the new keyword.
        resetLoadMore()
        reload()
    }

    companion object {
        /**
         * The bundle should contain "keyword", which onViewCreated reads.
         */
        fun newInstance(argument: Bundle): SearchResultContentFragment {
            val fragment = SearchResultContentFragment()
            fragment.arguments = argument
            return fragment
        }
    }

}
