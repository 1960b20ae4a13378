/*
 * Hosts an image community post. The layout is inflated, the base class's loadDetail starts once
 * the view exists, and bindItem fills the placeholder with an ImagePostContentFragment built from
 * a copy of this fragment's arguments. Views are looked up by id through a lazily created cache
 * that onDestroyView empties, so views of a destroyed hierarchy are not handed out later.
 */
package galvinex.com.news.detail.impl.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import galvinex.com.news.R;
import galvinex.com.news.detail.impl.publish.BasePublishableFragment;
import galvinex.com.news.entity.v2.NewsItem;

import java.util.HashMap;

public final class ImagesPostsFragment extends BasePublishableFragment {
    private HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        return inflater != null ?
            inflater.
                inflate(R.layout.news_detail_community_images, container, false) :
            null;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadDetail();
    }

    @Override
    protected void bindItem(NewsItem newsItem) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_place_holder, (Fragment) ImagePostContentFragment.Factory.newInstance(new Bundle(
                    getArguments())))
            .commit();
    }

    @Override
    public View findViewCached(int viewId) {
        // Returns null while there is no root view. A lookup that finds nothing stores null, which
        // reads as a miss, so that id is searched again on the next call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }

        return view;
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
