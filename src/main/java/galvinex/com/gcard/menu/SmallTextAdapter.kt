/*
 * Binds each string in the list to a row inflated from item_text_small; the row's root view is the
 * TextView that shows the string. Null items or holders are skipped.
 */
package galvinex.com.gcard.menu

import android.content.Context
import android.widget.TextView
import galvinex.com.gcard.R
import unnamed.BaseItemAdapter
import unnamed.BaseViewHolder

class SmallTextAdapter(private val context: Context, data: List<String>) : BaseItemAdapter<String, BaseViewHolder>(R.layout.item_text_small, data) {

    override fun convert(holder: BaseViewHolder?, item: String?) {
        if (item != null && holder != null) {
            val textView = holder.itemView as TextView
            textView.text = item
        }
    }

}
