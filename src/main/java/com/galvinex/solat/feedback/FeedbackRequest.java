/*
 * Sends feedback to the server. The JSON is turned into a string and passed through getParams, and
 * the result becomes the body of an HttpRequest to ServerUrls.apiUrl followed by "feedback/save".
 * The request carries the listener and the error callback and is handed to the application
 * instance through onEvent.
 */
package com.galvinex.solat.feedback;

import com.galvinex.solat.common.ServerUrls;

import common.network.ApiClient;

import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.HttpRequest;

import org.json.JSONObject;

import unnamed.RemoteCallbacks;

public final class FeedbackRequest extends ApiClient {

    public final void postFeedback(JSONObject json, RemoteCallbacks.ResponseListener<String> listener, RemoteCallbacks.ErrorCallback errorListener) {
        String str = json.toString();
        JSONObject obj = getParams(str);
        StringBuilder sb = new StringBuilder();
        sb.append(ServerUrls.apiUrl);
        sb.append("feedback/save");
        String path = sb.toString();
        HttpRequest request = new HttpRequest(path, obj.toString(), listener, errorListener);
        DefaultApplication.getInstance().onEvent(request);
    }
}
