/*
 * Shows the sound settings for one prayer time: a reminder-offset picker and a list of sound
 * choices. The list's first two rows are the "none" and "silence" choices, and the rest are stored
 * azan sounds. Tapping a row writes the choice into SoundPreferences, rebinds the azan service,
 * posts a PraySoundEvent for listening screens and redraws the list. Sounds whose URL starts with
 * "http" are downloaded first behind a progress dialog, and their local path becomes the stored
 * reminder key. Only one service connection is held at a time: each bind unbinds the previous one,
 * and onDestroyView releases the last.
 */
package com.galvinex.solat.parytime

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.activeandroid.query.Select
import com.galvinex.solat.R
import com.galvinex.solat.home.entity.PrayTimeEntity
import com.galvinex.solat.playable.BasePlayableFragment

import galvinex.com.common.base.BaseTerminalActivity
import galvinex.com.common.base.TerminalLauncher

import kotlinx.android.synthetic.main.fragment_praytime_setting.*

import org.greenrobot.eventbus.EventBus

import unnamed.BaseItemAdapter
import unnamed.BaseViewHolder
import unnamed.DividerDecoration
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloader
import unnamed.FileNames
import unnamed.PrayerNames

class PrayTimeSettingFragment : BasePlayableFragment() {

    companion object Launcher {
        /**
         * Puts the entity under the "entity" key, which onViewCreated reads back, and opens this
         * fragment through TerminalLauncher.
         */
        fun start(context: Context, entity: PrayTimeEntity) {
            val bundle = Bundle().apply {
                putSerializable("entity", entity)
            }

            (TerminalLauncher.Companion).launchFragment(context, PrayTimeSettingFragment::class.java, bundle)
        }
    }

    /**
     * Created in onViewCreated; all per-prayer state (locker flags, reminder offset, reminder key)
     * is read and written through it by entity.key.
     */
    lateinit var praySound: SoundPreferences
    lateinit var adapter: BaseItemAdapter<AzanSound, BaseViewHolder>
    /**
     * The connection currently bound, or null; kept so bindAzanService and onDestroyView can
     * unbind it before replacing or dropping it.
     */
    private var azanConnection: AzanServiceConnection? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_praytime_setting, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        praySound = SoundPreferences(context)

        // Requires the "entity" argument set by start; the cast fails if it is missing or of
        // another type.
        val entity = arguments.getSerializable("entity") as PrayTimeEntity
        (activity as BaseTerminalActivity).setTitleText(PrayerNames().localizedPrayerName(context, entity.key))

        updateReminderTime(entity)

        setupReminderList(entity)
    }

    private fun updateReminderTime(entity: PrayTimeEntity) {
        // remind_time and AzanSound.getOffsetOptions() are matched by index, so the stored reminder
        // must be one of offsetOptions and both arrays must stay the same length and order.
        val reminderTimeOptions = resources.getStringArray(R.array.remind_time)
        val reminderTimeOffest = AzanSound.getOffsetOptions()

        val optionPosition = reminderTimeOffest.indexOf(praySound.getReminder(entity.key))
        text_reminder_time.text = reminderTimeOptions[optionPosition]

        btn_reminder_time.setOnClickListener {
            // Taps do nothing while the label is disabled, which per the rule at the end of this
            // method means the locker is neither on nor enabled.
            if (!text_reminder_time.isEnabled) return@setOnClickListener
            // Recomputed at click time so the dialog checks the offset stored now, not the one
            // stored when the view was created.
            val checked = AzanSound.getOffsetOptions().indexOf(praySound.getReminder(entity.key))

            AlertDialog.Builder(context)
                    .setSingleChoiceItems(R.array.remind_time, checked, { di, which ->
                        praySound.setReminder(entity.key, AzanSound.getOffsetOptions()[which])
                        text_reminder_time.text = resources.getStringArray(R.array.remind_time)[which]
                        di.dismiss()
                    })
                    .show()
        }

        // The picker is usable only when a sound or silence is chosen, i.e. when either locker
        // flag is set.
        text_reminder_time.isEnabled = praySound.isLockerOn(entity.key) || praySound.isLockerEnabled(entity.key)
    }

    private fun setupReminderList(entity: PrayTimeEntity) {
        val timeKey = entity.key

        // The data comes from preparePlayer, so position 0 is always "none", position 1 is
        // "silence" and later positions are stored sounds.
        adapter = object : BaseItemAdapter<AzanSound, BaseViewHolder>(R.layout.item_adhan_sound, preparePlayer(timeKey)) {
            override fun convert(holder: BaseViewHolder?, item: AzanSound?) {
                if (holder != null && item != null) {
                    // Captured when the row is bound and reused by the click listeners below to
                    // decide which case applies.
                    val position = holder.position()
                    var name = item.name
                    // Only the displayed text is localized; item.name keeps the raw placeholder
                    // name, which the icon choice below still compares against.
                    if (name == AzanSound.getNameNone()) {
                        name = this@PrayTimeSettingFragment.context.getString(R.string.none)
                    } else if (name == AzanSound.getNameSilence()) {
                        name = this@PrayTimeSettingFragment.context.getString(R.string.silence)
                    }
                    holder.setText(R.id.adhan_sound_title, name)
                    holder.setImageResource(R.id.adhan_sound_icon,
                            if (item.name == AzanSound.getNameNone()) R.drawable.ic_disable_gray else if (item.name == AzanSound.getNameSilence()) R.drawable.ic_sound_off_gray else R.drawable.ic_sound_on)

                    holder.setVisible(R.id.adhan_play, item.hasAudio())
                    // The pause icon shows only on the row whose playUrl equals currentUrl; every
                    // other row with audio shows play.
                    holder.setImageResource(R.id.adhan_play, if (currentUrl == item.playUrl) R.drawable.ic_azan_pause else R.drawable.ic_azan_play)

                    holder.setVisible(R.id.adhan_sound_tick, isSelected(entity.key, position))

                    holder.setOnClickListener(R.id.adhan_play, View.OnClickListener {
                        togglePlayback(item.playUrl)
                        // Redraws all rows so the play/pause icon check above runs again for every
                        // item.
                        refresh()
                    })

                    holder.setOnClickListener(R.id.rootView, View.OnClickListener {
                        // The rows map to flag pairs as (isLockerOn, isLockerEnabled): row 0
                        // "none" gives false/false, row 1 "silence" gives false/true, and a sound
                        // row gives true/true plus a reminder key.
                        when (position) {
                            0 -> {
                                praySound.updateLockerState(timeKey, false)
                                praySound.setLockerEnabled(timeKey, false)

                                // Rebinding hands the service a fresh connection, which asks it to
                                // play for this prayer key once connected.
                                bindAzanService(entity)

                                EventBus.getDefault().post(PraySoundEvent(entity))
                                adapter.refresh()

                                // With both flags cleared, the reminder picker no longer applies.
                                text_reminder_time.isEnabled = false
                            }

                            1 -> {
                                praySound.updateLockerState(timeKey, false)
                                praySound.setLockerEnabled(timeKey, true)

                                bindAzanService(entity)

                                EventBus.getDefault().post(PraySoundEvent(entity))
                                adapter.refresh()

                                // Silence keeps the locker enabled, so the reminder offset stays
                                // selectable.
                                text_reminder_time.isEnabled = true
                            }

                            else -> {
                                selectAzanSound(timeKey, adapter.getItem(position), entity)

                                // For a remote sound the flags change only after the download
                                // completes, so this reads the previous state; the download
                                // callback re-enables the label itself.
                                text_reminder_time.isEnabled = praySound.isLockerOn(timeKey) || praySound.isLockerEnabled(timeKey)
                            }
                        }
                    })
                    holder.setViewType(1)
                }
            }

            // Decides the tick mark. For example, isLockerOn false with isLockerEnabled true ticks
            // only row 1. A sound row needs both flags true and its playUrl equal to the stored
            // reminder key.
            private fun isSelected(timeKey: String, position: Int): Boolean {
                return when (position) {
                    0 -> return !praySound.isLockerOn(timeKey) && !praySound.isLockerEnabled(timeKey)
                    1 -> return !praySound.isLockerOn(timeKey) && praySound.isLockerEnabled(timeKey)
                    else -> return praySound.isLockerOn(timeKey) && praySound.isLockerEnabled(timeKey) && data[position].playUrl == praySound.getReminderKey(timeKey)
                }
            }
        }

        reminder_list.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = this@PrayTimeSettingFragment.adapter
            addItemDecoration(DividerDecoration.Builder(this@PrayTimeSettingFragment.context)
                    .dimen(R.dimen.divider)
                    .build())
        }
    }

    /**
     * Does nothing once the fragment is destroyed. Flags of 0 omit BIND_AUTO_CREATE, so the bind
     * does not create the service and the connection fires only if it is already running.
     */
    private fun bindAzanService(entity: PrayTimeEntity) {
        if (isDestroyed) {
            return
        }

        // Unbinding first keeps at most one live connection in this fragment.
        azanConnection?.let { context.unbindService(it) }
        val connection = AzanServiceConnection(entity)
        azanConnection = connection
        context.bindService(Intent(context, AzhanService.getServiceClass()),
                connection,
                0)
    }

    private fun selectAzanSound(timeKey: String, item: AzanSound, entity: PrayTimeEntity) {
        val playUrl = item.playUrl
        // Also matches "https" URLs; any other value is treated as an already local path.
        if (playUrl.startsWith("http")) {
            // For example, a URL ending in a file name is saved under that name inside the azan
            // directory.
            val localPath = FileNames.azanDirectory(context) + FileNames.fileNameFromPath(playUrl)
            // The Runnable runs only from the download's completed callback; on error or warn
            // nothing is saved and the preferences stay unchanged.
            downloadAzanSound(playUrl, localPath, Runnable {
                // Save to DB
                item.setPath(localPath)
                // Persists the local path on the sound row so the file is associated with it.
                item.save()

                // Update stored sound key
                praySound.updateLockerState(timeKey, true)
                praySound.setLockerEnabled(timeKey, true)
                // The stored reminder key is the local file path, not the remote URL.
                praySound.setReminderKey(timeKey, localPath)

                bindAzanService(entity)

                EventBus.getDefault().post(PraySoundEvent(entity))
                adapter.refresh()
                // The download can finish after the view is gone, so the label is touched only
                // while the fragment is alive.
                if (!isDestroyed) text_reminder_time.isEnabled = true
            })
        } else {
            // A local sound needs no download, so the same updates happen at once; the label's
            // enabled state is set by the row click handler.
            praySound.updateLockerState(timeKey, true)
            praySound.setLockerEnabled(timeKey, true)
            praySound.setReminderKey(timeKey, playUrl)

            bindAzanService(entity)

            EventBus.getDefault().post(PraySoundEvent(entity))
            adapter.refresh()
        }
    }

    private fun downloadAzanSound(url: String, filePath: String, onDone: Runnable) {
        // A determinate dialog whose progress runs from 0 to 100 while the file downloads.
        val crashAlertDialog = ProgressDialog(context)
                .apply {
                    setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                    isIndeterminate = false
                    setTitle(R.string.loading)
                    max = 100
                }
        crashAlertDialog.show()
        val task = FileDownloader.getImpl()
                .create(url)
                .setPath(filePath)
                .setListener(object : FileDownloadListener() {
                    override fun pending(task: BaseDownloadTask, downloadSize: Int, fileSize: Int) {
                        log("azanload: pending")
                    }

                    override fun progress(task: BaseDownloadTask, downloadSize: Int, fileSize: Int) {
                        // Percentage of bytes received; for example, 512 of 2048 bytes gives (100
                        // * 0.25).toInt() = 25.
                        crashAlertDialog.progress = (100 * (downloadSize.toFloat() / fileSize)).toInt()
                    }

                    override fun completed(task: BaseDownloadTask) {
                        crashAlertDialog.dismiss()
                        onDone.run()
                        log("azanload: complete")
                    }

                    override fun paused(task: BaseDownloadTask, downloadSize: Int, fileSize: Int) {
                        log("azanload: paused")
                    }

                    // Error and warn dismiss the dialog without calling onDone, so no choice is
                    // stored.
                    override fun error(task: BaseDownloadTask, e: Throwable) {
                        crashAlertDialog.dismiss()
                        log("azanload: error")
                    }

                    override fun warn(task: BaseDownloadTask) {
                        crashAlertDialog.dismiss()
                        log("azanload: warn")
                    }
                })

        task.start()

        // Set after start, so any dismissal (completion, error, or the user cancelling) goes
        // through TaskDismissListener, which cancels the task only if it is still running.
        crashAlertDialog.setOnDismissListener(TaskDismissListener(task))
    }

    /**
     * Loads the sounds of one type: "subuh" gets the reminder type and every other key the azan
     * type. The rows are reversed and renamed in memory, then the two placeholder rows are
     * prepended.
     */
    private fun preparePlayer(timeKey: String): List<AzanSound> {
        val originalArray = Select().from(AzanSound::class.java)
                .where("type = ?", if ("subuh" == timeKey) AzanSound.getTypeReminder() else AzanSound.getTypeAzan())
                .execute<AzanSound>()

        originalArray.reverse()

        for (item in originalArray) {
            if (item.name == "Adhan") {
                item.name = "Adhan (Default)"
            } else if (!item.name.startsWith("Adhan (")) {
                log("item.name: " + item.name)
                item.name = "Adhan (" + item.name.replace("Adzan ", "") + ")"
            }
        }

        // Silence is inserted first and "none" second, both at index 0, so the final order is
        // none, silence, then the sounds, matching the row positions used in the click and tick
        // logic.
        originalArray.add(0, AzanSound(AzanSound.getNameSilence(), "", 0)) // silence
        originalArray.add(0, AzanSound(AzanSound.getNameNone(), "", 0)) // none

        return originalArray
    }


    /**
     * Releases the held connection when the view goes away; clearing the field keeps a later call
     * from unbinding the same connection twice.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        azanConnection?.let { context.unbindService(it) }
        azanConnection = null
    }


}
