/*
 * Keeps the ZakatIndex list behind a grid of saved calculations. replaceItems reloads the whole
 * list, addItem appends a new one, and updateItem swaps in an edited one found through
 * ZakatIndex.equals, which compares stored row ids. Each cell opens its calculation in the
 * calculator through the owning ZakatFragment.
 */
package com.galvinex.solat.zakat

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galvinex.solat.R

/**
 * Grid of saved calculations: each cell shows the title and the zakat due, and a tap opens the
 * calculation again in the calculator.
 */
class ZakatOverallAdapter(private val fragment: ZakatFragment) : RecyclerView.Adapter<ZakatOverallAdapter.IndexHolder>() {

    val items = arrayListOf<ZakatIndex>()

    fun replaceItems(list: List<ZakatIndex>?) {
        items.clear()
        if (list != null) {
            items.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun addItem(index: ZakatIndex) {
        items.add(index)
        notifyItemInserted(items.size - 1)
    }

    /** Replaces the stored row equal to [index]; an index not in the grid is ignored. */
    fun updateItem(index: ZakatIndex) {
        // indexOf matches by stored row id, so a freshly loaded copy of the same row is found. An
        // index with no id matches only itself.
        val position = items.indexOf(index)
        if (position < 0) {
            return
        }
        items[position] = index
        notifyItemChanged(position)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndexHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_base_list, parent, false)
        return IndexHolder(v)
    }

    override fun onBindViewHolder(holder: IndexHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class IndexHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleView = view.findViewById<TextView>(R.id.title)
        private val subView = view.findViewById<TextView>(R.id.sub)

        fun bind(index: ZakatIndex) {
            val context = itemView.context
            // A blank or null title falls back to the section name.
            titleView.text = if (index.title.isNullOrBlank()) context.getString(R.string.home_zakat) else index.title
            // A null currency shows no currency prefix.
            subView.text = context.getString(R.string.zakat_due_format, index.currency ?: "", index.zakat)
            // The listener is set again on every bind because holders are reused, so it always
            // opens the index now shown.
            itemView.setOnClickListener {
                fragment.start(ZakatCalculateFragment.factory.newInstance(index))
            }
        }
    }
}
