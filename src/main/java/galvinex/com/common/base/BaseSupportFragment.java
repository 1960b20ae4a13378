/*
 * Base fragment that logs lifecycle callbacks, reports analytics for clickable views and manages
 * one progress dialog. After the view is created, it walks the view tree once. For each clickable
 * view it reports a "show" event at once and adds a touch listener that reports "click" when the
 * finger lifts. hasPaused and isDestroyed follow the lifecycle so that subclasses and the dismiss
 * methods can skip work while the fragment is paused or gone.
 */
package galvinex.com.common.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galvinex.solat.Analytics;

import galvinex.com.common.R;

import java.util.Collection;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

import unnamed.Logger;

public class BaseSupportFragment extends SwipeBackFragment {
    /**
     * Shared by every show and dismiss method. showCancellableProgressBar always replaces it,
     * while showProgressDialog reuses an existing one.
     */
    protected ProgressDialog dialog;
    protected boolean hasPaused = false;
    /**
     * Starts true and becomes false only in onCreate. A dismiss call made before onCreate or after
     * onDestroy therefore does nothing.
     */
    protected boolean isDestroyed = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate");
        isDestroyed = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerButtonEvent(view);
    }

    /**
     * Depth-first, so children are registered before their group. Only views that already have
     * click listeners at this point are covered; views added or given listeners later are not.
     */
    private void registerButtonEvent(View view) {
        if(view instanceof ViewGroup) {
            ViewGroup v = (ViewGroup)view;
            int c = v.getChildCount();
            for(int i = 0; i < c; i++) {
                registerButtonEvent(v.getChildAt(i));
            }
        }
        registerIfHasOnClickListener(view);
    }

    private void registerIfHasOnClickListener(View view) {
        if(view.hasOnClickListeners()) {
            // A view with no id, or whose id has no entry name, makes getResourceEntryName throw
            // NotFoundException, so the name stays "NA".
            String s = "NA";
            try {
                s = getContext().getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {}
            final String clickName = s;
            // The event name is "UEvent" plus the concrete subclass name; for a subclass Foo it is
            // "UEventFoo".
            Analytics.reportWithDetails(getContext(), "UEvent"  + this.getClass().getSimpleName(), "show", s);
            // Replaces any touch listener already on the view. Returning false lets the event
            // continue, so the view's own click handling still runs.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        Analytics.reportWithDetails(getContext(), "UEvent" + BaseSupportFragment.this.getClass().getSimpleName(), "click", clickName);
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log("onDestroy");
        isDestroyed = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume");
        hasPaused = false;
        Analytics.setWindow(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        log("onSaveInstanceState");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        log("onViewStateRestored");
    }

    @Override
    public void onPause() {
        super.onPause();
        log("onPause");
        hasPaused = true;
        Analytics.stopTimer(this.getContext(), getClass().getSimpleName());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        log("onHiddenChanged" + hidden);
    }

    public void log(String s) {
        Logger.log(getClass().getSimpleName(), s);
    }

    protected void toast(int msgId) {
        Toast.makeText(_mActivity, msgId, Toast.LENGTH_SHORT).show();
    }

    protected void showCancellableProgressBar() {
        dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true, true);
    }

    /**
     * The listener is used only when the dialog is first created. Later calls just show the
     * existing dialog again and ignore the listener passed in.
     */
    protected void showProgressDialog(DialogInterface.OnCancelListener onCancelListener) {
        if (dialog == null) {
            dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true, true, onCancelListener);
        } else {
            dialog.show();
        }
    }


    protected void showProgressDialog() {
        showProgressDialog(null);
    }


    public void dismissProgressDialog() {
        if (dialog != null && !isDestroyed) {
            dialog.dismiss();
        }
    }

    /**
     * Dismisses only when c holds at least one element; a null or empty collection leaves the
     * dialog showing.
     */
    protected void dismissProgressDialog(Collection<?> c) {
        if (c == null || c.size() == 0) {
            return;
        }
        if (!isDestroyed && dialog != null) {
            dialog.dismiss();
        }
    }


    public boolean isDestroyed() {
        return isDestroyed;
    }
}
