/*
 * Fragment subclass whose only own behaviour is emptying an optional cache map once the base class
 * has finished destroying its view.
 */
package galvinex.com.common.doris;

import galvinex.com.common.base.BaseSupportFragment;

import java.util.HashMap;

public final class BaseAnalysticsFragment extends BaseSupportFragment {
    private HashMap cache;

    public void clearFindViewByIdCache() {
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearFindViewByIdCache();
    }
}
