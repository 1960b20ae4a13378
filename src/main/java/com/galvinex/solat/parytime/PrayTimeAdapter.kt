/*
 * Shows a sorted set of prayer times as list rows, each with a prayer icon, a sound-state icon, a
 * localized name and a time. setEntries swaps in a new set, empties the state-icon cache and
 * redraws. getView then fills each row by its position in the TreeSet's iteration order, and
 * caches each key's state icon until setEntries or clearIconCache runs. When highlightCurrent is
 * on, the row at findCurrentIndex is tinted with the theme color and drawn bold. openSettings
 * passes the entity at a position to PrayTimeSettingFragment.
 */
package com.galvinex.solat.parytime

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.galvinex.solat.R
import com.galvinex.solat.home.PrayTimeDrawables
import com.galvinex.solat.home.entity.PrayTimeEntity
import com.galvinex.solat.storage.GeneralStorage
import unnamed.PrayerNames
import unnamed.TimeUtil
import java.util.TreeSet

class PrayTimeAdapter(private val context: Context, private var highlightCurrent: Boolean) : BaseAdapter() {
    /**
     * Null until setEntries runs; getCount reports 0 meanwhile, but getEntity and findCurrentIndex
     * use !! and throw if called before then.
     */
    private var entries: TreeSet<PrayTimeEntity>? = null
    /**
     * State icon resource per entity key, filled lazily in getView so SoundPreferences is read
     * once per key; clearIconCache must be called after a sound setting changes or rows keep the
     * old icon.
     */
    private var cachedIcon: MutableMap<String, Int> = mutableMapOf()
    private val langProvider = PrayerNames()
    private val stateProvider = SoundPreferences(context)
    private val selectColor = context.resources.getColor(R.color.theme)
    private val deselectColor = context.resources.getColor(R.color.home_text)
    /**
     * Read once at construction, so a language change after this adapter is built does not change
     * how times are formatted.
     */
    private val lang = GeneralStorage(context).lang

    override fun getItem(position: Int): Any {
        return getEntity(position)
    }

    // Index of the first entry at or after the current time, -1 if there is none.
    private fun findCurrentIndex(): Int {
        var index = 0
        entries!!.forEach {
            // The clock is read again for every entry; with entries at indices 0, 1 and 2 and the
            // current time between the second and third, the result is 2, and after the last entry
            // it is -1, so no row is highlighted.
            if (TimeUtil.isAfter(it.value, TimeUtil.currentHourMinute()) || it.value == TimeUtil.currentHourMinute()) {
                return index
            }
            index++
        }
        return -1
    }

    fun setEntries(datas: TreeSet<PrayTimeEntity>) {
        entries = datas
        cachedIcon.clear()
        notifyDataSetChanged()
    }

    fun clearIconCache() {
        cachedIcon.clear()
    }

    override fun getCount(): Int {
        return entries?.size ?: 0
    }

    fun getEntity(position: Int): PrayTimeEntity {
        // Copies the set to an array so a position maps to iteration order; a position outside 0
        // until size throws.
        val l = entries!!.toTypedArray()
        return l[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row keeps its old colors and bold flags, so both branches below must reset
        // every one of them.
        val contentView = convertView ?: LayoutInflater.from(context).inflate(R.layout.pray_time_list_item, parent, false)
        val iconIv = contentView.findViewById<ImageView?>(R.id.pray_time_icon)
        val enableIv = contentView.findViewById<ImageView?>(R.id.pray_time_sound_ic)
        val nameTv = contentView.findViewById<TextView>(R.id.pray_time_name_tv)
        val timeTv = contentView.findViewById<TextView>(R.id.pray_time_time_tv)
        val entity = getEntity(position)

        entity?.apply {
            val key = entity.key
            iconIv?.setImageResource((PrayTimeDrawables.Companion).getIconRes(key))
            // The first lookup for a key misses and stores the provider's result; later rows with
            // that key reuse it.
            var stateRes = cachedIcon[entity.key]
            if (stateRes == null) {
                stateRes = stateProvider.getStateIconColored(entity.key)
                cachedIcon[key] = stateRes
            }
            enableIv?.setImageResource(stateRes)
            nameTv.text = langProvider.localizedPrayerName(context, key)
            // Language 2 shows the stored time as is, the others use the 12-hour form.
            timeTv.text = if (lang == 2) value else TimeUtil.to12Hour(value)
            // The current index is recomputed against the clock for each row, so the highlight
            // moves only when the list is redrawn.
            if (highlightCurrent && findCurrentIndex() == position) {
                iconIv?.setColorFilter(selectColor)
                enableIv?.setColorFilter(selectColor)
                nameTv.setTextColor(selectColor)
                timeTv.setTextColor(selectColor)
                nameTv.paint?.isFakeBoldText = true
                timeTv.paint?.isFakeBoldText = true
            } else {
                // The sound icon's filter is cleared rather than set to deselectColor, so it keeps
                // its drawable's own colors.
                enableIv?.clearColorFilter()
                iconIv?.setColorFilter(deselectColor)
                nameTv.setTextColor(deselectColor)
                timeTv.setTextColor(deselectColor)
                nameTv.paint?.isFakeBoldText = false
                timeTv.paint?.isFakeBoldText = false
            }
        }
        return contentView
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun openSettings(position: Int) {
        val entity = getEntity(position)
        PrayTimeSettingFragment.start(context, entity)
    }
}
