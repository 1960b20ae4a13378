/*
 * Builds the refresh icon entry from the shared item layout. A click calls refresh on the fragment
 * and then closes the popup. The fragment must implement Refreshable, which BottomMenuFactory
 * checks before adding this entry. Any other fragment would fail the cast with a
 * ClassCastException on click.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvinex.solat.R;

public class RefreshMenuItem implements MenuComponent {

    @Override
    public View createView(final Fragment fragment, ViewGroup container, final PopupWindow popupWindow) {
        View v = LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_bottom_menu, container, false);
        ImageView icon = v.findViewById(R.id.item_bottom_menu_icon);
        TextView label = v.findViewById(R.id.item_bottom_menu_label);
        icon.setImageResource(R.drawable.btn_refresh_theme);
        label.setText(R.string.refresh);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Refreshable) fragment).refresh();
                // The popup is closed only after refresh returns, so an exception from refresh
                // leaves the menu open.
                popupWindow.dismiss();
            }
        });
        return v;
    }
}
