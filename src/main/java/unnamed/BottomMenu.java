/*
 * Builds a bottom-anchored popup menu with two containers: an icon row filled by MenuComponent
 * views and an item area for other views such as sliders. The constructor inflates the layout,
 * wires the close button, applies a shadow and wraps the view in a full-width popup. Components
 * are added afterwards, and show() displays the popup at the bottom of the anchor's window. Each
 * component gets the same popup so its click handler can close it.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galvinex.solat.R;
import com.galvinex.solat.storage.GeneralStorage;

public class BottomMenu {
    protected GeneralStorage storage;
    protected Fragment fragment;
    private ViewGroup iconGroup;
    private ViewGroup itemGroup;
    private PopupWindow popupWindow;

    BottomMenu(Context context, Fragment fragment) {
        this.fragment = fragment;
        this.storage = new GeneralStorage(context);

        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_bottom_menu, null);
        initViews(contentView);
        DisplayUtil.applyShadow(context, contentView);

        // The final true makes the popup focusable, and its height follows the content while its
        // width fills the parent.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.MenuWindowAnim);
        popupWindow.setContentView(contentView);
        popupWindow.setTouchable(true);
        // Closing is left to the close button wired in initViews and to each component's click
        // handler.
        popupWindow.setOutsideTouchable(false);
    }

    private void initViews(View contentView) {
        iconGroup = contentView.findViewById(R.id.bottom_menu_icon_group);
        View close = contentView.findViewById(R.id.bottom_menu_close_btn);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popupWindow is still unassigned when initViews runs, but this handler only fires
                // after a click, when the constructor has finished.
                popupWindow.dismiss();
            }
        });
        itemGroup = contentView.findViewById(R.id.bottom_menu_group);
    }

    public void show(View anchorView) {
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Each component's view is appended to the icon row in argument order, with this menu's popup
     * passed on for dismissal.
     */
    void addComponents(MenuComponent... menuComponents) {
        for (MenuComponent component : menuComponents) {
            iconGroup.addView(component.createView(fragment, iconGroup, popupWindow));
        }
    }

    void addItemView(View item) {
        itemGroup.addView(item);
    }

    /**
     * Exposed so item views can be inflated against this group and get its layout params before
     * addItemView attaches them.
     */
    ViewGroup getItemGroup() {
        return itemGroup;
    }
}
