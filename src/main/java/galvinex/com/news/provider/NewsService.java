/*
 * Declares the news operations a client can call: loading the feed, notifications, suggested
 * authors and article details; voting; following and subscribing to authors; creating posts,
 * liking and sharing. Results arrive in one of three ways: the small callback interfaces in this
 * package, RemoteCallbacks listener and error pairs, or not at all for the void methods that take
 * no callback. It extends Serializable, so implementations can be passed wherever a serializable
 * object is required, and their fields must serialize as well.
 */
package galvinex.com.news.provider;

import galvinex.com.news.author.MyFollowsResponse;
import galvinex.com.news.author.SuggestedAuthorsResponse;
import galvinex.com.news.base.BaseResponse;
import galvinex.com.news.entity.INewsItem;
import galvinex.com.news.entity.v2.NewsItem;
import galvinex.com.news.notification.NotificationCallback;

import java.io.Serializable;

import org.json.JSONException;

import unnamed.RemoteCallbacks;

public interface NewsService extends Serializable {

    /**
     * Delivers one page of items, a next-page id, the current user and subscribers through the
     * callback, or calls onFailure.
     */
    void getNews(final UserSession authSession, final NewsListCallback callback);

    void getNotification(final UserSession userSession, final NotificationCallback callback);

    /**
     * Completion and a message come back through ActionCallback; unvote below uses the same
     * arguments.
     */
    void vote(final String articleId, final int position, final String carrierId, final
    ActionCallback callback);

    void unvote(final String articleId, final int position, final String carrierId, final ActionCallback callback);

    void getNewsDetail(final NewsItem newsItem, final NewsDetailCallback callback);

    /**
     * Callers must catch or declare JSONException.
     */
    void verse(final String id, final String verseId) throws JSONException;

    /**
     * Takes an untyped argument, so the accepted types depend on the implementation.
     */
    void notInterest(final Object data);

    void share(final String title, final String summary, final String imageUrl);

    void follow(final String authorId, final ActionCallback callback);

    void unfollow(final String authorId, final ActionCallback callback);

    void subscribe(final String authorId, final ActionCallback callback);

    void unsubscribe(final String authorId, final ActionCallback callback);

    /**
     * A typed response goes to the listener and errors go to the separate ErrorCallback;
     * createPost, like and getSuggested follow the same pattern.
     */
    void getFollows(RemoteCallbacks.ResponseListener<MyFollowsResponse> responseListener,
                    RemoteCallbacks.ErrorCallback errorCallback);

    void createPost(final NewsItem data, RemoteCallbacks.ResponseListener<PostCreatedResponse>
            responseListener, RemoteCallbacks.ErrorCallback errorCallback);

    /**
     * Returns nothing to the caller and takes no callback.
     */
    void favourite(final String verseId, final boolean isLike, final String parentId);

    void like(final INewsItem newsItem, final boolean isLike,
              final String followType,
              RemoteCallbacks.ResponseListener<BaseResponse> responseListener,
              RemoteCallbacks.ErrorCallback errorCallback);

    void getSuggested(UserSession userSession, RemoteCallbacks.ResponseListener<SuggestedAuthorsResponse>
            responseListener, RemoteCallbacks.ErrorCallback errorCallback);
}
