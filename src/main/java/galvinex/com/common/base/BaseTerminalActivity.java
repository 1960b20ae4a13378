/*
 * Hosts one fragment, chosen by class name, inside a shell whose look is set by a bit mask of
 * theme flags. Static helpers build intents that carry "fragment" and "theme" extras. onCreate
 * resolves both values, picks a dialog layout or a toolbar layout, and creates the fragment by
 * reflection. In the toolbar layout it then applies the flags to the toolbar, the app bar and the
 * status bar. The options menu and the home button are routed to the current fragment: the root
 * fragment when the loaded one implements BottomFragment, otherwise the top fragment.
 */
package galvinex.com.common.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.ActivityUtils;

import csu.org.dependency.volley.DefaultApplication;

import galvinex.com.common.R;

import me.yokeyword.fragmentation.SupportFragment;

import unnamed.ThemePreferences;

/**
 * Subclasses customise it through getFragmentNameFromIntent, getDefaultTheme and
 * shouldTintStatusBar, whose defaults return null, 0 and true.
 */
public class BaseTerminalActivity extends BaseSupportActivity {
    /**
     * Each flag sits in its own hex digit, so flags combine with | and are tested with hasFlag;
     * for example 256 | 4096 = 4352 asks for a back icon and a translucent status bar.
     */
    private static final int FLAG_TRANSLUCENT_ALL = 1;
    private static final int FLAG_HIDE_APPBAR = 16;
    private static final int FLAG_HOME_AS_UP = 256;
    private static final int FLAG_TRANSLUCENT_STATUS = 4096;
    private static final int FLAG_COORDINATOR = 65536;
    private static final int FLAG_HIDE_TITLE_BAR = 1048576;
    private static final int FLAG_DIALOG = 16777216;

    /**
     * toolbar, appBarLayout, titleBarContainer and placeHolderView are assigned only in the
     * non-dialog branch of onCreate. In dialog mode they stay null, so setTitleText and
     * setTitleBarView must not be called there.
     */
    protected Toolbar toolbar;
    protected AppBarLayout appBarLayout;
    protected RelativeLayout titleBarContainer;
    protected View placeHolderView;
    /**
     * 0 means no menu. loadFragment sets it, and onPrepareOptionsMenu refreshes it only when the
     * current fragment supplies an id; otherwise it keeps its last value.
     */
    private int menuResId = 0;
    protected int themeFlags;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an activity.
     * extra is merged last, so a "fragment" or "theme" key inside it overrides the values set
     * here.
     */
    public static Intent buildIntentByName(String fragment, Bundle extra, int theme) {
        Intent i = createTerminalIntent();
        i.putExtra("fragment", fragment);
        i.putExtra("theme", theme);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(extra != null) {
            i.putExtras(extra);
        }
        return i;
    }

    public static Intent buildIntentByClass(Class<? extends Fragment> fragment, Bundle extra, int theme) {
        Intent i = createTerminalIntent();
        i.putExtra("fragment", fragment.getName());
        i.putExtra("theme", theme);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(extra != null) {
            i.putExtras(extra);
        }
        return i;
    }

    /**
     * Finds the activity class by name. If that class is not present, it prints the trace and
     * returns an implicit intent with a fixed action string and no component.
     */
    private static Intent createTerminalIntent() {
        try {
            return new Intent(DefaultApplication.getInstance(), Class.forName("com.galvinex.terminal.TerminalActivity"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return new Intent("com.ss.aris.terminal");
        }
    }

    public static void startTerminal(Context c, Class<? extends Fragment> fragment, Bundle extra, int theme) {
        if(c != null)
            c.startActivity(buildIntentByClass(fragment, extra, theme));
    }

    /**
     * A null theme adds no "theme" extra, so onCreate falls back to getDefaultTheme through the
     * default value of getIntExtra. Unlike startTerminal, this method does not check for a null
     * context.
     */
    public static void startTerminalActivity(Context context, Class<? extends BaseTerminalActivity> activity, Class<? extends Fragment> fragment, Bundle args, Integer theme) {
        Intent intent = new Intent(context, activity);
        intent.putExtra("fragment", fragment.getName());
        if(theme != null) {
            intent.putExtra("theme", theme.intValue());
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(args != null) {
            intent.putExtras(args);
        }

        context.startActivity(intent);
    }

    public static void startTerminalActivityByName(Context context, Class<? extends BaseTerminalActivity> activity, String name, Bundle args, Integer theme) {
        Intent intent = new Intent(context, activity);
        intent.putExtra("fragment", name);
        if(theme != null) {
            intent.putExtra("theme", theme.intValue());
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(args != null) {
            intent.putExtras(args);
        }

        context.startActivity(intent);
    }

    /**
     * Paints the toolbar, the app bar and, when shouldTintStatusBar allows, the placeholder with
     * the day or night color, then applies the flags in a fixed order. Later checks overwrite
     * barFlag, so a translucent flag (1) wins over a hidden app bar (3), which wins over a back
     * icon (2). Example: 16 | 256 gives 3 and the status bar is left alone; 16 | 4096 gives 1 and
     * the status bar turns black.
     */
    private void applyTheme(int themeFlags) {
        ThemePreferences t = new ThemePreferences();
        final int color = t.isNightTheme() ? ContextCompat.getColor(this, R.color.theme_night) :
                ContextCompat.getColor(this, R.color.theme_day);

        if(shouldTintStatusBar()) {
            placeHolderView.setBackgroundColor(color);
        }

        if(toolbar != null)
            toolbar.setBackgroundColor(color);

        if(appBarLayout != null)
            appBarLayout.setBackgroundColor(color);

        int barFlag = 0;

        if(hasFlag(FLAG_HIDE_TITLE_BAR, themeFlags)) {
            hideTitleBarAndPadding();
        }
        // applyBackNavigationIcon recolors the toolbar with R.color.theme, replacing the day or
        // night color set above, and picks the mirrored icon when is_right_to_left is true.
        if(hasFlag(FLAG_HOME_AS_UP, themeFlags)) {
            barFlag = 2;
            applyBackNavigationIcon();
        }
        if(hasFlag(FLAG_HIDE_APPBAR, themeFlags)) {
            barFlag = 3;
            hideAppBar();
        }
        if(hasFlag(FLAG_TRANSLUCENT_STATUS, themeFlags)) {
            applyTransparentStatusBar();
            barFlag = 1;
        }
        if(hasFlag(FLAG_TRANSLUCENT_ALL, themeFlags)) {
            applyTransparentBar();
            barFlag = 1;
        }

        // tint status bar color
        applyStatusBarColor(barFlag);
    }

    private void applyTransparentStatusBar() {
        ActivityUtils.setTranslucentStatusBar(this);
    }

    private void hideAppBar() {
        ActivityUtils.setFullScreen(this);
        collapseAppBar();
    }

    private void applyBackNavigationIcon() {
        final int color = ContextCompat.getColor(this, R.color.theme);
        if(toolbar != null)
            toolbar.setBackgroundColor(color);
        if(toolbar != null)
            if(getResources().getBoolean(R.bool.is_right_to_left)) {
                toolbar.setNavigationIcon(R.drawable.icon_back_white_rlt);
            } else {
                toolbar.setNavigationIcon(R.drawable.icon_back_white);
            }
    }

    /**
     * barFlag 0 follows the day and night colors on API 23 and up, and the day color also asks for
     * dark status bar icons. On API 21 and 22 it uses R.color.theme, and below 21 it does nothing,
     * since setStatusBarColor does not exist there. 1 sets black, 2 sets R.color.theme, and 3
     * returns at once so the current status bar is kept.
     */
    private void applyStatusBarColor(int barFlag) {
        if(barFlag == 3) return;

        Resources resources = getResources();

        switch (barFlag) {
            case 0:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ThemePreferences preferences = new ThemePreferences();
                        if (preferences.isNightTheme()) {
                            window.setStatusBarColor(ContextCompat.getColor(this, R.color.theme_night));
                        } else {
                            View decor = window.getDecorView();
                            window.setStatusBarColor(ContextCompat.getColor(this, R.color.theme_day));
                            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.setStatusBarColor(ContextCompat.getColor(this, R.color.theme));
                    }
                }
                break;
            case 1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(resources.getColor(R.color.black));
                }
                break;
            case 2:
                Window window = getWindow();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(resources.getColor(R.color.theme));
                }
                break;
        }
    }

    /**
     * Container id that addFragment replaces into. It is the same id that onCreate looks up as
     * placeHolderView.
     */
    @Override
    protected int y_() {
        return R.id.terminal_place_holder;
    }

    /**
     * In dialog mode the window and decor view get a dimmed black background and super.h is not
     * called; every other theme defers to super.h.
     */
    @Override
    protected void h() {
        if(hasFlag(FLAG_DIALOG, themeFlags)) {
            ColorDrawable d = new ColorDrawable(getResources().getColor(R.color.dimer_black));
            getWindow().setBackgroundDrawable(d);
            getWindow().getDecorView().setBackgroundDrawable(d);
        } else {
            super.h();
        }
    }

    /**
     * themeFlags is resolved before super.onCreate, so it holds its final value for h and the rest
     * of setup. A name from getFragmentNameFromIntent wins and keeps the default theme. Otherwise
     * a VIEW intent reads the "fragment" and "theme" query parameters of its URI, and any other
     * intent reads the extras of those names.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        themeFlags = getDefaultTheme();
        String fragment = getFragmentNameFromIntent(intent);
        // All extras, including "fragment" and "theme", become the loaded fragment's arguments.
        Bundle bundle = intent.getExtras();
        if(fragment == null) {
            if(Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri data = intent.getData();
                if(data == null) {
                    finish();
                    return;
                }
                try {
                    // A missing or non-numeric parameter reaches parseInt as null or bad text,
                    // which throws NumberFormatException and falls back to the default theme;
                    // ?theme=4096 yields a translucent status bar.
                    themeFlags = Integer.parseInt(data.getQueryParameter("theme"));
                } catch (NumberFormatException e) {
                    themeFlags = getDefaultTheme();
                }
                fragment = data.getQueryParameter("fragment");
            } else {
                themeFlags = intent.getIntExtra("theme", getDefaultTheme());
                fragment = intent.getStringExtra("fragment");

            }
        }
        super.onCreate(savedInstanceState);
        log("theme: "+themeFlags);

        // Dialog mode skips the toolbar lookups and applyTheme. setTheme runs before
        // setContentView so the layout is inflated with the dialog style.
        if(hasFlag(FLAG_DIALOG, themeFlags)) {
            setTheme(R.style.CommonDialog);
            setContentView(R.layout.activity_terminal_dialog);
            loadFragment(fragment, bundle);
            ActivityUtils.setFullScreen(this);

        } else {
            int layoutId = R.layout.activity_terminal_classic;
            // FLAG_COORDINATOR switches from the classic layout to R.layout.activity_terminal. The
            // views below are looked up in whichever layout was set.
            if(hasFlag(FLAG_COORDINATOR, themeFlags)) {
                layoutId = R.layout.activity_terminal;
            }
            setContentView(layoutId);
            placeHolderView = findViewById(R.id.terminal_place_holder);
            loadFragment(fragment, bundle);
            titleBarContainer = (RelativeLayout)findViewById(R.id.terminal_toolbar_content);
            appBarLayout = (AppBarLayout)findViewById(R.id.appbar);
            toolbar = (Toolbar)findViewById(R.id.terminal_toolbar);
            setSupportActionBar(toolbar);

            // Runs last because it needs the views looked up above.
            applyTheme(themeFlags);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Creates the fragment through its no-argument constructor, gives it the extras as arguments
     * and records it as targetFragment, which getCurrentFragment checks later. A null name makes
     * Class.forName throw NullPointerException. That and the reflective failures are only printed,
     * which leaves the container empty and menuResId unchanged.
     */
    private void loadFragment(String fragment, Bundle bundle) {
        log("setup: "+fragment);
        try {
            Fragment f = (Fragment) Class.forName(fragment).newInstance();
            f.setArguments(bundle);
            addFragment(f);
            targetFragment = f;
            if(targetFragment instanceof MenuResourceProvider) {
                this.menuResId = ((MenuResourceProvider)targetFragment).getMenuResId();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * A SupportFragment goes through start(); any other fragment replaces the content of the y_
     * container in a plain transaction.
     */
    public void addFragment(Fragment fragment) {
        if (fragment instanceof SupportFragment) {
            this.start((SupportFragment) fragment);
        } else {
            this.getSupportFragmentManager().beginTransaction().replace(this.y_(), fragment).commit();
        }
    }

    public void setTitleBarView(View view) {
        titleBarContainer.removeAllViews();
        titleBarContainer.addView(view);
    }

    public ViewGroup getTitleBarContainer() {
        return titleBarContainer;
    }

    @Override
    public void setTitle(int titleId) {
        setTitleText(getString(titleId));
    }

    /**
     * Clears the container and inflates a new TextView on each call, so repeated calls never stack
     * titles.
     */
    public void setTitleText(String title) {
        titleBarContainer.removeAllViews();
        TextView text = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_title_bar_title, titleBarContainer, false);
        text.setText(title);
        titleBarContainer.addView(text);
    }

    /**
     * The menu is rebuilt on each call. If the current fragment supplies a menu id, it replaces
     * menuResId, and 0 falls back to the superclass. Otherwise the menu is inflated here and the
     * fragment adjusts it in onPrepareOptionsMenu. If getCurrentFragment fails, the error is
     * printed and the call goes on as if there were no fragment.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        Fragment fragment = null;
        try{
            fragment = getCurrentFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(fragment != null && fragment instanceof MenuResourceProvider) {
            menuResId = ((MenuResourceProvider) fragment).getMenuResId();
        }
        if(menuResId == 0)
            return super.onPrepareOptionsMenu(menu);
        else {
            getMenuInflater().inflate(menuResId, menu);
            if(fragment != null)
                fragment.onPrepareOptionsMenu(menu);
            return true;
        }
    }

    /**
     * For home, the current fragment may consume the press first through onBackPressedSupport. If
     * it doesn't and k reports that the current fragment is the root, the last fragment is
     * destroyed and the activity finishes. Otherwise the current fragment is popped, or the stack
     * is popped when there is no current fragment. Other items are forwarded to the current
     * fragment. The method always returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        log("item selected");
        if(item.getItemId() == android.R.id.home) {
            log("home selected");
            SupportFragment target = getCurrentFragment();
            if(target != null) {
                log("target fragment not null");
                if (target.onBackPressedSupport()) {
                    log("fragment returns true");
                    return true;
                }
            }
            if(k()) {
                log("last fragment");
                Fragment fragment = getLastFragment();
                if(fragment instanceof SupportFragment) {
                    log("last fragment not null");
                    ((SupportFragment) fragment).doDestroy();
                }
                finish();
            } else{
                if(target != null) {
                    log("pop for swipe back");
                    target.popForSwipeBack();
                } else {
                    log("just pop");
                    pop();
                }
            }
        } else {
            Fragment fragment = getCurrentFragment();
            if(fragment != null)
                fragment.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * When targetFragment implements BottomFragment, the root fragment stays current even with
     * other fragments pushed above it.
     */
    protected SupportFragment getCurrentFragment() {
        if(targetFragment instanceof BottomFragment) {
            return getRootFragment();
        } else {
            return getTopFragment();
        }
    }

    /**
     * True when the current fragment is the root, so with a BottomFragment target it always holds.
     * It is also true when both are null.
     */
    @Override
    public boolean k() {
        SupportFragment target = getCurrentFragment();
        log("target: "+(target == null ? "null" : target.getClass().getSimpleName()));
        SupportFragment field = getRootFragment();
        log("bottom: "+(field == null ? "null" : field.getClass().getSimpleName()));
        return target == field;
    }

    /**
     * Sets the app bar's height to zero and clears the toolbar's scroll flags. Without an app bar,
     * it only hides the toolbar.
     */
    public void collapseAppBar() {
        if(appBarLayout != null && toolbar != null) {
            ViewGroup.LayoutParams p = appBarLayout.getLayoutParams();
            p.height = 0;
            appBarLayout.setLayoutParams(p);

            ViewGroup.LayoutParams tp = toolbar.getLayoutParams();
            if(tp instanceof AppBarLayout.LayoutParams) {
                ((AppBarLayout.LayoutParams)tp).setScrollFlags(0);
            }
        } else if(toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    public void expandAppBar() {
        if(appBarLayout != null && toolbar != null) {
            ViewGroup.LayoutParams p = appBarLayout.getLayoutParams();
            p.height = -2;
            appBarLayout.setLayoutParams(p);

            ViewGroup.LayoutParams tp = toolbar.getLayoutParams();
            // -2 above is WRAP_CONTENT. Scroll flags 5 combine SCROLL_FLAG_SCROLL (1) and
            // SCROLL_FLAG_ENTER_ALWAYS (4).
            if(tp instanceof AppBarLayout.LayoutParams) {
                ((AppBarLayout.LayoutParams)tp).setScrollFlags(5);
            }
        } else if(toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    protected void hideTitleBarAndPadding() {
        if(appBarLayout != null)
            appBarLayout.setVisibility(View.GONE);
        if(toolbar != null)
            toolbar.setVisibility(View.GONE);
        findViewById(R.id.terminal_place_holder).setPadding(0, 0, 0, 0);
    }

    /**
     * Looks up the placeholder by id here, so it works whether or not placeHolderView has been
     * assigned.
     */
    protected void applyTransparentBar() {
        if(toolbar != null)
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.dim_transparent));
        if(appBarLayout != null)
            appBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        if(toolbar != null)
            if(getResources().getBoolean(R.bool.is_right_to_left)) {
                toolbar.setNavigationIcon(R.drawable.icon_back_white_rlt);
            } else {
                toolbar.setNavigationIcon(R.drawable.icon_back_white);
            }
        View placeHolderView = findViewById(R.id.terminal_place_holder);
        if(placeHolderView != null) {
            placeHolderView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * A mask of 0 never matches, and every bit of flag must be present; with flags 4097 both
     * FLAG_TRANSLUCENT_ALL and FLAG_TRANSLUCENT_STATUS test true.
     */
    protected boolean hasFlag(int flag, int flags) {
        return flags != 0 && (flags & flag) == flag;
    }

    /**
     * When this returns a name, onCreate ignores the intent's theme and uses getDefaultTheme.
     */
    protected String getFragmentNameFromIntent(Intent intent) {
        return null;
    }

    protected int getDefaultTheme() {
        return 0;
    }

    protected boolean shouldTintStatusBar() {
        return true;
    }
}
