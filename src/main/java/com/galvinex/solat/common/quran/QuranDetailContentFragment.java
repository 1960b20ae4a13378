/*
 * Shows the verses of one chapter or juz in a paged RecyclerView and drives their audio playback.
 * onViewCreated wires the list and reads the arguments, then loads the first page. Each time the
 * last row is bound, loadMore asks for the next one: rows come from the local database or, failing
 * that, from a remote request whose results are saved first. handleLoadedItems, ensureTranslations
 * and appendItems then grow the adapter, with a synthetic head row first for most chapters.
 * Playback shares playingIndex, currentHolder and completionListener, which repeats or advances
 * verses and hands off to the parent QuranDetailFragment. A scroll-to-top button follows a small
 * animation state machine fed by scroll events.
 */
package com.galvinex.solat.common.quran;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.galvinex.solat.R;
import com.galvinex.solat.common.fragment.BaseFragment;
import com.galvinex.solat.component.QuranPlayer;
import com.galvinex.solat.feedback.SpotlightHelper;
import com.galvinex.solat.PrivacyPolicy;
import com.galvinex.solat.quran.entity.QuranItem;
import com.galvinex.solat.quran.entity.QuranList;
import com.galvinex.solat.quran.entity.QuranTranslation;
import com.galvinex.solat.quran.entity.TranslationList;
import com.galvinex.solat.storage.GeneralStorage;

import common.network.ImageLoader;
import common.network.RegionHelper;

import galvinex.com.common.AppInfo;
import galvinex.com.common.view.recycler.WrapContentLinearLayoutManager;

import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.AuthorError;
import unnamed.BaseMultiItemAdapter;
import unnamed.BaseViewHolder;
import unnamed.BitmapUtil;
import unnamed.DisplayUtil;
import unnamed.DividerDecoration;
import unnamed.LoadFailureController;
import unnamed.OverScrollDecor;
import unnamed.OverScrollDecorFactory;
import unnamed.OverScrollUpdateListener;
import unnamed.QuranDao;
import unnamed.QuranRequests;
import unnamed.RemoteCallbacks;
import unnamed.Reloader;

public class QuranDetailContentFragment extends BaseFragment implements Reloader {

    /**
     * Handles failed loads: its load callback receives remote errors in fetchQuran, and it calls
     * back into retry and canRetry through the Reloader interface.
     */
    private LoadFailureController presenter;

    private View actionButton;
    private View progressBar;
    private RecyclerView recyclerView;
    private BaseMultiItemAdapter<QuranItem, BaseViewHolder> adapter;
    private QuranDetailFragment parentDetail;

    /**
     * Made visible only once isLastItem reports that every verse, plus any head row, is in the
     * adapter; it is hidden again after any append that leaves verses unloaded.
     */
    private View releaseNextView;

    /**
     * Number of verses one loadMore asks for; a pending initialVerse can widen a single request by
     * whole pages.
     */
    public final int pageSize = 20;
    /**
     * Count of verse rows loaded so far, not counting the head row, so the next request starts at
     * startIndex + loadedCount.
     */
    private int loadedCount = 0;
    private boolean initialized = false;
    private int loopCount = 0;
    /**
     * Adapter position of the expanded row, or -1 for none; starting a drag or receiving
     * QuranPlaybackEvent resets it to -1.
     */
    private int highlightedPosition = -1;
    /**
     * Adapter position being played, or -1 before any playback; in chapters with a head row,
     * position 0 is that head row.
     */
    private int playingIndex = -1;
    private boolean useAltSpan = false;
    private boolean showRomaji = false;
    /**
     * Taken from the "quranPlay" argument and consumed once, after the first batch is appended, to
     * start playback from the head.
     */
    private boolean playOnResume = false;
    /**
     * Set while a page request is in flight and cleared by appendItems, retry or a remote error,
     * so that repeated last-row binds do not issue duplicate requests.
     */
    private boolean loadingMore = false;

    /**
     * Holder used by togglePlayPause; it is first set to the row bound at position 0 and later
     * replaced by whichever row reports playback or by nextHolder.
     */
    private BaseQuranItemHolder currentHolder;
    private BaseQuranItemHolder nextHolder;
    /**
     * Multiplier applied to the integer text-size resources in applyTextSizes.
     */
    private float textSizeChange;
    /**
     * One-based verse to scroll to once data arrives, or 0 for none; appendItems clears it after
     * scrolling.
     */
    private int initialVerse;
    /**
     * Milliseconds since the stored last-read time, computed in onResume; it stays -1 when no time
     * was stored.
     */
    private long readDuration = -1;
    private long resumeTime = -1;

    /**
     * Chapter or juz being shown, read from the "quranTitle" argument; startIndex and totalVerse
     * are copied from it and define the range of verse indexes to load.
     */
    private QuranVerse quranTitle;
    private int startIndex;
    private int totalVerse;

    private ArabicTypefaceHelper typefaceHelper;
    private AnnotationParser textSpanner;

    /**
     * Flag 1 hides the "previous" release view and flag 2 hides the "next" one; from_source is
     * stored but never read in this class.
     */
    public static QuranDetailContentFragment newInstance(QuranVerse title, int verse, int flag, String from, boolean startPlay) {
        QuranDetailContentFragment fragment = new QuranDetailContentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("quranTitle", title);
        bundle.putInt("verse", verse);
        bundle.putInt("flag", flag);
        bundle.putString("from_source", from);
        bundle.putBoolean("quranPlay", startPlay);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_quran_detail, container, false);
    }

    @Override
    public void onViewCreated(final View viewAdapter, Bundle savedInstanceState) {
        super.onViewCreated(viewAdapter, savedInstanceState);

        // Registered here and unregistered in onDestroyView, so the @Subscribe handlers only run
        // while the view exists.
        EventBus.getDefault().register(this);
        presenter = new LoadFailureController(this);
        presenter.setReloader(this);

        releaseNextView = viewAdapter.findViewById(R.id.release_next);

        // The parent must be a QuranDetailFragment, because overscroll paging, the player and the
        // chapter hand-off all call it.
        parentDetail = (QuranDetailFragment) getParentFragment();

        actionButton = viewAdapter.findViewById(R.id.fAb);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                // The list is at the top after this jump, so the accumulated offset is reset;
                // otherwise the next upward scroll would show the button again straight away.
                scrollOffset = 0;
                markScrolling();
            }
        });

        progressBar = viewAdapter.findViewById(R.id.progressBar);

        recyclerView = viewAdapter.findViewById(R.id.quran_detail_list);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerDecoration.Builder(getContext())
                .dimension(R.dimen.divider)
                .build());
        // Applies the saved theme at start-up; onThemeChangeEvent calls the same method when the
        // theme changes.
        loadBackground(recyclerView, storage.getQuranTheme());
        adapter = new QuranDetailAdapter(getContext());
        recyclerView.setAdapter(adapter);

        playOnResume = getArguments().getBoolean("quranPlay", false);

        int flag = getArguments().getInt("flag", 0);
        if (flag == 1) viewAdapter.findViewById(R.id.release_previous).setVisibility(View.GONE);
        if (flag == 2) viewAdapter.findViewById(R.id.release_next).setVisibility(View.GONE);

        // loadArguments runs after the adapter exists, because it starts loading and the results
        // are inserted into that adapter.
        loadArguments();
        setupOverscroll();
        setupScrollListeners();
    }

    private void setupScrollListeners() {
        // The fling listener only logs; returning false leaves the normal fling handling in place.
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                log("onFling: " + velocityY);
                return false;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                log("onScrollStateChanged: " + newState);
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag collapses any expanded row, and all rows are rebound so the
                // expansion disappears.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (highlightedPosition >= 0) {
                        highlightedPosition = -1;
                        adapter.notifyDataSetChanged();
                    }
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Each idle state gets a ticket number, and the button is hidden 2 s later
                    // only if no scroll happened in between. For example, idle takes tick 5, then
                    // onScrolled calls markScrolling, which moves the counter to 6, so the pending
                    // run sees 5 != 6 and does nothing.
                    final int tick = ++scrollTick;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (tick == scrollTick) {
                                hideActionButton();
                            }
                        }
                    }, 2000);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // scrollOffset accumulates dy in pixels. Scrolling up (dy < 0) after more than
                // 1500 px down shows the button; any other scroll hides it and cancels a pending
                // idle hide.
                scrollOffset += dy;
                log("scorlling:" + dy);
                if (dy < 0) {
                    if (scrollOffset > 1500) {
                        showActionButton();
                    } else {
                        markScrolling();
                    }
                } else {
                    markScrolling();
                }
            }
        });
    }

    /**
     * Button state machine: HIDDEN goes to SHOWING, then to SHOWN, then to HIDING, then back to
     * HIDDEN. The transitional states last one animDuration, during which show and hide requests
     * are ignored.
     */
    private final long animDuration = 240L;
    private final int STATE_HIDING = 1;
    private final int STATE_SHOWN = 2;
    private final int STATE_SHOWING = -1;
    private final int STATE_HIDDEN = -2;
    private int actionButtonState = STATE_HIDDEN;

    /**
     * Visibility is forced on even when no animation starts; the scale-up runs only from HIDDEN,
     * so calls made while showing, shown or hiding do nothing further.
     */
    private void showActionButton() {
        log("showActionButton: " + actionButtonState);
        if (actionButton.getVisibility() == View.GONE) {
            actionButton.setVisibility(View.VISIBLE);
        }
        if (actionButtonState != STATE_HIDDEN) {
            return;
        }
        actionButtonState = STATE_SHOWING;
        log("newActionButton: " + actionButtonState);
        Animator animX = ObjectAnimator.ofFloat(actionButton, "scaleX", 0f, 1f);
        animX.setDuration(animDuration);
        Animator animY = ObjectAnimator.ofFloat(actionButton, "scaleY", 0f, 1f);
        animY.setDuration(animDuration);
        AnimatorSet set = new AnimatorSet();
        set.play(animX).with(animY);
        scheduleActionState(set, STATE_SHOWN);
    }

    /**
     * The final state is written by a Handler post after animDuration rather than by an animator
     * listener, so it lands on the main thread roughly when the animation ends.
     */
    private void scheduleActionState(AnimatorSet set, final int state) {
        set.start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                log("nextActionButton: " + state);
                actionButtonState = state;
                log("newActionButton: " + actionButtonState);
            }
        }, animDuration);
    }

    /**
     * Bumping scrollTick invalidates any pending idle-hide run; the button is also hidden at once
     * if it is fully shown.
     */
    private void markScrolling() {
        scrollTick++;
        hideActionButton();
    }

    private int scrollTick = 0;
    private int scrollOffset = 0;

    /**
     * Only a fully shown button is hidden; a button still in its show animation keeps SHOWING and
     * ends up SHOWN.
     */
    private void hideActionButton() {
        log("hideActionButton: " + actionButtonState);
        if (actionButtonState != STATE_SHOWN) {
            return;
        }
        actionButtonState = STATE_HIDING;
        log("newActionButton: " + actionButtonState);
        Animator animX = ObjectAnimator.ofFloat(actionButton, "scaleX", 1f, 0f);
        animX.setDuration(animDuration);
        Animator animY = ObjectAnimator.ofFloat(actionButton, "scaleY", 1f, 0f);
        animY.setDuration(animDuration);
        AnimatorSet set = new AnimatorSet();
        set.play(animX).with(animY);
        scheduleActionState(set, STATE_HIDDEN);
    }

    /**
     * An empty theme gives a plain white background; otherwise the theme string is passed to
     * ImageLoader as the image URL, and a load error leaves the current background unchanged.
     */
    private void loadBackground(final View adapter, String theme) {
        if (theme.isEmpty()) {
            adapter.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            ImageLoader.getInstance().loadBitmap(theme, new ImageLoader.ImageCallback() {
                @Override
                public void onLoaded(String url, Bitmap bitmap) {
                    // The image arrives asynchronously, so it is dropped if the fragment has been
                    // destroyed meanwhile.
                    if (isDestroyed) return;
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                    adapter.setBackground(drawable);
                }

                @Override
                public void onError(String message) {

                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumeTime is recorded here but not read anywhere in this class.
        resumeTime = System.currentTimeMillis();

        long lastReadTime = storage.getLastReadVerseTime();
        if (lastReadTime > 0) {
            readDuration = System.currentTimeMillis() - lastReadTime;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The first visible verse is saved both as the global last-read verse and per chapter; the
        // last-read time is refreshed even when no position is saved.
        int position = getLastVisiblePosition();
        if (position >= 0) {
            storage.setLastReadVerse(position);
            storage.setLastReadVerse(quranTitle.getChapter(), position);
        }

        storage.updateLastReadVerseTime();
    }

    /**
     * Returns a zero-based verse index by discounting the head row. For example, in chapter 2 with
     * the head row at the top it returns -1, and onPause then saves nothing; with no rows at all
     * the layout manager gives -1, which becomes -2.
     */
    public int getLastVisiblePosition() {
        int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        return hasBasmalah() ? position - 1 : position;
    }

    /**
     * While the overscroll state is 3, paging triggers once on entering that state, because
     * lastState blocks repeats. An offset above 80 goes to the previous chapter; an offset below
     * -80 goes to the next chapter, but only when the whole chapter is loaded.
     */
    private void setupOverscroll() {
        OverScrollDecorFactory.createForRecyclerView(recyclerView, 0)
                .setOverScrollUpdateListener(new OverScrollUpdateListener() {
                    int lastState = -1;

                    @Override
                    public void onOverScrollUpdate(OverScrollDecor decor, int state, float offset) {
                        log("overscroll : " + offset + ", " + state);
                        if (state == 3 && lastState != 3) {
                            if (offset > 80 && parentDetail != null)
                                parentDetail.previous();
                            if (offset < -80 && parentDetail != null && isLastItem()) {
                                parentDetail.next();
                            }
                        }
                        lastState = state;
                    }
                });
    }

    /**
     * Stores the title as last-read Quran (type 1) or last-read juz, then sets up the text helpers
     * before the first load, because binding rows uses typefaceHelper and textSpanner. With no
     * title it returns and nothing loads.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        initialVerse = bundle.getInt("verse", 0);
        quranTitle = (QuranVerse) bundle.getSerializable("quranTitle");
        if (quranTitle == null)
            return;

        if (quranTitle.getType() == 1) {
            storage.setLastReadQuran(quranTitle.getTitle());
        } else {
            storage.setLastReadJuz(quranTitle.getTitle());
        }
        startIndex = quranTitle.getStartIndex();
        totalVerse = quranTitle.getTotalVerse();

        initSettings();
        loadMore();
    }

    /**
     * Requests every verse not yet loaded in a single call. It does not check or set loadingMore
     * and does nothing when all verses are already in.
     */
    private void loadAll() {
        int start = startIndex + loadedCount;
        int total = totalVerse - loadedCount;

        if (total != 0) {
            log("load all: " + start + "," + total);
            loadQuranItems(start, total);
        }
    }

    /**
     * Normally asks for pageSize verses, but first grows the count by whole pages until
     * initialVerse fits. For example, totalVerse 286, loadedCount 0 and initialVerse 45 give 20,
     * then 40, then 60, so min(60, 286) = 60 verses load and the target verse is among them.
     */
    private void loadMore() {
        int start = startIndex + loadedCount;
        int total = Math.min(pageSize, totalVerse - loadedCount);

        if (total <= 0) return;
        // A page request is already pending; its result moves loadedCount on.
        if (loadingMore) return;
        loadingMore = true;

        while (initialVerse > total) total += pageSize;
        total = Math.min(total, totalVerse);

        log("load more: " + start + "," + total);
        loadQuranItems(start, total);
    }

    /**
     * Local rows are used only when the DAO returns exactly total items; a partial or null result
     * is discarded, and the same range is fetched remotely behind the progress bar.
     */
    private void loadQuranItems(final int start, final int total) {
        QuranDao dao = new QuranDao();
        final List<QuranItem> list = dao.getQuranItemsWithTranslation(start, total, storage.getLangString());
        log("list size:" + (list == null ? "nil" : list.size()));

        log("total: " + total);
        if (list != null && list.size() == total) {
            handleLoadedItems(list, start, total);
        } else {
            showProgressDialog();
            fetchQuran(storage.getLangString(), start, total);
        }
    }

    /**
     * Romaji lines are shown only when the app language is "id"; the bind code fills romajiTv only
     * in that case.
     */
    private void initSettings() {
        textSizeChange = storage.getTextSizeChange();
        useAltSpan = storage.needAnnotation();
        textSpanner = new AnnotationParser(getContext());
        typefaceHelper = new ArabicTypefaceHelper(getContext());
        showRomaji = "id".equals(AppInfo.getLanguage());
    }

    /**
     * Clears the in-flight guard, then reruns loadArguments, which stores the last-read title
     * again and requests from startIndex + loadedCount.
     */
    @Override
    public void retry() {
        loadingMore = false;
        loadArguments();
    }

    /**
     * Retry is offered only while no rows are shown, so a failed later page does not replace a
     * list that already has content.
     */
    @Override
    public boolean canRetry() {
        return getItems().isEmpty();
    }

    /**
     * Draws the verse-number badge: a fresh square bitmap with the badge image behind centred
     * text. The badge image is decoded and scaled once, at the first size requested, until
     * setTextSizeChange clears it. The baseline sits at the font ascent plus size / 3.5; for size
     * 70 that is the ascent + 20 px.
     */
    public Bitmap createNumberBitmap(float size, String text, float fontSize, int textColor) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(fontSize);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float textHeight = -textPaint.ascent();

        Bitmap bitmap = Bitmap.createBitmap((int) size, (int) size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        if (numberBitmap == null) {
            numberBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_numberic);
            numberBitmap = BitmapUtil.scaleBitmap(numberBitmap, size, size);
        }

        canvas.drawBitmap(numberBitmap, 0, 0, textPaint);
        canvas.drawText(text, size / 2, textHeight + size / 3.5f, textPaint);
        return bitmap;
    }

    private Bitmap numberBitmap;

    /**
     * A row counts as out of bounds when its top is above the list top, or its bottom is below the
     * list bottom minus parentDetail.getPlayerState().
     */
    private boolean isViewOutOfBounds(View view) {
        return view.getTop() < recyclerView.getTop() || view.getBottom() > recyclerView.getBottom() - parentDetail.getPlayerState();
    }

    /**
     * Scrolls a tapped row to the top only when part of it is hidden, so fully visible rows do not
     * jump.
     */
    private void navigateToPosition(int position) {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View view = manager.findViewByPosition(position);

        log("navigatePositions: " + view.getTop() + ", " + recyclerView.getTop() + "; " + view.getBottom() + ", " + recyclerView.getBottom());
        log("navigatePlayerH: " + parentDetail.getPlayerState());
        if (isViewOutOfBounds(view)) {
            manager.scrollToPositionWithOffset(position, 0);
        }
    }

    /**
     * On success, items are numbered consecutively from startIndex and tagged with the chapter or
     * juz id. They are saved in one ActiveAndroid transaction so the next local query finds them,
     * then handed to handleLoadedItems unless the fragment is gone. A null or empty result returns
     * without appending.
     */
    private void fetchQuran(String lang, final int startIndex, final int total) {
        QuranRequests requests = new QuranRequests();
        final RemoteCallbacks.ErrorCallback loadCallback = presenter.createLoadCallback();
        final String langString = lang;
        requests.fetchVersePair(langString, startIndex, total, new QuranRequests.QuranListCallback() {
            @Override
            public void onLoaded(final QuranList quranList) {
                if (quranList == null) return;
                int index = startIndex;
                if (quranList.contents != null && quranList.contents.size() > 0) {
                    log("start handling");
                    // begin, setTransactionSuccessful and end must stay paired; the saves commit
                    // only when setTransactionSuccessful is called before endTransaction.
                    ActiveAndroid.beginTransaction();
                    for (QuranItem item : quranList.contents) {
                        item.index = index++;
                        if (quranTitle.getType() == 1) {
                            item.belongToQuran = quranTitle.getDbId();
                        } else {
                            item.belongToJuz = quranTitle.getDbId();
                        }
                        item.save(langString);
                    }
                    ActiveAndroid.setTransactionSuccessful();
                    ActiveAndroid.endTransaction();
                    log("end handling");

                    if (isDestroyed) return;
                    handleLoadedItems(quranList.contents, startIndex, total);
                }
            }
        }, new RemoteCallbacks.ErrorCallback() {
            @Override
            public void onError(AuthorError error) {
                // A failed page is asked for again when the last row is bound.
                loadingMore = false;
                loadCallback.onError(error);
            }
        });
    }

    /**
     * When every item has a translation the batch is appended now; otherwise ensureTranslations
     * fetches them and appends from its callback, so the progress bar is hidden later, in
     * fetchTranslations.
     */
    private void handleLoadedItems(final List<QuranItem> items, final int start, final int total) {
        if (ensureTranslations(items, start, total)) {
            dismissProgressDialog(items);
            appendItems(items);
        }
    }

    /**
     * Every chapter except 1 and 9 gets a synthetic head row at adapter position 0, which shifts
     * verse indexes by one throughout this class.
     */
    private boolean hasBasmalah() {
        return quranTitle != null && quranTitle.getChapter() != 1 && quranTitle.getChapter() != 9;
    }

    /**
     * True when the adapter holds every verse plus the head row. For example, totalVerse 7 in a
     * chapter with a head row needs 8 items.
     */
    private boolean isLastItem() {
        return totalVerse + (hasBasmalah() ? 1 : 0) == adapter.getItems().size();
    }

    /**
     * Replaces each digit character with the Arabic-Indic digit at the same offset from '0' and
     * keeps other characters, so "12" becomes "١٢".
     */
    private String toArabicDigits(String text) {
        char[] arabicChars = {'٠', '١', '٢', '٣', '٤', '٥', '٦', '٧', '٨', '٩'};
        StringBuilder valueToDisplay = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                valueToDisplay.append(arabicChars[(text.charAt(i)) - '0']);
            } else {
                valueToDisplay.append(text.charAt(i));
            }
        }
        return valueToDisplay.toString();
    }

    /**
     * The guard is cleared first so the next last-row bind can ask for another page. The head row
     * is added only to the first batch, and it is kept out of loadedCount by the mp3Url test. For
     * example, 20 verses plus the head row give 21 items, but loadedCount grows by 20.
     */
    private void appendItems(final List<QuranItem> items) {
        loadingMore = false;
        if (loadedCount == 0 && hasBasmalah()) {
            items.add(0, createBasmalahItem());
        }
        loadedCount += items.size() - (hasBasmalah() && items.get(0).mp3Url.endsWith("001001.mp3") ? 1 : 0);

        // Insertion is posted to the list's message queue, and the release view is toggled after
        // the insert, so isLastItem sees the new item count.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.insertItems(adapter.getItemCount(), items);
                if (isLastItem()) {
                    releaseNextView.setVisibility(View.VISIBLE);
                } else {
                    releaseNextView.setVisibility(View.GONE);
                }
            }
        });

        // After 500 ms the list jumps to a pending initialVerse (one-based, converted to a
        // zero-based verse) and clears it. Otherwise the feedback guide is offered on the first
        // verse row. Any requested autoplay then starts from the head.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (initialVerse > 0) {
                    scrollToVerse(initialVerse - 1);
                    initialVerse = 0;
                } else {
                    runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int index = hasBasmalah() ? 1 : 0;
                            showFeedbackGuide(index);
                        }
                    }, 200);
                }

                if (playOnResume) {
                    playOnResume = false;
                    playingIndex = 0;
                    parentDetail.showPlayer();
                    playHead();
                }
                markGuideShown(recyclerView.getLayoutManager().findViewByPosition(hasBasmalah() ? 1 : 0));
            }
        }, 500);

        // Runs after every append, so the last-read dialog can appear on each batch while its
        // stored conditions hold.
        showLastReadHint();
    }

    /**
     * Proceeds only with privacy consent, on the first "feedback" visit, and when the row, its
     * feedback button and the cover view all exist. The row is expanded, and the cover swallows
     * every touch for 300 ms until the spotlight appears.
     */
    private void showFeedbackGuide(int position) {
        if (!PrivacyPolicy.Companion.hasConsented(getContext()) || !storage.isFirstTime("feedback")
                || recyclerView.getLayoutManager().findViewByPosition(position) == null
                || recyclerView.getLayoutManager().findViewByPosition(position).findViewById(R.id.btn_feedback) == null
                || (getView() == null ? null : getView().findViewById(R.id.cover)) == null) {
            return;
        }
        final View itemView = recyclerView.getLayoutManager().findViewByPosition(position);
        highlightedPosition = position;
        adapter.notifyItemChanged(position);

        final View coverView = getView() == null ? null : getView().findViewById(R.id.cover);
        coverView.setVisibility(View.VISIBLE);
        coverView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        runDelayed(new Runnable() {
            @Override
            public void run() {
                coverView.setVisibility(View.GONE);
                View target = itemView.findViewById(R.id.btn_feedback);
                final View spotlightView = LayoutInflater.from(getContext()).inflate(R.layout.layout_guide_report_quran, null);

                // When a row is taller than the list minus 100 dp, the spotlight is padded to that
                // height and aimed at a point 15 dp inside the button. For example, with a 1800 px
                // list and 100 dp = 300 px, protectRange is 1500, and a 1700 px row overflows by
                // 200.
                int protectRange = (int) (recyclerView.getHeight() - DisplayUtil.dpToPx(getContext(), 100));
                int overflow = itemView.getHeight() - protectRange;

                log("position: " + protectRange + ", " + overflow);
                if (overflow > 0) {
                    spotlightView.setPadding(0, protectRange, 0, 0);

                    int padding = (int) DisplayUtil.dpToPx(getContext(), 15);
                    SpotlightHelper.Companion.show(getActivity(), spotlightView, new PointF(target.getX() + padding, target.getY() + padding));
                } else {
                    spotlightView.setPadding(0, itemView.getHeight(), 0, 0);
                    SpotlightHelper.Companion.show(getActivity(), spotlightView, target);
                }
            }
        }, 300);
    }

    /**
     * The dialog appears when this chapter's stored last-read verse is above 1 and the jump notice
     * is not flagged as shown; its button only dismisses it.
     */
    private void showLastReadHint() {
        final Context context = getContext();
        if (context == null) return;
        if (storage.getLastReadVerse(quranTitle.getChapter()) > 1 && !storage.isJumpToLastReadNotified()) {
            new AlertDialog.Builder(context).setTitle(R.string.last_read_hint_title).setMessage(R.string.last_read_hint_msg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Ignores its view argument and just clears the Quran guide flag if it is still set.
     */
    private void markGuideShown(View viewById) {
        if (storage.needGuideOnQuran()) storage.needGuideOnQuran(false);
    }

    /**
     * Copies locally stored translations for lang onto every row and stops at the first row with
     * none, returning false. Rows before that one keep their new text, but nothing is rebound
     * until a later refresh.
     */
    private boolean applyTranslation(String lang) {
        QuranDao dao = new QuranDao();
        for (QuranItem item : getItems()) {
            QuranTranslation translation = dao.getTranslation(item, lang);
            if (translation != null) {
                item.translateText = translation.translateText;
                item.shareUrl = translation.shareUrl;
            } else {
                return false;
            }
        }
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * One missing or empty translation triggers a fetch for the whole start/total range and
     * returns false. appendItems then runs from that callback, whatever the response held.
     */
    private boolean ensureTranslations(final List<QuranItem> items, final int start, final int total) {
        final String langString = storage.getLangString();
        for (QuranItem item : items) {
            if (item.getTranslate() == null || "".equals(item.getTranslate())) {
                fetchTranslations(items, langString, start, total, new TranslationsCallback() {
                    @Override
                    public void onTranslationsReady() {
                        appendItems(items);
                    }
                });
                return false;
            }
        }
        return true;
    }

    /**
     * Saves each returned translation under lang and copies it onto items in order. skipCount
     * starts past a leading head row (type 1) so translations line up with verses; each copy has
     * its own try block, so extra entries past the list end are only logged. The callback runs
     * after every response, including a null one.
     */
    private void fetchTranslations(final List<QuranItem> items, final String lang, int start, int total, TranslationsCallback callback) {
        QuranRequests requests = new QuranRequests();
        requests.fetchTranslations(lang, start, total, new RemoteCallbacks.ResponseListener<TranslationList>() {
            @Override
            public void onResponse(TranslationList response) {
                dismissProgressDialog();
                if (response != null && response.contents != null) {
                    int skipCount = 0;
                    if (hasBasmalah() && items.get(0).type == 1) skipCount = 1;

                    for (QuranTranslation item : response.contents) {
                        item.lang = lang;
                        item.save();
                        try {
                            items.get(skipCount).translateText = item.translateText;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            items.get(skipCount++).shareUrl = item.shareUrl;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                callback.onTranslationsReady();
            }
        });
    }

    private void replayVerse() {
        playCurrentVerse();
    }

    /**
     * Plays the row at playingIndex with the shared completionListener, rebinds rows on each
     * buffering update and scrolls the row to the top. An out-of-range index plays nothing and
     * only refreshes the rows.
     */
    private void playCurrentVerse() {
        log("play current");
        if (playingIndex >= 0 && playingIndex < getItems().size()) {
            QuranItem item = getItems().get(playingIndex);

            log("not found. playing verse: " + item.verse);
            QuranPlayer.getInstance().play(item, completionListener, new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    adapter.notifyDataSetChanged();
                }
            });
            scrollToPosition(getItems().indexOf(item));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A loop time of 0 repeats the current verse forever. Otherwise loopCount counts finished
     * plays: with a loop time of 3, plays 1 and 2 replay the verse, and the third resets the count
     * and moves to the next verse.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            loopCount++;
            if (storage.getLoopTime() == 0) { //loop forever
                replayVerse();
            } else {
                if (loopCount >= storage.getLoopTime()) {
                    loopCount = 0;
                    log("on complete: play next");
                    playNext();
                } else {
                    log("on complete: replay");
                    replayVerse();
                }
            }
        }
    };

    void playPrevious() {
        // Clamped at 0, so "previous" on the first row replays that row.
        playingIndex = Math.max(0, playingIndex - 1);
        playCurrentVerse();
    }

    /**
     * When the index reaches the number of loaded rows, it wraps to 0 and the parent is asked to
     * move on; otherwise the next row plays.
     */
    void playNext() {
        playingIndex++;
        if (playingIndex == getItems().size()) {
            playingIndex = 0;
            log("next chapter");
            ((QuranDetailFragment) getParentFragment()).moveToNextVerse();
        } else {
            playCurrentVerse();
        }
    }

    /**
     * Pauses the row at playingIndex only when that index is in range, then rebinds rows so the
     * play buttons update.
     */
    void pauseCurrent() {
        if (playingIndex >= getItems().size() || playingIndex < 0) {
            return;
        }
        QuranItem item = getItems().get(playingIndex);
        QuranPlayer.getInstance().pauseItem(item);
        adapter.notifyDataSetChanged();
    }

    /**
     * A known current row toggles itself and reports its new state. Without one, playback starts
     * from the head unless the head row is already selected at index 0; in that case the head
     * audio is toggled and false is returned.
     */
    boolean togglePlayPause() {
        if (currentHolder != null) {
            boolean play = currentHolder.playVerse();
            log("play or pause? " + play);
            adapter.notifyDataSetChanged();
            return play;
        } else if (!isHeadVerse()) {
            log("play head");
            playHead();
            return true;
        } else {
            log("pause head");
            if (!getItems().isEmpty()) {
                QuranItem item = getHeadItem();
                QuranPlayer.getInstance().toggle(item, null, null);
            }
            return false;
        }
    }

    /**
     * Uses the same chapter test as hasBasmalah plus playingIndex 0, but reads quranTitle without
     * a null check.
     */
    private boolean isHeadVerse() {
        return quranTitle.getChapter() != 1 && quranTitle.getChapter() != 9 && playingIndex == 0;
    }

    /**
     * With a head row, the head audio is toggled with its own completion listener, which moves to
     * position 1, adopts nextHolder and continues verse by verse. Without one, position 0 plays
     * through playCurrentVerse.
     */
    private void playHead() {
        if (hasBasmalah()) {
            if (!getItems().isEmpty()) {
                playingIndex = 0;
                QuranItem item = getHeadItem();
                QuranPlayer.getInstance().toggle(item, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (getItems().size() > 1) {
                            log("currentHolder = 1");
                            playingIndex = 1;
                            currentHolder = nextHolder;
                            playCurrentVerse();
                        }
                    }
                }, null);
                adapter.notifyItemChanged(0);
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
            }
        } else {
            playingIndex = 0;
            playCurrentVerse();
        }
    }

    /**
     * Type 1 selects the head layout in QuranDetailAdapter; the audio URL depends on whether the
     * region check reports China.
     */
    private QuranItem createBasmalahItem() {
        QuranItem item = new QuranItem();
        item.type = 1;
        item.mp3Url = RegionHelper.isChinaRegion() ?
                "http://res.chn.quran-audio.example/quranaudio/001001.mp3"
                : "http://res.quran-audio.example/quranaudio/001001.mp3";
        return item;
    }

    /**
     * Rewrites the mp3Url of row 0 on every call, with the same region-dependent URL as
     * createBasmalahItem.
     */
    private QuranItem getHeadItem() {
        QuranItem item = getItems().get(0);
        item.mp3Url = RegionHelper.isChinaRegion() ?
                "http://res.chn.quran-audio.example/quranaudio/001001.mp3" :
                "http://res.quran-audio.example/quranaudio/001001.mp3";
        return item;
    }

    public List<QuranItem> getItems() {
        return adapter.getItems();
    }

    /**
     * Takes a zero-based verse and shifts it past the head row; for example, verse 4 in chapter 2
     * becomes position 5. A position beyond the loaded rows loads all remaining verses instead of
     * scrolling.
     */
    private void scrollToVerse(int verse) {
        if (hasBasmalah()) verse += 1;

        if (verse < 0)
            return;

        if (verse < adapter.getItems().size()) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(verse, 0);
            final int position = verse;
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    showFeedbackGuide(position);
                }
            }, 300);
        } else {
            loadAll();
        }
    }

    /**
     * A zero-based verse index not yet loaded is stored as a one-based initialVerse before loading
     * everything, so appendItems scrolls there once the data arrives. For example, itemIndex 49
     * with a head row is position 50, and with 30 rows loaded, initialVerse becomes 50.
     */
    public void scrollToItem(int itemIndex) {
        if (itemIndex < 0)
            return;
        int index = itemIndex + (hasBasmalah() ? 1 : 0);
        if (index < adapter.getItems().size()) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(index, 0);
        } else {
            initialVerse = itemIndex + 1;
            loadAll();
        }
    }

    /**
     * Works in adapter positions with no head-row shift; for an unloaded position, the pending
     * target is saved and all remaining verses are requested.
     */
    public void scrollToPosition(int position) {
        if (position < 0)
            return;
        if (position < adapter.getItems().size()) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            initialVerse = position + 1;
            loadAll();
        }
    }

    public void setTextSizeChange(float sizeChange) {
        // Clearing the cached badge makes createNumberBitmap rescale it to the new text size at
        // the next bind.
        numberBitmap = null;
        this.textSizeChange = sizeChange;
        adapter.notifyDataSetChanged();
    }

    /**
     * The position in the language list maps to a code; when consent is not needed, position 1 is
     * mapped to code 2. Local translations are tried first, and on any gap the whole loaded range
     * is fetched from startIndex and the rows are refreshed.
     */
    public void changeLanguage(int languageIndex) {
        final List<QuranItem> items = getItems();
        final String lang = PrivacyPolicy.Companion.needsConsent() ? GeneralStorage.LanguageList.languageCodes[languageIndex] :
                GeneralStorage.LanguageList.languageCodes[languageIndex == 1 ? 2 : languageIndex];
        if (!applyTranslation(lang)) {
            showProgressDialog();
            fetchTranslations(items, lang, startIndex, items.size(), new TranslationsCallback() {
                @Override
                public void onTranslationsReady() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * The progress helpers skip any view work once the fragment is destroyed.
     */
    @Override
    public void showProgressDialog() {
        if (isDestroyed) return;
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissProgressDialog() {
        if (isDestroyed) return;
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void dismissProgressDialog(Collection<?> collection) {
        // Hides the progress bar only when the batch is non-empty, so an empty result keeps the
        // spinner visible.
        if (isDestroyed || collection == null || collection.isEmpty()) return;
        progressBar.setVisibility(View.GONE);
    }

    private void resetHighlight() {

    }

    @Subscribe
    public void onNastyQuranMenuHideEvent(QuranPlaybackEvent event) {
        highlightedPosition = -1;
    }

    @Subscribe
    public void onThemeChangeEvent(QuranTheme2 event) {
        String theme = event.getTheme();
        loadBackground(recyclerView, theme);
        adapter.notifyDataSetChanged();
    }

    /**
     * Switches the Arabic text between annotated spans and plain text, and rebinds rows to apply
     * the change.
     */
    public void setUseAltSpan(boolean useSpan) {
        useAltSpan = useSpan;
        adapter.notifyDataSetChanged();
    }

    /**
     * View type 0 is a verse row and type 1 is the head row, whose layout depends on whether
     * privacy consent is required.
     */
    private class QuranDetailAdapter extends BaseMultiItemAdapter {
        private Context context;

        public QuranDetailAdapter(Context context) {
            this.context = context;
            addItemType(0, R.layout.quran_detail_item_new);
            addItemType(1, PrivacyPolicy.Companion.needsConsent() ? R.layout.layout_quran_head : R.layout.layout_quran_head_text);
        }

        /**
         * Verse rows get a QuranItemViewHolder tied to the list; other types come from the base
         * adapter.
         */
        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            log("onCreateViewHolder");
            BaseViewHolder holder;
            if (i == 0) {
                holder = new QuranItemViewHolder(
                        LayoutInflater.from(getContext()).inflate(R.layout.quran_detail_item_new, viewGroup, false),
                        adapter);
                ((QuranItemViewHolder) holder).setRecyclerView(recyclerView);
            } else {
                holder = super.onCreateViewHolder(viewGroup, i);
            }
            if (i == 0) {
                ((QuranItemViewHolder) holder).setRecyclerView(recyclerView);
            }
            return holder;
        }

        @Override
        protected void bindItem(BaseViewHolder holder, Object item) {
            bindQuranItem(holder, (QuranItem) item);
        }

        /**
         * The position is captured at bind time and used by the click and playback callbacks. The
         * row at position 0 becomes currentHolder only if none is set, and the row at position 1
         * always becomes nextHolder for the head-to-verse hand-off.
         */
        protected void bindQuranItem(final BaseViewHolder holder, final QuranItem item) {
            final int position = holder.getAdapterPosition();
            if (item.getItemType() == 0) {
                final QuranItemViewHolder holder1 = (QuranItemViewHolder) holder;
                if (holder.getAdapterPosition() == 0 && currentHolder == null) {
                    log("currentHolder initiated");
                    currentHolder = holder1;
                }
                if (holder.getAdapterPosition() == 1) {
                    nextHolder = holder1;
                }
                holder1.position = position;

                holder1.setExpanded(position == highlightedPosition);
                // When the row's holder reports playback through this listener, its position
                // becomes playingIndex and it becomes currentHolder, and the player is shown.
                holder1.bindItem(item, new BaseQuranItemHolder.OnPlaybackFinishedListener() {
                    @Override
                    public void onFinished() {
                        log("currentHolder = " + position);
                        playingIndex = position;
                        currentHolder = holder1;
                        parentDetail.showPlayer();
                    }
                }, completionListener);
                // Tints the row that matches playingIndex and makes every other row transparent.
                holder1.backgroundView.setBackgroundColor(ContextCompat.getColor(context, playingIndex == position ? R.color.playing : R.color.transparent));

                applyTextSizes(holder1, textSizeChange);

                holder1.translationTv.setText(item.verse + ". " + item.translateText);

                if (showRomaji) {
                    holder1.romajiTv.setText(item.verse + ". " + item.romajiText);
                }

                // Arabic text longer than 250 characters puts the buttons at the top with 240 dp
                // padding instead of centring them.
                if (item.arabicText.length() > 250) {
                    holder1.buttonsLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    holder1.buttonsLayout.setPadding(0, (int) DisplayUtil.dpToPx(context, 240), 0, 0);
                } else {
                    holder1.buttonsLayout.setGravity(Gravity.CENTER);
                    holder1.buttonsLayout.setPadding(0, 0, 0, 0);
                }

                // Two spaces and a dot are appended so the last character can be replaced by the
                // verse badge, keeping it apart from the text.
                String arabicText = item.arabicText + "  .";

                try {
                    Spanned spanned = useAltSpan ? typefaceHelper.applyArabicFont(textSpanner.toSpanned(item)) :
                            typefaceHelper.applyArabicFont(new SpannableString(arabicText));
                    final SpannableString result = new SpannableString(spanned);
                    float density = getResources().getDisplayMetrics().density;
                    float textSize = holder1.arabicTv.getTextSize();
                    ImageSpan imageSpan;

                    // verse number drawn into a badge placed after the arabic text
                    imageSpan = new ImageSpan(getContext(),
                            createNumberBitmap(
                                    DisplayUtil.dpToPx(getContext(), (textSize * 0.35f * (4 / density))),
                                    toArabicDigits("" + item.verse),
                                    textSize * 0.65f,
                                    Color.parseColor("#977c32")));

                    result.removeSpan(imageSpan);
                    // The badge image replaces the final character of the spanned text.
                    result.setSpan(imageSpan, result.length() - 1, result.length(), 0);
                    holder1.arabicTv.setText(result);
                } catch (Exception e) {

                }

                // Binding the last row pulls the next page; loadingMore stops repeated binds from
                // issuing duplicate requests.
                if (position == getItemCount() - 1) {
                    loadMore();
                }

                // A tap toggles the row's expansion, rebinds every row and scrolls the row to the
                // top if it is partly hidden.
                holder1.setOnClickListener(R.id.background, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (highlightedPosition == position) {
                            highlightedPosition = -1;
                        } else {
                            highlightedPosition = position;
                        }
                        notifyDataSetChanged();
                        resetHighlight();
                        navigateToPosition(position);
                    }
                });
            } else {
                // The head row gets the Arabic typeface when its view is a TextView, and the
                // playing tint when playingIndex is 0.
                View view = holder.findViewById(R.id.quran_head);
                if (view != null) {
                    if (view instanceof TextView) {
                        ((TextView) view).setTypeface(typefaceHelper.getTypeface());
                    }
                    view.setBackgroundColor(ContextCompat.getColor(context,
                            playingIndex == position ? R.color.playing : R.color.transparent));
                }
            }
        }

        /**
         * Sizes are skipped while hasPaused is set. Otherwise each is its integer resource in dp
         * times the multiplier; for example, 28 × 1.25 gives 35 dp.
         */
        private void applyTextSizes(QuranItemViewHolder holder, float textSizeChange) {
            if (hasPaused) return;
            //change text size
            Resources res = getResources();
            holder.arabicTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, res.getInteger(R.integer.text_size_arabic) * textSizeChange);
            holder.romajiTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, res.getInteger(R.integer.text_size_romaji) * textSizeChange);
            holder.translationTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, res.getInteger(R.integer.text_size_englis) * textSizeChange);
        }
    }

    /**
     * Called after a translation response has been applied to the items; appendItems and
     * changeLanguage supply the follow-up.
     */
    private interface TranslationsCallback {
        void onTranslationsReady();
    }
}
