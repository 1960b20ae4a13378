/*
 * Builds the language icon entry. A click opens a single-choice dialog, saves the choice in
 * GeneralStorage, reports it to analytics, posts a LanguageChangeEvent and calls setLanguage on
 * the fragment, which must implement LanguageAware. It then closes the dialog and the popup. The
 * string array shown depends on PrivacyPolicy.needsConsent. Without consent, list position and
 * stored value differ: stored value 2 is shown at position 1, and position 1 is saved back as 2.
 */
package unnamed;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvinex.solat.Analytics;
import com.galvinex.solat.PrivacyPolicy;
import com.galvinex.solat.R;
import com.galvinex.solat.setting.LanguageChangeEvent;
import com.galvinex.solat.storage.GeneralStorage;

import org.greenrobot.eventbus.EventBus;

public class LanguageMenuItem implements MenuComponent {

    @Override
    public View createView(final Fragment fragment, ViewGroup container, final PopupWindow popupWindow) {
        View v = LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_bottom_menu, container, false);
        ImageView icon = v.findViewById(R.id.item_bottom_menu_icon);
        TextView label = v.findViewById(R.id.item_bottom_menu_label);
        icon.setImageResource(R.drawable.ic_lang_new);
        label.setText(R.string.language);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The storage is created on each click and captured by the dialog listener below,
                // which writes the choice through it.
                final GeneralStorage storage = new GeneralStorage(fragment.getActivity());
                int lang = storage.getLang();

                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());

                String[] languages;

                // This is captured once per click, so the dialog callback applies the same index
                // mapping that was used to build the list.
                final boolean needsConsent = PrivacyPolicy.Companion.needsConsent();
                if (needsConsent) {
                    languages = fragment.getResources().getStringArray(R.array.languages);
                } else {
                    languages = fragment.getResources().getStringArray(R.array.languages_id);
                    // In the list used without consent, stored value 2 sits at position 1, so the
                    // preselected index is moved to match. For example, stored 2 becomes checked
                    // position 1.
                    if (lang == 2) {
                        lang = 1;
                    }
                }
                // lang is the preselected position, and each tap on an entry commits the choice
                // immediately.
                builder.setSingleChoiceItems(languages, lang, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        // The chosen index is mapped back to the stored language and broadcast on
                        // the EventBus before the fragment is updated.
                        final int chosen = (!needsConsent && which == 1) ? 2 : which;
                        Analytics.reportWithDetails(fragment.getContext(), "ChangeLanguage", "by", "menu");
                        storage.setLang(chosen);
                        EventBus.getDefault().post(new LanguageChangeEvent(chosen));
                        dialog.dismiss();

                        ((LanguageAware) fragment).setLanguage(chosen);
                        // Both the dialog and the menu popup are closed after the change.
                        popupWindow.dismiss();
                    }
                }).show();
            }
        });
        return v;
    }
}
