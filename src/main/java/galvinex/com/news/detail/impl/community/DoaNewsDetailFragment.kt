/*
 * Shows a community detail screen with a toolbar, two list tabs and a comment dialog for sending
 * requests, with the item's author fields overwritten from string resources. After the base class
 * has set up the view, onViewCreated changes the comment hint, hides the bottom status bar, builds
 * the tab pager and installs the toolbar as the action bar. When an item is bound, onNewsItemBound
 * replaces its author data before passing it to the base class, then sets the toolbar title.
 * loadDefaultMedia gives the base class a single local image. postComment sends the typed text as
 * a new post and reports the result through an event or a toast.
 */
package galvinex.com.news.detail.impl.community

import android.os.Bundle
import android.os.Handler
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import galvinex.com.news.R
import galvinex.com.news.detail.impl.media.BaseMediaNewsDetailFragment
import galvinex.com.news.entity.NewsDetailInfo
import galvinex.com.news.entity.v2.MediaItem
import galvinex.com.news.entity.v2.NewsItem
import galvinex.com.news.provider.NewsListProviderFactory
import galvinex.com.news.provider.PostCreatedResponse

import java.io.Serializable

import org.greenrobot.eventbus.EventBus

import unnamed.AuthorError
import unnamed.LoginConstants
import unnamed.RemoteCallbacks

class DoaNewsDetailFragment : BaseMediaNewsDetailFragment() {

    /**
     * Inflates without attaching to the container, because the framework adds the returned view
     * itself; a null inflater yields a null view.
     */
    override fun onCreateView(inflater: LayoutInflater?, group: ViewGroup?, bundle: Bundle?): View? {
        return inflater?.inflate(R.layout.news_detail_community, group, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        // requireView throws if no view exists, which is why this runs only after
        // super.onViewCreated.
        requireView().findViewById<TextView>(R.id.comment_label).setHint(R.string.enter_your_request)
        val bottomBar = requireView().findViewById<LinearLayout>(R.id.bottom_bar_status)
        bottomBar.visibility = View.GONE

        // setupViewPager reads newsItem's author, so newsItem has to be available before this
        // call.
        setupViewPager()

        // Any host that is not an AppCompatActivity fails this cast, and a null activity fails it
        // too.
        val appCompatActivity = activity as AppCompatActivity
        val entity = requireView().findViewById<Toolbar>(R.id.toolbar)
        appCompatActivity.setSupportActionBar(entity)
        val supportActionBar = appCompatActivity.supportActionBar
        // Both calls are skipped if the activity ends up with no support action bar.
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_icon_back)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun getMenuResId(): Int
        = R.menu.community_menu

    /**
     * Every menu item, not only home, closes the screen through the activity's back handling, and
     * the event is always reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        activity?.onBackPressed()
        return true
    }

    /**
     * Overrides the base class's login request code with a value from the launcher constants.
     */
    override val loginRequestCode: Int
        get() = LoginConstants.LAUNCHER.code3

    /**
     * Builds two tabs whose child lists get the same Bundle carrying the item's author under
     * "author"; tab titles come from a string array indexed by page position.
     */
    private fun setupViewPager() {
        val fragments: MutableList<Fragment> = mutableListOf<Fragment>()

        // Tab fragments are instantiated by class name
        val doaListFragment = Class.forName("galvinex.com.mplus.news.community.DoaListFragment").newInstance() as Fragment
        val myDoaListFragment = Class.forName("galvinex.com.mplus.news.community.MyDoaListFragment").newInstance() as Fragment

        val bundle = Bundle()
        // The cast means the author value must implement Serializable or be null, or it throws
        // here.
        bundle.putSerializable("author", newsItem.getAuthor() as Serializable?)
        doaListFragment.arguments = bundle
        myDoaListFragment.arguments = bundle

        fragments.add(doaListFragment)
        fragments.add(myDoaListFragment)

        // Titles are looked up by page index, so the array needs at least two entries, one per
        // fragment.
        val tabTitles = context.resources.getStringArray(R.array.array_doa_tabs)

        // Built on the child fragment manager, so the tab fragments are nested inside this
        // fragment.
        val adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getPageTitle(i: Int): CharSequence? {
                return titleAt(i)
            }

            // Returns the pre-built instance; FragmentPagerAdapter asks for it only when the
            // manager holds no fragment for that position.
            override fun getItem(i: Int): Fragment {
                return fragments[i]
            }

            override fun getCount(): Int {
                return fragments.size
            }

            fun titleAt(i: Int): String {
                return tabTitles[i]
            }
        }

        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        // Comes after the adapter is set, so the tabs can be filled from the adapter's page
        // titles.
        requireView().findViewById<TabLayout>(R.id.sliding_tabs).setupWithViewPager(requireView().findViewById(R.id.viewPager))
    }

    /**
     * Fixed resource strings replace the author id, name and picture before the base class binds
     * the item, so the base class sees those values; a null item skips the overwrite but still
     * reaches the base class.
     */
    override protected fun onNewsItemBound(newsItem: NewsItem?) {
        newsItem?.authorId = context.getString(R.string.authorId_doa)
        newsItem?.author = context.getString(R.string.authorName_doa)
        newsItem?.authorPicture = context.getString(R.string.authorPicture_doa)

        super.onNewsItemBound(newsItem)

        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        // A null item leaves the toolbar with a null title.
        toolbar.title = newsItem?.title
    }

    /**
     * Left empty, so requests to scroll to the comments do nothing on this screen.
     */
    override fun scrollToComments(position: Int) {}

    /**
     * Instead of loading media, wraps the current newsItem with one local drawable entry of fixed
     * size 800 by 525.
     */
    override fun loadDefaultMedia() {
        val detailInfo = NewsDetailInfo(newsItem)
        detailInfo.mediaList = ArrayList<MediaItem>()
        val mediaItem = MediaItem()
        mediaItem.url = "drawable://" + R.drawable.bg_doa
        mediaItem.width = 800
        mediaItem.height = 525
        detailInfo.mediaList.add(mediaItem)

        // Posted with a 200 ms delay to a Handler on the current thread's looper, so
        // onDetailLoaded runs later on that thread and not inside this call.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                onDetailLoaded(detailInfo, true)
            }
        }, 200)
    }

    override protected fun onReadyForContent() {}

    /**
     * Builds the post from the typed comment and the current user, tied to the bound item's author
     * id; user!! throws if no user is set.
     */
    override fun postComment() {
        val post = NewsItem()
        post.brief = commentText
        post.ugc = user!!.getUserName()
        post.ugcId = user!!.getUserId()
        post.ugcPicture = user!!.picture
        post.type = 1
        post.subType = 3
        post.authorId = newsItem.authorId

        NewsListProviderFactory.createProvider().createPost(
                post,
                object : RemoteCallbacks.ResponseListener<PostCreatedResponse> {
                    // Progress is hidden on every outcome. Success closes the dialog and posts the
                    // new item on the event bus. A missing data field shows the server message
                    // instead.
                    override fun onResponse(response: PostCreatedResponse?) {
                        hidePostingProgress()
                        if (response?.data != null) {
                            dismissCommentDialog()
                            // The created item is wrapped in NewsItemHolder, so subscribers to
                            // that event type receive it.
                            EventBus.getDefault().post(NewsItemHolder(response.data!!))
                        } else {
                            Toast.makeText(context, response?.msg ?: null, Toast.LENGTH_LONG).show()
                        }
                    }
                },
                object : RemoteCallbacks.ErrorCallback {
                    // Any error shows only a generic message, and the comment dialog stays open so
                    // the text can be sent again.
                    override fun onError(error: AuthorError?) {
                        hidePostingProgress()
                        Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show()
                    }
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
