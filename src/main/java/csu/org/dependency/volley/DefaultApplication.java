package csu.org.dependency.volley;

import android.support.multidex.MultiDexApplication;

import com.activeandroid.ActiveAndroid;

public class DefaultApplication extends MultiDexApplication {
	public static final String TAG = DefaultApplication.class.getSimpleName();
	private static DefaultApplication instance;
	
	public static synchronized DefaultApplication getInstance() {
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// instance is set only here, so getInstance returns null until onCreate has run.
		instance = this;
		ActiveAndroid.initialize(this);
	}

	public void onEvent(Object obj){
	}

	/**
	 * Kept for the callers written against a request queue: an HttpRequest is already handed to
	 * the shared OkHttp client when it is constructed, so there is nothing left to queue here.
	 */
	public void addToRequestQueue(HttpRequest request) {
	}
}
