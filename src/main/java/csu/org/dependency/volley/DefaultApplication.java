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
}
