/*
 * List fragment with the author id "all" that looks views up through a per-fragment cache.
 * findViewById searches the root view once per id and stores the result, and onDestroyView clears
 * the cache so views from a destroyed layout are not returned later.
 */
package galvinex.com.mplus.news.community;

import android.view.View;

import java.util.HashMap;

import unnamed.ViewTypes;

public final class DoaListFragment extends BaseDoaListFragment {
    private HashMap viewCache21;

    @Override
    public View findViewById(int id) {
        if(this.viewCache21 == null) {
            this.viewCache21 = new HashMap();
        }

        View view;
        // A cached null is searched again, since get also returns null for it; with no root view,
        // nothing is cached.
        if((view = (View)this.viewCache21.get(Integer.valueOf(id))) == null) {
            View root;
            if((root = this.getView()) == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache21.put(Integer.valueOf(id), view);
        }

        return view;
    }

    @Override
    public int getSize() {
        return ViewTypes.Companion.getTypeSix();
    }

    @Override
    public void clearViewCache() {
        if(this.viewCache21 != null) {
            this.viewCache21.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    @Override
    public String getAuthorId() {
        return "all";
    }
}
