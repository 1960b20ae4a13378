/*
 * Drives a compact audio player panel for recitation and supplication tracks: it binds to a
 * playback service and mirrors its state in seek bars, time labels and buttons. When the view is
 * created, the fragment registers on the event bus, wires the volume and button controls, then
 * starts and binds the service. Work that needs the service is parked until onPlaybackServiceBound
 * replays it: a loaded track list goes in pendingRunnable and a requested index in
 * pendingSongIndex. Loaded items become Song objects in addSongs, which replaces the service's
 * play list, extends it, or stages a queue that the next playSong or togglePlayback consumes.
 * Player callbacks route through updateSong, which refreshes labels, notifies the parent and
 * restarts a one-second handler loop that moves the progress bar.
 */
package com.galvinex.solat.common.quran.player

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.galvinex.play.model.PlayList
import com.galvinex.play.model.Song
import com.galvinex.play.player.PlayMode
import com.galvinex.play.player.Player
import com.galvinex.play.player.PlaybackService
import com.galvinex.play.player.ServiceStopEvent
import com.galvinex.play.view.MusicPlayerFragment
import com.galvinex.solat.R
import com.galvinex.solat.common.doa.IDoaItem
import com.galvinex.solat.common.fragment.BaseFragment
import com.galvinex.solat.quran.SongPlayerCallback as IPlayable
import com.galvinex.solat.quran.entity.QuranItem

import galvinex.com.common.base.TerminalLauncher
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import unnamed.DisplayUtil
import unnamed.ResourcePrefs
import unnamed.TimeUtil

/**
 * Implements the player listener so the bound service can push song and play-state changes. It
 * registers itself in onPlaybackServiceBound and unregisters in unbindPlaybackService.
 */
class BaseQuranPlayerFragment : BaseFragment(), Player.PlayerListener {
    lateinit var resourcesProvider: ResourcePrefs
    /**
     * Set true by onServiceStopEvent. playSong and togglePlayback check it to rebind the service,
     * and onDestroyView checks it to skip a second unbindService call.
     */
    private var serviceStopped = false

    /**
     * Non-null only between onPlaybackServiceBound and unbindPlaybackService. Most methods
     * dereference it with !! after their own null check, so they must not be reached while
     * unbound.
     */
    var playbackService: PlaybackService? = null
        private set
    /**
     * Holds one deferred addSongs call from onDataLoaded while the service is unbound. A later
     * call replaces an earlier one, so only the last loaded list is applied on bind.
     */
    private var pendingRunnable: Runnable? = null
    /**
     * Assigned only when the parent fragment implements the callback interface; otherwise
     * song-change and close notifications go nowhere.
     */
    var playable: IPlayable? = null
        private set
    /**
     * Mirrors the last onPlayStatusChanged value and is forwarded to the parent by updateSong; it
     * stays false until the first status callback.
     */
    private var isPlaying = false
    /**
     * Staged by onSongsReady together with songsInQueue, and reset to 0 once playQueueSong has
     * consumed the queue.
     */
    private var queueStartIndex = 0
    private var songsInQueue: ArrayList<Song>? = null


    /**
     * 与[PlaybackService]的连接，连接成功后进行一些初始化工作
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            unbindPlaybackService()
        }

        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            val service = (binder as PlaybackService.LocalBinder).getService()
            onPlaybackServiceBound(service)
        }
    }

    /**
     * Refreshes the progress bar and elapsed-time label, then reposts itself every
     * progressInterval while playback continues.
     */
    private val progressRunnable = object : Runnable {
        override fun run() {
            // The runnable reposts itself, so this check ends the loop once the fragment is
            // destroyed or the service is unbound.
            if (isDestroyed || playbackService == null) return
            if (playbackService!!.isPlaying()) {
                // Maps elapsed milliseconds onto the seek bar range: with max 100, progress 30000
                // and duration 120000, the bar value is 100 * 0.25 = 25.
                val progress = (view?.findViewById<SeekBar>(R.id.progress_sb)?.max
                        ?: 0) * (playbackService!!.getProgress().toFloat() / duration)
                showCurrentTime(playbackService!!.getProgress())
                // Reposts only while the value lies within 0..max. After a pause or an
                // out-of-range value the loop ends until updateSong or onPlayStatusChanged posts
                // it again.
                if (progress.toInt() >= 0 && progress.toInt() <= (view?.findViewById<SeekBar>(R.id.progress_sb)?.max
                                ?: 0)) {
                    // The animated setProgress overload exists only from API 24, so older devices
                    // set the value directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        view?.findViewById<SeekBar>(R.id.progress_sb)?.setProgress(progress.toInt(), true)
                    } else {
                        view?.findViewById<SeekBar>(R.id.progress_sb)?.progress = progress.toInt()
                    }
                    handler.postDelayed(this, progressInterval)
                }
            }
        }
    }


    /**
     * 进度追踪的间隔
     */
    private val progressInterval = 1000L


    /**
     * Handler() binds to the Looper of the thread that constructs the fragment, so the posted
     * progress loop runs there.
     */
    private val handler = Handler()


    /**
     * Reads straight from the service with !!, so it is valid only while the service is bound.
     */
    val duration: Int
        get() = playbackService!!.getDuration()


    lateinit var audioManager: AudioManager

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_quran_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needed for onServiceStopEvent; paired with the unregister call in onDestroyView.
        EventBus.getDefault().register(this)

        // resourcesProvider must be set before addSongs, showReciterDialog or resolveTitleArtist
        // run; all of them are reached only after this point.
        resourcesProvider = ResourcePrefs(context!!)

        DisplayUtil.applyShadow(context, view)

        setupVolume()

        // 查看parentFragment是否实现了IPlayable接口，实现的话，进行相应绑定
        if (parentFragment is IPlayable) {
            playable = parentFragment as IPlayable
        }

        // 获取arguments参数
        val string = arguments!!.getString("stringTitle") as String

        view.findViewById<TextView>(R.id.player_title)?.text = string

        setupButtons()

        // Bound last, so the buttons and seek bars exist before service callbacks start updating
        // them.
        bindPlaybackService()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // Removes the observer that setupVolume registered, so volume changes stop touching a view
        // that is gone.
        context!!.contentResolver.unregisterContentObserver(volumeObserver)

        // Drops the listener before unbinding. The unbindService call is skipped when a stop event
        // has already unbound, and any exception from it is only printed.
        unbindPlaybackService()
        try {
            if (!serviceStopped) {
                context!!.unbindService(serviceConnection)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 启动播放服务
     */
    private fun bindPlaybackService() {
        // Passes along the nested bundle that newInstance stored under "args".
        PlaybackService.startAndBind(context, arguments!!.getBundle("args"), serviceConnection)
    }

    /**
     * *播放服务成功 设置数据*
     */
    fun onPlaybackServiceBound(service: PlaybackService) {
        // Order matters: the pending addSongs runs first so the play list exists before the
        // current song is shown and any parked index is played. pendingRunnable is not cleared
        // here, so each later bind replays it.
        log("onPlaybackServiceBound")
        this.playbackService = service
        this.playbackService!!.registerCallback(this)

        if (pendingRunnable != null) {
            pendingRunnable!!.run()
        }
        updateSong(service.getPlayingSong())
        if (pendingSongIndex >= 0) {
            playSong(pendingSongIndex)
            // -1 marks "no parked request", so an index is played at most once per bind.
            pendingSongIndex = -1
        }
    }

    /**
     * *播放服务解除绑定*
     */
    fun unbindPlaybackService() {
        // Runs both on service disconnect and on a stop event; afterward, duration and the !!
        // calls must not be reached.
        log("onPlaybackServiceUnbound")
        this.playbackService?.unregisterCallback(this)
        this.playbackService = null
    }


    /**
     * 设置[audioManager]并控制音量键<br>
     * 设置[audioManager]中SeekBar的progress
     */
    private fun setupVolume() {
        audioManager = context!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

        // The bar's range equals the stream's volume steps, so a bar position is used directly as
        // the volume index.
        view?.findViewById<SeekBar>(R.id.volume_sb)?.max = maxVolume
        view?.findViewById<SeekBar>(R.id.volume_sb)?.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        view?.findViewById<SeekBar>(R.id.volume_sb)?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The fromUser guard stops a loop: volumeObserver sets progress in code, and
                // without the guard that would write the volume back.
                if (fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })

        // Observes the system music-volume setting, so hardware keys or other apps also move the
        // bar.
        context!!.contentResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.VOLUME_MUSIC), false, volumeObserver)
    }

    /**
     * 改变音量时会回调这里
     */
    private val volumeObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            view?.findViewById<SeekBar>(R.id.volume_sb)?.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        }

    }

    /**
     * 显示选择朗读者的对话框
     */
    private fun showReciterDialog() {
        // The map keys become the dialog items; with no saved selections the dialog is never
        // shown.
        val quranSelected = resourcesProvider.getQuranSelections()
        if (quranSelected.isNotEmpty()) {
            val reciters = quranSelected.keys.toTypedArray()
            val selectedReciter = resourcesProvider.getQuranSelectedName().let {
                if (it.isEmpty()) "Al-Alafasy" else it
            }
            // If the saved name is not among the keys, indexOf returns -1 and no item starts
            // checked.
            val selectedIndex = reciters.indexOf(selectedReciter)

            AlertDialog.Builder(context)
                    .setSingleChoiceItems(reciters, selectedIndex) { dialog, which ->
                        val target = reciters[which]
                        // Saves the choice, then rewrites the paths and artist of songs already in
                        // the service's list.
                        resourcesProvider.saveQuranSelected(target, quranSelected[target]!!)
                        resolveTitleArtist()
                        Toast.makeText(context, R.string.reciter_changed, Toast.LENGTH_LONG).show()
                        dialog.dismiss()
                    }
                    .show()
        }
    }

    /**
     * 设置按钮的点击监听器
     */
    private fun setupButtons() {
        val listener = View.OnClickListener {
            when (it.id) {
                R.id.btn_next ->
                    playbackService?.playNext()

                R.id.btn_previous ->
                    playbackService?.playPrevious()

                R.id.btn_play -> {
                    // The icon follows togglePlayback's result. While unbound it returns true, so
                    // pause shows before playback actually starts after binding.
                    val playing = togglePlayback()
                    view?.findViewById<ImageView>(R.id.btn_play)?.setImageResource(if (playing) R.drawable.ic_quran_pause else R.drawable.ic_quran_play)
                }

                R.id.btn_loop -> {
                    // changeLoopTime returns the new repeat count; 0 means endless and is shown as
                    // ∞.
                    val newMode = mGeneralStorage.changeLoopTime()
                    view?.findViewById<TextView>(R.id.text_loop)?.text = if (newMode == 0) "∞" else newMode.toString()
                    if (newMode == 0) {
                        Toast.makeText(context, R.string.quran_loop, Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(context, getString(R.string.quran_repeat, newMode), Toast.LENGTH_SHORT).show()
                    }
                    // The new count is turned into a play mode and applied right away when the
                    // service is bound.
                    playbackService?.setPlayMode(PlayMode.fromLoopTime(newMode))
                }

                R.id.btn_close ->
                    playable?.onPlayerReset()

                R.id.btn_reciters -> showReciterDialog()

                // the full player screen, on what the service plays
                R.id.player_title -> TerminalLauncher.launchFragment(context, MusicPlayerFragment::class.java, null)
            }
        }

        view?.findViewById<ImageView>(R.id.btn_next)?.setOnClickListener(listener)
        view?.findViewById<ImageView>(R.id.btn_previous)?.setOnClickListener(listener)
        view?.findViewById<ImageView>(R.id.btn_play)?.setOnClickListener(listener)
        view?.findViewById<ImageView>(R.id.btn_loop)?.setOnClickListener(listener)
        view?.findViewById<ImageView>(R.id.btn_close)?.setOnClickListener(listener)
        view?.findViewById<ImageView>(R.id.btn_loop)?.setOnClickListener(listener)
        view?.findViewById<ImageView>(R.id.btn_reciters)?.setOnClickListener(listener)
        view?.findViewById<TextView>(R.id.player_title)?.setOnClickListener(listener)

        // Shows the stored loop count when the panel opens, using the same 0 → ∞ rule.
        val loopTime = mGeneralStorage.getLoopTime()
        view?.findViewById<TextView>(R.id.text_loop)?.text = if (loopTime == 0) "∞" else loopTime.toString()

        // 用户拖动进度SeekBar时seek到对应的时间
        view?.findViewById<SeekBar>(R.id.progress_sb)?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser && seekBar != null) {
                    // Only user drags seek. Values that progressRunnable sets pass fromUser as
                    // false, so they do not seek back into the player.
                    playbackService?.seekTo(progressToTime(progress))
                }
            }

            override fun onStartTrackingTouch(bar: SeekBar?) {

            }

            override fun onStopTrackingTouch(bar: SeekBar?) {

            }
        })
    }

    /**
     * 播放指定[index]的[Song],播放时会为其创建一个[PlayList].
     *
     * @param index 需要播放的歌曲在队列中的索引
     */
    private fun playQueueSong(index: Int): Boolean {
        // Returns false when nothing is staged, and the caller then falls back to the service's
        // existing play list.
        if (songsInQueue == null) return false
        log("play song in queue: $index")
        val playList = PlayList().apply {
            setSongs(songsInQueue)
            // The list's playingIndex comes from the staged start index, while the song actually
            // started is the one at index.
            playingIndex = queueStartIndex
        }
        playbackService?.setPlayList(playList)
        playbackService!!.setPlayMode(PlayMode.fromLoopTime(mGeneralStorage.getLoopTime()))

        // An index past the end returns false after the play list has already been replaced, and
        // the staged queue is kept.
        if (index >= songsInQueue!!.size) {
            return false
        }
        val startSong = songsInQueue!![index]
        playbackService?.play(startSong)
        updateSong(startSong)
        // Clearing makes the queue one-shot; later requests use the service's own list.
        songsInQueue = null
        queueStartIndex = 0
        return true
    }


    /**
     * Index parked by playSong or togglePlayback until the service binds; -1 means none.
     */
    private var pendingSongIndex = -1

    /**
     * 根据[index]播放歌曲
     *
     * @param index 歌曲在播放列表中的索引
     */
    fun playSong(index: Int) {
        // After a stop event this rebinds, but the service stays null until the connection fires,
        // so the index is parked just below.
        if (serviceStopped) {
            bindPlaybackService()
            serviceStopped = false
        }
        if (playbackService == null) {
            pendingSongIndex = index
            return
        }

        // A staged queue takes precedence over the service's current list.
        if (playQueueSong(index)) return

        val playList = playbackService!!.getPlayList()
        // index must be a valid position in the service's current play list.
        val targetSong = playList.getSongs()[index]
        if (playbackService!!.isPlaying()) {
            val currentSong = playbackService!!.getPlayingSong()
            log("isPlaying, current: ${currentSong.getPath()}, target: ${targetSong.getPath()}")
            // Paths are compared, so tapping the track that is already playing pauses it instead
            // of restarting it.
            if (currentSong.getPath() == targetSong.getPath()) {
                // 暂停播放
                playbackService!!.pause()
            } else {
                // 播放目标歌曲
                playbackService!!.play(targetSong)
                updateSong(targetSong)
            }
        } else {
            playbackService!!.play(targetSong)
            updateSong(targetSong)
        }
    }

    /**
     * 暂停或开始播放
     *
     * @return 如果当前开始播放则返回`true`，如果当前暂停了则返回`false`
     */
    fun togglePlayback(): Boolean {
        if (serviceStopped) {
            bindPlaybackService()
            serviceStopped = false
        }

        if (playbackService == null) {
            // Requests the first track once the service is bound, and reports playing right away.
            pendingSongIndex = 0

            return true
        }

        // Starts a staged queue from its first song when one is waiting.
        if (playQueueSong(0)) {
            return true
        }

        return if (playbackService!!.isPlaying()) {
            playbackService!!.pause()
            false
        } else {
            // play() without a song resumes the current one, and the UI is then refreshed for it.
            playbackService!!.play()
            updateSong(playbackService!!.getPlayingSong())
            true
        }
    }

    /**
     * seek到指定的时间
     *
     * @param position 需要seek到的时间戳
     */
    private fun seekPlayer(position: Int) {
        // Requires a bound service; updateSong(null) calls this to rewind to 0.
        playbackService!!.seekTo(position)
    }

    /**
     * 更新当前歌曲的显示，[song]为null时将播放控件重置为播放样式
     */
    fun updateSong(song: Song?) {
        if (song == null) {
            // A null song resets the panel: the parent is told nothing plays, then the bar, time
            // label and progress loop are reset.
            playable?.onSongChanged(null, false)
            view?.findViewById<ImageView>(R.id.btn_play)?.setImageResource(R.drawable.ic_quran_play)
            view?.findViewById<SeekBar>(R.id.progress_sb)?.progress = 0
            updateCurrentTime(0)
            // 需要时间置0
            seekPlayer(0)
            handler.removeCallbacks(progressRunnable)
            return
        }

        log("onSongUpdated: ${playbackService!!.getPlayList().indexOf(song)}, $isPlaying")

        playable?.onSongChanged(song, isPlaying)

        // set title and subtitle
        view?.findViewById<TextView>(R.id.player_title)?.text = song.getTitle()
        view?.findViewById<TextView>(R.id.player_sub)?.text = song.getArtist()

        // Read once into a local, so one service call serves the total-time label.
        val duration = duration
        view?.findViewById<TextView>(R.id.totalTime)?.text = TimeUtil.formatMillisClock(duration)

        // Removing before posting keeps at most one progress loop running.
        handler.removeCallbacks(progressRunnable)
        if (playbackService!!.isPlaying()) {
            handler.post(progressRunnable)
            view?.findViewById<ImageView>(R.id.btn_play)?.setImageResource(R.drawable.ic_quran_pause)
        }
    }

    /**
     * All three song callbacks from the player route to updateSong, so the display logic lives in
     * one place.
     */
    override fun onSongChanged(song: Song?) {
        updateSong(song)
    }

    override fun onSwitchPrevious(song: Song?) {
        updateSong(song)
    }

    override fun onSwitchNext(song: Song?) {
        updateSong(song)
    }


    /**
     * 更新控制面板中的播放按钮
     *
     * @param playing 是否是播放状态
     * @see isPlaying
     */
    override fun onPlayStatusChanged(playing: Boolean) {
        log("onPlayStatusChanged: $playing")
        // Stored before updateSong runs, so the parent gets the new state through onSongChanged.
        isPlaying = playing
        updateSong(playbackService?.getPlayingSong())
        view?.findViewById<ImageView>(R.id.btn_play)?.setImageResource(if (playing) R.drawable.ic_quran_pause else R.drawable.ic_quran_play)
        if (playing) {
            // Restarted from scratch so a resume does not leave two loops running.
            handler.removeCallbacks(progressRunnable)
            handler.post(progressRunnable)
        } else {
            handler.removeCallbacks(progressRunnable)
            // On pause the parent is told nothing is playing, even though the song stays loaded.
            playable?.onSongChanged(null, false)
        }
    }

    /**
     * 数据加载完成后回调的方法，服务尚未连接时延后处理
     *
     * @param title Fragment的标题
     * @param data 原始数据`List`
     */
    fun onDataLoaded(title: String, data: List<IDoaItem>) {
        log("onDataLoaded ${data.size}")
        // With no service yet, the conversion waits in pendingRunnable and runs from
        // onPlaybackServiceBound.
        if (playbackService == null) {
            pendingRunnable = Runnable {
                addSongs(title, data)
            }
        } else {
            addSongs(title, data)
        }
    }

    /**
     * 填充每一首歌的必要信息，包括标题、作者、播放链接等
     *
     * @param fragmentTitle Fragment的标题
     * @param srcData 原始数据`List`
     */
    private fun addSongs(fragmentTitle: String, srcData: List<IDoaItem>) {
        // Falls back to a string resource when no reciter has been saved.
        var artist: String = resourcesProvider.getQuranSelectedName()
        if (artist.isEmpty()) {
            artist = context!!.getString(R.string.quran_audio_artist)
        }
        val songs = srcData.map {
            val song = Song()
            // Quran items get a path resolved for the selected reciter; any other item keeps its
            // URL, and its presence hides the reciter button.
            song.setPath(when (it) {
                is QuranItem -> {
                    song.setArtist(artist)
                    resourcesProvider.resolveAudioUrl(it.mp3Url())
                }

                else -> {
                    song.setArtist("Doa")
                    if (view?.findViewById<ImageView>(R.id.btn_reciters)?.visibility != View.GONE) {
                        view?.findViewById<ImageView>(R.id.btn_reciters)?.visibility = View.GONE
                    }
                    resourcesProvider.keepUnchanged(it.mp3Url())
                }
            })
            song.setTitle(fragmentTitle)
            song.setAlbum(fragmentTitle)
            // The cover points at the launcher drawable through its resource id.
            song.setCoverUri("drawable://${R.drawable.ic_launch}")
            song
        }

        // There are three outcomes. If the list contains the track that is playing, missing songs
        // are appended. If something else is playing, the list is staged to replace it on the next
        // play. If nothing is playing, the list is replaced now.
        if (playbackService != null) {
            if (playbackService!!.isPlaying()) {
                log("addPlayList, is playing")
                val nowPlaying = playbackService!!.getPlayingSong()
                log("now playing: ${nowPlaying.getPath()}")
                // Membership relies on Song equality as Song defines it.
                if (songs.contains(nowPlaying)) {
                    log("addPlayList, current play list")
                    if (playbackService != null && playbackService!!.getPlayList() != null) {
                        val songSize = songs.size
                        val playingSize = if (playbackService != null && playbackService!!.getPlayList() != null && playbackService!!.getPlayList().getSongs() != null) playbackService!!.getPlayList().getSongs().size else 0
                        // Example: the service holds 10 songs and 14 are loaded. The songs it
                        // lacks are appended at position 9, and current playback is not
                        // interrupted.
                        if (songSize > playingSize) {
                            // has more songs
                            log("addPlayList, more songs")
                            val newSongs = songs.filterNot {
                                playbackService!!.getPlayList().getSongs().contains(it)
                            }
                            playbackService!!.getPlayList().addSongs(newSongs, playbackService!!.getPlayList().getSongs().size - 1)

                        }
                    }
                } else {
                    log("addPlayList, setupPlayListWhenStart: ${songs.size}")
                    // The list is staged rather than installed, so the track already playing
                    // continues until the user starts playback.
                    onSongsReady(0, ArrayList(songs))
                }
            } else {
                log("addPlayList, not playing")
                log("setSongs 2")
                val playList = PlayList()
                playList.setSongs(songs)
                playbackService!!.setPlayList(playList)
                playbackService!!.setPlayMode(PlayMode.fromLoopTime(mGeneralStorage.getLoopTime()))
            }
        }
    }

    /**
     * Stores a queue for playQueueSong; calling it again before playback overwrites the earlier
     * queue.
     */
    fun onSongsReady(startIndex: Int, songs: ArrayList<Song>) {
        songsInQueue = songs
        queueStartIndex = startIndex
    }


    /**
     * 朗读者改变后，更新播放列表中歌曲的播放链接和艺人
     */
    private fun resolveTitleArtist() {
        var artist: String = resourcesProvider.getQuranSelectedName()
        if (artist.isEmpty()) {
            artist = context!!.getString(R.string.quran_audio_artist)
        }

        playbackService?.getPlayList()?.getSongs()?.forEach {
            // Each existing path is passed back through resolveAudioUrl, so it picks up the
            // reciter just saved.
            it.setPath(resourcesProvider.resolveAudioUrl(it.getPath()))
            it.setArtist(artist)
        }
    }


    /**
     * 将位于0~SeekBar.Maxium的进度值转换为0~duration的时间值<br>
     * 即在时间上的含义等同于 [PlaybackService.getProgress]
     *
     * @return 0~duration之间的时间戳
     */
    private fun progressToTime(progress: Int): Int {
        // Reverses the progressRunnable mapping: with duration 120000 and max 100, bar value 25
        // gives 120000 * 0.25 = 30000 ms.
        val duration = duration
        val progress = duration * (progress.toFloat() / (view?.findViewById<SeekBar>(R.id.progress_sb)?.max ?: 0))
        return progress.toInt()
    }

    /**
     * 将控制面板中的当前可播放时间更新
     *
     * @param time `SeekBar`的`progress`值，会先转换为时间戳
     */
    private fun updateCurrentTime(time: Int) {
        // Used only for the reset in updateSong, where bar value 0 becomes time 0.
        showCurrentTime(progressToTime(time))
    }

    /**
     * 将控制面板中的当前可播放时间更新
     *
     * @param time 该时间戳不需要转换，可直接传入[PlaybackService.getProgress]的值
     * @see updateCurrentTime
     */
    private fun showCurrentTime(time: Int) {
        // Expects milliseconds such as getProgress returns, formatted as a clock string.
        view?.findViewById<TextView>(R.id.currentTime)?.text = TimeUtil.formatMillisClock(time)
    }

    /**
     * 服务停止时回调
     */
    @Subscribe
    fun onServiceStopEvent(event: ServiceStopEvent) {
        log("onServiceStopEvent")
        // The flag is set first so onDestroyView does not unbind a second time. Unbinding,
        // stopping the service and clearing the reference then happen in that order.
        serviceStopped = true
        context!!.unbindService(serviceConnection)
        context!!.stopService(Intent(context, PlaybackService::class.java))
        unbindPlaybackService()
    }

    /**
     * [BaseQuranPlayerFragment]的构造方法
     *
     */
    companion object {
        /**
         * @param quran   播放器的标题
         * @param args    传给[PlaybackService]的参数
         * @return 一个[BaseQuranPlayerFragment]的对象
         */
        fun newInstance(quran: String, args: Bundle): BaseQuranPlayerFragment {
            val fragment = BaseQuranPlayerFragment()
            val bundle = Bundle()
            // These keys are read back in onViewCreated and bindPlaybackService; changing one
            // requires changing both sides.
            bundle.putString("stringTitle", quran)
            bundle.putBundle("args", args)
            fragment.arguments = bundle
            return fragment
        }
    }
}
