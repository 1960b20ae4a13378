/*
 * Shows the names from a bundled JSON asset in a RecyclerView and highlights the row being recited
 * while the audio plays. The view setup reads two assets: 99names.json for the rows and
 * 99namesTimeStamp.json for each name's start and end seconds. The player base class calls
 * updateProgress with the play position. That method finds the matching timestamp, stores its
 * index in playingIndex and asks the adapter to redraw the affected rows. The adapter's convert
 * colours each row by comparing its position with playingIndex.
 */
package com.galvinex.solat.ntnname

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.galvinex.solat.R
import com.galvinex.solat.playable.BottomPlayableFragment
import com.galvinex.solat.storage.GeneralStorage
import galvinex.com.abs.AdMarker
import galvinex.com.common.base.BaseTerminalActivity
import unnamed.BaseItemAdapter
import unnamed.BaseViewHolder
import unnamed.DividerDecoration
import java.io.IOException
import java.nio.charset.Charset

class NightyNineNamesFragment : BottomPlayableFragment(), AdMarker {

  /**
   * Holds one entry per name, in the same order as the list rows, because updateProgress uses a
   * timestamp's position as the row index.
   */
  lateinit var timestamps: ArrayList<Timestamp>

  /**
   * Read from GeneralStorage in onViewCreated. The value 2 selects the Indonesian translation and
   * any other value selects the English one.
   */
  var lang = 0
    private set
  private var mp3Url = ""

  override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
      savedInstanceState: Bundle?): View? {

    (this.activity as BaseTerminalActivity).setTitle(R.string.home_99name)
    mp3Url = mGeneralStorage.get99NameMp3Url()

    return attachToSwipeBack(inflater?.inflate(R.layout.fragment_nighty_nine, container, false))
  }

  override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    loadTimestamps()
    lang = GeneralStorage(context).getLang()

    requireView().findViewById<RecyclerView>(R.id.recyclerView)
        .layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
        DividerDecoration.Builder(
            context).sizeResId(R.dimen.divider).build())
    val names = loadNames()

    // An empty result, which loadNames returns when the read fails, leaves the adapter's data
    // unchanged.
    if (names.isNotEmpty()) {
      adapter.setNewData(names)
    }
    requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
  }

  fun loadTimestamps() {
    try {
      val `is` = requireContext().resources.assets.open("99namesTimeStamp.json")
      val size = `is`.available()
      val buffer = ByteArray(size)
      `is`.use { it.read(buffer) }
      val json = String(buffer, Charset.forName("UTF-8"))

      timestamps = Gson().fromJson(json, TimestampListToken().type)
    } catch (ex: IOException) {
      ex.printStackTrace()
    }
  }

  fun loadNames(): List<Names> {
    try {
      val `is` = requireContext().resources.assets.open("99names.json")
      val size = `is`.available()
      val buffer = ByteArray(size)
      `is`.use { it.read(buffer) }
      val json = String(buffer, Charset.forName("UTF-8"))

      return Gson().fromJson(json, NamesListToken().type)
    } catch (ex: IOException) {
      ex.printStackTrace()
      return ArrayList()
    }

  }

  override fun getAudioResId(): String? {
    return mp3Url
  }

  var playingIndex = -1
    private set

  override fun updateProgress(time: Int) {
    super.updateProgress(time)

    log("time chaged: " + time + ". stamps: " + timestamps.size)

    // Highlight the name whose time range contains the current position
    var index = 0
    for (t in timestamps) {
      // Positions are compared in milliseconds against stamps in seconds, and both ends are
      // exclusive. For a stamp of 3 to 5 s, time 4000 matches, while 3000 or 5000 matches nothing
      // and clears the highlight below.
      if (time > t.startTime * 1000 && time < t.endTime * 1000) {
        if (index != playingIndex) {
          log("found: " + index)
          adapter.notifyItemChanged(index)
          // Redraws the new row, the row above it and the old row. convert runs on the next layout
          // pass, so it reads the updated playingIndex.
          if (index >= 1) adapter.notifyItemChanged(index - 1)
          if (playingIndex >= 0) adapter.notifyItemChanged(playingIndex)
          playingIndex = index
          (requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, 0)
        }
        return
      }

      index++
    }

    // No stamp contains the position, so the old row is redrawn without highlight and no row is
    // marked as playing.
    if (playingIndex >= 0) {
      adapter.notifyItemChanged(playingIndex)
    }
    playingIndex = -1
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  private val adapter = object : BaseItemAdapter<Names, BaseViewHolder>(
      R.layout.nighty_nine_names_item) {
    override fun convert(holder: BaseViewHolder?, item: Names?) {
      if (holder != null && item != null) {
        holder.setBackgroundRes(R.id.background,
            if (holder.adapterPosition == playingIndex) R.color.playing else R.color.transparent)

        holder.setText(R.id.ntnn_arabic, item.arabicTitle)
        // Rows are numbered from 1, so position 0 shows as "1." followed by the romanized title.
        holder.setText(R.id.ntnn_romaji, (holder.adapterPosition + 1).toString() + "." + item.romajiTitle)
        holder.setText(R.id.ntnn_translate, if (lang == 2) item.indonesiaTitle else item.englishTitle)
      }
    }

  }
}
