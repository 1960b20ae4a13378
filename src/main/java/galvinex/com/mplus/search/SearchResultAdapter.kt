/*
 * Shows news items as search results, coloring every occurrence of each space-separated keyword
 * term red in the author and title, and hiding the dismiss button. The keyword is mutable so the
 * owning fragment can retarget highlighting without building a new adapter.
 */
package galvinex.com.mplus.search

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import galvinex.com.mplus.R
import galvinex.com.mplus.news.DefaultNewsAdapter
import galvinex.com.mplus.news.home.BaseNewsHomeFragment
import galvinex.com.news.entity.v2.NewsItem
import galvinex.com.news.provider.NewsService
import unnamed.BaseViewHolder

class SearchResultAdapter(fragment: BaseNewsHomeFragment,
                          provider: NewsService, size: Int, keyword: String):
    DefaultNewsAdapter(fragment, provider, size) {

    /**
     * Read on each bind, so a new value takes effect for rows bound afterwards.
     */
    var keyword: String

    init {
        this.keyword = keyword
        disable()
    }

    override fun convert(helper: BaseViewHolder?, item: NewsItem?, payloads: MutableList<Any>?) {
        super.convert(helper, item, payloads)
        item?.apply {
            helper?.setText(R.id.feed_account_name, highlight(author))
            helper?.setText(R.id.feed_item_content, highlight(title))
            helper?.setVisible(R.id.feed_account_dismiss_btn, false)
        }
    }

    private fun highlight(s: String): SpannableString {
        val spannableString = SpannableString(s)
        spannableString.getSpans(0, spannableString.length, ForegroundColorSpan::class.java).forEach {
            spannableString.removeSpan(it)
        }

        val keywords = keyword.toLowerCase().split(" ")

        // Terms and text are both lowercased, so matching ignores case, and the positions found in
        // the lowercase copy are used as span ranges on the original string.
        val text = s.toLowerCase()

        // For example, keyword "Foo bar" on title "Bar of foobar" colors "bar" at 0 and 10 and
        // "foo" at 7.
        keywords.forEach {
            // Double spaces produce empty terms, and an empty term would match at every index
            // without the loop advancing.
            if (it.trim().isEmpty()) return@forEach
            var index = text.indexOf(it)
            while (index >= 0) {
                spannableString.setSpan(ForegroundColorSpan(Color.RED), index, index + it.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The search resumes after the end of each match, so overlaps are not counted:
                // "aa" in "aaa" is colored only at 0.
                index = text.indexOf(it, index + it.length);
            }
        }
        return spannableString
    }
}
