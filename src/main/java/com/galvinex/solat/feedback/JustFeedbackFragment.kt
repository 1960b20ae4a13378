/*
 * Plain feedback screen: it sets the title, adds a comment row and an e-mail row to the shared
 * overlay editor, and tags the request with event "feedback". After a successful send, once the
 * base class has shown its thank-you dialog, it stores the current time under "feedbackSuccess".
 */
package com.galvinex.solat.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galvinex.solat.R
import galvinex.com.common.base.BaseTerminalActivity
import org.json.JSONException
import org.json.JSONObject

public class JustFeedbackFragment : BaseFeedbackFragment() {

    public override fun onViewCreated(view: View?, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        (activity as BaseTerminalActivity).setTitleText(getString(R.string.feedback))

        addInputView(LayoutInflater.from(context).inflate(R.layout.layout_feedback_input, view as ViewGroup, false))
        addInputView(LayoutInflater.from(context).inflate(R.layout.layout_feedback_email, view as ViewGroup, false))
    }

    @Throws(JSONException::class)
    override fun buildFeedbackJson(): JSONObject {
        val params = JSONObject();
        params.put("event", "feedback");
        return params;
    }

    override fun onFeedbackSent() {
        super.onFeedbackSent()
        mGeneralStorage.putLong("feedbackSuccess", System.currentTimeMillis());
    }
}
