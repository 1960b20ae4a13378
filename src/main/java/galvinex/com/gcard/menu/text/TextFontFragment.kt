/*
 * Menu for text stickers that lists fonts and adjusts text size. Each font from GCardPrefs becomes
 * a TextView, after a leading "default" entry. A remote font is taken from a cached file path or
 * downloaded into the app's fonts directory, and it is applied and tagged with its path once
 * available. Tapping a row passes that tag to the FontListener read from the arguments. The seek
 * bar and the parent's StickerView stay in step both ways through the same linear mapping to a
 * scale of 0 to 2.2.
 */
package galvinex.com.gcard.menu.text

import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.galvinex.solat.Analytics
import common.network.IEUtils
import galvinex.com.gcard.GCardPrefs
import galvinex.com.gcard.R
import galvinex.com.gcard.menu.BaseMenuFragment
import java.io.File
import java.io.Serializable
import sticker.Sticker
import sticker.StickerView
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloader

class TextFontFragment : BaseMenuFragment() {
    val TAG = "StickerView"
    lateinit var storage: GCardPrefs

    var listener: FontListener? = null
        /**
         * Set only from the fragment arguments in onViewCreated.
         */
        private set

    companion object {
        /**
         * The scale sets the seek bar's starting position; 1.0 is used when it is absent.
         */
        fun newInstance(listener: FontListener, scale: Float?): TextFontFragment {
            val fragment = TextFontFragment()
            val bundle = Bundle()

            bundle.putSerializable("listener", listener)
            bundle.putSerializable("scale", scale)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_menu_font, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        storage = GCardPrefs(context)
        listener = arguments?.getSerializable("listener") as FontListener?
        view!!.findViewById<LinearLayout>(R.id.textGroup).removeAllViews()

        // "default" goes first, so the stock typeface is always the top row.
        val fonts = GCardPrefs(context).getItems().toMutableList()
        fonts.add(0, "default")

        val scale = arguments!!.getFloat("scale", 1.0f)

        view.findViewById<SeekBar>(R.id.textSizeSb).progress = scaleToProgress(scale)

        val inflater = LayoutInflater.from(context)
        for (font in fonts) {
            val textView = inflater.inflate(R.layout.item_text, view as ViewGroup, false) as TextView
            textView.text = fontName(font)
            textView.setOnClickListener(fontClickListener)

            // Only downloaded fonts go through transferUrl and loadFont. The default entry just
            // gets its tag, so it is clickable right away.
            if ("default" != font) {
                logMessage("font: $font")
                val url = IEUtils.transferUrl(font)
                loadFont(textView, url)
            } else {
                applyFont(textView, "default")
            }

            view.findViewById<LinearLayout>(R.id.textGroup).addView(textView)
        }

        view.findViewById<ImageView>(R.id.btn_close).setOnClickListener {
            gCardFragment.removePrimaryMenu()
        }

        view.findViewById<SeekBar>(R.id.textSizeSb).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progressValue: Int, fromUser: Boolean) {
                // Progress changes made in code by onStickerZooming arrive with fromUser false and
                // are ignored. This keeps the seek bar and the sticker from driving each other in
                // a loop.
                if (fromUser) {
                    val scale = progressToScale(seekBar.progress)
                    Log.d(TAG, "scale:" + scale)
                    gCardFragment.getStickerView().setStickerScale(scale)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                Log.d(TAG, "onStartTrackingTouch:" + seekBar.progress)
                Analytics.reportWithDetails(context, "TextSticker", "adjustSize", "seekbar")
                // beginScaling is called once per drag, before the first progress change scales
                // the sticker.
                gCardFragment.getStickerView().beginScaling()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

        })

        // Pinch zoom on the sticker is mirrored into the seek bar, using the same mapping as the
        // initial scale.
        gCardFragment.getStickerView().setOnStickerListener(object : StickerView.SimpleStickerListener() {
            override fun onStickerZooming(stickerItem: Sticker?, zoom: Float) {
                Log.d(TAG, "onStickerZooming:" + zoom)
                // the fragment's view may already be gone when the sticker is zoomed
                if (this@TextFontFragment.view?.findViewById<SeekBar>(R.id.textSizeSb) != null)
                    this@TextFontFragment.view!!.findViewById<SeekBar>(R.id.textSizeSb).progress = scaleToProgress(zoom)
            }
        })
    }

    /**
     * The tag, not the typeface, decides whether a row can be selected. It is set for "default",
     * and otherwise only when createFromFile does not throw, so a row whose font fails to load
     * does nothing on click.
     */
    private fun applyFont(view: TextView, path: String) {
        if ("default" == path) {
            view.tag = path
        } else {
            try {
                val typeface = Typeface.createFromFile(path)
                view.typeface = typeface
                view.tag = path
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A non-empty cached path means the font was downloaded before. Otherwise the file is fetched
     * to <dataDir>/fonts/<last URL segment>, and only on completion is the path cached and the
     * font applied. Warnings and errors are only logged, which leaves the row untagged.
     */
    private fun loadFont(textView: TextView, url: String) {
        val path = storage.getCachedPath(url)
        if (path.length > 0) {
            logMessage("found font: $path")
            applyFont(textView, path)
        } else {
            val dir = context.applicationInfo.dataDir + File.separator + "fonts"
            val newPath = dir + File.separator + fontFileName(url)
            logMessage("new path: $newPath")
            val downloadHandler = object : FileDownloadListener() {
                override fun warn(task: BaseDownloadTask?) {
                    logMessage("warn: ${task?.url}")
                }

                override fun completed(task: BaseDownloadTask?) {
                    storage.setCachedPath(url, newPath)
                    logMessage("found loaded: $url")
                    applyFont(textView, newPath)
                }

                override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    logMessage("pending: ")
                }

                override fun error(task: BaseDownloadTask?, e: Throwable?) {
                    logMessage("error: ${task?.url}")
                }

                override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    logMessage("progress: ")
                }

                override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    logMessage("paused")
                }
            }

            FileDownloader.getImpl().create(url)
                    .setForceReDownload(false)
                    .setPath(newPath)
                    .setListener(downloadHandler)
                    .start()
        }
    }

    /**
     * Keeps everything after the last slash, extension included, so "a/b/Sans.ttf" gives
     * "Sans.ttf". A string without a slash is returned whole, because lastIndexOf gives -1.
     */
    private fun fontFileName(font: String): String {
        if ("default" == font) {
            return font
        }
        val index = font.lastIndexOf("/")
        val len = font.length

        return try {
            font.substring(index + 1, len)
        } catch (e: Exception) {
            e.printStackTrace()
            "font"
        }
    }

    /**
     * The display name is the part between the last slash and the last dot, so "a/b/Sans.ttf"
     * shows as "Sans". With no dot, or a dot only before the last slash, the end index is below
     * the start, substring throws and "font" is shown.
     */
    private fun fontName(font: String): String {
        if ("default" == font) {
            return font
        }
        val index = font.lastIndexOf("/")
        val len = font.lastIndexOf(".")

        return try {
            font.substring(index + 1, len)
        } catch (e: Exception) {
            e.printStackTrace()
            "font"
        }
    }

    private val fontClickListener = View.OnClickListener { view ->
        val text = (view as TextView).text.toString()
        Analytics.reportWithDetails(context, "TextSticker", "font", text)

        // Rows without a String tag are ignored; these are fonts still downloading or fonts that
        // failed to load.
        val tag: Any? = view.tag
        if (tag != null && tag is String) {
            listener?.onFontSelected(tag)
        }
    }

    /**
     * Linear mapping from progress to a scale of 0 to 2.2. With a max of 100, progress 50 gives
     * 1.1.
     */
    fun progressToScale(progress: Int): Float {
        val scale = progress * 2.2f / view!!.findViewById<SeekBar>(R.id.textSizeSb).max
        Log.d(TAG, "getScale:" + progress + ", " + scale)
        return scale
     }

    /**
     * Inverse of progressToScale, truncated toward zero; with a max of 100, scale 1.0 gives 45. It
     * reads the view, so it can only run while the view exists.
     */
    fun scaleToProgress(scale: Float) : Int {
        val value = (view!!.findViewById<SeekBar>(R.id.textSizeSb).max * scale / 2.2f).toInt()
        Log.d(TAG, "getProgress:" + scale + ", " + value)
        return value

    }

    interface FontListener : Serializable {
        fun onFontSelected(path: String)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
