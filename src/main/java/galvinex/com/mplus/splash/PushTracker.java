package galvinex.com.mplus.splash;

import android.content.Context;

import com.galvinex.solat.Analytics;

import kotlin.jvm.internal.Intrinsics;

/**
 * Analytics helpers for push launches, reported under the PushStatus and PushLaunchId events.
 */
public final class PushTracker {

  public static final Reporter reporter = new Reporter();

  public static final class Reporter {
    private Reporter() {
    }

    public final void reportStatus(Context context, String value) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(value, "value");
      Analytics.reportWithValue(context, "PushStatus", value);
    }

    public final void reportLaunchId(Context context, String id) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(id, "id");
      Analytics.reportWithValue(context, "PushLaunchId", id);
    }
  }
}
