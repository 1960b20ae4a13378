/*
 * Shows the search result screen: a horizontal row of home shortcuts whose titles match the
 * keyword, above a child fragment with matching news. On creation it fills the input from the
 * "keyword" argument, filters the shortcuts, and embeds the child with a copy of the arguments.
 * Each later search saves the keyword, forwards it to the child, filters the shortcuts again and
 * hides the keyboard. start builds the arguments and opens this screen in a terminal activity.
 */
package galvinex.com.mplus.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.galvinex.terminal.TerminalActivity
import galvinex.com.common.base.BaseTerminalActivity
import galvinex.com.mplus.R
import galvinex.com.mplus.tabs.home.HomeItem
import galvinex.com.mplus.tabs.home.HomeItemProvider
import unnamed.BaseItemAdapter
import unnamed.BaseViewHolder

class SearchResultFragment : BaseSearchFragment() {

    /**
     * Set in onViewCreated, so search must not run before the view is created.
     */
    lateinit var fragment: SearchResultContentFragment

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_search_result, container, false)
    }

    private val adapter = object : BaseItemAdapter<HomeItem, BaseViewHolder>(R.layout.item_home_grid) {
        override fun convert(helper: BaseViewHolder, item: HomeItem) {
            helper.setText(R.id.home_grid_text, getString(item.title))
            helper.setImageResource(R.id.home_grid_icon, item.icon)
            // Only the icon launches the item, not the text below it.
            helper.setOnClickListener(R.id.home_grid_icon, View.OnClickListener {
                launchItem(item)
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val keyword = arguments.getString("keyword", "")
        view.findViewById<EditText>(R.id.search_input).setText(keyword)
        // Places the cursor at the end of the prefilled keyword.
        view.findViewById<EditText>(R.id.search_input).setSelection(keyword.length)

        view.findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(this@SearchResultFragment.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = this@SearchResultFragment.adapter
        }

        filterItems(keyword)

        // The child gets its own copy of the bundle, carrying the same "keyword".
        fragment = SearchResultContentFragment.newInstance(Bundle(arguments))
        childFragmentManager.beginTransaction()
            .replace(R.id.search_result_place_holder, fragment)
            .commit()
    }

    fun launchItem(item: HomeItem) {
        try {
            // A target class whose name ends in "Activity" is started directly, and any other
            // target is hosted as a fragment in a terminal activity. If launching throws one of
            // the caught exceptions, the trace is printed and the screen stays as it is.
            if (item.target.name.endsWith("Activity")) {
                startActivity(Intent(context, item.target))
            } else {
                BaseTerminalActivity.startTerminal(
                    context, item.target as Class<out Fragment>, null, item.flags
                )
            }
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    override fun search(keyword: Keyword) {
        keyword.save()
        fragment.updateKeyword(keyword.keyword)
        filterItems(keyword.keyword)
        hideKeyboard()
    }

    /**
     * A shortcut is kept if its title contains any space-separated term, ignoring case. For
     * example, "news video" keeps titles containing "news" or "video". An empty keyword splits to
     * [""], which every title contains, so every shortcut is shown.
     */
    private fun filterItems(keyword: String) {
        val filteredItem = HomeItemProvider.getHomeItems(context).mapNotNull { item ->
            val items = keyword.split(" ")
            val title = context.getString(item.title).toLowerCase()
            items.forEach {
                if (title.contains(it, true)) {
                    return@mapNotNull item
                }
            }
            null
        }
        adapter.items = filteredItem;
        // The row is hidden when nothing matches, so it takes no space.
        view.findViewById<RecyclerView>(R.id.recyclerView).visibility = if (filteredItem.isEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    companion object {
        fun start(context: Context, key: String) {
            val bundle = Bundle()
            // Stored under "keyword", the key both this fragment and the child read.
            bundle.putString("keyword", key)
            TerminalActivity.launch(
                context, SearchResultFragment::class.java,
                bundle, 1048592
            )
        }
    }

}
