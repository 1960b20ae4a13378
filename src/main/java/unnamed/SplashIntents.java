/*
 * Builds explicit intents for the splash activity, which is addressed by class name in the current
 * package. Each intent carries a caller tag plus either a theme and an optional fragment class
 * name, or an action string. startSplashActivity launches the first kind with theme 0 and no
 * fragment.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class SplashIntents {

    public static void startSplashActivity(Context context, String from) {
        Intent intent = buildSplashIntent(context, from, null, 0);

        context.startActivity(intent);
    }

    public static Intent buildSplashIntent(Context context, String from, Class fragment, int theme) {
        Intent intent = new Intent();
        // The activity is named by a string, so the compiler does not check it; it must match a
        // class declared in the app's manifest.
        final ComponentName component = new ComponentName(context.getPackageName(), "galvinex.com.mplus.splash.SplashActivity");
        intent.setComponent(component);
        intent.putExtra("from", from);
        intent.putExtra("theme", theme);
        // Only the fragment's class name travels in the intent, and the extra is left out when
        // fragment is null.
        if ( fragment!= null) {
            intent.putExtra("fragment", fragment.getName());
        }

        return intent;
    }

    public static Intent buildSplashActionIntent(Context context, String from, String action) {
        Intent intent = new Intent();
        final ComponentName component = new ComponentName(context.getPackageName(), "galvinex.com.mplus.splash.SplashActivity");
        intent.setComponent(component);
        intent.putExtra("from", from);
        intent.putExtra("action", action);

        return intent;
    }
}
