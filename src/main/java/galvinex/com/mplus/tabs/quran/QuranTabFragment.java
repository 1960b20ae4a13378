/*
 * Inflates the Quran tab layout and, once its view exists, shows a language guide dialog only when
 * GeneralStorage reports isFirstTime for the key guide_quran_language. Child views are looked up
 * through an id-to-view map that is emptied when the view is destroyed.
 */
package galvinex.com.mplus.tabs.quran;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvinex.solat.quran.GuideLanguageFragment;
import com.galvinex.solat.storage.GeneralStorage;

import galvinex.com.mplus.R;
import galvinex.com.mplus.tabs.BaseTabFragment;

import java.util.HashMap;

public final class QuranTabFragment extends BaseTabFragment {
    private HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater != null ? inflater.inflate(R.layout.fragment_quran_tab, container, false) : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showLanguageGuide();
    }

    private final void showLanguageGuide() {
        if (new GeneralStorage(getContext()).isFirstTime("guide_quran_language")) {
            // The dialog is shown through the child fragment manager, which ties it to this
            // fragment, under the tag language_dialog.
            new GuideLanguageFragment().show(getChildFragmentManager(), "language_dialog");
        }
    }

    @Override
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            // No root view means null is returned and nothing is cached.
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
