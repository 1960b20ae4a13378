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
	 * Callers hand over a request they built; HttpRequest and JsonRequest are sent by their
	 * constructor, so there is no queue to add to and this only passes it to onEvent.
	 */
	public void addToRequestQueue(Object request) {
		onEvent(request);
	}

	/** Same as {@link #addToRequestQueue(Object)}. */
	public void addRequest(Object request) {
		onEvent(request);
	}
}
