/*
 * Lets a user report a post. Reasons come from two string arrays, the user ticks at most one, and
 * the submit button sends it. Companion.start puts the post id into the arguments and launches
 * this fragment, and onViewCreated builds the list and the click handlers. Submitting needs a
 * selection and a stored user; without a user the login screen opens. submitReport posts the post
 * id and reason title through the shared request queue; success clears the selection and shows a
 * thank-you dialog whose dismissal finishes the activity, and failure shows an error toast.
 */
package galvinex.com.news.detail.impl.community;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galvinex.solat.common.ServerUrls;

import common.network.ApiClient;

import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.JsonRequest;

import galvinex.com.common.base.BaseSupportFragment;
import galvinex.com.common.base.TerminalLauncher;
import galvinex.com.news.R;
import galvinex.com.news.base.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import unnamed.AuthorError;
import unnamed.BaseItemAdapter;
import unnamed.ItemClickListener;
import unnamed.LoginConstants;
import unnamed.RemoteCallbacks;
import unnamed.UserPreferences;
import unnamed.BaseViewHolder;

public final class ReportPostFragment extends BaseSupportFragment
{
    public static final ReportPostFragment.Companion Companion = new ReportPostFragment.Companion();

    /**
     * Static form of Companion.start, for Kotlin callers.
     */
    public static void start(Context context, String postId) {
        Companion.start(context, postId);
    }
    /**
     * Index of the ticked reason, or -1 when none; the submit handler and submitReport rely on -1
     * meaning there is nothing to send.
     */
    private int selectedPosition = -1;
    public BaseItemAdapter<ReportOption, BaseViewHolder> adapter;
    private HashMap viewCache;

    public final int getSelectedPosition() {
        return this.selectedPosition;
    }

    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public final BaseItemAdapter<ReportOption, BaseViewHolder> getAdapter() {
        return this.adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater != null?inflater.inflate(R.layout.fragment_report_post, container, false):null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView)this.findCachedView(R.id.recyclerView);
        // Orientation 1 is LinearLayoutManager.VERTICAL.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), 1, false));
        this.adapter = new BaseItemAdapter<ReportOption, BaseViewHolder>(R.layout.item_post_report, this.loadReportOptions()) {
            @Override
            protected void convert(BaseViewHolder helper, ReportOption item) {
                helper.setText(R.id.report_post_title, item.getTitle());
                helper.setText(R.id.report_post_detail, item.getDetail());
                // A row shows the ticked box only when its adapter position equals
                // selectedPosition, so changing the selection needs notifyItemChanged on both the
                // old row and the new row.
                helper.setImageResource(R.id.report_post_cb, getSelectedPosition() == helper.getAdapterPosition() ? R.drawable.cb_theme_tick : R.drawable.cb_theme_untick);
                helper.setPosition(-1);
            }
        };
        recyclerView = (RecyclerView)this.findCachedView(R.id.recyclerView);
        recyclerView.setAdapter(this.adapter);
        ((RecyclerView)this.findCachedView(R.id.recyclerView)).addOnItemTouchListener(new ItemClickListener() {
            @Override
            public void onItemClick(BaseItemAdapter<?, ?> adapter, View view, int position) {
                // Single-choice toggle. With row 2 ticked, tapping row 4 refreshes row 2, stores 4
                // and refreshes row 4; by the time the rows rebind, selectedPosition is 4, so only
                // row 4 shows a tick. Tapping row 4 again resets the selection to -1 and disables
                // submit.
                if(position == getSelectedPosition()) {
                    setSelectedPosition(-1);
                    TextView submitButton = (TextView)findCachedView(R.id.btn_submit);
                    submitButton.setEnabled(false);
                    adapter.notifyItemChanged(position);
                } else {
                    TextView submitButton = (TextView)findCachedView(R.id.btn_submit);
                    submitButton.setEnabled(true);
                    if(getSelectedPosition() >= 0) {
                        adapter.notifyItemChanged(getSelectedPosition());
                    }

                    setSelectedPosition(position);
                    adapter.notifyItemChanged(position);
                }

            }

            @Override
            public void onItemLongClick(BaseItemAdapter<?, ?> adapter, View view, int position) {
            }

            @Override
            public void onItemChildClick(BaseItemAdapter<?, ?> adapter, View view, int position) {
            }

            @Override
            public void onItemChildLongClick(BaseItemAdapter<?, ?> adapter, View view, int position) {
            }
        });
        ((TextView)this.findCachedView(R.id.btn_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // With no selection nothing happens; without a stored user the login screen opens
                // and no report is sent.
                if(getSelectedPosition() != -1) {
                    UserPreferences pref = new UserPreferences(getContext());
                    if(pref.getUser() == null) {
                        LoginConstants.LoginLauncher launcher = LoginConstants.LAUNCHER;
                        Context context = getContext();
                        launcher.launch(context);
                    } else {
                        submitReport();
                    }
                }

            }
        });
    }

    /**
     * selectedPosition must be a valid index into the adapter data, and the click guard keeps it
     * from being -1 here. The ApiClient params get postId from the arguments set by
     * Companion.start and offence as the chosen title.
     */
    private final void submitReport() {
        try {
            this.showProgressDialog();
            String url = ServerUrls.baseUrl + "content/post/offence";
            ApiClient apiClient = new ApiClient();
            JSONObject params = apiClient.getParams();
            params.put("postId", this.getArguments().getString("postId"));
            params.put("offence", ((ReportOption)this.adapter.getData().get(this.selectedPosition)).getTitle());
            JsonRequest request = new JsonRequest<>(url, BaseResponse.class, params.toString(), new RemoteCallbacks.ResponseListener() {
                @Override
                public void onResponse(Object response) {
                    this.handleResponse((BaseResponse)response);
                }

                public final void handleResponse(BaseResponse response) {
                    // Skipped after destruction, so no views are touched and no dialog is shown on
                    // a destroyed fragment.
                    if(!ReportPostFragment.this.isDestroyed) {
                        ReportPostFragment.this.dismissProgressDialog();
                        // The old index is kept so that its row can be refreshed once the reset
                        // has cleared its tick.
                        int temSelect = ReportPostFragment.this.getSelectedPosition();
                        ReportPostFragment.this.setSelectedPosition(-1);
                        ReportPostFragment.this.getAdapter().notifyItemChanged(temSelect);
                        (new AlertDialog.Builder(ReportPostFragment.this.getContext())).setTitle(R.string.thank_you_for_feedback).setPositiveButton(R.string.ok, (DialogInterface.OnClickListener)DismissClickListener.INSTANCE).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public final void onDismiss(DialogInterface it) {
                                ReportPostFragment.this.getActivity().finish();
                            }
                        }).show();
                    }

                }
            }, new RemoteCallbacks.ErrorCallback() {
                @Override
                public final void onError(AuthorError it) {
                    if(!ReportPostFragment.this.isDestroyed) {
                        ReportPostFragment.this.dismissProgressDialog();
                        // Duration 1 is Toast.LENGTH_LONG.
                        Toast.makeText(ReportPostFragment.this.getContext(), R.string.error, 1).show();
                    }

                }
            });
            DefaultApplication.getInstance().addToRequestQueue(request);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Pairs titles[i] with details[i]; the details array must have at least as many entries as
     * titles, or indexing throws ArrayIndexOutOfBoundsException.
     */
    private final List<ReportOption> loadReportOptions() {
        ArrayList<ReportOption> options = new ArrayList<>();
        Context context = this.getContext();
        String[] titles = context.getResources().getStringArray(R.array.array_report_title);
        context = this.getContext();
        String[] details = context.getResources().getStringArray(R.array.array_report_detail);
        int i = 0;

        for(int length = titles.length; i < length; ++i) {
            String it = titles[i];
            String detail = details[i];
            options.add(new ReportOption(it, detail));
        }

        return options;
    }

    /**
     * Caches views by id. It returns null without a root view, and a null result is stored but
     * read as a miss, so that id is searched again.
     */
    public View findCachedView(int viewId) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(viewId));
        if(view == null) {
            View root = this.getView();
            if(root == null) {
                return null;
            }

            view = root.findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }

        return view;
    }

    public void clearViewCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is destroyed keeps stale views from being returned for the next
        // view hierarchy.
        this.clearViewCache();
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Launch entry point; its private constructor leaves the instance in the Companion field as
     * the only one.
     */
    public static final class Companion {
        public final void start(Context context, String postId) {
            Bundle bundle = new Bundle();
            bundle.putString("postId", postId);
            TerminalLauncher.Companion.launchFragmentWithTheme(context, ReportPostFragment.class, 0, bundle);
        }

        private Companion() {
        }
    }
}
