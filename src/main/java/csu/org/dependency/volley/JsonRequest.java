/*
 * Extends HttpRequest so the string body is parsed by Gson into type before it reaches listener.
 * Parsing happens inside the string listener, so on the thread that built the request. Malformed
 * JSON reports "json parser error" to errorListener when one is given and is otherwise only
 * printed. With a null listener, nothing is parsed.
 */
package csu.org.dependency.volley;

import com.google.gson.JsonSyntaxException;

import unnamed.AuthorError;
import unnamed.RemoteCallbacks.ErrorCallback;
import unnamed.RemoteCallbacks.ResponseListener;

public class JsonRequest<T> extends HttpRequest {
	private boolean parsed = false;
	
	public JsonRequest(String url, Class<T> type, String params, ResponseListener<T> listener) {
		this(type, url, params, listener, null);
	}

	private JsonRequest(final Class<T> type, String url, String params,
						final ResponseListener<T> listener, final ErrorCallback errorListener) {
		super(url, params, new ResponseListener<String>() {
			public void onResponse(String response) {
				if (listener != null) {
					try {
						T result = GsonFactory.create2().fromJson(response, type);
						listener.onResponse(result);
					}catch (JsonSyntaxException e) {
						e.printStackTrace();
						if (errorListener != null) {
							errorListener.onError(new AuthorError("json parser error"));
						}
					}
				}
			}
		}, errorListener);
	}
	
	public JsonRequest(String url, Class<T> type, String params,
					   ResponseListener<T> listener, ErrorCallback errorListener) {
		this(type, url, params, listener, errorListener);
	}
}
