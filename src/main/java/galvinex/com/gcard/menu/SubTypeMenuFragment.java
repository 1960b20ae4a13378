/*
 * Lists the sticker categories saved for the device language and opens the sticker menu for the
 * category the user taps. onViewCreated chooses a language key and reads that language's category
 * names from StickerPreferences. It keeps only the names whose stored subtype has at least one
 * free sticker row in the ActiveAndroid GCardItem table. The kept names fill a horizontal
 * SmallTextAdapter, and a touch listener maps the tapped position back to a name and then to its
 * subtype. All preference reads and database queries run while the view is being set up.
 */
package galvinex.com.gcard.menu;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.query.Select;

import galvinex.com.gcard.GreetingCardFragment;
import galvinex.com.gcard.R;
import galvinex.com.gcard.menu.sticker.BaseServerStickerMenuFragment;
import galvinex.com.gcard.menu.sticker.StickerPreferences;
import galvinex.com.gcard.menu.sticker.entity.GCardItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import unnamed.BaseItemAdapter;
import unnamed.ItemClickListener;

public final class SubTypeMenuFragment extends BaseMenuFragment {
    private HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater != null?inflater.inflate(R.layout.fragment_menu_base_items, container, false):null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        String lang = "en";
        super.onViewCreated(view, savedInstanceState);
        Context context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        final StickerPreferences preferences = new StickerPreferences(context);
        Locale locale = Locale.getDefault();
        Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.getDefault()");
        String language = locale.getLanguage();
        // Java reports Indonesian with the legacy code "in"
        if(Intrinsics.areEqual((Object) language, (Object) "in"))
            language = "id";
        lang = language;
        // Only id and ms keep their own key; any other language code, such as fr, reads the en
        // category list instead.
        if(!Intrinsics.areEqual((Object) language, (Object) "id") && !Intrinsics.areEqual((Object) language, (Object) "ms"))
            lang = "en";
        // An empty stored string splits into one empty name, and the subtype lookup for that name
        // returns -1.
        List<String> list = preferences.getStickerTypes(lang);
        final ArrayList available = new ArrayList();

        for (String s: list ) {
            // A name with no stored subtype gives -1, and it is kept only if free sticker rows
            // with subType -1 exist.
            int subType = preferences.getStickerSubType(s);
            String eqString = "type = ";
            eqString = eqString + GCardItem.Companion.getTYPE_STICKER() + " and subType = " + subType + " and mode = " + GCardItem.Companion.getMODE_FREE();
            // exists() only checks whether a matching row is present, so a category that has paid
            // stickers but no free one is left out of the menu.
            if (new Select().from(GCardItem.class).where(eqString).exists()) {
                available.add(s);
            }
        }

        Context adapterContext = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(adapterContext, "context");
        List items = (List)available;
        // The adapter receives the filtered list itself, so adapter positions stay aligned with
        // indexes into available as long as that list is not changed.
        SmallTextAdapter adapter = new SmallTextAdapter(adapterContext, items);
        RecyclerView recyclerView = (RecyclerView)this.getViewById(R.id.recyclerView);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "recyclerView");
        recyclerView.setAdapter((RecyclerView.Adapter)adapter);
        recyclerView = (RecyclerView)this.getViewById(R.id.recyclerView);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "recyclerView");
        Context layoutContext = this.getContext();
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, and items are not laid out in reverse.
        recyclerView.setLayoutManager((RecyclerView.LayoutManager)(new LinearLayoutManager(layoutContext, 0, false)));
        ((RecyclerView)this.getViewById(R.id.recyclerView)).addOnItemTouchListener((RecyclerView.OnItemTouchListener) new ItemClickListener() {

            @Override
            public void onItemClick(BaseItemAdapter<?, ?> itemAdapter, View itemView, int p) {
                GreetingCardFragment fragment = SubTypeMenuFragment.this.getGCardFragment();
                BaseServerStickerMenuFragment.Companion companion = BaseServerStickerMenuFragment.Companion;
                int type = GCardItem.Companion.getTYPE_STICKER();
                StickerPreferences prefs = preferences;
                // p is the tapped adapter position, and it indexes the same list that the adapter
                // shows.
                Object name = available.get(p);
                Intrinsics.checkExpressionValueIsNotNull(name, "list[p]");
                // The subtype is read again from preferences when the user taps, not taken from
                // the filtering pass.
                fragment.showSecondaryMenu((BaseMenuFragment)companion.newInstance(type, prefs.getStickerSubType((String)name)));
            }
        });

    }

    /**
     * Uses the same id cache as the other menu fragments; clearing it in onDestroyView drops
     * references to the old view hierarchy.
     */
    @Override
    public View getViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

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
        this.clearViewCache();
    }
}
