/*
 * Extends the standard player with a play-next screen. On completion, with an action set by
 * setPlayNextAction, it shows the next title, a replay button, a cancel button and a progress bar.
 * A Handler chain fills the bar one step per tick and then runs the action. The cancel flag, the
 * countdown id bumped by replay, and next() clearing the action each end a running chain. Every
 * onState override defers to the base class, then reports currentState to an optional callback.
 */
package cn.jzvd;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class AutoPlayVideoPlayer extends JZVideoPlayerStandard {
    private Runnable nextAction;
    /**
     * Set by the cancel button and cleared by setPlayNextAction and by replay; each countdown tick
     * checks it.
     */
    private boolean playNextCancelled;
    /**
     * Replay bumps this, so a tick from an earlier countdown sees a different id and stops.
     * Starting a countdown does not bump it.
     */
    private int playNextCountdownId;
    /**
     * Shown in titleTextView on the play-next screen; it starts empty so the text is never null
     * before an action is set.
     */
    private String nextTitle = "";
    private OnStateChangeCallback stateChangeCallback;
    public View replayBtn;
    public View titleLayout;
    public View playNextCancelBtn;
    public ProgressBar playNextProgress;

    public AutoPlayVideoPlayer(Context context) {
        this(context, null);
    }

    public AutoPlayVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final View getTitleLayout() {
        View view = this.titleLayout;
        return view;
    }

    public final void setTitleLayout(View view) {
        this.titleLayout = view;
    }

    public final View getPlayNextCancelBtn() {
        View view = this.playNextCancelBtn;
        return view;
    }

    public final void setPlayNextCancelBtn(View view) {
        this.playNextCancelBtn = view;
    }

    public final ProgressBar getPlayNextProgress() {
        ProgressBar progressBar = this.playNextProgress;
        return progressBar;
    }

    public final void setPlayNextProgress(ProgressBar progressBar) {
        this.playNextProgress = progressBar;
    }

    public final View getReplayBtn() {
        View view = this.replayBtn;
        return view;
    }

    public final void setReplayBtn(View view) {
        this.replayBtn = view;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // The layout must hold these ids. The cancel and replay buttons get listeners at once, so
        // a missing view throws NullPointerException here.
        View findViewById = findViewById(R.id.title_layout);
        this.titleLayout = findViewById;
        View findViewById2 = findViewById(R.id.replay_btn);
        this.replayBtn = findViewById2;
        View findViewById3 = findViewById(R.id.auto_play_next_cancel_btn);
        this.playNextCancelBtn = findViewById3;
        View findViewById4 = findViewById(R.id.auto_play_next_progress);
        this.playNextProgress = (ProgressBar) findViewById4;
        View view = this.playNextCancelBtn;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                // Only sets the flag: the next tick sees it and returns, so the bar stays where it
                // stopped. 8 is View.GONE.
                AutoPlayVideoPlayer.this.playNextCancelled = true;
                AutoPlayVideoPlayer.this.getPlayNextCancelBtn().setVisibility(8);
            }
        });
        View view2 = this.replayBtn;
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view3) {
                // Resetting the progress and the cancel flag and bumping the id stops the old
                // chain. The replayed video then starts a fresh countdown from 0 on its next
                // completion.
                AutoPlayVideoPlayer.this.resetPlayNextProgress();
                AutoPlayVideoPlayer.this.playNextCountdownId++;
                AutoPlayVideoPlayer.this.getReplayBtn().setVisibility(8);
                AutoPlayVideoPlayer.this.onEvent(2);
                AutoPlayVideoPlayer.this.startVideo();
            }
        });
    }

    /**
     * Told the new currentState after every state change of the player (3 is playing).
     */
    public interface OnStateChangeCallback {
        void onStateChanged(int state);
    }

    public final void setOnStateChangeCallback(OnStateChangeCallback callback) {
        this.stateChangeCallback = callback;
    }

    private void notifyStateChanged() {
        if (this.stateChangeCallback != null) {
            this.stateChangeCallback.onStateChanged(this.currentState);
        }
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        notifyStateChanged();
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        notifyStateChanged();
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        notifyStateChanged();
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        notifyStateChanged();
    }

    @Override
    public void onStateError() {
        super.onStateError();
        notifyStateChanged();
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        notifyStateChanged();
    }

    /**
     * A null runnable turns off the play-next branch in changeUiToComplete() and onClickUiToggle().
     */
    public final void setPlayNextAction(String title, Runnable runnable) {
        // Resets the cancel flag but not the progress or the countdown id. A chain still ticking
        // keeps running and will run the new action when full.
        this.nextTitle = title;
        this.nextAction = runnable;
        this.playNextCancelled = false;
    }

    @Override
    public void changeUiToComplete() {
        // The play-next screen needs both currentState == 6 and a pending action. Otherwise the cancel button
        // and progress are hidden and the base behavior applies.
        if (this.currentState != 6 || this.nextAction == null) {
            View view = this.playNextCancelBtn;
            view.setVisibility(8);
            ProgressBar progressBar = this.playNextProgress;
            progressBar.setVisibility(8);
            super.changeUiToComplete();
            return;
        }
        // 0 is View.VISIBLE. The start button, both play-next controls, replay and the title are
        // shown before the countdown begins.
        ImageView imageView = this.startButton;
        imageView.setVisibility(0);
        this.startButton.setImageResource(R.drawable.jz_click_play_selector);
        View view2 = this.playNextCancelBtn;
        view2.setVisibility(0);
        ProgressBar progressBar2 = this.playNextProgress;
        progressBar2.setVisibility(0);
        View view3 = this.replayBtn;
        view3.setVisibility(0);
        View view4 = this.titleLayout;
        view4.setVisibility(0);
        TextView textView = this.titleTextView;
        textView.setText(this.nextTitle);
        // The chain captures the current playNextCountdownId, so only a replay's increment, not
        // this call, separates it from chains started earlier.
        startPlayNextCountdown();
    }

    @Override
    public void onClickUiToggle() {
        // Same condition as changeUiToComplete(). With an action pending, it runs at once instead of the base
        // behavior.
        if (this.currentState == 6 && this.nextAction != null) {
            // next() clears nextAction before running it, so a second tap falls through to the
            // base toggle unless the action set a new one.
            next();
        } else {
            super.onClickUiToggle();
        }
    }

    // Advances the progress bar every 50 ms and runs the next action once it is full, unless cancelled.
    private final void startPlayNextCountdown() {
        // A no-argument Handler binds to the calling thread's Looper, so this must be called on a
        // thread that has one, such as the UI thread.
        final Handler handler = new Handler();
        final int countdownId = this.playNextCountdownId;
        // The first tick comes after 100 ms and later ones every 50 ms. For example, with a max of
        // 100 and progress starting at 0, the 100th tick runs the action at 100 + 99 × 50 = 5050
        // ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A cleared action, the cancel flag or a replay ends the chain without rescheduling, and
                // progress keeps its value.
                if (AutoPlayVideoPlayer.this.nextAction == null || AutoPlayVideoPlayer.this.playNextCancelled
                        || countdownId != AutoPlayVideoPlayer.this.playNextCountdownId) {
                    return;
                }
                ProgressBar playNextProgress = AutoPlayVideoPlayer.this.getPlayNextProgress();
                playNextProgress.setProgress(playNextProgress.getProgress() + 1);
                // ProgressBar clamps setProgress to its max, so the count lands on max exactly and
                // this equality check fires, even when progress started at max.
                if (AutoPlayVideoPlayer.this.getPlayNextProgress().getProgress() == AutoPlayVideoPlayer.this.getPlayNextProgress().getMax()) {
                    AutoPlayVideoPlayer.this.next();
                } else {
                    handler.postDelayed(this, 50L);
                }
            }
        }, 100L);
    }

    /**
     * Called only from replay. Clearing the flag too means an old cancel does not stop the next
     * countdown.
     */
    private final void resetPlayNextProgress() {
        ProgressBar progressBar = this.playNextProgress;
        progressBar.setProgress(0);
        this.playNextCancelled = false;
    }

    private final void next() {
        Runnable runnable = this.nextAction;
        // Cleared before it runs, so later ticks or onClickUiToggle() calls find nothing to run unless
        // the action registers a new one.
        this.nextAction = null;
        if (runnable != null) {
            runnable.run();
        }
    }
}
