/*
 * Music player screen that starts and binds `PlaybackService`, then uses the bound service
 * directly as its `Player` and mirrors playback in its views. Binding begins in `onViewCreated`.
 * Once connected, the fragment registers as the player's listener and plays the playlist and index
 * given in its arguments. `doDestroy` detaches and unbinds. A handler-posted runnable refreshes
 * the seek bar and clock once per second while playing, and is removed while the user drags, on
 * stop, on pause and when no song is shown. Several methods dereference `player` with `!!`, so
 * they may run only while the service is bound.
 */
package com.galvinex.play.view

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.galvinex.solat.R
import com.galvinex.play.model.PlayList
import com.galvinex.play.model.Song
import com.galvinex.play.player.PlayMode
import com.galvinex.play.player.PlaybackService
import com.galvinex.play.player.Player
import common.network.ImageLoader
import galvinex.com.common.base.BaseSupportFragment
import kotlinx.android.synthetic.main.fragment_music.*
import unnamed.PlayerPreferences
import unnamed.TimeUtil

class MusicPlayerFragment : BaseSupportFragment(), Player.PlayerListener {

    // playlist param
    private var playList: PlayList? = null

    // music player
    private var player: Player? = null

    // step process runnable
    private val handler = Handler()
    /**
     * Maps the play position onto the seek bar as max * position / duration; for example, max
     * 1000, duration 200000 ms and position 50000 ms give 250. It reposts itself only while
     * playing and while the value stays within the bar's range, so either condition failing ends
     * the loop.
     */
    private val progressRunnable = object : Runnable {
        override fun run() {
            if (player?.isPlaying() == true) {
                val range = seekBarProgress.max.toFloat()
                val position = player!!.getProgress()
                val progress = (range * (position.toFloat() / duration)).toInt()

                showPlaybackPosition(player!!.getProgress())
                if (progress in 0..seekBarProgress.max) {
                    // The animated `setProgress(int, boolean)` overload exists only from API 24,
                    // so older devices set the value directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        seekBarProgress.setProgress(progress, true)
                    } else {
                        seekBarProgress.progress = progress
                    }
                    handler.postDelayed(this, progressIntervalMs.toLong())
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_music, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupClickListeners()
        bindPlaybackService()
    }

    override fun doDestroy() {
        super.doDestroy()

        // detach from the player before unbinding the service.
        onPlaybackServiceUnbound()

        // unbind the current process's service binder
        context.unbindService(serviceConnection)
    }

    private fun bindPlaybackService() {
        val intent = Intent(context, PlaybackService::class.java)
        // Starting the service as well as binding keeps it alive after this fragment unbinds, so
        // playback can outlive the screen.
        context.startService(intent)
        // service binder
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            // The cast works only for a `LocalBinder` returned by a service in this same process.
            val binder = service as PlaybackService.LocalBinder
            val mPlaybackService = binder.service
            onPlaybackServiceBound(mPlaybackService)
            // Runs after `onPlaybackServiceBound`, so it reflects any song just started from the
            // arguments. A null song resets the controls.
            showSong(mPlaybackService.playingSong)
        }

        // Called by Android only when the service's process is lost, not on a normal unbind.
        override fun onServiceDisconnected(arg0: ComponentName?) {
            onPlaybackServiceUnbound()
        }
    }

    private fun setupClickListeners() {
        buttonPlayModeToggle.setOnClickListener { togglePlayMode() }
        buttonPlayPrevious.setOnClickListener { playPrevious() }
        buttonPlayToggle.setOnClickListener { togglePlayPause() }
        buttonPlayNext.setOnClickListener { playNext() }
        seekBarProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    showSeekProgress(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Stops the ticker while dragging so it cannot move the thumb under the user's
                // finger.
                handler.removeCallbacks(progressRunnable)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Seeks to the dropped position and restarts the ticker only if playing. The
                // removal first ensures a single pending copy.
                seekTo(progressToPosition(seekBar.progress))
                if (player!!.isPlaying()) {
                    handler.removeCallbacks(progressRunnable)
                    handler.post(progressRunnable)
                }
            }
        })
    }

    /**
     * Load active playlist passed in the arguments.
     */
    private fun loadPlaylistFromArguments() {
        // Nothing plays when the playlist is absent or the index, default 0, falls outside its
        // songs.
        arguments?.run {
            playList = getParcelable("playList")
            if (playList != null) {
                val songs = playList!!.songs
                val index = getInt("index", 0)
                if (index >= 0 && index < songs.size) playSongAt(playList, index)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Resumes the ticker on return to view only if music is still playing; `onStop` removes
        // it.
        if (player?.isPlaying() == true) {
            handler.removeCallbacks(progressRunnable)
            handler.post(progressRunnable)
        }
    }

    override fun onStop() {
        super.onStop()
        handler.removeCallbacks(progressRunnable)
    }

    internal val clickListener: View.OnClickListener = View.OnClickListener {
        when (view?.id) {
            R.id.buttonPlayPrevious -> playPrevious()
            R.id.buttonPlayNext -> playNext()
            R.id.buttonPlayToggle -> togglePlayPause()
            R.id.buttonPlayModeToggle -> togglePlayMode()
            else -> {
            }
        }
    }

    internal fun togglePlayPause() {
        // Does nothing while no service is bound.
        val musicPlayer = player ?: return
        if (musicPlayer.isPlaying()) {
            musicPlayer.pause()
        } else {
            musicPlayer.play()
        }
    }

    internal fun togglePlayMode() {
        val musicPlayer = player ?: return
        // Reads the saved mode, advances it with `switchNextMode`, saves it, applies it to the
        // player and updates the icon.
        val currentPlayMode = PlayerPreferences.getPlayMode(activity)
        val playMode = PlayMode.switchNextMode(currentPlayMode)
        PlayerPreferences.setPlayMode(activity, playMode)
        musicPlayer.setPlayMode(playMode)
        updatePlayModeIcon(playMode)
    }

    internal fun playPrevious() {
        player?.playLast()
    }

    internal fun playNext() {
        player?.playNext()
    }

    private fun playSongAt(playlist: PlayList?, index: Int) {
        if (playlist == null) return
        // Applies the saved play mode to the playlist before playback starts.
        val playMode = PlayerPreferences.getPlayMode(activity)
        playlist.setPlayMode(playMode)
        player!!.playFrom(playlist, index)
        showSong(playlist.currentSong)
    }

    private fun showSeekProgress(progress: Int) {
        val position = progressToPosition(progress)
        textViewProgress.text = TimeUtil.formatMillisClock(position)
    }

    private fun showPlaybackPosition(position: Int) {
        textViewProgress.text = TimeUtil.formatMillisClock(position)
    }

    private fun seekTo(position: Int) {
        player!!.seekTo(position)
    }

    private fun progressToPosition(progress: Int): Int {
        // Inverse of the ticker's mapping; for example, duration 200000 ms, max 1000 and progress
        // 250 give 50000 ms.
        return (duration * (progress.toFloat() / seekBarProgress.max)).toInt()
    }

    override fun onSongChanged(song: Song?) {
        this@MusicPlayerFragment.showSong(song)
    }

    override fun onSongPrepared(song: Song?) {
        this@MusicPlayerFragment.showSong(song)
    }

    override fun onSongReset(song: Song?) {
        this@MusicPlayerFragment.showSong(song)
    }

    override fun onPlayStateChanged(isPlaying: Boolean) {
        updatePlayIcon(isPlaying)
        // Removing before posting keeps at most one ticker pending, however often playback starts.
        if (isPlaying) {
            handler.removeCallbacks(progressRunnable)
            handler.post(progressRunnable)
        } else {
            handler.removeCallbacks(progressRunnable)
        }
    }

    fun onPlaybackServiceBound(playbackService: PlaybackService) {
        log("onPlaybackServiceBound")

        // The service itself is the player. The callback is registered before the playlist loads,
        // so events from the first song reach this fragment.
        player = playbackService
        player!!.registerCallback(this)

        // load and play the playlist from arguments.
        loadPlaylistFromArguments()
    }

    fun onPlaybackServiceUnbound() {
        log("onPlaybackServiceUnbound")

        player?.unregisterCallback(this)
        player = null
    }

    fun showSong(song: Song?) {
        // With no song, the controls show play at position 0, the player is also sought to 0, and
        // the ticker stops.
        if (song == null) {
            buttonPlayToggle.setImageResource(R.drawable.ic_cms_music_play)
            seekBarProgress.progress = 0
            showSeekProgress(0)
            seekTo(0)

            handler.removeCallbacks(progressRunnable)
        } else {
            textViewName.text = song.title
            textViewArtist.text = song.artist
            textViewDuration.text = TimeUtil.formatMillisClock(duration)

            // reset image
            imageViewAlbum.setImageResource(R.drawable.default_record_album)
            // A placeholder is shown first, then the art is loaded at 400x400 in the background.
            ImageLoader.getInstance().loadBitmapSized(song.albumArtUri, 400, 400, object : ImageLoader.ImageCallback {
                override fun onLoaded(imageUri: String, bitmap: Bitmap?) {
                    // Skips the update if the view is already gone when the image arrives.
                    if (imageViewAlbum != null && bitmap != null) {
                        imageViewAlbum.setImageBitmap(bitmap)
                        context
                    }
                }

                override fun onError(imageUri: String) {}
            })

            // The pause icon and ticker are set only if already playing; otherwise the ticker
            // stays stopped.
            handler.removeCallbacks(progressRunnable)
            if (player!!.isPlaying()) {
                handler.post(progressRunnable)
                buttonPlayToggle.setImageResource(R.drawable.ic_cms_music_pause)
            }
        }
    }

    fun updatePlayModeIcon(playMode: PlayMode?) {
        // A null mode shows the icon of `PlayMode.getDefault()`.
        var modeIcon = playMode ?: PlayMode.getDefault()
        when (modeIcon) {
            PlayMode.LIST -> buttonPlayModeToggle.setImageResource(R.drawable.ic_cms_music_repeat)
            PlayMode.SHUFFLE -> buttonPlayModeToggle.setImageResource(R.drawable.ic_cms_music_shuffle)
            PlayMode.SINGLE -> buttonPlayModeToggle.setImageResource(R.drawable.ic_cms_music_replay)
            PlayMode.LOOP -> buttonPlayModeToggle.setImageResource(R.drawable.ic_cms_music_repeatplaylist)
        }
    }

    fun updatePlayIcon(isPlaying: Boolean) {
        buttonPlayToggle.setImageResource(if (isPlaying)
            R.drawable.ic_cms_music_pause
        else
            R.drawable.ic_cms_music_play)
    }

    val duration: Int
        get() = player!!.getDuration()

    companion object {
        // One progress refresh per second.
        private val progressIntervalMs = 1000L
    }
}
