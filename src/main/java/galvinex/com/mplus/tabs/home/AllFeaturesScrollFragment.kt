/*
 * Builds a horizontally scrolling row of compact feature shortcuts by inflating one view per item
 * straight into a LinearLayout, then appends a blank 24 dp view kept in the icon field. Tapping a
 * shortcut goes through dispatchItem and openItem, which launch an Activity or a terminal-hosted
 * Fragment. Two listeners on the scroll view manage the trailing blank view: scrolling to the
 * right end removes it, and an overscroll release opens AllFeatureDetailFragment and may add it
 * back. Over EventBus, a PrayTimeEvent can show a one-time spotlight guide on the first shortcut,
 * and a ThemeChangeEvent clears and rebuilds the row.
 */
package galvinex.com.mplus.tabs.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galvinex.solat.Analytics
import com.galvinex.solat.common.entity.PrayTimeEvent
import com.galvinex.solat.common.fragment.BaseFragment
import com.galvinex.solat.feedback.SpotlightHelper
import com.galvinex.solat.setting.ThemeChangeEvent
import com.galvinex.terminal.TerminalActivity
import csu.org.dependency.volley.DefaultApplication
import galvinex.com.common.base.BaseTerminalActivity
import galvinex.com.common.view.ScrollCallback
import galvinex.com.common.view.ScrollWatcher
import galvinex.com.mplus.R
import kotlinx.android.synthetic.main.fragment_all_features_scroll.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.DisplayUtil
import unnamed.OverScrollDecor
import unnamed.OverScrollDecorFactory
import unnamed.OverScrollUpdateListener

class AllFeaturesScrollFragment : BaseFragment() {


    private var guideShown: Boolean = false

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_all_features_scroll, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)


        // icon and params must be set before populateFeatures runs, because it appends icon to the
        // row with these params.
        icon = View(context, null)
        val size = DisplayUtil.dpToPx(context, 24f).toInt()
        params = LinearLayout.LayoutParams(size, size)

        params.gravity = android.view.Gravity.CENTER

        populateFeatures()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    private fun dispatchItem(selectedItem: HomeItem) {
        val parentFragment = parentFragment
        // With any other parent, or none, the item opens immediately without switching tabs.
        if (parentFragment != null && parentFragment is BaseHomeFragment) {
            parentFragment.selectTab(BaseHomeFragment.getSecondTab())
            parentFragment.runTask( Runnable {
                openItem(selectedItem)
            })
        } else {
            openItem(selectedItem)
        }
    }

    private fun openItem(selectedItem: HomeItem) {
        val targetClass = selectedItem.target
        try {
            // A class name ending in "Activity" starts an Activity; other classes are started as
            // Fragments through startTerminal with the item's flags. The click is reported only
            // when none of the caught exceptions was thrown.
            if (targetClass.name.endsWith("Activity")) {
                startActivity(Intent(DefaultApplication.getInstance(), selectedItem.target))
            } else {
                BaseTerminalActivity.startTerminal(DefaultApplication.getInstance(), selectedItem.target as Class<out Fragment>,
                        null, selectedItem.flags)
            }
            Analytics.reportWithValue(context, "HomeClick", targetClass.simpleName)
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

    }

    lateinit var icon: View
    lateinit var params: LinearLayout.LayoutParams

    fun showPrayTimeGuide() {
        // The guide is considered only when storage.isFirstTime reports true for
        // "guide_pray_time". The work is posted 100 ms later on the current thread's looper and is
        // skipped if the fragment has been destroyed by then.
        if (storage.isFirstTime("guide_pray_time")) {

            Handler().postDelayed(Runnable {
                if (isDestroyed) return@Runnable
                val bubbleView = LayoutInflater.from(context).inflate(R.layout.layout_guide_pray_time, null)
                val linearLayout = all_feature_linear_layout
                var anchor: View? = null
                // The spotlight anchors on the icon of the row's first child; with no child, or no
                // such icon, nothing is shown.
                if (linearLayout != null) {
                    val view2 = linearLayout.getChildAt(0)
                    if (view2 != null) {
                        anchor = view2.findViewById(R.id.home_grid_icon)
                    }
                }
                if (anchor != null) {
                    SpotlightHelper.Companion.show(activity as Activity, bubbleView, anchor)
                }
            }, 100)


        }
    }

    fun populateFeatures() {
        val items = HomeItemProvider.getCompactItems(context)
        val metrics = DisplayMetrics()
        val wm = activity.windowManager
        wm.defaultDisplay.getMetrics(metrics)
        val w = metrics.widthPixels


        val inflater = LayoutInflater.from(context)
        for (item in items) {
            val view = inflater.inflate(R.layout.item_home_grid, all_feature_linear_layout, false)
            // Each shortcut is screen width / 3.5 wide, so about three and a half fit on screen;
            // on a 1080 px wide screen each is 308 px.
            val layoutParams = ViewGroup.LayoutParams((w / 3.5f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)

            view.findViewById<TextView>(R.id.home_grid_text).text = getString(item.title)
            view.findViewById<ImageView>(R.id.home_grid_icon).setImageResource(item.icon)

            view.setOnClickListener { dispatchItem(item) }

            all_feature_linear_layout.addView(view, layoutParams)
        }
        val linearLayout = all_feature_linear_layout

        // The blank view goes last, after every shortcut.
        linearLayout.addView(icon, params)


        OverScrollDecorFactory.createForHorizontalScrollView(all_feature_scroll).setOverScrollUpdateListener(object : OverScrollUpdateListener {
            private var previousOffset = 0f
            override fun onOverScrollUpdate(decor: OverScrollDecor?, direction: Int, overscroll: Float) {
                log("offset: $direction, $overscroll")
                // Triggers when direction 3 is reported and the overscroll returns to exactly 0
                // just after a negative value; previousOffset is updated after the check, so it
                // holds the previous callback's value.
                if (direction == 3 && previousOffset < 0 && overscroll == 0f) {
                    TerminalActivity.launch(context, AllFeatureDetailFragment::class.java, null, 0)

                    val linearLayout1 = all_feature_linear_layout
                    val count = linearLayout1?.childCount
                    if (linearLayout1 != null) {
                        // The blank view is re-added, and the row scrolled back to its start, only
                        // when the row holds exactly 4 children.
                        if (count == 4) {
                            all_feature_linear_layout.addView(icon, params)
                            all_feature_scroll.scrollTo(0, 0)
                        }
                    }
                }
                previousOffset = overscroll
            }
        })

        ScrollWatcher().registerScrollListener(all_feature_scroll, object:ScrollCallback {

           override fun onScrollChanged(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
               val child = all_feature_linear_layout

               val width = child.width
               val scrollWidth = all_feature_scroll.width

               // maxX is the furthest horizontal scroll position. For a 1500 px row in a 1080 px
               // scroll view it is 420, and reaching scrollX 420 removes the blank view. maxX 0 is
               // excluded, as when both widths are still 0 before layout.
               val maxX = width - scrollWidth
               log("scroll: $scrollX, $maxX")
               if (scrollX == maxX && maxX != 0) {
                   all_feature_linear_layout.removeView(icon)
               }

           }
       }

    )// ScrollListener

    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        guideShown = false

    }

    @Subscribe
    fun onPrayTimeLoaded(event: PrayTimeEvent) {
        val parentFragment = parentFragment
        if (parentFragment != null && parentFragment is HomeFragment) {
            // Only a HomeFragment parent triggers the guide, and the guide is deferred until that
            // parent reports its app bar settled.
            parentFragment.runWhenAppBarSettled(Runnable { showPrayTimeGuide() })
        }
    }

    @Subscribe
    fun onThemeChange(event: ThemeChangeEvent) {
        // Existing views are removed first because populateFeatures only appends; this also
        // detaches the blank view so it can be added again.
        all_feature_linear_layout.removeAllViews()
        populateFeatures()
    }

}
