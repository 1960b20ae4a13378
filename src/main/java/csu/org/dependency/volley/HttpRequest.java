/*
 * Sends an HTTP request to url as soon as it is constructed, through the shared OkHttp client, and
 * delivers the outcome on the thread that built it. Constructors without a method use POST with
 * params as a JSON body. Network failures and non-2xx statuses both become an AuthorError for
 * errorListener, and a successful body is handed to successListener as a string. Either listener
 * may be null, and that outcome is then dropped.
 */
package csu.org.dependency.volley;

import android.os.Handler;

import java.io.IOException;

import unnamed.Analytics;
import unnamed.AuthorError;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.MediaType;
import unnamed.RemoteCallbacks.ErrorCallback;
import unnamed.RemoteCallbacks.ResponseListener;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * send json request
 */
public class HttpRequest {
	
	public static String METHOD_GET = "GET";
	public static String METHOD_POST = "POST";
	
	private static MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
	/**
	 * Bound to the constructing thread's looper, so both listeners run on that thread;
	 * constructing on a thread without a looper throws.
	 */
	private Handler mainHandler = new Handler();

	public HttpRequest(String method, final String url, final String params, final ResponseListener<String> successListener,
			final ErrorCallback errorListener) {
		Request.Builder builder = new Request.Builder().url(url);

		// Any method other than POST leaves the builder at OkHttp's default GET, and params are
		// then not sent.
		if (method.equals(METHOD_POST)) {
			builder.post(RequestBody.create(JSON_MEDIA_TYPE, params));
		}
		
		OkHttpClientHolder.getClient().newCall(builder.build()).enqueue(new Callback() {
			@Override
			public void onFailure(final Call call, final IOException e) {
				// Only the exception's class name is logged; its message goes to errorListener.
				Analytics.logError( "HttpRequest", e.getClass().getSimpleName());

				if (errorListener != null) {
					final AuthorError error = new AuthorError(e.getMessage(), e.getCause());
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							errorListener.onError(error);
						}
					});
				}
			}

			@Override
			public void onResponse(final Call call, final Response response) throws IOException {
				try {
					// A 404 reaches errorListener as "HTTP 404 " plus the status message, and the
					// return still runs the finally block that closes the body.
					if (!response.isSuccessful()) {
						if (errorListener != null) {
							final AuthorError error = new AuthorError("HTTP " + response.code() + " " + response.message(), null);
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									errorListener.onError(error);
								}
							});
						}
						return;
					}
					if (successListener != null) {
						// The body is read here on OkHttp's worker thread rather than in the
						// Runnable, because the finally block closes it before the Runnable runs.
						final String res = (response.body() != null ? response.body().string() : null);
						Analytics.log("HttpRequest", res);
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								successListener.onResponse(res);
							}
						});
					}
				} finally {
					if (response.body() != null) {
						response.body().close();
					}
				}
			}
		});
		Analytics.log("HttpRequest", "url:" + url);
		Analytics.log("HttpRequest", "params:" + params);
	}

	/**
	 * A no-op listener is passed instead of null, so the body is still read and logged.
	 */
	public HttpRequest(String url, String params) {
		this(url, params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, null);
	}
	
	public HttpRequest(String url, String params,
                       ResponseListener<String> successListener) {
		this(url, params, successListener, null);
	}

	public HttpRequest(String url, String params, ResponseListener<String> successListener,
			ErrorCallback errorListener) {
		this(METHOD_POST, url, params, successListener, errorListener);
	}

}
