/*
 * Shows a Quran verse feedback screen on top of BaseScreenshotFbFragment. It looks up the verse's
 * chapter title in the database and fills the chapter, Arabic text and translation views. The user
 * can collapse or expand the verse area. The QuranItem that start passes through the arguments is
 * kept in quran and later supplies the chapter-verse reference in buildFeedbackJson.
 */
package com.galvinex.solat.feedback

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.activeandroid.query.Select
import com.galvinex.solat.R
import com.galvinex.solat.quran.entity.QuranItem
import com.galvinex.solat.quran.entity.QuranTitleItem
import galvinex.com.common.base.BaseTerminalActivity
import galvinex.com.common.base.TerminalLauncher
import org.json.JSONObject
import unnamed.DisplayUtil

class QuranFeedbackFragment : BaseScreenshotFbFragment() {

    lateinit var quran: QuranItem
    lateinit var rv: RecyclerView

    override fun getRecyclerView(): RecyclerView = rv

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        (activity as BaseTerminalActivity).setTitleText(getString(R.string.feedback_quran))
        val quranView = LayoutInflater.from(context).inflate(R.layout.layout_feedback_quran, view as ViewGroup, false)
        rv = quranView.findViewById(R.id.recyclerView)
        addInputView(quranView)
        // The text views below are filled only after the base setup, and they are reached through
        // getView() rather than quranView.
        super.onViewCreated(view, savedInstanceState)

        // quran is lateinit, so it must be assigned here before buildFeedbackJson reads it.
        quran = arguments.getSerializable("quran") as QuranItem
        // Takes the title row whose chapter column equals this verse's chapter.
        val title = Select().from(QuranTitleItem::class.java).where("chapter = ?", quran.chapter).executeSingle<QuranTitleItem>()
        getView()?.findViewById<TextView?>(R.id.fb_quran_chapter_tv)?.text = title.title
        getView()?.findViewById<TextView?>(R.id.fb_quran_arabic_tv)?.text = quran.arabicText
        // The typeface is created again from the app assets each time the view is created.
        getView()?.findViewById<TextView?>(R.id.fb_quran_arabic_tv)?.typeface = Typeface.createFromAsset(context.assets, "arabic.ttf")
        getView()?.findViewById<TextView?>(R.id.fb_quran_translate_tv)?.text = quran.translateText
        getView()?.findViewById<ImageView?>(R.id.btn_collapse)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // collapsed starts true, so the first tap expands the area to WRAP_CONTENT with
                // the ic_to_collapse icon. The next tap sets a fixed 100dp height, converted to
                // pixels.
                collapsed = !collapsed
                getView()!!.findViewById<RelativeLayout>(R.id.quran_area).run {
                    val layoutParams = this.layoutParams
                    if (collapsed) {
                        getView()?.findViewById<ImageView?>(R.id.btn_collapse)?.setImageResource(R.drawable.ic_collapsed)
                        layoutParams.height = DisplayUtil.dpToPx(this@QuranFeedbackFragment.context, 100f).toInt()
                    } else {
                        getView()?.findViewById<ImageView?>(R.id.btn_collapse)?.setImageResource(R.drawable.ic_to_collapse)
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                    // Reassigning layoutParams makes the view apply the changed height.
                    this.layoutParams = layoutParams
                }
            }
        })
    }

    override fun buildFeedbackJson(): JSONObject {
        val json = super.buildFeedbackJson()
        json.put("event", "quran")
        val detail = JSONObject()
        // The reference is chapter then verse, e.g. chapter 2, verse 255 gives "2-255".
        detail.put("verse", "${quran.chapter}-${quran.verse}")
        json.put("detail", detail)
        return json
    }

    /**
     * Flipped only by the collapse button; true means the next tap expands the verse area.
     */
    var collapsed = true

    companion object {
        fun start(context: Context, quran: QuranItem) {
            val args = Bundle()
            args.putSerializable("quran", quran)
            (TerminalLauncher.Companion).launchFragmentWithTheme(context, QuranFeedbackFragment::class.java, 0, args)
        }
    }
}
