/*
 * Builds the mute entry. Its label reflects the fragment's mute state when the menu is built, and
 * a click toggles mute on the fragment and closes the popup. The fragment must implement
 * MuteControllable, or the cast throws a ClassCastException. The label is not updated after the
 * toggle because the menu closes at once.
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

public class MuteAllMenuItem implements MenuComponent {
    @Override
    public View createView(final Fragment fragment, ViewGroup container, final PopupWindow popupWindow) {
        View v = LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_bottom_menu, container, false);
        MuteControllable muteControllable = (MuteControllable) fragment;
        boolean isMuted = muteControllable.isMuted();
        int iconRes = muteControllable.getIconRes();
        ImageView icon = v.findViewById(R.id.item_bottom_menu_icon);
        TextView label = v.findViewById(R.id.item_bottom_menu_label);
        // The icon comes from getIconRes in both branches, and only the label depends on the mute
        // state.
        if (isMuted) {
            icon.setImageResource(iconRes);
            label.setText(R.string.unmute_all);
        } else {
            icon.setImageResource(iconRes);
            label.setText(R.string.mute_all);
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MuteControllable) fragment).toggleMute();
                // The popup is closed after the toggle, so the next menu build reads the new
                // state.
                popupWindow.dismiss();
            }
        });
        return v;
    }
}
