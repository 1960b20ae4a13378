/*
 * Base for screens that show one item of a list at a time. The arguments carry the whole list, the
 * current index and an animation flag. next() and previous() replace this fragment, through
 * startWithFinish, with a new instance at index ±1, and the flag picks the slide direction of the
 * new screen. Input comes from fast horizontal flings, RecyclerView over-scroll, and pinch
 * gestures that scale text. onCreate reads the arguments before super.onCreate and reads storage
 * after it, because BaseFragment.onCreate creates storage. Subclasses supply newFragment and
 * getItems.
 */
package com.galvinex.solat.common.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.galvinex.solat.Analytics;

import galvinex.com.common.base.OnScrollListener;

import java.io.Serializable;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;
import me.yokeyword.fragmentation.anim.ReverseHorizontalAnimator;

import unnamed.OverScrollDecor;
import unnamed.OverScrollUpdateListener;
import unnamed.OverScrollDecorFactory;

public abstract class BaseGestureControlFragment<T extends SupportFragment> extends BaseSecondaryFragment implements OnScrollListener {

    /**
     * Animation chosen in onCreateFragmentAnimation: 1 horizontal, 2 reverse horizontal, anything
     * else vertical.
     */
    protected int flag = 0;
    /**
     * Position in getItems(); defaults to 1, not 0, when the argument is missing.
     */
    protected int index = 0;
    /**
     * Text size multiplier, kept between 0.75 and 1.25 and loaded from storage in onCreate.
     */
    private float fontScale = 1f;

    ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor accumulates: 1.0 × 1.1 = 1.1, then 1.21, then 1.331, which is clamped to
            // 1.25.
            fontScale *= detector.getScaleFactor();

            if(fontScale < 0.75f){
                fontScale = 0.75f;
            }
            if(fontScale > 1.25){
                fontScale = 1.25f;
            }
            onTextScaleChanged(fontScale);
            log("pinch: " + fontScale);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            log("pinch end");
            // Reported and saved only once per pinch, at its end, rather than on every step.
            Analytics.reportWithValue(getContext(), "ChangeFontSize", fontScale + "");
            storage.setTextSizeChange(fontScale);
        }
    };

    GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // The touch listener below ignores this detector's return values; it decides
            // consumption by pointer count.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent startX, MotionEvent endX, float velocityX,float velocityY) {
            log("onFling");
            // Either event can be null, in which case the fling is ignored.
            if (startX == null || endX == null ) {
                return false;
            }
            // A mostly vertical move is not a swipe: with dy 200 and dx 100 it is rejected.
            if(Math.abs(startX.getY() - endX.getY()) > Math.abs(startX.getX() - endX.getX())){
                return false; //rubbish
            }
            boolean result = false;

            // Must last under 200 ms and move over 150 px. For example, x from 400 to 200 in 120
            // ms gives 200 > 150, so next() runs. result stays false, so a fling is never reported
            // as consumed.
            if (endX.getEventTime() - startX.getEventTime() < 200) {
                if (startX.getX() - endX.getX() > 150) {//left
                    Analytics.reportWithDetails(getContext(), "Swipe", "position", "next");
                    next();

                }
                if (endX.getX() - startX.getX()  > 150) {//right
                    Analytics.reportWithDetails(getContext(), "Swipe", "position", "previous");
                    previous();
                }
            }
            return result;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }
        @Override
        public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
                                float arg2, float arg3) {

            return false;

        }
        @Override
        public void onShowPress(MotionEvent e) {

        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle mBundle = getArguments();
        // getArguments() must not be null or this loop throws, so build instances through
        // createFragment or newArguments.
        for (String key : mBundle.keySet()) {
            Object value = mBundle.get(key);
            Log.d("BaseGestureControl", "buildNotification " + key + ": " + value);
        }
        index = mBundle.getInt("index", 1);
        flag = mBundle.getInt("flag", 0);
        // Called after reading the arguments but before storage is used, since storage is created
        // in super.onCreate.
        super.onCreate(savedInstanceState);
        fontScale = storage.getTextSizeChange();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Subclasses turn gestures off by overriding isGestureEnabled().
        if(isGestureEnabled()) {
            setupGestures(view);
        }
    }

    private void setupGestures(View view){
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), gestureListener);
        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getActivity(), scaleListener);
        if (view != null) {
            // The first scrollable descendant gets the listeners; if none is found, the root view
            // is used.
            View scrollable = findScrollable(view);
            if(scrollable == null){
                log("ListView not found");
            }else{
                log("ListView found");
                view = scrollable;
            }
            // A RecyclerView gets only over-scroll navigation; it gets neither the fling nor the
            // pinch listener.
            if(view instanceof RecyclerView){
                OverScrollDecorFactory.createForRecyclerView((RecyclerView)view, 0).setOverScrollUpdateListener(new OverScrollUpdateListener() {
                    int lastState = -1;
                    @Override
                    public void onOverScrollUpdate(OverScrollDecor decor, int state, float offset) {
                        log("overscroll : " + offset +", " + state);
                        // act once when the over-scroll enters state 3
                        if(state == 3 && lastState != 3){
                            // Past 80 in either direction picks the direction: 95 gives
                            // previous(), -90 gives next(), 50 does nothing. lastState stops
                            // repeats while the state stays 3.
                            if(offset > 80){
                                previous();
                            }
                            if(offset< -80){
                                next();
                            }
                        }
                        lastState = state;
                    }
                });
            }else{
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Pinch detection runs only with exactly two pointers; the fling detector
                        // sees every event.
                        if (event.getPointerCount() == 2)//pinch zoom
                            scaleDetector.onTouchEvent(event);
                        gestureDetector.onTouchEvent(event);//fling

                        // Multi-touch events are consumed so the view does not scroll during a
                        // pinch; single-finger events still reach it.
                        return event.getPointerCount() > 1;
                    }
                });
            }

        }
    }

    /**
     * Depth-first search, checking a view before its children. Returns the first ListView,
     * RecyclerView or ScrollView found, or null.
     */
    private View findScrollable(View view) {
        //view is a list
        if(view instanceof ListView){
            return view;
        }
        //view is a recycler view
        if(view instanceof RecyclerView){
            return view;
        }
        //view is a scrollview
        if(view instanceof ScrollView){
            return view;
        }

        //view is a viewGroup
        if(view instanceof ViewGroup){
            View result = null;
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for(int i =0; i <childCount; i++){
                result = findScrollable(viewGroup.getChildAt(i));
                if(result!=null){
                    break;
                }
            }

            return result;
        }

        return null;
    }

    protected boolean isGestureEnabled() {
        return true;
    }

    public static Bundle newArguments(List list, int index){
        // Flag 0 means the vertical animation.
        return newArguments(list, index, 0);
    }

    public static Bundle newArguments(List list, int index, int animFlag) {
        Bundle mBundle = new Bundle();
        // The list must be Serializable at runtime, or this cast throws ClassCastException.
        mBundle.putSerializable("extra_data", (Serializable) list);
        mBundle.putInt("index", index);
        mBundle.putInt("flag", animFlag);

        return mBundle;
    }

    /**
     * The bundle is passed to newFragment and then set as the arguments, so the new fragment sees
     * it either way.
     */
    public T createFragment(List quranList, int index, int flag) {
        Bundle mBundle = newArguments(quranList, index, flag);
        final T fragment = newFragment(mBundle);
        fragment.setArguments(mBundle);

        return fragment;
    }

    /**
     * Pre-decrement updates this fragment's index too; index 3 opens item 2 with flag 2. At 0
     * nothing happens.
     */
    public void previous() {
        if (index > 0) {
            startWithFinish(createFragment(getItems(), --index, 2));
        }
    }

    public void next() {
        // Upper bound is size - 1; index 3 of 5 opens item 4 with flag 1, and at the last item
        // nothing happens.
        if (index < getItems().size() - 1) {
            startWithFinish(createFragment(getItems(), ++index, 1));
        }
    }

    @Override
    protected FragmentAnimator onCreateFragmentAnimation() {
        // Uses the flag of the fragment being shown, which previous() or next() set when creating
        // it.
        switch (flag){
            case 1://HORIZONTAL
                return new DefaultHorizontalAnimator();
            case 2://REVERSE_HORIZONTAL
                return new ReverseHorizontalAnimator();
            default://VERTICAL
                return new DefaultVerticalAnimator();
        }
    }

    /**
     * Called on every pinch step with the new scale (0.75 to 1.25); the scale is stored when the
     * pinch ends. The screen resizes its texts as it does for the text-size menu (onScroll2).
     */
    protected void onTextScaleChanged(float scale) {
        onScroll2(scale);
    }

    /**
     * Builds the concrete fragment for an argument bundle from newArguments.
     */
    protected abstract T newFragment(Bundle bundle);

    /**
     * The list that index points into; its size bounds next() and the button states.
     */
    protected abstract List<?> getItems();
}
