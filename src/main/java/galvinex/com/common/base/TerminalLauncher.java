/*
 * Starts the terminal activity, found by class name, with a fragment name and a theme bit mask as
 * extras. The static methods forward to a Companion singleton, and all of its launch methods end
 * in launchFragmentByName. Unlike the builders in BaseTerminalActivity, it sets no
 * FLAG_ACTIVITY_NEW_TASK. It also writes "fragment" and "theme" after the bundle, so those keys
 * inside the bundle are overwritten.
 */
package galvinex.com.common.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import unnamed.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@SuppressWarnings("unused")
public final class TerminalLauncher {
    private static final String SEARCH_FRAGMENT_NAME = "galvinex.com.mplus.search.SearchFragment";
    /**
     * DEFAULT_THEME is the FLAG_TRANSLUCENT_ALL bit of BaseTerminalActivity, and the flags below
     * reuse that class's values 16, 256 and 4096.
     */
    private static final int DEFAULT_THEME = 1;
    private static final int FLAG_HIDE_APPBAR = 16;
    private static final int FLAG_BACK_ICON = 256;
    private static final int FLAG_TRANSPARENT_STATUS = 4096;


    public static final TerminalLauncher.Companion Companion = new TerminalLauncher.Companion((DefaultConstructorMarker) null);

    // Kotlin callers reach the companion's members on the class itself (as @JvmStatic members
    // would be): these delegate to Companion.
    public static final String searchFragmentName = SEARCH_FRAGMENT_NAME;

    /**
     * Launches with a null bundle, so the only extras are the fragment name and the theme.
     */
    public static void launchFragmentByName(Context context, String fragmentName, int theme) {
        Companion.launchFragmentByName(context, fragmentName, theme, null);
    }

    public static void launchFragment(Context context, Class<? extends Fragment> fragment, Bundle bundle) {
        Companion.launchFragment(context, fragment, bundle);
    }

    public static void launchFragmentWithTheme(Context context, Class<? extends Fragment> fragment, int theme, Bundle bundle) {
        Companion.launchFragmentWithTheme(context, fragment, theme, bundle);
    }

    @SuppressWarnings("WeakerAccess")
    public static final class Companion {

        public final String getSearchFragmentName() {
            return SEARCH_FRAGMENT_NAME;
        }

        public final int getDefaultTheme() {
            return DEFAULT_THEME;
        }

        private Companion() {
        }

        /**
         * The null checks run inside the try. Their failures, a missing activity class and errors
         * from startActivity all leave through sneakyThrow unchanged rather than wrapped.
         */
        public final void launchFragmentByName(Context context, String fragmentName, int theme, Bundle bundle ) {
            try {
                Intrinsics.checkParameterIsNotNull(context, "context");
                Intrinsics.checkParameterIsNotNull(fragmentName, "fragmentName");
                Intent intent = new Intent(context, Class.forName("com.galvinex.terminal.TerminalActivity"));
                if (bundle != null) {
                    intent.putExtras(bundle);
                }

                intent.putExtra("fragment", fragmentName);
                intent.putExtra("theme", theme);
                context.startActivity(intent);
            } catch (Throwable t) {
                throw Companion.<RuntimeException>sneakyThrow(t);
            }
        }

        // Rethrows checked exceptions such as ClassNotFoundException without declaring them.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // Never returns normally; the return type only lets callers put throw in front of the
            // call.
            throw (T) thrown;
        }

        /**
         * Bit 8 of mask marks bundle as omitted and replaces it with null, and ignored is unused.
         * For example, mask 8 with a bundle still launches without that bundle.
         */
        public static void launchFragmentByName(TerminalLauncher.Companion companion, Context context, String fragmentName, int theme, Bundle bundle, int mask, Object ignored) {
            if ((mask & 8) != 0) {
                bundle = (Bundle) null;
            }
            companion.launchFragmentByName(context, fragmentName, theme, bundle);
        }

        /**
         * Passes theme 0 rather than DEFAULT_THEME, so none of BaseTerminalActivity's flag bits
         * are set.
         */
        public final void launchFragment(Context context, Class<? extends Fragment> fragment, Bundle bundle) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(fragment, "fragment");
            TerminalLauncher.Companion companion = this;
            companion.launchFragmentWithTheme(context, fragment, 0, bundle);
        }

        public final void launchFragmentWithTheme(Context context, Class<? extends Fragment> fragment, int theme, Bundle bundle) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(fragment, "fragment");
            TerminalLauncher.Companion companion = this;
            String name = fragment.getName();
            Intrinsics.checkExpressionValueIsNotNull(name, "fragment.name");
            companion.launchFragmentByName(context, name, theme, bundle);
        }

        /**
         * Delegates to the private constructor; the marker argument is ignored.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
