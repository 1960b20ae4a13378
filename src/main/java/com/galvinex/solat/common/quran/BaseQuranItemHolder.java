/*
 * A RecyclerView row holder for a favouritable item (Quran verse, doa or prayer) that has a status
 * icon strip and two rows of action buttons that expand and collapse with animation. bindItem
 * stores the item and its callbacks, sets the controls for the item's type, applies the stored
 * expanded state and attaches one shared click listener to every button. Clicks save changes
 * through QuranDao, report analytics, post a QuranPlaybackEvent and collapse the buttons. Playback
 * goes through the QuranPlayer singleton, and the play icon is read back from that player's state,
 * including once more after buffering reaches 100%. Subclasses hook in through onDoaItemPlay and
 * onPlaybackChanged.
 */
package com.galvinex.solat.common.quran;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galvinex.solat.Analytics;
import com.galvinex.solat.R;
import com.galvinex.solat.common.doa.IDoaItem;
import com.galvinex.solat.common.entity.Favouritable;
import com.galvinex.solat.component.QuranPauseEvent;
import com.galvinex.solat.component.QuranPlayer;
import com.galvinex.solat.doa.entity.DoaItem;
import com.galvinex.solat.feedback.QuranFeedbackFragment;
import com.galvinex.solat.prayer.PrayerItem;
import com.galvinex.solat.quran.entity.QuranItem;

import unnamed.BaseViewHolder;
import unnamed.CalendarUtils;
import unnamed.DisplayUtil;
import unnamed.LogUtil;
import unnamed.QuranDao;
import unnamed.ShareDialog;

public class BaseQuranItemHolder extends BaseViewHolder {
    protected Context context;
    /**
     * Null until bindItem runs; the click listener, playVerse and updatePlayButton all read it, so
     * a click before binding is not expected.
     */
    private Favouritable item;
    private MediaPlayer.OnCompletionListener completionListener;
    private OnPlaybackFinishedListener playFinishedCallback;
    private View shareContainer;
    private RecyclerView recyclerView;
    public View backgroundView;
    public LinearLayout buttonsLayout;
    private View playButton;
    private View noteButton;
    private View tickButtonView;
    private View favButton;
    private View shareButton;
    protected View feedbackButton;
    private View playLabelView;
    private View noteLabelView;
    private View readLabelView;
    private View progressBar;
    /**
     * Tracks whether the buttons are actually shown, while expanded is the requested state; show
     * and hide compare against this so an animation is not replayed.
     */
    private boolean buttonsShown;
    private View itemView;
    public int position;
    private View noteStatusIcon;
    private View tickStatusIcon;
    private View favStatusIcon;
    private ImageView playStatusIcon;
    /**
     * Requested state, kept across rebinds of a recycled holder and applied by each bindItem.
     */
    private boolean expanded = false;


    /**
     * One instance serves all six buttons and switches on the clicked view's id. It reads the item
     * field at click time, so it always acts on the item from the latest bind.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            log("onClick: " + v.getId());
            int id = v.getId();
            // Feedback opens only for Quran items; for other types the click still falls through
            // to the event post and the collapse at the end.
            if (id == R.id.btn_feedback) {
                if (item instanceof QuranItem) {
                    QuranFeedbackFragment.Companion.start(context, (QuranItem) item);
                }
            } else if (id == R.id.base_quran_item_fav) {
                // The icon is read from item.favourite right after the DAO call, so it shows
                // whatever state toggleFavourite leaves on the in-memory item.
                new QuranDao().toggleFavourite(item);
                favStatusIcon.setVisibility(item.favourite ? View.VISIBLE : View.GONE);
                Analytics.reportWithValue(context, "QuranClick", "Favorite");
                Analytics.reportWithDetails(context, "Favorite", "name", item.getTitle(0));
            } else if (id == R.id.base_quran_item_tick) {
                new QuranDao().toggleTick(item);
                tickStatusIcon.setVisibility(item.tick ? View.VISIBLE : View.GONE);
                Analytics.reportWithValue(context, "QuranClick", "Read");
            } else if (id == R.id.base_quran_item_note) {
                // The editor is prefilled with the current note. Done stores the text exactly as
                // typed, and an empty entry hides the note icon just as Delete does.
                final EditText noteEdit = new EditText(context, null);
                noteEdit.setText(item.note);
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                builder.setView(noteEdit)
                        .setTitle(R.string.add_note_title)
                        .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                item.note = noteEdit.getText().toString();
                                Analytics.reportWithDetails(context, "QuranAddNote", "name", item.getTitle(0));
                                new QuranDao().updateNote(item);
                                dialog.dismiss();
                                noteStatusIcon.setVisibility(item.note.isEmpty() ? View.GONE : View.VISIBLE);
                            }
                        });
                (item.note.isEmpty()
                        ? builder.setNegativeButton(R.string.cancel, null).create()
                        : builder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                item.note = "";
                                Analytics.reportWithDetails(context, "QuranAddNote", "name", item.getTitle(0));
                                new QuranDao().updateNote(item);
                                dialog.dismiss();
                                noteStatusIcon.setVisibility(View.GONE);
                            }
                        }).create()).show();
                // show() does not block, so this report and the collapse below run while the
                // dialog is still open, not after the user saves.
                Analytics.reportWithValue(context, "QuranClick", "AddNote");
            } else if (id == R.id.base_quran_item_play) {
                Analytics.reportWithValue(context, "QuranClick", "Play");
                playVerse();
            } else if (id == R.id.base_quran_item_share) {
                // Share needs an IDoaItem. Analytics is reported even when the URL is null, but
                // nothing is shared in that case.
                if (item instanceof IDoaItem) {
                    String url = ((IDoaItem) item).getShareUrl();
                    Analytics.reportWithValue(context, "QuranClick", "Share");
                    Analytics.reportWithDetails(context, "Share", "name", item.getTitle(0));
                    if (url != null) {
                        String text = "";
                        if (item instanceof PrayerItem) {
                            text = context.getString(R.string.share_prayer);
                        } else if (item instanceof DoaItem) {
                            text = context.getString(R.string.share_doa);
                        } else if (item instanceof QuranItem) {
                            QuranItem quranItem = (QuranItem) item;
                            text = context.getString(R.string.share_quran, quranItem.chapter, quranItem.verse);
                        }
                        // For an IDoaItem that is none of the three known types, the text is only
                        // this newline. Example: a Quran item with chapter 2 and verse 255 fills
                        // share_quran with 2 and 255.
                        text = "\n" + text;
                        // Without a share container the system share path is used. Otherwise an
                        // in-layout ShareDialog is used, which needs the container to be a
                        // ViewGroup because of the cast at the show call.
                        if (shareContainer == null) {
                            CalendarUtils.share(context, text + " " + url);
                        } else {
                            String name = "";
                            if (item instanceof QuranItem) {
                                QuranItem quranItem = (QuranItem) item;
                                // Verse comes first, so chapter 2 verse 255 gives the name
                                // "255_2".
                                name = quranItem.verse + "_" + quranItem.chapter;
                            } else if (item instanceof DoaItem) {
                                name = "doa";
                            } else if (item instanceof PrayerItem) {
                                name = "prayer";
                            }
                            new ShareDialog(context, text + " " + url, "quran_detail", name).show((ViewGroup) shareContainer, shareContainer);
                        }
                    }
                }
            }
            // Reached for every click, including the feedback click on a non-Quran item and a
            // share with no URL, so listeners hear about every button press.
            org.greenrobot.eventbus.EventBus.getDefault().post(new QuranPlaybackEvent());
            expanded = false;
            hideButtons();
        }
    };

    /**
     * Used for prayer items. The favourite icon hidden here is set again at the end of bindItem,
     * so only the note and tick indicators stay hidden.
     */
    private void hideAllControls() {
        noteButton.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        tickButtonView.setVisibility(View.GONE);
        noteStatusIcon.setVisibility(View.GONE);
        tickStatusIcon.setVisibility(View.GONE);
        favStatusIcon.setVisibility(View.GONE);
        playLabelView.setVisibility(View.GONE);
        noteLabelView.setVisibility(View.GONE);
        readLabelView.setVisibility(View.GONE);
    }

    /**
     * Used for doa items. It hides the same views as hideAllControls, except play and its label.
     */
    private void resetControls() {
        // Play and its label are set visible explicitly, because a recycled holder may last have
        // shown a prayer item, where hideAllControls hid them.
        playButton.setVisibility(View.VISIBLE);
        noteButton.setVisibility(View.GONE);
        tickButtonView.setVisibility(View.GONE);
        noteStatusIcon.setVisibility(View.GONE);
        tickStatusIcon.setVisibility(View.GONE);
        favStatusIcon.setVisibility(View.GONE);
        playLabelView.setVisibility(View.VISIBLE);
        noteLabelView.setVisibility(View.GONE);
        readLabelView.setVisibility(View.GONE);
    }

    /**
     * Views are looked up once per holder; buttonsShown starts false to match a collapsed layout,
     * so the first bind with expanded false only logs.
     */
    protected BaseQuranItemHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        context = itemView.getContext();
        bindViews(itemView);

        log("construct");

        buttonsShown = false;
    }

    /**
     * Each control is found by id in the row layout. Only buttonsLayout and progressBar are
     * null-checked later, so the other ids are expected to exist.
     */
    private void bindViews(View itemView) {
        progressBar = itemView.findViewById(R.id.progressBar);

        buttonsLayout = (LinearLayout) itemView.findViewById(R.id.quran_buttons);
        backgroundView = itemView.findViewById(R.id.background);

        playButton = itemView.findViewById(R.id.base_quran_item_play);
        shareButton = itemView.findViewById(R.id.base_quran_item_share);
        feedbackButton = itemView.findViewById(R.id.btn_feedback);
        Log.e("ULTIMATE", "set gone");
        // Feedback starts hidden in every holder; QuranItemViewHolder turns it on after checking
        // consent.
        feedbackButton.setVisibility(View.GONE);
        playStatusIcon = (ImageView) itemView.findViewById(R.id.quran_status_play);
        noteStatusIcon = itemView.findViewById(R.id.quran_status_note);
        favStatusIcon = itemView.findViewById(R.id.quran_status_fav);
        tickStatusIcon = itemView.findViewById(R.id.quran_status_tick);
        noteButton = itemView.findViewById(R.id.base_quran_item_note);
        favButton = itemView.findViewById(R.id.base_quran_item_fav);
        tickButtonView = itemView.findViewById(R.id.base_quran_item_tick);

        playLabelView = itemView.findViewById(R.id.base_quran_item_play_tv);
        noteLabelView = itemView.findViewById(R.id.base_quran_item_note_tv);
        readLabelView = itemView.findViewById(R.id.base_quran_item_read_tv);
    }

    /**
     * Binds with no playback-finished callback. When the MediaPlayer completes, the icon goes back
     * to play.
     */
    public void bind(Favouritable favouritable) {
        bindItem(favouritable, null, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                showPlayIcon();
            }
        });
    }

    /**
     * Flips the stored state. bindItem re-applies it, so a recycled holder keeps whatever was last
     * set here, by setExpanded or by a button click.
     */
    public void toggleButtons() {
        expanded = !expanded;

        if (expanded) {
            showButtons();
        } else {
            hideButtons();
        }
    }

    /**
     * Only stores the flag; nothing changes on screen until the next bindItem or toggleButtons.
     */
    void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Order matters: the type-specific controls come first, then the expanded state, and the
     * favourite icon comes last so it overrides the hiding done by resetControls or
     * hideAllControls.
     */
    void bindItem(Favouritable item, OnPlaybackFinishedListener playFinishedCallback, MediaPlayer.OnCompletionListener completionListener) {
        this.item = item;
        this.playFinishedCallback = playFinishedCallback;
        this.completionListener = completionListener;

        if (item instanceof DoaItem) {
            resetControls();
        } else if (item instanceof PrayerItem) {
            hideAllControls();
        } else {
            // For Quran items item.note must be non-null, since equals is called on it.
            final boolean hasNote = !item.note.equals("");
            noteStatusIcon.setVisibility(hasNote ? View.VISIBLE : View.GONE);
            noteStatusIcon.setTag(hasNote);
            tickStatusIcon.setVisibility(item.tick ? View.VISIBLE : View.GONE);
            updatePlayButton();
        }

        if (expanded) {
            showButtons();
        } else {
            hideButtons();
        }

        final boolean faved = item.favourite;
        favStatusIcon.setVisibility(faved ? View.VISIBLE : View.GONE);

        // Listeners are reattached on every bind, but the same listener instance is used each
        // time.
        playButton.setOnClickListener(clickListener);
        noteButton.setOnClickListener(clickListener);
        favButton.setOnClickListener(clickListener);
        tickButtonView.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        feedbackButton.setOnClickListener(clickListener);
    }

    /**
     * Only Quran items react. The row counts as current when the player's URL matches the item's
     * mp3Url. If it is current and not paused, it shows a pause icon, with the spinner still
     * visible until hasStarted is true. Any other item shows the play icon, including the current
     * item while paused.
     */
    private void updatePlayButton() {
        if (item instanceof QuranItem) {
            Log.d("QuranPlayer", "resetPlayBtn: ");
            QuranItem quranItem = (QuranItem) item;
            QuranPlayer player = QuranPlayer.getInstance();

            final boolean isCurrent = player.isCurrent(quranItem.mp3Url());
            final boolean hasStarted = player.hasStarted();
            Log.d("QuranDetail", quranItem.verse + ": " + isCurrent + ", " + player.isPaused() + ", " + hasStarted);
            if (isCurrent && !player.isPaused()) {
                if (hasStarted) {
                    showPauseIcon();
                } else {
                    showPauseLoading();
                }
            } else {
                showPlayIcon();
            }
        }
    }

    /**
     * Playing state: pause icon with the loading spinner hidden.
     */
    private void showPauseIcon() {
        if (playButton != null)
            playStatusIcon.setImageResource(R.drawable.quran_islamic_pause);
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Requested but not yet started: pause icon with the spinner visible.
     */
    private void showPauseLoading() {
        if (playButton != null)
            playStatusIcon.setImageResource(R.drawable.quran_islamic_pause);
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Idle or paused state: play icon with the spinner hidden.
     */
    private void showPlayIcon() {
        if (playButton != null)
            playStatusIcon.setImageResource(R.drawable.quran_islamic_play);
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    private void log(String msg) {
        LogUtil.log("BaseQuranItemHolder", msg);
    }

    /**
     * The buttonsShown guard keeps a rebind with expanded true from replaying the entrance
     * animation on a row that is already open.
     */
    private void showButtons() {
        if (buttonsLayout == null) return;
        if (!buttonsShown) {
            buttonsShown = true;
            animateButtonsIn();
            adjustFeedbackMargin();
        } else {
            log("showUpButtons: visible");
        }
    }

    /**
     * Runs 100 ms later so the heights reflect the expanded row. margin = item height − list
     * height + 100dp. For example, a 900px item in a 1000px list at 3x density (300px) gives 200,
     * which is applied. A 500px item gives −200, and the margin is left as it was. Nothing happens
     * until setRecyclerView is called, and the feedback button's params must be
     * RelativeLayout.LayoutParams.
     */
    private void adjustFeedbackMargin() {
        if (recyclerView == null) return;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int margin = (int) (itemView.getHeight() - recyclerView.getHeight() + DisplayUtil.dpToPx(context, 100));
                log("gap: " + margin);
                if (margin > 0) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) feedbackButton.getLayoutParams();
                    layoutParams.bottomMargin = margin;
                    feedbackButton.setLayoutParams(layoutParams);
                }
            }
        }, 100);
    }

    /**
     * Expects exactly two child rows. Child i of the first row and child i of the second row share
     * one ScaleAnimation, so each pair grows together from its centre. The second row must have at
     * least as many children as the first.
     */
    private void animateButtonsIn() {
        buttonsLayout.setVisibility(View.VISIBLE);
        log("set Visibility: true");

        ViewGroup viewGroup1 = (ViewGroup) buttonsLayout.getChildAt(0);
        ViewGroup viewGroup2 = (ViewGroup) buttonsLayout.getChildAt(1);

        int childCount = viewGroup1.getChildCount();

        for (int i = 0; i < childCount; i++) {
            ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // The delay and duration grow with the index, giving a stagger: i=0 runs 140 ms after
            // 180 ms, and i=2 runs 180 ms after 240 ms.
            anim.setDuration(140 + (20 * i));

            anim.setStartOffset(180 + 30 * i);

            viewGroup1.getChildAt(i).startAnimation(anim);
            viewGroup2.getChildAt(i).startAnimation(anim);
        }

        // The whole layout fades in over 300 ms alongside the staggered child scaling.
        Animation anim = new AlphaAnimation(0, 1);
        anim.setDuration(300);
        buttonsLayout.startAnimation(anim);
    }

    /**
     * This mirrors animateButtonsIn with the scales reversed. fillAfter keeps the children shrunk
     * until the next entrance animation.
     */
    private void hideButtons() {
        if (buttonsLayout == null) return;
        if (buttonsShown) {
            ViewGroup viewGroup1 = (ViewGroup) buttonsLayout.getChildAt(0);
            ViewGroup viewGroup2 = (ViewGroup) buttonsLayout.getChildAt(1);

            int childCount = viewGroup1.getChildCount();

            ScaleAnimation lastAnim = null;

            for (int i = 0; i < childCount; i++) {
                lastAnim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                lastAnim.setFillAfter(true);
                lastAnim.setDuration(140 + (20 * i));
                lastAnim.setStartOffset(180 + 30 * i);

                viewGroup1.getChildAt(i).startAnimation(lastAnim);
                viewGroup2.getChildAt(i).startAnimation(lastAnim);
            }

            // lastAnim is null only when the first row has no children; then the layout is hidden
            // at once with no fade.
            if (lastAnim != null) {
                Animation anim = new AlphaAnimation(1, 0);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // buttonsShown stays true until the fade ends, so a showButtons call
                        // during the fade-out only logs.
                        buttonsShown = false;
                        buttonsLayout.setVisibility(View.GONE);
                        log("set Visibility: false");
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // The fade lasts until the last child's scale ends. With three children the last
                // is i=2, so 180 + 240 = 420 ms.
                anim.setDuration(lastAnim.getDuration() + lastAnim.getStartOffset());
                buttonsLayout.startAnimation(anim);
            } else {
                buttonsShown = false;
                buttonsLayout.setVisibility(View.GONE);
                log("set Visibility: false");
            }
        } else {
            log("hide buttons: gone");
        }
    }

    /**
     * For a Quran item, toggle hands the player this holder's completion and buffering listeners.
     * A true result runs the playFinishedCallback if one is set and reports analytics. A false
     * result posts QuranPauseEvent. Both paths then refresh through onPlaybackChanged. Doa items
     * go to the onDoaItemPlay hook. The method returns true only when toggle returned true for a
     * Quran item.
     */
    public boolean playVerse() {
        if (item instanceof QuranItem) {
            QuranItem quranItem = (QuranItem) item;
            boolean isVerse = QuranPlayer.getInstance().toggle(quranItem, completionListener, bufferingListener);
            if (isVerse) {
                if (playFinishedCallback != null) {
                    playFinishedCallback.onFinished();
                }
                Analytics.reportWithDetails(context, "QuranPlayVerse", "name", quranItem.translateText);
            } else {
                org.greenrobot.eventbus.EventBus.getDefault().post(new QuranPauseEvent());
            }
            onPlaybackChanged(isVerse, quranItem.mp3Url());
            return isVerse;
        } else if (item instanceof DoaItem) {
            onDoaItemPlay((DoaItem) item);
        }
        return false;
    }

    /**
     * When set, sharing opens the in-layout ShareDialog instead of the system share path.
     */
    public void setShareContainer(View shareContainer) {
        this.shareContainer = shareContainer;
    }

    /**
     * Needed for adjustFeedbackMargin, which does nothing while this is null.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Empty hook; subclasses that play doa audio override it.
     */
    protected void onDoaItemPlay(DoaItem item) {

    }

    /**
     * By default only this holder re-reads the player state; QuranItemViewHolder overrides this
     * when it has an adapter.
     */
    protected void onPlaybackChanged(boolean isMe, String url) {
        updatePlayButton();
    }

    interface OnPlaybackFinishedListener {
        void onFinished();
    }

    /**
     * Created with the holder and used to delay the icon refresh after buffering.
     */
    private Handler handler = new Handler();

    /**
     * At 100% buffering, the icon is refreshed 300 ms later, so the loading spinner can give way
     * to the plain pause icon once the player reports it has started.
     */
    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            Log.d("QuranDetail", "onBufferingUpdate: " + percent);
            if (percent == 100) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updatePlayButton();
                    }
                }, 300);
            }
        }
    };


}
