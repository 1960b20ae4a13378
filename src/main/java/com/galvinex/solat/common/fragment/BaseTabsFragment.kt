/*
 * Hosts a ViewPager whose pages come from the subclass's pagerAdapter, and puts a matching row of
 * tab buttons into the hosting activity's title bar. The adapter is attached in onViewCreated,
 * then the header controller is built, and the header is synced again on each fragment resume.
 */
package com.galvinex.solat.common.fragment

import android.os.Bundle
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import galvinex.com.common.base.BaseTerminalActivity

abstract class BaseTabsFragment : BaseFragment() {

  lateinit var tabHeader: TabHeaderController

  override fun onCreateView(inflater: LayoutInflater?, group: ViewGroup?, bundle: Bundle?): View {
    return inflater!!.inflate(galvinex.com.common.R.layout.fragment_base_tabs, group, false)
  }

  override fun onViewCreated(view: View, bundle: Bundle?) {
    super.onViewCreated(view, bundle)
    setupTabs(view)
  }

  private fun setupTabs(view: View) {
    val pager = view.findViewById<ViewPager>(galvinex.com.common.R.id.pager)
    // This must be set before TabHeaderController is built, because its constructor reads the
    // pager's adapter and requires it to be non-null.
    pager.adapter = pagerAdapter

    tabHeader = TabHeaderController(context, pager,
        (_mActivity as BaseTerminalActivity).titleBarContainer
    )
  }

  override fun onFragmentResume() {
    super.onFragmentResume()
    tabHeader.syncSelection()
  }

  open fun clearViewCache() {
    viewCache?.clear()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // The header sits in the activity's title bar, which outlives this view.
    (tabHeader.radioGroup.parent as? ViewGroup)?.removeView(tabHeader.radioGroup)
    clearViewCache()
  }


  /**
   * Return an non null pager adapter
   */
  abstract val pagerAdapter: FragmentPagerAdapter?
  private var viewCache: HashMap<Any, Any>? = null
}
