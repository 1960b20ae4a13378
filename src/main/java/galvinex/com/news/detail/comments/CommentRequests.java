/*
 * Builds and sends the comment API calls for a news item: fetching top-level and reply pages,
 * liking, posting, deleting and editing comments. Each public method checks its required arguments
 * and fills the parameter object from getParams with request fields. It then picks an endpoint
 * under ServerUrls.commentApiUrl and queues a JsonRequest on the application's request queue, so
 * each result arrives later through the given listener or error callback. The two fetch methods
 * wrap the listener so the returned comment data is handed a parent comment before the caller sees
 * it. Any exception thrown while building a request, such as a JSONException, is rethrown
 * unchecked.
 */
package galvinex.com.news.detail.comments;

import com.galvinex.solat.common.ServerUrls;

import common.network.ApiClient;

import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.JsonRequest;

import galvinex.com.news.base.BaseStringDataResponse;
import galvinex.com.news.entity.INewsItem;
import galvinex.com.news.entity.NewsDetailInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import unnamed.RemoteCallbacks.ErrorCallback;
import unnamed.RemoteCallbacks.ResponseListener;

public final class CommentRequests extends ApiClient {
    /**
     * Loads the first page of comments for a news item. With a commentId it asks the
     * notification/location endpoint instead, sending that id as commentId. Responses pass through
     * ClearDataResponseListener, so their data gets a null parent.
     */
    public final void fetchComments(INewsItem news, String commentId,
                                    ResponseListener<CommentResponse> listener,
                                    ErrorCallback errorListener) {
        try {
            Intrinsics.checkParameterIsNotNull(news, "news");
            Intrinsics.checkParameterIsNotNull(listener, "listener");
            Intrinsics.checkParameterIsNotNull(errorListener, "errorListener");
            JSONObject params = getParams();
            params.put("id", news.getNewsId());
            params.put("type", news.getType());
            String url;
            if (commentId == null) {
                url = ServerUrls.commentApiUrl + "list/1st/" + "fetch";
            } else {
                params.put("commentId", commentId);
                url = ServerUrls.commentApiUrl + "notification/location";
            }
            JsonRequest<CommentResponse> request = new JsonRequest<>(url, CommentResponse.class,
                    params.toString(), new ClearDataResponseListener(listener), errorListener);
            DefaultApplication.getInstance().addToRequestQueue(request);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Loads the page next to the given comment. The list level comes from whether the comment has
     * a parent, and the direction from its type. For example, a comment with a parent and the more
     * type requests commentApiUrl + "list/2nd/more", while a top-level comment of any other type
     * requests "list/1st/previous".
     */
    public final void fetchCommentList(INewsItem news, Comment comment, List<String> hotIds,
                                       ResponseListener<CommentResponse> listener,
                                       ErrorCallback errorListener) {
        try {
            Intrinsics.checkParameterIsNotNull(news, "news");
            Intrinsics.checkParameterIsNotNull(comment, "comment");
            Intrinsics.checkParameterIsNotNull(hotIds, "hotIds");
            Intrinsics.checkParameterIsNotNull(listener, "listener");
            Intrinsics.checkParameterIsNotNull(errorListener, "errorListener");
            // hotIds is copied into a JSON array in list order; an empty list sends an empty
            // array.
            JSONArray hotIdsJson = new JSONArray();
            for (String it : hotIds) {
                hotIdsJson.put(it);
            }
            Comment parent = comment.getParent();
            JSONObject params = this.getParams();
            params.put("id", news.getNewsId());
            params.put("hotIds", hotIdsJson);
            params.put("type", news.getType());
            // For a top-level comment the value is null, and org.json's put with a null value
            // leaves the key out, so no commentId is sent.
            params.put("commentId", parent != null ? parent.getId() : null);
            // The creation time of the given comment, not of its parent, is sent as timestamp.
            params.put("timestamp", comment.getCreateTime());
            String sb = new StringBuilder().append(ServerUrls.commentApiUrl).
                    append(parent == null ? "list/1st/" : "list/2nd/").
                    append(comment.getType() == Comment.Companion.getMoreType() ? "more" : "previous").toString();

            JsonRequest<CommentResponse> request = new JsonRequest<>(
                    sb, CommentResponse.class, params.toString(),
                    new AttachParentResponseListener(parent, listener), errorListener);
            DefaultApplication.getInstance().addToRequestQueue(request);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Likes or unlikes a comment for the given user. The flag only picks the endpoint,
     * commentApiUrl + "like" or + "unlike"; both send the same id and uid, and the listener is
     * passed to the request unwrapped.
     */
    public final void like(Comment comment, AbstractUser me, boolean like,
                           ResponseListener<BaseStringDataResponse> listener,
                           ErrorCallback errorListener) {
        try {
            Intrinsics.checkParameterIsNotNull(comment, "comment");
            Intrinsics.checkParameterIsNotNull(me, "me");
            Intrinsics.checkParameterIsNotNull(listener, "listener");
            Intrinsics.checkParameterIsNotNull(errorListener, "errorListener");
            JSONObject params = this.getParams();
            params.put("id", comment.getId());
            params.put("uid", me.getUserId());
            String method = like ? "like" : "unlike";
            JsonRequest<BaseStringDataResponse> request = new JsonRequest<>(
                    new StringBuilder().append(ServerUrls.commentApiUrl).append(method).toString(),
                    BaseStringDataResponse.class, params.toString(), listener, errorListener);
            DefaultApplication.getInstance().addToRequestQueue(request);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Posts a new comment or a reply. The comment must have an owner, whose JSON becomes owner,
     * and the target object describes the news item and its author. The endpoint follows from
     * reply and topComment: both null gives "submit", only reply gives "reply/top", and both give
     * "reply/second".
     */
    public final void submitComment(INewsItem news, Comment comment, Comment reply,
                                    Comment topComment, boolean isPgc,
                                    ResponseListener<BaseStringDataResponse> listener,
                                    ErrorCallback errorListener) {
        try {
            Intrinsics.checkParameterIsNotNull(news, "news");
            Intrinsics.checkParameterIsNotNull(comment, "comment");
            Intrinsics.checkParameterIsNotNull(listener, "listener");
            Intrinsics.checkParameterIsNotNull(errorListener, "errorListener");

            String url;

            String userId = news.getAuthor().getUserId();
            AbstractUser owner = comment.getOwner();

            // The comment counts as the author's when the news author's user id equals the owner's
            // pgcId; with no owner, the comparison is against null.
            boolean isAuthor = Intrinsics.areEqual((Object) userId, owner != null ? (Object) owner.getPgcId() : (Object) null);
            JSONObject params = this.getParams();
            AbstractUser owner1 = comment.getOwner();
            // A comment without an owner stops here with a NullPointerException, before any
            // request is built.
            if (owner1 == null) {
                Intrinsics.throwNpe();
            }
            JSONObject jsonObject = owner1.toJson();
            JSONObject targetjsonObject = new JSONObject();
            targetjsonObject.put("id", news.getNewsId());
            targetjsonObject.put("type", news.getType());
            targetjsonObject.put("subType", news.getSubType());

            // For subType 11 the brief comes from the detail content. It is left out when news is
            // not a NewsDetailInfo or its content is null or empty. Every other subtype uses the
            // title.
            if (news.getSubType() == 11) {

                if (news instanceof NewsDetailInfo) {
                    NewsDetailInfo info = (NewsDetailInfo) news;

                    if (info.content != null && false == info.content.isEmpty()) {
                        targetjsonObject.put("brief", ((NewsDetailInfo) news).content);
                    }
                }
            } else {
                targetjsonObject.put("brief", news.getTitle());
            }

            targetjsonObject.put("lang", this.getLang());
            JSONObject author = new JSONObject();
            author.put("id", news.getAuthor().getUserId());
            author.put("name", news.getAuthor().getUserName());

            targetjsonObject.put("author", author);
            params.put("content", comment.getContent());
            params.put("owner", jsonObject);
            params.put("author", isAuthor);
            params.put("target", targetjsonObject);
            if (reply == null && topComment == null) {
                url = ServerUrls.commentApiUrl + "submit";
            } else {
                // Reaching here with reply null means only topComment was given, which throws a
                // NullPointerException.
                if (reply == null) {
                    Intrinsics.throwNpe();
                }
                // rci and reply identify the comment being answered; a reply without an owner
                // sends no reply key, because put with null leaves it out.
                params.put("rci", reply.getId());
                AbstractUser owner2 = reply.getOwner();
                params.put("reply", owner2 != null ? owner2.toJson() : null);
                if (topComment == null) {
                    url = ServerUrls.commentApiUrl + "reply/top";
                } else {
                    // A second-level reply also names the top comment through tci and
                    // topCommentator.
                    params.put("tci", topComment.getId());
                    AbstractUser owner3 = topComment.getOwner();
                    params.put("topCommentator", owner3 != null ? owner3.toJson() : null);
                    url = ServerUrls.commentApiUrl + "reply/second";
                }
            }
            JsonRequest<BaseStringDataResponse> request = new JsonRequest<>(
                    url, BaseStringDataResponse.class, params.toString(), listener, errorListener);
            DefaultApplication.getInstance().addToRequestQueue(request);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Deletes a comment by id; uid is the owner's user id, or absent when the comment has no
     * owner.
     */
    public final void deleteComment(Comment comment,
                                    ResponseListener<BaseStringDataResponse> listener,
                                    ErrorCallback errorListener) {
        try {
            Intrinsics.checkParameterIsNotNull(comment, "comment");
            Intrinsics.checkParameterIsNotNull(listener, "listener");
            Intrinsics.checkParameterIsNotNull(errorListener, "errorListener");
            JSONObject params = this.getParams();
            params.put("id", comment.getId());
            AbstractUser owner = comment.getOwner();
            params.put("uid", owner != null ? owner.getUserId() : null);
            String url = ServerUrls.commentApiUrl + "delete";
            JsonRequest<BaseStringDataResponse> request = new JsonRequest<>(
                    url, BaseStringDataResponse.class, params.toString(), listener, errorListener);
            DefaultApplication.getInstance().addToRequestQueue(request);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Sends the comment's current content as its new text, using the same id and owner uid rules
     * as deleteComment.
     */
    public final void amendComment(Comment comment,
                                   ResponseListener<BaseStringDataResponse> listener,
                                   ErrorCallback errorListener) {
        try {
            Intrinsics.checkParameterIsNotNull(comment, "comment");
            Intrinsics.checkParameterIsNotNull(listener, "listener");
            Intrinsics.checkParameterIsNotNull(errorListener, "errorListener");
            JSONObject params = this.getParams();
            params.put("id", comment.getId());
            AbstractUser owner = comment.getOwner();
            params.put("uid", owner != null ? owner.getUserId() : null);
            params.put("content", comment.getContent());
            String url = ServerUrls.commentApiUrl + "amend";
            JsonRequest<BaseStringDataResponse> request = new JsonRequest<>(
                    url, BaseStringDataResponse.class, params.toString(), listener, errorListener);
            DefaultApplication.getInstance().addToRequestQueue(request);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable (including checked JSON exceptions) without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because T is erased, the cast has no runtime effect and the original throwable
        // propagates unchanged; the RuntimeException return type lets callers write throw
        // rethrow(...) so the compiler sees the catch block end.
        throw (T) thrown;
    }

}
