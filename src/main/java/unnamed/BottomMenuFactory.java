/*
 * Builds a BottomMenu whose entries depend on which marker interfaces the fragment implements.
 * Each check is independent, so a fragment that implements several interfaces gets every matching
 * entry. Icons appear in the order of the checks, and the text-size and brightness sliders follow
 * in the item area. A fragment that implements none of these interfaces gets a menu with only its
 * close button.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import galvinex.com.common.base.OnScrollListener;
import galvinex.com.common.base.OnSlideListener;

public class BottomMenuFactory {

    /**
     * Create a BottomMenu for a specified Fragment.
     * Corresponding components will be added according to interface implemented by the Fragment higher in priority.
     */
    public static BottomMenu create(@NonNull Context context, @NonNull Fragment fragment) {
        BottomMenu menu = new BottomMenu(context, fragment);
        if (fragment instanceof VerseSelector) {
            menu.addComponents(new VerseMenuItem());
        }
        if (fragment instanceof Refreshable) {
            menu.addComponents(new RefreshMenuItem());
        }
        if (fragment instanceof Resettable) {
            menu.addComponents(new ResetMenuItem());
        }
        if (fragment instanceof MuteControllable) {
            menu.addComponents(new MuteAllMenuItem());
        }
        if (fragment instanceof LanguageAware) {
            menu.addComponents(new LanguageMenuItem());
        }
        if (fragment instanceof OnScrollListener) {
            // The fragment itself becomes the listener, so slider changes go straight back to it.
            TextSizeComponent component = new TextSizeComponent(context, (OnScrollListener) fragment);
            // The view is inflated with the item group as its parent for layout params only, then
            // attached by addItemView.
            menu.addItemView(component.createView(menu.getItemGroup()));
        }
        if (fragment instanceof OnSlideListener) {
            BrightnessComponent component = new BrightnessComponent(context, (OnSlideListener) fragment);
            menu.addItemView(component.createView(menu.getItemGroup()));
        }
        return menu;
    }
}
