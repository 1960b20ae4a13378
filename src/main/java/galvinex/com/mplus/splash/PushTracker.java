package galvinex.com.mplus.splash;

import android.content.Context;

import com.galvinex.solat.Analytics;

import kotlin.jvm.internal.Intrinsics;

/**
 * Analytics helpers for push launches, reported under the PushStatus and PushLaunchId events.
 */
public final class PushTracker {

  public static final Reporter reporter = new Reporter();
  /** The same reporter under the name SplashHelper calls it by. */
  public static final Reporter Companion = reporter;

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

    /**
     * A push that carries a Quran verse; the value is "chapter-verse". The screen itself is opened
     * by the push's "fragment" extra.
     */
    public final void openQuran(Context context, String verse) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(verse, "verse");
      Analytics.reportWithValue(context, "PushOpenQuran", verse);
    }
  }
}
