/*
 * Builds a prayer-time feedback screen from today's PrayTimeEntity rows, showing each row as a
 * checkable item and turning the checked rows into a JSON feedback event. The map field is the
 * shared state. onViewCreated fills it with one entry per row and pre-checks the row matching the
 * "prayTime" argument. The adapter's checkbox listeners update it, and buildFeedbackJson reads its
 * true entries.
 */
package com.galvinex.solat.feedback

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.activeandroid.query.Select
import com.galvinex.solat.R
import com.galvinex.solat.home.entity.PrayTimeEntity
import com.galvinex.solat.storage.GeneralStorage
import galvinex.com.common.base.BaseTerminalActivity
import galvinex.com.common.base.TerminalLauncher
import org.json.JSONArray
import org.json.JSONObject
import unnamed.BaseItemAdapter
import unnamed.BaseViewHolder
import unnamed.ListDivider
import unnamed.PrayerNames
import unnamed.TimeUtil

class PrayTimeFeedbackFragment : BaseFeedbackFragment() {

    /**
     * Only the value 2 shows times as stored; any other value passes them through
     * TimeUtil.to12Hour.
     */
    var lang: Int = 1
    lateinit var translator: PrayerNames
    /**
     * Checked state per row, keyed by entity; a null or missing value binds as unchecked. It stays
     * empty when today has no rows, so buildFeedbackJson then sends an empty praytime array.
     */
    val map = HashMap<PrayTimeEntity, Boolean?>()

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as BaseTerminalActivity).setTitleText(getString(R.string.feedback_pray_time))
        lang = GeneralStorage(context).lang
        translator = PrayerNames()

        val praytimeView = LayoutInflater.from(context).inflate(R.layout.layout_feedback_praytime, view as ViewGroup, false)
        val recyclerView = praytimeView.findViewById<RecyclerView>(R.id.recyclerView)

        // A row starts checked only when its key equals this value.
        val prayTime = arguments.getSerializable("prayTime") as String?
        val prayTimeItems = Select().from(PrayTimeEntity::class.java).where("cDate = ?", TimeUtil.todayDateKey()).execute<PrayTimeEntity>()
        // Even with no rows the inflated view is still added below, so the input area still shows.
        if (prayTimeItems.isEmpty()) {
            val hint = praytimeView.findViewById<TextView>(R.id.titleTv)
            hint.visibility = View.GONE
            recyclerView.visibility = View.GONE
        } else {
            for (item in prayTimeItems) {
                if (item.key == prayTime) {
                    map[item] = true
                } else {
                    map[item] = false
                }
            }
            recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            recyclerView.addItemDecoration(ListDivider.Builder(context).dimenRes(R.dimen.divider).build())
            recyclerView.adapter = object : BaseItemAdapter<PrayTimeEntity, BaseViewHolder>(R.layout.item_feedback_praytime, prayTimeItems) {
                override fun convert(holder: BaseViewHolder?, item: PrayTimeEntity?) {
                    holder!!.setText(R.id.pray_time_name_tv, translator.localizedPrayerName(context, item!!.key))
                    holder.setText(R.id.pray_time_value_tv, if (lang == 2) item.value else TimeUtil.to12Hour(item.value))
                    // The listener is cleared before setChecked so that the old listener from a
                    // recycled holder does not write this item's state into the previous item's
                    // map entry.
                    holder.getView<CheckBox>(R.id.pray_time_cb).setOnCheckedChangeListener(null)
                    holder.setChecked(R.id.pray_time_cb, map[item] ?: false)
                    holder.setOnCheckedChangeListener(R.id.pray_time_cb) { _, isChecked ->
                        map[item] = isChecked
                    }
                    // Tapping the row flips the checkbox, which fires the listener above and so
                    // updates map.
                    holder.setOnClickListener(R.id.root, CheckToggleListener(holder))
                }
            }
        }

        addInputView(praytimeView)
    }

    override fun buildFeedbackJson(): JSONObject {
        val json = JSONObject()
        json.put("event", "praytime")
        val detail = JSONObject()
        val prayTimeArray = JSONArray()
        // Each checked row becomes "key,value", e.g. key fajr and value 05:50 give "fajr,05:50".
        // The order follows HashMap iteration, not the list order.
        map.keys.filter { map[it] == true }.forEach { prayTimeArray.put("${it.key},${it.value}") }
        detail.put("praytime", prayTimeArray)
        detail.put("automatic", mGeneralStorage.getAutomatic())
        if (mGeneralStorage.getAutomatic()) {
            val lastKnownLocation = mGeneralStorage.getLastKnownLocation()
            // A missing location is sent as the literal string "null", and the pair is longitude
            // first.
            detail.put("coordination", if (lastKnownLocation == null) "null" else "${lastKnownLocation.longitude}, ${lastKnownLocation.latitude}")
        }
        detail.put("country", mGeneralStorage.getCountry())
        detail.put("state", mGeneralStorage.getLastKnownState())
        detail.put("zone", mGeneralStorage.getLastKnownZone())
        json.put("detail", detail)
        return json
    }

    private class CheckToggleListener(private val holder: BaseViewHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            holder.getView<CheckBox>(R.id.pray_time_cb).run {
                isChecked = !isChecked
            }
        }
    }

    companion object {
        fun start(context: Context, prayTime: String?) {
            val args = Bundle()
            args.putString("prayTime", prayTime)
            (TerminalLauncher.Companion).launchFragmentWithTheme(context, PrayTimeFeedbackFragment::class.java, 0, args)
        }
    }
}
