/*
 * Lazily builds the single OkHttp client that every HttpRequest uses, with 30-second connect and
 * read timeouts.
 */
package csu.org.dependency.volley;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * default http client
 */
public final class OkHttpClientHolder {
	private static int TIMEOUT_SECONDS = 30;
	private volatile static OkHttpClient client;
	
	/**
	 * hide the constructor
	 */
	private OkHttpClientHolder() {
		
	}
	
	public static OkHttpClient getClient() {
		// The volatile field lets threads skip the lock once the client exists, and the second
		// check stops two threads that both saw null from each building a client.
		if (client == null) {
			synchronized (OkHttpClientHolder.class) {
				if (client == null) {
					client = new OkHttpClient.Builder()
							.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
							.readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
							.build();
				}
			}
		}
		return client;
	}
	
}
