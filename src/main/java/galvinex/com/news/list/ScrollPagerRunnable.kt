/*
 * When run, smoothly scrolls the pager to one page past the position it was given.
 */
package galvinex.com.news.list

import galvinex.com.news.view.WrapContentViewPager

class ScrollPagerRunnable(private val pager: WrapContentViewPager, private val currentPos: Int) : Runnable {

    override fun run() {
        pager.setCurrentItem(currentPos + 1, true)
    }
}
