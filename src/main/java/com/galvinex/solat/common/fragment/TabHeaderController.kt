/*
 * Builds a radio-button tab strip for a ViewPager and keeps the two in step. There is one button
 * per adapter page, and each button's id equals its page position. Swiping to a page checks the
 * matching button, and checking a button smoothly scrolls the pager to that page. The strip is
 * added to the given parent during construction.
 */
package com.galvinex.solat.common.fragment

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import galvinex.com.common.R

class TabHeaderController(private val context: Context,
    val viewPager: ViewPager,
    private val parent: ViewGroup) {
  val radioGroup: RadioGroup
  private val logTag = "PopularFragment"

  init {
    // The page count is read once here, so pages added to the adapter later get no button.
    val adapter = viewPager.adapter!!
    val inflater = LayoutInflater.from(context)
    radioGroup = inflater.inflate(R.layout.layout_tab_header, parent, false) as RadioGroup

    viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrollStateChanged(i: Int) {}

      override fun onPageScrolled(i: Int, v: Float, i1: Int) {}

      override fun onPageSelected(i: Int) {
        radioGroup.check(i)
      }
    })

    Log.d(logTag, "count: " + adapter.count)
    var i = 0
    val last = adapter.count - 1
    while (last >= i) {
      val rb = inflater.inflate(R.layout.layout_item_tab, radioGroup, false) as RadioButton
      if (i == 0) {
        rb.isChecked = true
      }

      rb.text = adapter.getPageTitle(i)
      rb.id = i
      radioGroup.addView(rb)
      i++
    }

    // This listener is registered after the buttons are added, so pre-checking the first button
    // does not move the pager.
    radioGroup.setOnCheckedChangeListener(object: RadioGroup.OnCheckedChangeListener {
      override fun onCheckedChanged(group: RadioGroup?, i: Int) {
        // tab ids are the page positions
        if (i < adapter.count && i >= 0) {
          viewPager.setCurrentItem(i, true)
        }
      }
    })

    parent.addView(radioGroup)
  }

  /**
   * Makes every tab visible and re-checks the pager's current page; an empty group returns at
   * once.
   */
  fun syncSelection() {
    val last = radioGroup.childCount - 1
    if (last < 0) return

    var i = 0
    while (true) {
      val child = radioGroup.getChildAt(i)
      if (child.visibility != View.VISIBLE) child.visibility = View.VISIBLE
      radioGroup.check(viewPager.currentItem)
      if (i == last) break
      i++
    }
  }
}
