/*
 * Builds the app's content and stats requests to the server under ServerUrls.baseUrl and routes
 * each reply to a caller callback. Each method starts from the shared parameters returned by
 * getParams and adds its own fields. It wraps them in an HttpRequest or a JsonRequest with a
 * success listener and an error listener, then hands the request to
 * DefaultApplication.getInstance().onEvent. The news list and suggested-author calls parse their
 * replies with Gson and the UserPref deserializer. They write the server's user preference back
 * into the session token, which the next request sends as uPref. Follow chains into subscribe, and
 * the listener classes in this package update push topics and NewsLocalStore only after the server
 * confirms.
 */
package galvinex.com.mplus.news;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.galvinex.solat.common.ServerUrls;

import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.HttpRequest;
import csu.org.dependency.volley.JsonRequest;

import galvinex.com.mplus.news.follow.FollowDataResponse;
import galvinex.com.mplus.search.KeywordsResponse;
import galvinex.com.news.author.AuthorData;
import galvinex.com.news.author.AuthorInfoResponse;
import galvinex.com.news.author.MyFollowsResponse;
import galvinex.com.news.author.SuggestedAuthorsResponse;
import galvinex.com.news.base.BaseResponse;
import galvinex.com.news.components.BaseProvider;
import galvinex.com.news.detail.comments.AbstractUser;
import galvinex.com.news.entity.INewsItem;
import galvinex.com.news.entity.v2.NewsItem;
import galvinex.com.news.list.UserPref;
import galvinex.com.news.notification.NotificationCallback;
import galvinex.com.news.notification.NotificationResponse;
import galvinex.com.news.provider.ActionCallback;
import galvinex.com.news.provider.NewsDetailCallback;
import galvinex.com.news.provider.NewsListCallback;
import galvinex.com.news.provider.NewsService;
import galvinex.com.news.provider.PostCreatedResponse;
import galvinex.com.news.provider.UserSession;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.AuthorError;
import unnamed.NewsLocalStore;
import unnamed.RemoteCallbacks;

public class NewsProvider extends BaseProvider implements NewsService {

  /**
   * Tag sent with every message that goes through log.
   */
  private final String TAG = NewsProvider.class.getSimpleName();

  /**
   * Hook that runs on the list parameters after firstReq and refresh are set and before the
   * request is built. It adds nothing here; a subclass can override it to put more fields in the
   * body.
   */
  public void addParamsForNewsListRequest(JSONObject params) throws JSONException {

  }

  /**
   * Turns the uPref JSON element into a UserPref that holds its raw JSON text instead of mapping
   * its fields, so getNews and getSuggested can send it back unchanged. Replies read this field
   * when they arrive, so setDeserializer also affects replies that are still pending.
   */
  private JsonDeserializer<UserPref> deserializer = new JsonDeserializer<UserPref>() {
    @Override public UserPref deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext

        context) throws JsonParseException {
      String uPref = json.toString();
      log("uPref: " + uPref);
      return new UserPref(uPref);
    }
  };

  /**
   * Endpoint for the news list; getNewsDetail builds the same path with the post id appended but
   * does not call this method.
   */
  @NotNull public String provideUrl() {
    return ServerUrls.baseUrl + "content/post/";
  }

  /**
   * Requests a page of posts. The session has to be a UserPreferenceStore or null, because it is
   * cast without a check. Its token is the stored user preference as JSON text.
   */
  @Override
  public void getNews(final UserSession session, @NotNull final NewsListCallback listener) {
    String url = provideUrl();
    UserPreferenceStore store = (UserPreferenceStore) session;
    String pref = null;
    if (store != null) {
      pref = store.getToken();
    }
    JSONObject params = getParams();
    // A missing or empty token leaves uPref out. A non-empty token has to be valid JSON object
    // text, or the JSONException is rethrown to the caller.
    if (pref != null && pref.length() > 0) {
      try {
        params.put("uPref", new JSONObject(pref));
      } catch (JSONException e) {
        throw rethrow(e);
      }
    }
    try {
      // With no store, both flags default to true; otherwise firstReq follows isLoggedIn and
      // refresh follows isVerified.
      params.put("firstReq", store == null || store.isLoggedIn());
      params.put("refresh", store == null || store.isVerified());
      addParamsForNewsListRequest(params);
    } catch (JSONException ex) {
      throw rethrow(ex);
    }
    HttpRequest
        request = new HttpRequest(url, params.toString(), new RemoteCallbacks.Listener<String>() {
          @Override public void onResponse(String response) {
            try {
              // A new Gson with the UserPref deserializer registered is built for each reply, so
              // uPref comes back as raw text.
              NewsListResponse
                  fullResponse =
                  new GsonBuilder().registerTypeAdapter(UserPref.class, deserializer)
                      .create()
                      .fromJson(response, NewsListResponse.class);
              log(
                  "news list->" + (fullResponse == null) + ", " + (fullResponse == null
                      || fullResponse.data == null));
              // When data is present, the returned preference replaces the session token before
              // the callback runs, so the next getNews sends it as uPref. If uPref is null,
              // toString throws here and the call ends in onFailure.
              if (fullResponse != null && fullResponse.data != null) {
                if (session != null) {
                  session.setToken(fullResponse.data.uPref.toString());
                }
                listener
                    .onSuccess(fullResponse.data.posts, fullResponse.data.uPref.toString(),
                        fullResponse.data.profile, fullResponse.data.contributeUsers);
              } else {
                // A reply without data still counts as success. The callback gets an empty list,
                // the server message or the text "null" in place of the preference, and no profile
                // or contributors.
                listener.onSuccess(new ArrayList<NewsItem>(),
                    fullResponse == null || fullResponse.msg == null ? "null" : fullResponse.msg,
                    null, null);
              }
            } catch (Exception ex) {
              // Any exception from parsing, the token write or the callback itself lands here, so
              // the callback can get onFailure after onSuccess has already started.
              listener.onFailure();
            }
          }
        }, new NewsListErrorListener(listener));

    // The request goes out through the application object's onEvent; nothing is sent before this
    // line.
    DefaultApplication.getInstance().onEvent(request);
  }

  /**
   * Fetches one post by its id with the post's source in the body; both listeners report to the
   * same callback.
   */
  @Override
  public void getNewsDetail(@NotNull NewsItem news, @NotNull final NewsDetailCallback listener) {
    String url = ServerUrls.baseUrl + "content/post/" + news.id;
    JSONObject params = getParams();
    try {
      params.put("source", news.getSource());
    } catch (JSONException ex) {
      throw rethrow(ex);
    }
    JsonRequest<NewsDetailResponse>
        request = new JsonRequest<>(url, NewsDetailResponse.class, params.toString(),
        new NewsDetailSuccessListener<>(listener), new NewsDetailErrorListener(listener));

    DefaultApplication.getInstance().onEvent(request);
  }

  /**
   * Sends debug text to Analytics under TAG.
   */
  private void log(String message) {
    Analytics.logMessage(TAG, message);
  }

  /**
   * Sends a like, a dislike or a prayer for a post, with the source in the body. For id 42 and
   * like false on a sub type 1 post, the URL ends in stats/post/42/dislike. A sub type 3 post ends
   * in /prayer whatever like is.
   */
  @Override
  public void like(@NotNull INewsItem post, boolean like, @NotNull String source,
      @NotNull RemoteCallbacks.ResponseListener<BaseResponse> listener, @NotNull RemoteCallbacks.ErrorCallback
      errorListener) {
    // sub type 3 marks a prayer post
    String
        url =
        ServerUrls.baseUrl + "stats/post/" + post.getNewsId() + '/'
            + (post.getSubType() == 3 ? "prayer"
            : (like ? "like" : "dislike"));
    JSONObject params = getParams();
    try {
      params.put("source", source);
    } catch (JSONException ex) {
      throw rethrow(ex);
    }
    post(url, params, listener, errorListener);
  }

  /**
   * Records a vote for one option. VoteSuccessListener reports true for any reply that arrives,
   * without reading its status.
   */
  @Override public void vote(@NotNull String postId, int option, @NotNull String source,
      @NotNull final ActionCallback callback) {
    String url = ServerUrls.baseUrl + "stats/post/" + postId + "/vote/" + option;
    JSONObject params = getParams();
    try {
      params.put("source", source);
    } catch (JSONException ex) {
      throw rethrow(ex);
    }
    post(url, params, new VoteSuccessListener<>(callback), new VoteErrorListener(callback));
  }

  /**
   * Mirrors vote on the unvote path; for example, option 2 gives stats/post/42/unvote/2.
   * UnvoteSuccessListener also reports true for any reply.
   */
  @Override public void unvote(@NotNull String postId, int option, @NotNull String source,
      @NotNull final ActionCallback callback) {
    String url = ServerUrls.baseUrl + "stats/post/" + postId + "/unvote/" + option;
    JSONObject params = getParams();
    try {
      params.put("source", source);
    } catch (JSONException ex) {
      throw rethrow(ex);
    }
    post(url, params, new UnvoteSuccessListener<>(callback), new UnvoteErrorListener(callback));
  }

  /**
   * Hides an author or a post; an item of any other type is dropped before a URL is built.
   */
  @Override
  public void notInterest(@NotNull Object item) {
    if (!(item instanceof AbstractUser) && !(item instanceof NewsItem)) {
      return;
    }
    // An AbstractUser goes to stats/author/<id>/dislike and a NewsItem to stats/post/<id>/hide.
    // The body holds only the shared parameters.
    String
        auth =
        ServerUrls.baseUrl + (item instanceof AbstractUser
            ? ("stats/author/" + ((AbstractUser) item).getUserId() + "/dislike")
            : "stats/post/" + ((NewsItem) item).id + "/hide");
    // Both listeners ignore the outcome, so the caller gets no result.
    post(auth, NotInterestResponseListener.INSTANCE, NotInterestErrorListener.INSTANCE);
  }

  /**
   * Records a share. The platform argument is not sent: only the source goes in the body, and the
   * outcome is ignored.
   */
  @Override
  public void share(@NotNull String postId, @NotNull String source, @NotNull String platform) {
    String url = ServerUrls.baseUrl + "stats/post/" + postId + "/share";
    JSONObject params = getParams();
    try {
      params.put("source", source);
    } catch (JSONException ex) {
      throw rethrow(ex);
    }
    post(url, params, ShareResponseListener.INSTANCE, ShareErrorListener.INSTANCE);
  }

  /**
   * Records a verse click. Unlike the other stats calls, this one lets a JSONException from
   * params.put reach the caller through its throws clause instead of going through rethrow.
   */
  @Override public void verse(@NotNull String postId, @NotNull String source) throws JSONException {
    String url = ServerUrls.baseUrl + "stats/post/" + postId + "/clickVerse";
    JSONObject params = getParams();
    params.put("source", source);
    post(url, params, VerseResponseListener.INSTANCE, VerseErrorListener.INSTANCE);
  }

  /**
   * Marks or unmarks a post as a favourite. A value of true hits /favourite and false hits
   * /unfavourite; both outcomes are ignored.
   */
  @Override
  public void favourite(@NotNull String postId, boolean value, @NotNull String source) {
    String
        url =
        ServerUrls.baseUrl + "stats/post/" + postId + '/' + (value ? "favourite"
            : "unfavourite");
    JSONObject params = getParams();
    try {
      params.put("source", source);
    } catch (JSONException ex) {
      throw rethrow(ex);
    }
    post(url, params, FavouriteResponseListener.INSTANCE, FavouriteErrorListener.INSTANCE);
  }

  /**
   * Follows an author and, on success, also subscribes to that author's notifications when the
   * reply says following is true.
   */
  @Override
  public void follow(String authorId, @NotNull ActionCallback callback) {
    FollowErrorListener errorListener = new FollowErrorListener(callback);
    final String url = ServerUrls.baseUrl + "stats/author/" + authorId + "/follow/";
    JsonRequest<FollowDataResponse>
        request = new JsonRequest<>(url, FollowDataResponse.class, getParams().toString(),
        new RemoteCallbacks.Listener<FollowDataResponse>() {
          @Override public void onResponse(FollowDataResponse response) {
            // Status 1 is success. The caller gets true even when data is null or following is
            // false; only the subscription depends on those.
            if (response.status == 1) {
              if (response.data != null) {
                if (response.data.following) {
                  // The subscription starts with a null callback, so the follow result does not
                  // wait for it. SubscribeSuccessListener and SubscribeErrorListener check for
                  // null before calling back.
                  subscribe(authorId, null);
                }
              }
              callback.onResult(true, "");
            } else {
              // Any other status returns false with the server message.
              callback.onResult(false, response.msg);
            }
          }
        }, errorListener);
    DefaultApplication.getInstance().onEvent(request);
  }

  /**
   * Turns on notifications for an author. A new NewsLocalStore is made on each call for the
   * success listener, which records the setting only after the server confirms. The callback may
   * be null.
   */
  @Override public void subscribe(String authorId, ActionCallback callback) {
    String url = ServerUrls.baseUrl + "stats/author/" + authorId + "/notification/subscribe";
    JsonRequest<BaseResponse>
        request = new JsonRequest<>(url, BaseResponse.class, getParams().toString(),
        new SubscribeSuccessListener<>(authorId,
            new NewsLocalStore(DefaultApplication.getInstance()), callback),
        new SubscribeErrorListener(callback));
    DefaultApplication.getInstance().onEvent(request);
  }

  /**
   * Reverses subscribe on the unsubscribe path. Both listeners here call the callback without a
   * null check, so the callback has to be set.
   */
  @Override public void unsubscribe(String authorId, ActionCallback callback) {
    String url = ServerUrls.baseUrl + "stats/author/" + authorId + "/notification/unsubscribe";
    JsonRequest<BaseResponse>
        request = new JsonRequest<>(url, BaseResponse.class, getParams().toString(),
        new UnsubscribeSuccessListener<>(authorId,
            new NewsLocalStore(DefaultApplication.getInstance()), callback),
        new UnsubscribeErrorListener(callback));
    DefaultApplication.getInstance().onEvent(request);
  }

  /**
   * Unfollows an author with only the shared parameters as the body. UnfollowSuccessListener
   * itself updates the push topic and turns notifications off locally.
   */
  @Override
  public void unfollow(String authorId, final ActionCallback callback) {
    final String url = ServerUrls.baseUrl + "stats/author/" + authorId + "/unfollow/";
    post(url, new UnfollowSuccessListener<>(authorId, callback), new UnfollowErrorListener(callback));
  }

  /**
   * Loads an author profile; the caller's listeners receive the parsed AuthorInfoResponse
   * directly.
   */
  public void getAuthorInfo(String id, RemoteCallbacks.Listener<AuthorInfoResponse> listener,
      RemoteCallbacks.ErrorListener errorListener) {
    String url = ServerUrls.baseUrl + "content/author/" + id;
    JsonRequest<AuthorInfoResponse>
        request = new JsonRequest<>(url, AuthorInfoResponse.class, getParams().toString(), listener,
        errorListener);
    DefaultApplication.getInstance().onEvent(request);
  }

  /**
   * Loads the authors the user follows and passes the parsed MyFollowsResponse straight to the
   * caller.
   */
  @Override
  public void getFollows(RemoteCallbacks.ResponseListener<MyFollowsResponse> listener,
      RemoteCallbacks.ErrorCallback errorListener) {
    String url = ServerUrls.baseUrl + "content/author/followed/";
    JsonRequest<MyFollowsResponse>
        request = new JsonRequest<>(url, MyFollowsResponse.class, getParams().toString(), listener,
        errorListener);
    DefaultApplication.getInstance().onEvent(request);
  }

  /**
   * Loads suggested authors. Like getNews, it sends the stored preference as uPref and saves the
   * returned one, but it reads the UserSession directly and sends no refresh flag.
   */
  @Override
  public void getSuggested(@Nullable final UserSession session,
      final RemoteCallbacks.ResponseListener<SuggestedAuthorsResponse> listener,
      final RemoteCallbacks.ErrorCallback errorListener) {
    String url = ServerUrls.baseUrl + "content/author/suggested/";
    JSONObject params = getParams();
    // Without a session the request is marked as first, and the returned preference is not stored
    // anywhere.
    if (session == null) {
      try {
        params.put("firstReq", true);
      } catch (JSONException ex) {
        throw rethrow(ex);
      }
    } else {
      try {
        params.put("firstReq", session.isLoggedIn());
        String pref = session.getToken();
        // With a session, an empty token leaves uPref out; a non-empty token has to parse as a
        // JSON object.
        if (pref.length() > 0) {
          params.put("uPref", new JSONObject(pref));
        }
      } catch (JSONException ex) {
        throw rethrow(ex);
      }
    }
    HttpRequest
        request = new HttpRequest(url, params.toString(), new RemoteCallbacks.Listener<String>() {
          @Override public void onResponse(String response) {
            Gson
                gson =
                new GsonBuilder().registerTypeAdapter(UserPref.class, deserializer).create();
            try {
              SuggestedAuthorsResponse
                  fullResponse =
                  gson.fromJson(response, SuggestedAuthorsResponse.class);
              // If data, uPref or its value is missing, the token is set to empty, so a reply
              // without a preference clears the stored one.
              if (session != null) {
                AuthorData data = fullResponse.getData();
                UserPref uPref = data == null ? null : data.getUPref();
                String value = uPref == null ? null : uPref.getValue();
                session.setToken(value == null ? "" : value);
              }
              listener.onResponse(fullResponse);
            } catch (Exception ex) {
              ex.printStackTrace();
              // Parse failures, and anything the listener throws, print their stack trace and then
              // reach the error callback as an AuthorError with the text "Parse error".
              errorListener.onError(new AuthorError("Parse error"));
            }
          }
        }, errorListener);

    DefaultApplication.getInstance().onEvent(request);
  }


  /**
   * Sends only the shared parameters as the body, for calls that need no fields of their own.
   */
  private void post(String url, RemoteCallbacks.ResponseListener<BaseResponse> listener,
      RemoteCallbacks.ErrorCallback errorListener) {

    JsonRequest<BaseResponse>
        request = new JsonRequest<>(url, BaseResponse.class, getParams().toString(), listener,
        errorListener);
    DefaultApplication.getInstance().onEvent(request);
  }

  /**
   * Sends the given parameters as the body; both post overloads expect a BaseResponse reply.
   */
  private void post(String url, JSONObject param, RemoteCallbacks.ResponseListener<BaseResponse> listener,
      RemoteCallbacks.ErrorCallback errorListener) {

    JsonRequest<BaseResponse>
        request = new JsonRequest<>(url, BaseResponse.class, param.toString(), listener,
        errorListener);
    DefaultApplication.getInstance().onEvent(request);
  }


  /**
   * Fetches notifications. A verified session uses the fetch path and any other session the more
   * path. The token is sent as a numeric timestamp, and NotificationSuccessListener writes the
   * next one back to the same session.
   */
  @Override public void getNotification(@NotNull UserSession request,
      @NotNull NotificationCallback l) {
    JSONObject params = getParams();
    NotificationSuccessListener listener = new NotificationSuccessListener(request, l);
    NotificationErrorListener error = new NotificationErrorListener(l);
    String
        url =
        (request.isVerified() ? ServerUrls.baseUrl + "system/notification/post/fetch"
            : ServerUrls.baseUrl + "system/notification/post/more");
    try {
      // The token has to parse as a long. A NumberFormatException is not a JSONException, so it
      // passes this catch and reaches the caller.
      params.put("timestamp", Long.parseLong(request.getToken()));
    } catch (JSONException ex) {
      throw rethrow(ex);
    }

    JsonRequest<NotificationResponse>
        jsonRequest = new JsonRequest<>(url, NotificationResponse.class, params.toString(), listener,
        error);

    DefaultApplication.getInstance().onEvent(jsonRequest);
  }

  /**
   * Creates a post from a NewsItem and returns the server's PostCreatedResponse to the caller.
   */
  @Override
  public void createPost(@NotNull NewsItem post, @NotNull RemoteCallbacks.ResponseListener<PostCreatedResponse> listener,
      @NotNull RemoteCallbacks.ErrorCallback errorListener) {
    JSONObject params = getParams();
    // Media strings are copied in order into a JSON array. A null array leaves the media field
    // out, while an empty array sends an empty list.
    if (post.media != null) {
      JSONArray media = new JSONArray();
      String[] media1 = post.media;
      for (String s : media1) {
        media.put(s);
      }
      try {
        params.put("media", media);
      } catch (JSONException ex) {
        throw rethrow(ex);
      }
    }
    try {
      // The news id goes out as topicId and the brief as content. org.json removes a key whose
      // value is null, so missing fields are simply absent from the body.
      params.put("topicId", post.getNewsId());
      params.put("pgcId", post.authorId);
      params.put("ugcName", post.ugc);
      params.put("ugcPicture", post.ugcPicture);
      params.put("type", post.type);
      params.put("subType", post.subType);
      // prayer posts (sub type 3) carry no title
      if (post.subType != 3) {
        params.put("title", post.title);
      }

      params.put("content", post.brief);
    } catch (JSONException ex) {
      throw rethrow(ex);
    }
    String url = ServerUrls.baseUrl + "content/post/create";
    JsonRequest<PostCreatedResponse>
        jsonRequest = new JsonRequest<>(url, PostCreatedResponse.class, params.toString(), listener,
        errorListener);

    DefaultApplication.getInstance().onEvent(jsonRequest);
  }

  /**
   * Loads the trending search keywords; the body holds only the shared parameters.
   */
  public final void loadTrendingKeywords(RemoteCallbacks.ResponseListener<KeywordsResponse> listener, RemoteCallbacks.ErrorCallback errorListener) {
    String url = ServerUrls.baseUrl + "content/post/search/keyword";
    JsonRequest<KeywordsResponse>
        request = new JsonRequest<>(url, KeywordsResponse.class, getParams().toString(), listener,
        errorListener);
    DefaultApplication.getInstance().onEvent(request);
  }

  /**
   * Exposes the UserPref deserializer used when getNews and getSuggested parse their replies.
   */
  public final JsonDeserializer<UserPref> getDeserializer() {
    return this.deserializer;
  }

  /**
   * Replies read the field when they arrive, so a replacement set here also applies to requests
   * already in flight.
   */
  public final void setDeserializer(JsonDeserializer<UserPref> deserializer) {
    this.deserializer = deserializer;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // Erasure removes the cast, so the original checked exception is thrown unchanged. The
    // RuntimeException return type only lets call sites write throw rethrow(e), and that outer
    // throw never runs.
    throw (T) thrown;
  }
}
