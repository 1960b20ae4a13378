/*
 * Hosts the tabs for an image topic: reads the topic item from its arguments and gives the base
 * tab fragment a two-page adapter. newsItem is set from "news_item" before super.onViewCreated, so
 * it is ready if the base class reads pagerAdapter during that call. Factory.newInstance creates
 * the fragment with the caller's Bundle as its arguments.
 */
package galvinex.com.news.detail.impl.community

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.view.View

import com.galvinex.solat.common.fragment.BaseTabsFragment

import galvinex.com.news.R
import galvinex.com.news.entity.v2.NewsItem

class ImagePostContentFragment : BaseTabsFragment() {
    lateinit var newsItem: NewsItem

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing key or a value of another type fails the cast, and null arguments throw.
        newsItem = arguments.getSerializable("news_item") as NewsItem
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Custom getter, so every read builds new child fragments and a new adapter.
     */
    override val pagerAdapter: FragmentPagerAdapter get() {
        val fragments: MutableList<Fragment> = mutableListOf()

        // Tab fragments are instantiated by class name
        val allImagePostsFragment = Class.forName("galvinex.com.mplus.news.community.images.AllImagePostsFragment").newInstance() as Fragment
        val myImagePostsFragment = Class.forName("galvinex.com.mplus.news.community.images.MyImagePostsFragment").newInstance() as Fragment

        // Copies the incoming arguments, so the children get every original key plus "topicId" and
        // this fragment's own arguments stay unchanged.
        val bundle = Bundle(arguments)
        bundle.putSerializable("topicId", newsItem.id)
        allImagePostsFragment.arguments = bundle
        myImagePostsFragment.arguments = bundle

        fragments.add(allImagePostsFragment)
        fragments.add(myImagePostsFragment)

        // Uses the same title array as the community screen, which needs at least two entries.
        val tabTitles = context.resources.getStringArray(R.array.array_doa_tabs)

        return object : FragmentPagerAdapter(childFragmentManager) {
            override fun getPageTitle(i: Int): CharSequence? {
                return titleAt(i)
            }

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
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {

        fun newInstance(arg: Bundle): ImagePostContentFragment {
            val fragment = ImagePostContentFragment()
            fragment.arguments = arg
            return fragment
        }
    }
}
