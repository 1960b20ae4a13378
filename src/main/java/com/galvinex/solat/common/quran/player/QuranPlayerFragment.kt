/*
 * A player control panel that sits inside a Quran detail screen, with a volume slider, playback
 * buttons, a loop counter and a progress bar. The volume slider is kept in step both ways: user
 * drags set the music stream volume, and a content observer on the system music-volume setting
 * writes outside changes back to the slider. The play, next, previous and close buttons call into
 * the parent QuranDetailFragment, and the loop button cycles a count kept in mGeneralStorage.
 * EventBus events (QuranPauseEvent, PlaybackRange) update the play icon, the time labels and the
 * progress bar. The EventBus subscription and the content observer are both registered in
 * onViewCreated and released in onDestroyView, so each view lifecycle stays balanced.
 */
package com.galvinex.solat.common.quran.player

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.galvinex.solat.R
import com.galvinex.solat.common.fragment.BaseFragment
import com.galvinex.solat.common.quran.QuranDetailFragment
import com.galvinex.solat.common.quran.QuranVerse
import com.galvinex.solat.component.QuranPauseEvent
import com.galvinex.solat.component.PlaybackRange
import com.galvinex.solat.quran.entity.QuranTitleItem

import java.io.Serializable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import unnamed.DisplayUtil

class QuranPlayerFragment : BaseFragment() {

    /**
     * Set only when the parent is a QuranDetailFragment; when it stays null, every button action
     * that goes through it does nothing.
     */
    var detailFragment: QuranDetailFragment? = null
        private set
    /**
     * Assigned in onViewCreated before the slider is set up and before volumeObserver is
     * registered, since both read it.
     */
    lateinit var audioManager: AudioManager

    private var quranItem: QuranVerse? = null

    /**
     * create an observer for the volume setting content changes
     */
    private val volumeObserver = object : ContentObserver(Handler()) {
        // Handler() binds to the Looper of the thread that creates the fragment, so onChange runs
        // there; view is null once the view is destroyed, which makes the update a no-op.
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            view?.findViewById<SeekBar>(R.id.volume_sb)?.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_quran_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DisplayUtil.applyShadow(context, view)

        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Initialize the max and current values for the volume slider
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Max is set before progress so the starting volume is not clamped to the slider's
        // previous max.
        view.findViewById<SeekBar>(R.id.volume_sb)?.max = maxVolume
        view.findViewById<SeekBar>(R.id.volume_sb)?.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

        // Setup a seek bar listener so that we can change the music volume when the seek bar is updated.
        view.findViewById<SeekBar>(R.id.volume_sb)?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int,
                                           fromUser: Boolean) {
                // Only user drags change the volume, so progress set by volumeObserver does not
                // loop back into setStreamVolume; FLAG_PLAY_SOUND plays a feedback tone.
                if (fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        // Register a contentObserver to listen to music volume setting changes
        context.contentResolver.registerContentObserver(
                Settings.System.getUriFor(Settings.System.VOLUME_MUSIC),
                false, volumeObserver)

        if (parentFragment is QuranDetailFragment) {
            detailFragment = parentFragment as QuranDetailFragment
        }
        // Reads the same "quranTitle" key that newInstance writes.
        quranItem = arguments.getSerializable("quranTitle") as QuranTitleItem?
        view.findViewById<TextView>(R.id.player_title)?.text = quranItem?.title
        initButtons()

        // Paired with the unregister in onDestroyView, so a recreated view does not subscribe
        // twice.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unsubscribe from the EventBus
        EventBus.getDefault().unregister(this)
        context.contentResolver.unregisterContentObserver(volumeObserver)
    }

    /**
     * Must run after the view exists, because every lookup goes through view?; one listener is
     * shared by all buttons and chooses its action by view id.
     */
    private fun initButtons() {
        val listener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (v!!.id) {
                    R.id.btn_next -> {
                        // Next calls resumeVerse and previous calls pauseVerse on the detail
                        // fragment.
                        detailFragment?.resumeVerse()
                    }
                    R.id.btn_previous -> {
                        detailFragment?.pauseVerse()
                    }
                    R.id.btn_play -> {
                        val btnPlay = view?.findViewById<ImageView>(R.id.btn_play)
                        // If hasContent() is true the pause icon is shown; if it is false, or
                        // detailFragment is null, the play icon is shown.
                        btnPlay?.setImageResource(if (detailFragment?.hasContent() == true) R.drawable.ic_quran_pause else R.drawable.ic_quran_play)
                    }

                    R.id.btn_loop -> {
                        // change loop time
                        val loopTime = mGeneralStorage.changeLoopTime()
                        view?.findViewById<TextView>(R.id.text_loop)?.text =
                                if (loopTime == 0) "∞" else loopTime.toString()
                        if (loopTime == 0) {
                            Toast.makeText(context, R.string.quran_loop, Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(context, getString(R.string.quran_repeat, loopTime), Toast.LENGTH_SHORT).show()
                        }
                    }
                    R.id.btn_close -> {
                        detailFragment?.hidePlayer()
                    }
                }
            }
        }
        view?.findViewById<ImageView>(R.id.btn_next)?.setOnClickListener(listener)
        view?.findViewById<ImageView>(R.id.btn_previous)?.setOnClickListener(listener)
        view?.findViewById<ImageView>(R.id.btn_play)?.setOnClickListener(listener)
        view?.findViewById<ImageView>(R.id.btn_loop)?.setOnClickListener(listener)
        view?.findViewById<ImageView>(R.id.btn_close)?.setOnClickListener(listener)
        view?.findViewById<ImageView>(R.id.btn_loop)?.setOnClickListener(listener)
        // The reciters button is hidden in this panel.
        view?.findViewById<ImageView>(R.id.btn_reciters)?.visibility = View.GONE


        // init view state
        val loopTime = mGeneralStorage.loopTime
        view?.findViewById<TextView>(R.id.text_loop)?.text =
                if (loopTime == 0) "∞" else loopTime.toString()

        view?.findViewById<SeekBar>(R.id.progress_sb)?.setOnSeekBarChangeListener(ProgressSeekListener())
    }

    @Subscribe
    fun onQuranPauseEvent(event: QuranPauseEvent) {
        view?.findViewById<ImageView>(R.id.btn_play)?.setImageResource(R.drawable.ic_quran_play)
    }

    @Subscribe
    fun onQuranPlayEvent(event: PlaybackRange) {

        // Events can arrive off the main thread, so view work is posted to the UI thread and
        // skipped if the fragment is destroyed by then.
        activity.runOnUiThread {
            if (isDestroyed)
                return@runOnUiThread

            // Only update the time and progress views for a valid duration
            if (event.end in 1..299_999_999) {
                view?.findViewById<TextView>(R.id.currentTime)?.text = event.formatStart()
                view?.findViewById<TextView>(R.id.totalTime)?.text = event.formatEnd()

                val fp = view?.findViewById<SeekBar>(R.id.progress_sb)
                        ?.let { seekBar ->
                            seekBar.max * (event.start.toFloat() / event.end.toFloat())
                        } ?: 0f
                view?.findViewById<SeekBar>(R.id.progress_sb)?.progress = fp.toInt()
            }
            // Every PlaybackRange switches the icon to pause, even when the range check above
            // fails.
            view?.findViewById<ImageView>(R.id.btn_play)?.setImageResource(R.drawable.ic_quran_pause)
        }
    }

    /**
     * Returns 0 before the view is created or after it is destroyed.
     */
    fun getViewHeight(): Int {
        return view?.height ?: 0
    }

    companion object {

        /**
         * Stores the verse under "quranTitle", the key onViewCreated reads back.
         */
        fun newInstance(quran: QuranVerse): QuranPlayerFragment {
            val fragment = QuranPlayerFragment()
            val bundle = Bundle()
            bundle.putSerializable("quranTitle", quran as Serializable)
            fragment.arguments = bundle
            return fragment
        }
    }
}
