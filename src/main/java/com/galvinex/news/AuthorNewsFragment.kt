/*
 * Shows one author's news posts inside an author page. The author arrives as a serialized fragment
 * argument, and its user id forms the list's request URL. Loaded items have following switched
 * off. User and poll updates are passed on to the parent `AuthorPageFragment`, so this fragment
 * must be hosted by one.
 */
package com.galvinex.news

import android.os.Bundle
import android.view.View
import com.galvinex.solat.common.ServerUrls
import galvinex.com.mplus.news.NewsProvider
import galvinex.com.mplus.news.home.BaseNewsHomeFragment
import galvinex.com.news.author.AuthorPageFragment
import galvinex.com.news.detail.comments.AbstractUser
import galvinex.com.news.entity.v2.NewsItem
import galvinex.com.news.list.NewsListAdapter
import galvinex.com.news.provider.NewsService
import unnamed.ViewTypes

class AuthorNewsFragment : BaseNewsHomeFragment(), NewsListAdapter.AuthorPageMarker {
    var author: AbstractUser? = null
        private set

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assigned before the base setup runs, so anything that setup starts sees the author. A
        // missing "author" argument makes the non-null cast throw.
        this.author = arguments?.getSerializable("author") as AbstractUser
        super.onViewCreated(view, savedInstanceState)
    }

    override fun getNewsProvider(): NewsService {
        return object : NewsProvider() {
            override fun provideUrl(): String {
                // The author's user id is appended to the base URL; for example, an id of 42 gives
                // baseUrl + "content/post/author/42".
                return ServerUrls.baseUrl + "content/post/author/" + author?.getUserId()
            }
        }
    }

    override fun onDataLoaded(refresh: Boolean, newsItems: MutableList<NewsItem>?, hasMore: Boolean) {
        super.onDataLoaded(refresh, newsItems, hasMore)
        // Marks every loaded item so its follow control is disabled; a null list is skipped.
        newsItems?.forEach { it.disableFollow = true }
    }

    override fun onUserUpdated(info: AbstractUser) {
        super.onUserUpdated(info)
        (parentFragment as AuthorPageFragment).updateAuthor(info)
    }

    override fun onPollsUpdated(contributors: List<AbstractUser>) {
        super.onPollsUpdated(contributors)
        (parentFragment as AuthorPageFragment).showContributors(contributors)
    }

    override fun getSize(): Int {
        return ViewTypes.TYPE_FOUR
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
