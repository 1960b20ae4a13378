/*
 * Fragment base that clears its cached map in onDestroyView, after the superclass tears the view
 * down; a null map is skipped.
 */
package galvinex.com.mplus.guide;

import com.galvinex.solat.common.fragment.BaseFragment;

import java.util.HashMap;

public class BaseGuideFragment extends BaseFragment {

    private HashMap _$_findViewCache;

    public void clearCache() {
        if (_$_findViewCache != null) {
            _$_findViewCache.clear();
        }
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }
}
