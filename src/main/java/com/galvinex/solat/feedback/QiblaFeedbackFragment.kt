/*
 * Shows the qibla feedback screen on top of BaseScreenshotFbFragment. It supplies the RecyclerView
 * the base class asks for and a hint panel the user can dismiss. start passes a screenshot bitmap
 * and a JSON string through the fragment arguments. buildFeedbackJson parses that string back into
 * the event's detail object.
 */
package com.galvinex.solat.feedback

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galvinex.solat.R
import galvinex.com.common.base.BaseTerminalActivity
import galvinex.com.common.base.TerminalLauncher
import org.json.JSONObject

class QiblaFeedbackFragment : BaseScreenshotFbFragment() {

    lateinit var rv: RecyclerView

    override fun getRecyclerView(): RecyclerView = rv

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        (activity as BaseTerminalActivity).setTitle(R.string.feedback_qibla)

        val qiblaView = LayoutInflater.from(context).inflate(R.layout.layout_feedback_qibla, view as ViewGroup, false)
        rv = qiblaView.findViewById(R.id.recyclerView)
        qiblaView.findViewById<View>(R.id.btn_close_hint).setOnClickListener(HideHintListener(qiblaView))
        addInputView(qiblaView)
        // rv is assigned and the view added before the base setup runs, so any getRecyclerView
        // call from it finds the lateinit field initialised.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onImageLoaded() {
        super.onImageLoaded()
        // A loaded image hides the hint, the same result as pressing the close button.
        view?.findViewById<View>(R.id.layout_hint)?.visibility = View.GONE
    }

    override fun buildFeedbackJson(): JSONObject {
        val json = super.buildFeedbackJson()
        json.put("event", "qiblat")
        // If the "json" argument is absent, the empty default is passed to JSONObject, which
        // throws a JSONException for empty input.
        val detail = JSONObject(arguments.getString("json", ""))
        json.put("detail", detail)
        return json
    }

    private class HideHintListener(private val qiblaView: View) : View.OnClickListener {
        override fun onClick(v: View?) {
            qiblaView.findViewById<View>(R.id.layout_hint).visibility = View.GONE
        }
    }

    companion object {
        fun start(context: Context, screenshot: Bitmap, json: String) {
            val args = Bundle()
            args.putString("json", json)
            args.putParcelable("screenshot", screenshot)
            (TerminalLauncher.Companion).launchFragmentWithTheme(context, QiblaFeedbackFragment::class.java, 0, args)
        }
    }
}
