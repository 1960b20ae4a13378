/*
 * Edits a greeting card made of a photo in a PhotoView, a frame image, and stickers in a
 * StickerView, then saves and shares it. Bottom menus are child fragments: showSecondaryMenu puts
 * one into the bottom bar and first removes any primary menu, while showMenu places a primary menu
 * in the secondary slot. Items picked in the menus come back through onItemSelected, which adds
 * text or image stickers or sets the frame. saveCard reports analytics, records premium use, adds
 * a watermark, captures the sticker view as a bitmap, writes it through GreetingCardHelper and
 * opens sharing. The fragment listens on the EventBus for ImagePathEvent between onCreate and
 * onDestroy.
 */
package galvinex.com.gcard

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ProgressBar
import com.galvinex.solat.Analytics
import common.network.ImageLoader
import galvinex.com.common.base.BaseTerminalFragment
import galvinex.com.common.view.photoview.PhotoView
import galvinex.com.gcard.menu.BaseMenuFragment
import galvinex.com.gcard.menu.MenuFragment
import galvinex.com.gcard.menu.sticker.StickerPreferences
import galvinex.com.gcard.menu.sticker.entity.GCardItem
import galvinex.com.gcard.menu.text.TextMenuFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import sticker.DrawableSticker
import sticker.Sticker
import sticker.StickerView
import sticker.TextSticker

class GreetingCardFragment : BaseTerminalFragment() {

    /**
     * The last frame picked; checkPremiumStickers reads its isFree flag.
     */
    private var cardItem: GCardItem? = null

    lateinit var preferences: SharedPreferences
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_greeting_card, container, false)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferences = requireContext().getSharedPreferences("gcard", Context.MODE_PRIVATE)
        // Registration here is paired with unregister in onDestroy, so photo changes are received
        // for the fragment's whole lifetime, including while it has no view.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onImageChange(event: ImagePathEvent) {
        val imageLoader = ImageLoader.getInstance()
        // The new path replaces the photo; view is null when the event arrives without a view.
        imageLoader.display(event.path, view?.findViewById<PhotoView>(R.id.photoView))
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments must hold a String under "path"; otherwise the !! or the cast throws.
        val prefie = arguments!!.get("path") as String
        requireView().findViewById<PhotoView>(R.id.photoView).scaleType = ImageView.ScaleType.CENTER_CROP

        requireView().findViewById<PhotoView>(R.id.photoView).setNeedRotation(true)
        requireView().findViewById<PhotoView>(R.id.photoView).setNeedCheckBounds(false)
        // Zoom is bounded from 0.5x to 2.5x, with 1.5x as the middle step.
        requireView().findViewById<PhotoView>(R.id.photoView).maximumScale = 2.5f

        requireView().findViewById<PhotoView>(R.id.photoView).mediumScale = 1.5f
        requireView().findViewById<PhotoView>(R.id.photoView).minimumScale = 0.5f

        ImageLoader.getInstance().display(prefie, requireView().findViewById<PhotoView>(R.id.photoView))

        setupStickerListener()

        // The main menu opens in the bottom bar as soon as the view exists, so back() starts in
        // the confirm-exit state.
        showMainMenu()

    }

    private fun setupStickerListener() {
        requireView().findViewById<StickerView>(R.id.stickerView).setOnStickerClickListener(object : StickerView.SimpleStickerListener() {
            // A null sticker means the selection was cleared; with the text menu open this removes
            // the primary menu, not the text menu. Selecting a TextSticker opens a
            // TextMenuFragment for its index in the sticker list unless one is already shown.
            override fun onStickerSelected(sticker: Sticker?) {
                if (sticker == null && secondaryMenu is TextMenuFragment) {
                    removePrimaryMenu()
                }
                if (sticker is TextSticker && secondaryMenu !is TextMenuFragment) {
                    showSecondaryMenu((TextMenuFragment.Factory).newInstance(getStickerView().getStickers().indexOf(sticker)))
                }
            }
        })
    }

    fun showMenu(menu: BaseMenuFragment) {
        // commitNow applies the replacement immediately, so primaryMenu and the child fragments
        // stay in step.
        primaryMenu = menu
        childFragmentManager.beginTransaction()
                .replace(R.id.bottom_secondary_menu, menu)
                .commitNow()
    }

    fun removePrimaryMenu() {
        primaryMenu?.let {
            // Does nothing when no primary menu is set.
            childFragmentManager.beginTransaction().remove(it).commitNow()
            primaryMenu = null
        }
    }

    /**
     * Set only by showSecondaryMenu and never cleared; back() uses it to tell the main menu from
     * the others.
     */
    var secondaryMenu: BaseMenuFragment? = null; private set
    var primaryMenu: BaseMenuFragment? = null; private set

    fun showSecondaryMenu(menu: BaseMenuFragment) {
        removePrimaryMenu()
        secondaryMenu = menu
        childFragmentManager.beginTransaction()
                .replace(R.id.bottom_bar, menu)
                .commitNow()
    }

    fun hideKeyboard() {
        val activity = requireActivity()
        var view = activity.currentFocus
        if (view == null) {
            // With nothing focused, a new unattached View is used; its window token is null.
            view = View(activity)
        }
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun invalidateStickers() {
        requireView().findViewById<StickerView>(R.id.stickerView).invalidate()
    }

    fun getStickerAt(x: Int): Sticker? {
        return requireView().findViewById<StickerView>(R.id.stickerView).getSticker(x)
    }

    /**
     * Text stickers are added directly; GCardItem values either replace the frame or are loaded as
     * image stickers.
     */
    fun onItemSelected(sticker: Any) {
        if (sticker is TextSticker) {
            hideKeyboard()
            requireView().findViewById<StickerView>(R.id.stickerView).addSticker(sticker)
            trackEvent("sticker", "text")
        } else if (sticker is GCardItem) {
            val item: GCardItem = sticker
            if (item.type == GCardItem.TYPE_FRAME) {
                // apply to the frame
                cardItem = item
                trackEvent("frame", item.imageURL)
                // A frame URL starting with "drawable" only clears the frame to transparent, yet
                // cardItem is still updated.
                if (item.imageURL.startsWith("drawable")) {
                    requireView().findViewById<ImageView>(R.id.frameView).setImageResource(android.R.color.transparent)
                } else {
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    // The progress bar stays visible until either callback; both go through the
                    // nullable view, so a callback after the view is gone does nothing.
                    ImageLoader.getInstance().displayWithCallback(item.imageURL, requireView().findViewById<ImageView>(R.id.frameView), object : ImageLoader.ImageCallback {
                        override fun onError(path: String?) {
                            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE

                        }

                        override fun onLoaded(path: String?, bitmap: Bitmap?) {
                            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE

                        }
                    })
                }
            } else if (item.type == GCardItem.TYPE_STICKER) {
                trackEvent("sticker", item.imageURL)
                // load the image & create a BitmapDrawable object & pass it to StickerView
                val imageLoader = ImageLoader.getInstance()
                imageLoader.loadBitmap(item.imageURL, object : ImageLoader.ImageCallback {
                    override fun onLoaded(path: String?, bitmap: Bitmap?) {
                        // The bitmap loads asynchronously, so the sticker is dropped if the view
                        // is gone when it arrives.
                        val stickerView = view?.findViewById<StickerView>(R.id.stickerView) ?: return
                        val bitmapDrawable = BitmapDrawable(resources, bitmap)
                        // The tag is the URL for free items and "premium:" plus the URL otherwise,
                        // e.g. "premium:a.png"; checkPremiumStickers later searches tags for
                        // "premium".
                        val drawableSticker = DrawableSticker(bitmapDrawable, (if (item.isFree) "" else "premium:") + item.imageURL)
                        stickerView.addSticker(drawableSticker)
                    }

                    override fun onError(path: String?) {}
                })
            }
        }
    }

    fun trackEvent(key: String, value: String) {
        Analytics.reportWithDetails(context, "StickerClick", key, value)
    }

    fun trackSave() {
        // Sends one StickerSave event per sticker, then a summary; two text stickers and one image
        // sticker give textCount "2" and stickerCount "1".
        var stickerCount = 0
        var textCount = 0
        val stickerView = requireView().findViewById<StickerView>(R.id.stickerView)
        for (stk in stickerView.getStickers()) {
            if (stk is TextSticker) {
                ++textCount
                Analytics.reportWithDetails(context, "StickerSave", "sticker", "text")
            } else {
                ++stickerCount
                val path = stk.tag
                Analytics.reportWithDetails(context, "StickerSave", "sticker", path)
            }
        }

        val map = HashMap<String, String>()
        map["stickerCount"] = stickerCount.toString()
        map["textCount"] = textCount.toString()
        Analytics.reportWithMap(context, "StickerSave", map)
    }

    fun showMainMenu() {
        showSecondaryMenu(MenuFragment())
    }

    /**
     * Premium check and tracking run before the watermark is added; the selection is cleared
     * before the drawing cache is captured.
     */
    fun saveCard(watermarkId: Int) {
        // check whether any premium sticker or frame is used
        checkPremiumStickers()

        trackSave()
        requireView().findViewById<StickerView>(R.id.stickerView).addWatermark(watermarkId)
        requireView().findViewById<StickerView>(R.id.stickerView).clearSelection()
        requireView().findViewById<StickerView>(R.id.stickerView).isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(requireView().findViewById<StickerView>(R.id.stickerView).getDrawingCache(true))
        // The file name is the current time in milliseconds plus ".png".
        val fileName = System.currentTimeMillis().toString() + ".png"
        val path = (GreetingCardHelper.Companion).getDownloadDir().toString() + "/" + fileName
        (GreetingCardHelper.Companion).saveBitmap(requireContext(), (GreetingCardHelper.Companion).scaleBitmap(bitmap), path)
        (GreetingCardHelper.Companion).openShareFragment(requireContext(), path)
        // The activity is closed right after sharing is opened, ending the editing session.
        requireActivity().finish()
    }

    /**
     * The frame counts as premium only when cardItem is set and its isFree is false; with no frame
     * picked it does not count. Any non-text sticker tag containing "premium" counts. useTrial is
     * called at most once per check, however many premium items are present.
     */
    private fun checkPremiumStickers() {
        val stickers =  requireView().findViewById<StickerView>(R.id.stickerView).getStickers()
        var hasPremiumSticker = false

        var hasPremiumFrame = false
        if(cardItem?.isFree==false){
            hasPremiumFrame = true
        }

        for (i in stickers.indices) {
            val sticker = stickers[i]
            if (sticker !is TextSticker) {
                val imagePath = sticker.tag
                if (imagePath.contains("premium")) {
                    hasPremiumSticker = true
                    break
                }
            }
        }

        if (hasPremiumSticker || hasPremiumFrame) {
           StickerPreferences(requireContext()).useTrial()
        }
    }

    companion object {

    }

    /**
     * Yes closes the activity without saving; No only dismisses the dialog.
     */
    fun confirmExit() {
        AlertDialog.Builder(requireContext())
                .setTitle(R.string.notice)
                .setMessage(R.string.gcard_not_save)
                .setPositiveButton(R.string.yes, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        requireActivity().finish()
                    }
                })
                .setNegativeButton(R.string.no, DismissListener())
                .show()
    }

    /**
     * On the main menu back asks to confirm leaving; on any other menu it returns to the main
     * menu. Returning true always consumes the back press.
     */
    fun back(): Boolean {
        if (secondaryMenu is MenuFragment) {
            confirmExit()
        } else {
            showMainMenu()
        }
        return true
    }

    fun onScaleChanged(scale: Float) {

    }

    fun getStickerView(): StickerView {
        return requireView().findViewById<StickerView>(R.id.stickerView)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getMenuResId(): Int {
        return R.menu.gcard_menu

    }

    /**
     * Every menu item triggers a save with the same watermark drawable.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        saveCard(R.drawable.gcard_logo_muslimgo)
        return true
    }

    override fun onBackPressedSupport(): Boolean {
        return back()
    }

    private class DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
