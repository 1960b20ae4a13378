/*
 * Builds JSON or plain HTTP requests for topics, ad activity and a user's stats, and hands each
 * one to DefaultApplication.getInstance().onEvent. The topic and ad calls start from getParams(),
 * inherited from ApiClient, and add their own fields. The stats call puts the user id and a
 * platform-country string in the URL path instead. Results come back through the given listeners,
 * but the ad call passes none.
 */
package galvinex.com.news.components;

import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.HttpRequest;
import csu.org.dependency.volley.JsonRequest;

import common.network.ApiClient;

import galvinex.com.news.entity.v2.NewsItem;
import galvinex.com.news.user.info.PersonalInfoResponse;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RemoteCallbacks;
import unnamed.TopicResponse;

public class NewsApiClient extends ApiClient {

    /**
     * callbackOnAdActivity always sends ACTIVITY_CLICK (2) as the "type" field.
     */
    private static final int ACTIVITY_CLICK = 2;
    private static final int ACTIVITY_IMPRESSION = 1;

    public static final Companion Companion = new Companion();
    private static final String URL_FAVOURITE = "/news/favorite/list";
    private static final String URL_HISTORY = "/news/history/list";

    /**
     * JSONException can come from params.put while the topic id is added.
     */
    public final void getTopics(int topicId, RemoteCallbacks.ResponseListener<TopicResponse> listener, RemoteCallbacks.ErrorCallback errorListener) throws JSONException {
        JSONObject params = getParams();
        params.put("ztId", topicId);
        JsonRequest request = new JsonRequest<>("http://content.example/zt/get", TopicResponse.class, params.toString(), listener, errorListener);
        DefaultApplication.getInstance().onEvent(request);
    }

    /**
     * The caller's activity value goes in "activity", while "type" is fixed at ACTIVITY_CLICK.
     */
    public final void callbackOnAdActivity(int activity, NewsItem newsItem, int placement) throws JSONException {
        JSONObject params = getParams();
        params.put("activity", activity);
        params.put("placement", placement);
        params.put("type", ACTIVITY_CLICK);
        params.put("newsId", newsItem.getNewsId());
        HttpRequest request = new HttpRequest("http://affiliate.example/news-network/activity", params.toString());
        DefaultApplication.getInstance().onEvent(request);
    }

    public final void getPersonalInfo(long userId, RemoteCallbacks.ResponseListener<PersonalInfoResponse> responseListener, RemoteCallbacks.ErrorCallback errorListener) {
        String platform = galvinex.com.common.Methods.getPlatform();
        String countryVersion = galvinex.com.common.Methods.getCountryVersion();
        // replace swaps every "id" substring, so a country version of "id" gives a segment of the
        // platform plus "-indo".
        String version = platform + "-" + countryVersion.replace("id", "indo");
        // The body is an empty string because all inputs travel in the URL path.
        JsonRequest request = new JsonRequest<>("http://user.example/user/stats/" + userId + "/" + version, PersonalInfoResponse.class, "", responseListener, errorListener);
        DefaultApplication.getInstance().onEvent(request);
    }

    /**
     * With a private constructor, the static Companion field is the single instance made in the
     * shown code.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
