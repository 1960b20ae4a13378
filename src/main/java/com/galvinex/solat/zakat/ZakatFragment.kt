/*
 * Shows every stored ZakatIndex in a two-column grid and keeps it current from ZakatIndexEvent
 * posts on the default EventBus. onViewCreated registers, builds and attaches the adapter, queues
 * an exchange-rate download and loads the records; onDestroyView unregisters. The add button opens
 * ZakatCalculateFragment with a null argument through the hosting activity.
 */
package com.galvinex.solat.zakat

import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.activeandroid.query.Select
import com.galvinex.solat.R
import com.galvinex.solat.common.fragment.BaseSecondaryFragment
import galvinex.com.common.base.BaseTerminalActivity
import me.yokeyword.fragmentation.SupportFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ZakatFragment: BaseSecondaryFragment()  {
  override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val v = inflater?.inflate(R.layout.fragment_zakat, container, false)

    return attachToSwipeBack(v)
  }

  lateinit var adapter: ZakatOverallAdapter
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    EventBus.getDefault().register(this)

    // Assigned before setupRecycler and loadItems, which both read this lateinit field.
    adapter = ZakatOverallAdapter(this)

    (activity as BaseTerminalActivity).setTitle(R.string.home_zakat)
    setupRecycler()

    // Nothing here waits for the rates.
    ExchangeRateStore(context).fetchRates()

    loadItems()

  }

  override fun onDestroyView() {
    super.onDestroyView()

    // Pairs with the register in onViewCreated, so events stop once the views are gone.
    EventBus.getDefault().unregister(this)
  }

  @Subscribe
  fun onZakatModified(event: ZakatIndexEvent) {
    // A known index is updated in place and an unknown one is appended, so one event type serves
    // both new and changed records.
    if (adapter.items.contains(event.index)) {
      adapter.updateItem(event.index)
    } else {
      adapter.addItem(event.index)
    }
  }
  fun setupRecycler() {
    view!!.findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(GridLayoutManager(context, 2))
    view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

    view!!.findViewById<FloatingActionButton>(R.id.ab).setOnClickListener(object : View.OnClickListener {
     override fun onClick(v: View?) {
       start(ZakatCalculateFragment.factory.newInstance(null))
     }

    })
  }

  override fun start(toFragment: SupportFragment?) {
    (activity as BaseTerminalActivity).addFragment(toFragment)
  }

  fun loadItems() {
    val items = Select().from(ZakatIndex::class.java).execute<ZakatIndex>()
    adapter.replaceItems(items)
  }
}
