// Stand-in for the Fragmentation library (me.yokeyword:fragmentation, not served here): only the members this app calls.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.List;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * A fragment that can start another one on top of itself in the same container (the current one
 * is hidden, the new one goes on the back stack) and pop back, with animations from
 * {@link #onCreateFragmentAnimation()}.
 */
public class SupportFragment extends Fragment {

    /** The hosting activity, set in onAttach. */
    protected FragmentActivity _mActivity;

    private FragmentAnimator fragmentAnimator;
    private boolean skipNextAnimation;
    private boolean destroyDone;
    private boolean resultSet;
    private int resultCode = Activity.RESULT_CANCELED;
    private Bundle resultData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            _mActivity = (FragmentActivity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onFragmentResume();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            onFragmentResume();
        }
    }

    /** Called whenever this fragment comes (back) to the front: on resume and when shown again. */
    protected void onFragmentResume() {
    }

    @Override
    public void onDestroy() {
        if (!destroyDone) {
            doDestroy();
        }
        super.onDestroy();
    }

    /** Releases what the fragment holds; runs once, at the latest from onDestroy. */
    public void doDestroy() {
        destroyDone = true;
    }

    /** The view, or IllegalStateException before onCreateView / after onDestroyView. */
    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }

    /** The animations used when this fragment is started and popped. */
    protected FragmentAnimator onCreateFragmentAnimation() {
        return new DefaultHorizontalAnimator();
    }

    private FragmentAnimator getFragmentAnimator() {
        if (fragmentAnimator == null) {
            fragmentAnimator = onCreateFragmentAnimation();
        }
        return fragmentAnimator;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (skipNextAnimation) {
            skipNextAnimation = false;
            Animation none = new AlphaAnimation(1f, 1f);
            none.setDuration(0);
            return none;
        }
        FragmentAnimator animator = getFragmentAnimator();
        if (animator == null || nextAnim != 0) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            return animator.create(enter ? FragmentAnimator.ENTER : FragmentAnimator.EXIT);
        }
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            return animator.create(enter ? FragmentAnimator.POP_ENTER : FragmentAnimator.POP_EXIT);
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /** Adds {@code to} on top of {@code from} in the container, hiding {@code from}, on the back stack. */
    static void startOnTop(FragmentManager fm, int containerId, Fragment from, SupportFragment to) {
        String tag = to.getClass().getName() + "@" + System.identityHashCode(to);
        FragmentTransaction t = fm.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(containerId, to, tag);
        if (from != null) {
            t.hide(from);
        }
        t.addToBackStack(tag).commitAllowingStateLoss();
    }

    private int containerId() {
        if (getId() != 0) {
            return getId();
        }
        if (_mActivity instanceof SupportActivity) {
            return ((SupportActivity) _mActivity).y_();
        }
        return android.R.id.content;
    }

    /** Starts {@code toFragment} on top of this one; back (or pop) returns here. */
    public void start(SupportFragment toFragment) {
        FragmentManager fm = getFragmentManager();
        if (fm == null || toFragment == null) {
            return;
        }
        startOnTop(fm, containerId(), this, toFragment);
    }

    /** Starts {@code toFragment} in place of this one, which is closed. */
    public void startWithFinish(SupportFragment toFragment) {
        FragmentManager fm = getFragmentManager();
        if (fm == null || toFragment == null || fm.isStateSaved()) {
            return;
        }
        int containerId = containerId();
        String tag = getTag();
        if (tag != null && isOnBackStack(fm, tag)) {
            // Started on top of another one: close this entry, then start from the one below.
            skipNextAnimation = true;
            Fragment below = fragmentBelow(fm);
            if (below instanceof SupportFragment) {
                ((SupportFragment) below).skipNextAnimation = true;
            }
            fm.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            startOnTop(fm, containerId, topIn(fm, containerId), toFragment);
        } else {
            // The root: the new fragment becomes the root.
            fm.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .add(containerId, toFragment, toFragment.getClass().getName())
                    .remove(this)
                    .commitAllowingStateLoss();
        }
    }

    private static boolean isOnBackStack(FragmentManager fm, String name) {
        for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
            if (name.equals(fm.getBackStackEntryAt(i).getName())) {
                return true;
            }
        }
        return false;
    }

    private static Fragment topIn(FragmentManager fm, int containerId) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f != null && f.isAdded() && f.getId() == containerId) {
                return f;
            }
        }
        return null;
    }

    /** Closes the top of this fragment's stack; with nothing to pop, the activity finishes. */
    public void pop() {
        FragmentManager fm = getFragmentManager();
        if (fm == null || fm.isStateSaved()) {
            return;
        }
        if (fm.getBackStackEntryCount() > 0) {
            Fragment below = fragmentBelow(fm);
            fm.popBackStack();
            if (resultSet && below instanceof SupportFragment) {
                final SupportFragment starter = (SupportFragment) below;
                final int code = resultCode;
                final Bundle data = resultData;
                resultSet = false;
                View v = getView();
                Runnable deliver = new Runnable() {
                    @Override
                    public void run() {
                        starter.onFragmentResult(0, code, data);
                    }
                };
                if (v != null) {
                    v.post(deliver);
                } else {
                    deliver.run();
                }
            }
        } else if (_mActivity != null && fm == _mActivity.getSupportFragmentManager()) {
            _mActivity.finish();
        }
    }

    /** Pop after a swipe gesture already moved this fragment away: no exit animation. */
    public void popForSwipeBack() {
        skipNextAnimation = true;
        FragmentManager fm = getFragmentManager();
        Fragment below = fm != null ? fragmentBelow(fm) : null;
        if (below instanceof SupportFragment) {
            // Already in place behind the swiped view.
            ((SupportFragment) below).skipNextAnimation = true;
        }
        pop();
    }

    /** The fragment under this one in the same container, or null. */
    private Fragment fragmentBelow(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        int containerId = containerId();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f != null && f != this && f.isAdded() && f.getId() == containerId) {
                return f;
            }
        }
        return null;
    }

    /** The SupportFragment on top of this fragment's stack (this one if nothing is above). */
    public SupportFragment getTopFragment() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            List<Fragment> fragments = fm.getFragments();
            int containerId = containerId();
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment f = fragments.get(i);
                if (f instanceof SupportFragment && f.isAdded() && f.getId() == containerId) {
                    return (SupportFragment) f;
                }
            }
        }
        return this;
    }

    /** Back press; return true when handled, false lets the activity pop or finish. */
    public boolean onBackPressedSupport() {
        return false;
    }

    /** Offers the back press to the front child SupportFragment first, then to this one. */
    boolean dispatchBackPressed() {
        if (isAdded()) {
            List<Fragment> children = getChildFragmentManager().getFragments();
            for (int i = children.size() - 1; i >= 0; i--) {
                Fragment f = children.get(i);
                if (f instanceof SupportFragment && f.isAdded() && !f.isHidden() && f.getUserVisibleHint()) {
                    if (((SupportFragment) f).dispatchBackPressed()) {
                        return true;
                    }
                    break;
                }
            }
        }
        return onBackPressedSupport();
    }

    /** Result handed to the fragment below when this one is popped. */
    public void setFramgentResult(int resultCode, Bundle bundle) {
        this.resultSet = true;
        this.resultCode = resultCode;
        this.resultData = bundle;
    }

    /** Receives the result a fragment started from this one set before it was popped. */
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }
}
