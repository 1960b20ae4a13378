/*
 * Screen for picking a contribution amount for a profile passed in the fragment arguments. It
 * shows six preset values in a three-column grid plus a free-text field. The shared field
 * selection holds the index of the chosen preset, or -1 while a typed amount is in use. The item
 * click handler, the text watcher and the adapter's binding all read or write selection, and each
 * change is followed by an adapter refresh. getAmount reads the preset or the text, whichever
 * applies. Launcher.launch packs the profile under the key "object", which onViewCreated reads
 * back.
 */
package galvinex.com.wallet.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.network.ImageLoader;

import java.io.Serializable;
import java.util.HashMap;

import galvinex.com.common.R;
import galvinex.com.common.base.TerminalLauncher;
import unnamed.BaseItemAdapter;
import unnamed.BaseItemClickListener;
import unnamed.BaseViewHolder;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import unnamed.LoginConstants;
import kotlin.text.StringsKt;
import unnamed.WalletApi;

public final class ContributeFragment extends BaseContributeFragment {

    /**
     * Index into valueAdapter's list, or -1 when the input field supplies the amount. It starts at
     * 0, so the first preset, 1, is highlighted at first.
     */
    private int selection;
    /**
     * There are six presets; the three-column grid lays them out as two rows of three.
     */
    private final BaseItemAdapter<Integer, BaseViewHolder> valueAdapter =
            new BaseItemAdapter<Integer, BaseViewHolder>(
                    R.layout.layout_contribute_value,
                    ArraysKt.toList(new Integer[]{1, 3, 5, 10, 20, 50})
            ) {
                @Override
                public void convert(BaseViewHolder helper, Integer item) {
                    bindValue(helper, item);
                }

                // Every bind sets both the background and the text colours. A recycled holder
                // therefore never keeps the checked style from another row. When selection is -1,
                // no row matches and all rows show unchecked.
                protected void bindValue(BaseViewHolder helper, int value) {
                    Intrinsics.checkParameterIsNotNull(helper, "helper");
                    helper.setText(R.id.contribute_value, String.valueOf(value));
                    if (selection == helper.getPosition()) {
                        helper.itemView.setBackgroundResource(R.drawable.checkbox_theme_checked);
                        helper.setTextColor(R.id.contribute_value, R.color.white);
                        helper.setTextColor(R.id.contribute_desc, R.color.white);
                    } else {
                        helper.itemView.setBackgroundResource(R.drawable.checkbox_theme_unchecked);
                        helper.setTextColor(R.id.contribute_value, R.color.theme);
                        helper.setTextColor(R.id.contribute_desc, R.color.theme);
                    }
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null instead of a view when no inflater is supplied.
        return inflater != null ? inflater.inflate(R.layout.fragment_contribute, container, false) : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Expects an arguments bundle, as Launcher.launch supplies; getArguments() returning null
        // would throw here. If "object" is not a UserProfile, the icon and name keep their layout
        // defaults.
        final Serializable obj = this.getArguments().getSerializable("object");
        if (obj instanceof WalletApi.UserProfile) {
            WalletApi.UserProfile profile = (WalletApi.UserProfile) obj;
            ImageLoader.getInstance().display(profile.getUserProfile(), (ImageView) this.findCachedViewById(R.id.top_up_icon));
            TextView top_up_name = (TextView) this.findCachedViewById(R.id.top_up_name);
            Intrinsics.checkExpressionValueIsNotNull(top_up_name, "top_up_name");
            top_up_name.setText(profile.getUserName());
        }
        RecyclerView recyclerView = (RecyclerView) this.findCachedViewById(R.id.recyclerView);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "recyclerView");
        recyclerView.setLayoutManager(new GridLayoutManager(this.getContext(), 3));
        RecyclerView valueRecyclerView = (RecyclerView) this.findCachedViewById(R.id.recyclerView);
        Intrinsics.checkExpressionValueIsNotNull(valueRecyclerView, "recyclerView");
        valueRecyclerView.setAdapter(this.valueAdapter);
        ((RecyclerView) this.findCachedViewById(R.id.recyclerView)).addOnItemTouchListener((RecyclerView.OnItemTouchListener) (new BaseItemClickListener() {
            @Override
            public void onItemClick(BaseItemAdapter<?, ?> adapter, View view, int position) {
                Intrinsics.checkParameterIsNotNull(adapter, "adpt");
                ((EditText) ContributeFragment.this.findCachedViewById(R.id.contribute_value_input)).setText((CharSequence) "");
                ContributeFragment.this.selection = position;
                // Rebinds every row, so the old highlight is cleared as the new one is drawn.
                ContributeFragment.this.getValueAdapter().notifyDataSetChanged();
            }
        }));
        ((LinearLayout) this.findCachedViewById(R.id.btn_balance)).setOnClickListener((OnClickListener) (new OnClickListener() {
            @Override
            public final void onClick(View it) {
                WalletFragment.Companion.launch(ContributeFragment.this.getContext());
            }
        }));
        ((TextView) this.findCachedViewById(R.id.btn_contribute)).setOnClickListener((OnClickListener) (new OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Passes the code from LoginConstants.LAUNCHER.getCode7() to the inherited
                // setFrom.
                ContributeFragment.this.setFrom(LoginConstants.LAUNCHER.getCode7());
            }
        }));
        ((EditText) this.findCachedViewById(R.id.contribute_value_input)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any typed text sets selection to -1 and rebinds all rows, which clears the
                // highlight. Emptying the field restores the first preset. Only row 0 needs
                // rebinding then, because no row was highlighted while selection was -1.
                if (s != null && s.length() > 0) {
                    ContributeFragment.this.selection = -1;
                    ContributeFragment.this.getValueAdapter().notifyDataSetChanged();
                } else {
                    ContributeFragment.this.selection = 0;
                    ContributeFragment.this.getValueAdapter().notifyItemChanged(0);
                }

            }
        });
        ((TextView) this.findCachedViewById(R.id.btn_cancel)).setOnClickListener((OnClickListener) (new OnClickListener() {
            @Override
            public final void onClick(View it) {
                ContributeFragment.this.getActivity().finish();
            }
        }));
    }

    @Override
    public int getAmount() {
        // -1 is returned when nothing usable is found. With selection 3, the amount is 10. With
        // selection -1, the text " 25 " is trimmed and parses to 25, while empty or "abc" throws
        // inside the try and leaves -1.
        int amount = -1;
        if (selection >= 0) {
            amount = this.valueAdapter.getItem(selection);
        } else {
            try {
                EditText contribute_value_input = (EditText) this.findCachedViewById(R.id.contribute_value_input);
                Intrinsics.checkExpressionValueIsNotNull(contribute_value_input, "contribute_value_input");
                String text = StringsKt.trim(contribute_value_input.getText()).toString();
                amount = Integer.parseInt(text);
            } catch (Exception ignore) {
            }
        }
        return amount;
    }

    @Override
    public void updateBalance(int balance) {
        // checkExpressionValueIsNotNull throws if the lookup returned null, for example when
        // called before the view exists.
        TextView balanceTv = (TextView) this.findCachedViewById(R.id.balanceTv);
        Intrinsics.checkExpressionValueIsNotNull(balanceTv, "balanceTv");
        balanceTv.setText(String.valueOf(balance));
    }

    public final BaseItemAdapter<Integer, BaseViewHolder> getValueAdapter() {
        return valueAdapter;
    }

    /**
     * Shared entry point for opening this screen with a profile; its private constructor keeps
     * this the only instance.
     */
    public static final ContributeFragment.Launcher Companion = new ContributeFragment.Launcher();

    private HashMap _$_findViewCache;

    /**
     * Same per-id lookup cache as the base class, backed by this class's own map.
     */
    @Override
    public View findCachedViewById(int id) {
        if(_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }

        View view = (View)_$_findViewCache.get(id);
        if(view == null) {
            View root = this.getView();
            if(root == null) {
                return null;
            }

            view = root.findViewById(id);
            _$_findViewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void clearViewCache() {
         if(this._$_findViewCache != null) {
            this._$_findViewCache.clear();
         }

     }

    /**
     * The cache is cleared after the view is torn down, so a recreated view never gets widgets
     * from the old one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    public static final class Launcher {

        /**
         * Both arguments must be non-null or the checks throw. The object is stored under
         * "object", the key onViewCreated reads, and 16777216 is passed to launchFragmentWithTheme
         * unchanged.
         */
        public final void launch(Context context, Serializable obj) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(obj, "obj");
            Bundle bundle = new Bundle();
            bundle.putSerializable("object", obj);
            TerminalLauncher.Companion.launchFragmentWithTheme(context, ContributeFragment.class, 16777216, bundle);
        }

        private Launcher() {
        }

    }
}
