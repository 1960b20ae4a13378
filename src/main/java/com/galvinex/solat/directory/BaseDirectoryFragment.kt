/*
 * Shows a scrollable list of directory items and keeps it in step with favourite changes made
 * elsewhere. The list comes in through the fragment arguments, built by buildArgs, and is handed
 * to an inner RecyclerView adapter. While the view exists, the fragment is subscribed to EventBus,
 * and each FavouriteChangeEvent either appends the entry or removes it by string id. Tapping a row
 * opens DirectoryDetailFragment with that row's item as its arguments.
 */
package com.galvinex.solat.directory

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galvinex.solat.R
import com.galvinex.solat.common.fragment.BaseSecondaryFragment
import com.galvinex.solat.directory.entity.common.DirectoryEntry
import galvinex.com.common.base.TerminalLauncher
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.Serializable

class BaseDirectoryFragment : BaseSecondaryFragment() {

    /**
     * Assigned in onCreateView before the EventBus registration, so onFavouriteChanged, which uses
     * it, cannot arrive before it is set.
     */
    lateinit var mAdapter : DirectoryAdapter

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The "data" key matches buildArgs; with no list the adapter holds null and reports zero
        // items.
        val list = arguments?.getSerializable("data") as ArrayList<DirectoryItem>?
        mAdapter = DirectoryAdapter(list)
        // This registration is paired with the unregister in onDestroyView, so a view that is
        // recreated registers again without a duplicate subscription.
        EventBus.getDefault().register(this)
        return inflater?.inflate(R.layout.fragment_base_list_solat, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
            view!!.findViewById<RecyclerView>(R.id.recyclerView).run {
                layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            }
            view.findViewById<RecyclerView>(R.id.recyclerView).run {
                adapter = this@BaseDirectoryFragment.mAdapter
            }
    }


    /**
     * Receives the events posted by the favourite button in DirectoryDetailFragment.
     */
    @Subscribe
    fun onFavouriteChanged(event: FavouriteChangeEvent?){
        mAdapter.updateFavourite(event?.getEntry())
    }

    inner class DirectoryAdapter(private val items : ArrayList<DirectoryItem>?) : RecyclerView.Adapter<DirectoryViewHolder>(){
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): DirectoryViewHolder {
            val v = LayoutInflater.from(activity).inflate(R.layout.item_base_list, parent, false)
            return DirectoryViewHolder(v)
        }

        override fun onBindViewHolder(holder: DirectoryViewHolder?, position: Int) {
            val item = items?.get(position)
            holder?.bind(item)
        }

        override fun getItemCount(): Int {
            return items?.size ?: 0
        }

        /**
         * A favourited entry is appended at the end with a full refresh. An unfavourited one is
         * found by a linear search on getStringId, and only the first match is removed. For
         * example, with ids [a, b, c] and b unfavourited, i reaches 1, b is removed, and row 1 is
         * notified.
         */
        fun updateFavourite(entry: DirectoryEntry?) {
            log("set: ${entry?.name}, ${entry?.getStringId()}")
            if (entry?.isFavourite == true) {
                if (entry != null) {
                    items?.add(entry)
                    notifyDataSetChanged()
                }
            } else {
                items?.let {
                    var i = 0
                    for(item in it){
                        log("have: ${item.getTitle()}, ${item.getStringId()}")
                        if(item.getStringId() == entry?.getStringId() ){
                            log("found")
                            items?.removeAt(i)
                            notifyItemRemoved(i)
                            // Leaving the loop right after removeAt keeps the for-iterator from
                            // continuing over a list it no longer matches.
                            break
                        }
                        i ++
                    } }
            }
        }
    }

    class DirectoryViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView){
        private val titleView : TextView
        private val subView : TextView

        init {
            titleView = itemView.findViewById<TextView>(R.id.title)
            subView = itemView.findViewById<TextView>(R.id.sub)
        }

        fun bind(item : DirectoryItem?){
            titleView.text = item?.getTitle()
            subView.text = item?.getSub()
            // The click handler captures this bound item, so a recycled holder opens whatever it
            // was bound to last.
            itemView.setOnClickListener {
                val f = DirectoryDetailFragment()
                (TerminalLauncher.Companion).launchFragmentWithTheme(itemView.context,
                        DirectoryDetailFragment::class.java, 0, f.newArgs(item as DirectoryEntry))
            }
        }
    }

    companion object ArgsFactory {
        /**
         * Stores the list under "data", the same key that onCreateView reads back.
         */
        fun buildArgs(list : ArrayList<out DirectoryItem>?): Bundle {
            val b = Bundle()
            b.putSerializable("data", list as Serializable)
            return b
        }
    }

}
