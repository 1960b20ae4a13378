/*
 * Lists every image post of a topic by handing the base fragment the URL segment "all". It also
 * keeps its own cache of looked-up views by id, which is emptied when the view is destroyed.
 */
package galvinex.com.mplus.news.community.images;

import android.view.View;

import java.util.HashMap;

public final class AllImagePostsFragment extends BaseImagePostsFragment {
    private HashMap viewCache;

    @Override
    public View findViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View rootView = getView();
        if (rootView == null) {
            return null;
        }
        view = rootView.findViewById(i);
        this.viewCache.put(Integer.valueOf(i), view);
        return view;
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public String setupAdapterListener() {
        // With topic id "42", the feed URL becomes the base URL plus "content/post/topic/42/all".
        return "all";
    }
}
