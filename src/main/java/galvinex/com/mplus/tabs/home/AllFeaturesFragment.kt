/*
 * Shows the home screen's feature shortcuts in a RecyclerView, as a three-column grid or as a
 * horizontal strip depending on the "useGrid" argument. onViewCreated picks the layout manager,
 * then refreshList fills the shared items list from HomeItemProvider and installs a new adapter. A
 * ThemeChangeEvent from EventBus repeats that rebuild. Tapping an icon goes through dispatchItem,
 * which first switches a BaseHomeFragment parent to its second tab and hands the launch to its
 * runTask; startFeature then opens either an Activity or a terminal-hosted Fragment. In strip mode
 * an overscroll listener opens AllFeatureDetailFragment.
 */
package galvinex.com.mplus.tabs.home

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.CardView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galvinex.solat.Analytics
import com.galvinex.solat.common.fragment.BaseFragment
import com.galvinex.solat.setting.ThemeChangeEvent
import com.galvinex.terminal.TerminalActivity
import csu.org.dependency.volley.DefaultApplication
import galvinex.com.common.base.BaseTerminalActivity
import galvinex.com.mplus.R
import kotlinx.android.synthetic.main.fragment_all_features.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.BaseItemAdapter
import unnamed.BaseViewHolder
import unnamed.DisplayUtil
import unnamed.OverScrollDecor
import unnamed.OverScrollDecorFactory
import unnamed.OverScrollUpdateListener

open class AllFeaturesFragment : BaseFragment() {

    private val items = ArrayList<HomeItem>()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_all_features, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This registration pairs with the unregister in onDestroyView, so theme events reach this
        // fragment only while its view exists.
        EventBus.getDefault().register(this)
        val useGrid = isGridMode
        recyclerView.layoutManager = if (useGrid)
            GridLayoutManager(context, 3)
        else LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        if (useGrid) {
            // In grid mode the inflated root must be a CardView; any other root, or a null view,
            // makes this cast throw.
            val cardView: CardView = view as CardView
            cardView.cardElevation = 0.0f
        }

        refreshList()
    }

    /**
     * Subclasses can override this to force a mode; a missing arguments bundle or key means strip
     * mode.
     */
    open val isGridMode: Boolean
        get() = arguments?.getBoolean("useGrid", false)?: false

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    private fun dispatchItem(selectedItem: HomeItem) {
        val parentFragment = parentFragment
        // With no parent, or a parent of another type, the feature starts at once without changing
        // tabs.
        if (parentFragment != null && parentFragment is BaseHomeFragment) {
            parentFragment.selectTab(BaseHomeFragment.getSecondTab())
            parentFragment.runTask( Runnable {
                startFeature(selectedItem)
            })
        } else {
            startFeature(selectedItem)
        }
    }

    open fun startFeature(selectedItem: HomeItem) {
        val targetClass = selectedItem.target
        try {
            // Targets are told apart only by class name: a name ending in "Activity" is started as
            // an Activity, and anything else goes to startTerminal as a Fragment class with the
            // item's flags.
            if (targetClass.name.endsWith("Activity")) {
                startActivity(Intent(DefaultApplication.getInstance(), targetClass))
            } else {
                BaseTerminalActivity.startTerminal(DefaultApplication.getInstance(),
                        targetClass as Class<out Fragment>, null, selectedItem.flags)
            }
            // The click is reported only after the launch call returns; any of the three caught
            // exceptions skips the report and is only printed, while other exceptions propagate.
            Analytics.reportWithValue(context, "HomeClick", targetClass.simpleName)
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

    }

    fun refreshList() {
        // The adapter is rebuilt on every call, including theme changes, so the list is cleared
        // first to avoid duplicates.
        items.clear()
        val useGrid = isGridMode
        items.addAll(if (useGrid) HomeItemProvider.getHomeItems(context) else HomeItemProvider.getCompactItems(context))
        val metrics = DisplayMetrics()
        val wm = activity.windowManager
        wm.defaultDisplay.getMetrics(metrics)
        val w = metrics.widthPixels
        val homeItemAdapter = object : BaseItemAdapter<HomeItem, BaseViewHolder>(if (useGrid) R.layout.item_home_grid_large else R.layout.item_home_grid, items) {
            override fun convert(holder: BaseViewHolder?, item: HomeItem?) {
                if (holder == null || item == null) return
                if (!useGrid) {
                    // Strip items get a fixed width of screen width / 3.5, so about three and a
                    // half fit on screen; on a 1080 px wide screen each is (1080 / 3.5).toInt() =
                    // 308 px.
                    val layoutParams = ViewGroup.LayoutParams((w / 3.5f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                    holder.itemView.layoutParams = layoutParams
                }
                holder.setText(R.id.home_grid_text, getString(item.title))
                holder.setImageResource(R.id.home_grid_icon, item.icon)
                holder.setOnClickListener(R.id.home_grid_icon) {
                    dispatchItem(item)
                }
            }
        }
        recyclerView.adapter = homeItemAdapter
        if (!useGrid) {
            recyclerView.setScrollBarSize(DisplayUtil.dpToPx(context, 2f).toInt())
            OverScrollDecorFactory.createForRecyclerView(recyclerView, 1).setOverScrollUpdateListener(object : OverScrollUpdateListener {
                private var previousOffset = 0f
                override fun onOverScrollUpdate(decor: OverScrollDecor?, direction: Int, overscroll: Float) {
                    log("offset: $direction, $overscroll")
                    // Fires when direction 3 is reported and the overscroll returns to exactly 0
                    // right after a negative value; previousOffset is stored after the check, so
                    // it holds the prior callback's value.
                    if (direction == 3 && previousOffset < 0 && overscroll == 0f) {
                        TerminalActivity.launch(context, AllFeatureDetailFragment::class.java, null, 0)
                    }
                    previousOffset = overscroll
                }
            })
        }
    }

    @Subscribe
    fun onThemeChange(event: ThemeChangeEvent) {
        refreshList()
    }

    companion object

}
