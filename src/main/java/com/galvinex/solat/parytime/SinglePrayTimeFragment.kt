/*
 * Lists one day's prayer times from a TreeSet passed in the arguments, flags whether that day is
 * today, and opens a time's settings when its row is tapped. The fragment is registered on
 * EventBus only between onViewCreated and onDestroyView. On each PraySoundEvent, posted when a
 * sound choice changes, it clears the adapter's icon cache and redraws the list.
 */
package com.galvinex.solat.parytime

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView

import com.galvinex.solat.R
import com.galvinex.solat.common.fragment.BaseFragment
import com.galvinex.solat.home.entity.PrayTimeEntity

import java.util.TreeSet

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import unnamed.TimeUtil

class SinglePrayTimeFragment : BaseFragment() {

    companion object Factory {
        /**
         * Stores the set under "list"; onViewCreated casts it back to TreeSet<PrayTimeEntity>.
         */
        fun newInstance(entities: TreeSet<PrayTimeEntity>): SinglePrayTimeFragment {
            return SinglePrayTimeFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("list", entities)
                }
            }
        }
    }

    var adapter: PrayTimeAdapter? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_single_pray_time, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Paired with the unregister in onDestroyView, so events reach this fragment only while
        // its view exists.
        EventBus.getDefault().register(this)

        val entities = arguments.getSerializable("list") as TreeSet<PrayTimeEntity>
        val listView = view!!.findViewById<ListView>(R.id.single_listView)
        val currentDateKey = TimeUtil.todayDateKey()
        // The set must be non-empty; only the first entry's date is compared with today's key, and
        // the adapter gets the result as a boolean.
        val entityDateKey = (entities.toArray()[0] as PrayTimeEntity).date
        log("$currentDateKey, $entityDateKey")
        adapter = PrayTimeAdapter(context, currentDateKey == entityDateKey)
        adapter!!.setEntries(entities)
        listView.adapter = adapter
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            adapter?.openSettings(position)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        EventBus.getDefault().unregister(this)
    }

    fun refreshAdapter() {
        adapter?.notifyDataSetChanged()
    }

    @Subscribe
    fun onPraySoundEvent(event: PraySoundEvent) {
        // The icon cache is cleared before notifying so the redrawn rows do not reuse icons from
        // the old sound state.
        adapter?.clearIconCache()
        adapter?.notifyDataSetChanged()
    }
}
