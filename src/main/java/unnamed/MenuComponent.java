/*
 * Contract for icon entries in BottomMenu: build a view inside the container for the fragment, and
 * use the popup to close the menu after acting.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public interface MenuComponent {
   View createView(Fragment fragment, ViewGroup container, PopupWindow parent);
}
