/*
 * Shows one image page: bindItem reads the serialized MediaItem from the fragment arguments, shows
 * a placeholder bitmap, then loads the item's URL into the same ImageView, retrying with the raw
 * url if that load fails. For daily-verse items it also fills the verse text and title, with a
 * font chosen by whether a translation exists. Views are found through findViewCached, whose map
 * is emptied in onDestroyView so views from a destroyed hierarchy are not reused.
 */
package galvinex.com.news.detail.impl.media

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import common.BitmapUtils
import galvinex.com.news.R
import galvinex.com.news.entity.v2.MediaItem
import galvinex.com.news.entity.v2.NewsItem
import java.util.HashMap
import unnamed.DisplayUtil

class ImageMediaFragment : BaseMediaFragment() {

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Returns null whenever the base class's bitmap is null; otherwise it enables the drawing
     * cache and returns it, merged with the postcard QR drawable (passed a 6 dp size in pixels)
     * when newsItem.subType is 2.
     */
    fun captureViewBitmap(): Bitmap? {
        if (bitmap == null) return null
        view?.isDrawingCacheEnabled = true
        return if (newsItem.subType == 2) {
            BitmapUtils.mergeWatermark(view?.drawingCache,
                    BitmapFactory.decodeResource(resources, R.drawable.mg_qrcode_postcard),
                    null, DisplayUtil.dpToPx(context, 6f).toInt())
        } else view?.drawingCache
    }

    override fun bindItem(item: NewsItem?) {
        // The cast throws if the "media" argument is missing or is not a MediaItem.
        val arg: MediaItem = arguments.getSerializable("media") as MediaItem

        // The placeholder fills the ImageView until the real image arrives, and is scaled to the
        // item's width and height only when isLegal holds.
        var bitmap = BitmapFactory.decodeResource(resources, R.drawable.news_item_replace_photo)
        if (arg.isLegal)
            bitmap = BitmapUtils.scale(bitmap, arg.width, arg.height)
        if (bitmap != null) {
            (findViewCached(R.id.image) as ImageView?)?.setImageBitmap(bitmap)
        }

        val url = arg.getURL(context)

        val imageView = findViewCached(R.id.image) as ImageView
        // The failure callback sets hasCompressedUrlFailed and retries with arg.url, but does
        // nothing once the fragment is destroyed.
        loadImage(url, imageView) {
            if (isDestroyed) return@loadImage
            arg.hasCompressedUrlFailed = true
            loadImage(arg.url, findViewCached(R.id.image) as ImageView, null)
        }

        // 106: daily verse item
        if (item == null || item.itemType != 106 || item.dailyVerse == null) return
        val typeface: Typeface
        // Without a translation the Arabic text is shown in arabic.ttf; with one, the translation
        // is uppercased and shown in Bebas Neue, and the title uses the same typeface.
        if (item.dailyVerse.trans == null) {
            typeface = Typeface.createFromAsset(context.assets, "arabic.ttf")
            (findViewCached(R.id.verse_text) as TextView?)?.text = item.dailyVerse.arabic
        } else {
            typeface = Typeface.createFromAsset(context.assets, "fonts/BebasNeue-Regular.otf")
            (findViewCached(R.id.verse_text) as TextView).text = item.dailyVerse.trans.toUpperCase()
        }
        (findViewCached(R.id.verse_text) as TextView?)?.typeface = typeface
        (findViewCached(R.id.verse_title) as TextView?)?.typeface = typeface
        (findViewCached(R.id.verse_title) as TextView?)?.text = item.title
    }

    /**
     * A lookup that finds nothing returns null without caching, so a later call searches the view
     * again; null is never stored, so a cached view is always non-null.
     */
    override fun findViewCached(viewId: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var cachedView = viewCache!![viewId]
        if (cachedView == null) {
            cachedView = view?.findViewById(viewId) ?: return null
            viewCache!!.put(viewId, cachedView)
        }
        return cachedView
    }

    override fun clearViewCache() {
        if (viewCache != null) viewCache!!.clear()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_media_image, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
