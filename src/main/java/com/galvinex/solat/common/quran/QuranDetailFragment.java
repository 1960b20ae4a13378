/*
 * Shows one chapter from a verse list passed in the arguments, swapping child fragments as the
 * user moves between chapters. createDetailArguments and newInstance store the list, the chapter
 * index and a verse position. onCreateView must load the list before onViewCreated opens
 * verses.get(index). openVerse is the one path that shows a chapter: it replaces the title bar,
 * builds new content and player fragments, and swaps the content in. Event bus registration in
 * onCreateView is paired with unregistration in onDestroyView.
 */
package com.galvinex.solat.common.quran;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galvinex.solat.R;
import com.galvinex.solat.common.fragment.BaseBottomControlFragment;
import com.galvinex.solat.common.quran.menu.EmptyMenuItem;
import com.galvinex.solat.common.quran.menu.QuranMenu;
import com.galvinex.solat.common.quran.player.QuranPlayerFragment;
import com.galvinex.solat.component.QuranPlayer;
import com.galvinex.solat.setting.collections.FavouriteEvent;
import com.galvinex.solat.setting.collections.NoteChangeEvent;
import com.galvinex.solat.setting.collections.TickChangeEvent;

import galvinex.com.abs.AdCallback;
import galvinex.com.abs.AdMarker;
import galvinex.com.common.base.BaseTerminalActivity;
import galvinex.com.common.base.OnSlideListener;
import galvinex.com.common.base.TerminalLauncher;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;
import me.yokeyword.fragmentation.anim.ReverseVerticalAnimator;

import net.simonvt.menudrawer.DraggableDrawer;
import net.simonvt.menudrawer.MenuDrawer;

import org.greenrobot.eventbus.Subscribe;

import unnamed.DisplayUtil;
import unnamed.LanguageAware;
import unnamed.QuranDao;
import unnamed.VerseSelector;

public class QuranDetailFragment extends BaseBottomControlFragment implements AdMarker, AdCallback, OnSlideListener, LanguageAware, VerseSelector {
    /**
     * Replaced on every openVerse call and null until the first one, so most uses check it first.
     */
    private QuranDetailContentFragment contentFragment;
    /**
     * Rebuilt for each chapter by openVerse. showPlayer puts it into the player placeholder and
     * hidePlayer removes it.
     */
    private QuranPlayerFragment playerFragment;
    private List<? extends QuranVerse> verses;
    private DraggableDrawer drawer;
    private View blurView;
    /**
     * Set only by showPlayer and hidePlayer. play, getPlayerState and back handling read it to
     * decide what to do.
     */
    private boolean playerVisible = false;
    private QuranMenu menuController;

    @Override
    protected SupportFragment newFragment(Bundle args) {
        return newDetailFragment(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        View itemView = inflater.inflate(R.layout.fragment_quran_detail, container, false);
        drawer = (DraggableDrawer) itemView.findViewById(R.id.drawer);
        drawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
            @Override
            public void onDrawerStateChange(int oldState, int newState) {
                // The player is hidden when the drawer reports a change into state 8. A report
                // that repeats the old state is ignored.
                if (newState != oldState && newState == 8) {
                    hidePlayer();
                }
            }

            @Override
            public void onDrawerSlide(float offset, int position) {

            }
        });

        blurView = itemView.findViewById(R.id.blury);

        // Must run before onViewCreated, which calls verses.get(index).
        loadVerses();
        setupDrawer((MenuDrawer) itemView.findViewById(R.id.drawer));
        return attachToSwipeBack(itemView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The verse position defaults to 0 when absent. index holds the chapter position within
        // verses.
        int verseIndex = getArguments().getInt("verse", 0);
        openVerse(verses.get(index), verseIndex);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public void doDestroy() {
        super.doDestroy();
        // The player singleton is released only when this screen is destroyed, not when its view
        // is.
        QuranPlayer.getInstance().release();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void setupDrawer(MenuDrawer drawer) {
        boolean isRtl = getResources().getBoolean(R.bool.is_right_to_left);

        // In right-to-left layouts the drawer is moved to the left side. Otherwise it keeps its
        // layout position.
        if (isRtl) {
            DrawerPositions.setPosition(drawer, net.simonvt.menudrawer.Position.LEFT);
        }
        // The menu looks its verses up by chapter number, so it gets the stored chapter titles; a juz
        // list opens this screen too.
        menuController = new QuranMenu(this, drawer, new QuranDao().getQuranTitlesList());
        // The switch starts from the stored preference. Toggling it saves the new value and
        // applies it at once to the content fragment shown at that moment.
        menuController.setAnnotationSwitch(mGeneralStorage.needAnnotation(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mGeneralStorage.needAnnotation(isChecked);
                if (contentFragment != null) {
                    contentFragment.setUseAltSpan(isChecked);
                }
            }
        });
    }

    private void loadVerses() {
        // Reads the list stored under "extra_data". The cast is unchecked, so elements of another
        // type fail only when they are used.
        verses = (List<? extends QuranVerse>) getArguments().getSerializable("extra_data");
    }

    /**
     * create verse detail arguments with flag of animator
     * @param list data source
     * @param index open chapter index
     * @param verseIndex specific scrolling position
     * @param fromSource track value
     * @return fragment bundle argument
     */
    public static Bundle createDetailArguments(List<? extends QuranVerse> list, int index, int verseIndex, String fromSource) {
        // The verse position goes under "verse", which onViewCreated reads. The tracking source
        // goes under "from_source", which openVerse passes to each content fragment.
        Bundle args = newArguments(list, index, 0);
        args.putInt("verse", verseIndex);
        args.putString("from_source", fromSource);
        return args;
    }

    public static QuranDetailFragment newInstance(List<? extends QuranVerse> list, int index, int verseIndex) {
        // Unlike createDetailArguments, this stores no "from_source", so openVerse passes null for
        // it.
        QuranDetailFragment detailFragment = (QuranDetailFragment) new QuranDetailFragment().createFragment(list, index, 0);
        detailFragment.getArguments().putInt("verse", verseIndex);
        return detailFragment;
    }

    /**
     * Ignores its arguments and returns a fresh, unconfigured instance.
     */
    protected QuranDetailFragment newDetailFragment(Bundle arguments) {
        return new QuranDetailFragment();
    }

    @Override
    protected List<? extends QuranVerse> getItems() {
        return verses;
    }

    @Override
    public void onScroll2(float verticalOffset) {
        if (contentFragment != null) {
            contentFragment.setTextSizeChange(verticalOffset);
        }
    }

    @Override
    public void applyLang(int scrollState) {
        if (contentFragment != null) {
            contentFragment.changeLanguage(scrollState);
        }
    }

    @Override
    protected void play() {
        // Each call toggles the player: it hides the player if it is showing and shows it
        // otherwise.
        if (playerVisible) {
            hidePlayer();
        } else {
            showPlayer();
        }
    }

    @Override
    protected void changeTheme() {
        TerminalLauncher.Companion.launchFragment(getContext(), QuranThemeFragment.class, null);
    }

    @Override
    public void setSlideOffset(float slideOffset) {
        log("change: " + slideOffset);
        String alphaColor = "#000000";
        // Half the slide offset is used as the alpha of black, so a full slide of 1.0 gives 0.5
        // and 0 gives a fully transparent overlay.
        final String ratio = DisplayUtil.addAlpha(alphaColor, slideOffset * 0.5f);
        blurView.setBackgroundColor(Color.parseColor(ratio));
    }

    public void hidePlayer() {
        playerVisible = false;
        // The change is committed allowing state loss, so it can still run after the host has
        // saved its state.
        getChildFragmentManager().beginTransaction().setTransition(8192).remove(playerFragment).commitAllowingStateLoss();
    }

    public void showPlayer() {
        playerVisible = true;
        try {
            // If the transaction throws, the stack trace is printed but playerVisible stays true.
            getChildFragmentManager().beginTransaction().replace(R.id.player_placeholder, playerFragment).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getPlayerState() {
        if (playerVisible) {
            // Reports the player's view height while it is shown, and 0 otherwise.
            return playerFragment.getViewHeight();
        }
        return 0;
    }

    @Override
    public QuranVerse getCurrentChapter() {
        return verses.get(index);
    }

    @Override
    public void selectVerse(int position) {
        if (contentFragment != null) {
            contentFragment.scrollToPosition(position);
        }
    }

    @Override
    public int getMenuResId() {
        return R.menu.quran;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item only toggles the drawer, whichever item was chosen.
        drawer.toggleMenu(true);
        return true;
    }

    @Subscribe
    public void onHidePlayerEvent(EmptyMenuItem menuItem) {
        hidePlayer();
    }

    /**
     * Subscribing to Object delivers every posted event here. Only favourite, note and tick
     * changes refresh the menu, and each may match independently.
     */
    @Subscribe
    public void onItemStatusChangeEvent(Object event) {
        if (event instanceof FavouriteEvent) {
            menuController.refreshFavouriteItems(((FavouriteEvent) event).getItem());
        }
        if (event instanceof NoteChangeEvent) {
            menuController.refreshNoteItems(((NoteChangeEvent) event).getItem());
        }
        if (event instanceof TickChangeEvent) {
            menuController.refreshReadItems(((TickChangeEvent) event).getItem());
        }
    }


    @Override
    protected FragmentAnimator onCreateFragmentAnimation() {
        // flag 1 gives a downward vertical animation, 2 the reverse one, and any other value the
        // base animation.
        switch (flag) {
            case 1:
                return new DefaultVerticalAnimator();
            case 2:
                return new ReverseVerticalAnimator();
            default:
                return super.onCreateFragmentAnimation();
        }
    }

    @Override
    public void previous() {
        // The current content is paused and the player reset before index is decremented. The
        // previous chapter then opens at verse 0, and nothing happens at the first chapter.
        if (index > 0) {
            if (contentFragment != null) {
                contentFragment.pauseCurrent();
            }
            resetPlayer();
            QuranVerse chapter = getItems().get(--index);
            openVerse(chapter, 0);
        }
    }

    @Override
    public void next() {
        if (index + 1 < getItems().size()) {
            if (contentFragment != null) {
                contentFragment.pauseCurrent();
            }
            resetPlayer();
            QuranVerse chapter = getItems().get(++index);
            openVerse(chapter, 0);
        }
    }

    /**
     * Same as next, except that the content fragment is told it was opened by advancing.
     */
    public void moveToNextVerse() {
        if (index + 1 < getItems().size()) {
            if (contentFragment != null) {
                contentFragment.pauseCurrent();
            }
            resetPlayer();
            QuranVerse chapter = getItems().get(++index);
            openVerse(chapter, 0, true);
        }
    }


    private int getAnimatorFlag(int index) {
        log("getFlag: " + index + "," + getItems().size());
        // The first chapter gets 1, the last gets 2 and the others get 0. For example, with 5
        // chapters index 4 gives 2. With a single chapter index 0 gives 1, because the first check
        // wins.
        if (index == 0) {
            return 1;
        } else if (index == getItems().size() - 1) {
            return 2;
        }
        return 0;
    }

    public void pauseVerse() {
        if (contentFragment != null) {
            contentFragment.playPrevious();
        }
    }

    public void resumeVerse() {
        if (contentFragment != null) {
            contentFragment.playNext();
        }
    }

    /**
     * Returns false when there is no content. Otherwise it toggles playback and returns whatever
     * togglePlayPause reports.
     */
    public boolean hasContent() {
        return contentFragment != null && contentFragment.togglePlayPause();
    }

    /**
     * Within the open chapter, verse is treated as one-based and scrolled to item verse - 1. For
     * another chapter, index is updated first and verse goes to openVerse unchanged as the start
     * position.
     */
    public void selectVerse(int index, int verse) {
        if (this.index == index) {
            if (contentFragment != null) {
                contentFragment.scrollToItem(verse - 1);
            }
        } else {
            this.index = index;
            resetPlayer();
            openVerse(verses.get(index), verse);
        }
    }

    private void resetPlayer() {
        // Stops the shared player and detaches the player fragment, so a chapter change never
        // keeps the old chapter's playback.
        QuranPlayer.getInstance().stop();
        hidePlayer();
    }

    private View createTitleView(String title) {
        BaseTerminalActivity activity = (BaseTerminalActivity) getActivity();
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.layout_title_bar_title_quran, activity.getTitleBarContainer(), false);
        ((TextView) itemView.findViewById(R.id.titleTv)).setText(title);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only for a non-empty list. It starts at the current chapter and
                // the content's last visible position.
                if (!verses.isEmpty()) {
                    new QuranPickerDialog(getContext(), verses).showPicker(new QuranPickerDialog.OnVerseSelectedListener() {
                        @Override
                        public void onVerseSelected(int index, int position) {
                            selectVerse(index, position);
                        }
                    }, index, contentFragment.getLastVisiblePosition());
                }
            }
        });
        return itemView;
    }

    private void openVerse(QuranVerse chapter, int versePos, boolean fromNext) {
        BaseTerminalActivity activity = (BaseTerminalActivity) getActivity();
        activity.setTitleBarView(createTitleView(chapter.getTitle()));
        // The animator flag comes from the current index, so callers must update index before
        // calling, as previous and next do.
        contentFragment = QuranDetailContentFragment.newInstance(chapter, versePos, getAnimatorFlag(index),
                getArguments().getString("from_source"), fromNext);
        playerFragment = QuranPlayerFragment.Companion.newInstance(chapter);
        // Only the content fragment is attached here. The new player fragment waits until
        // showPlayer, and updateButtons refreshes the bottom controls for the new index.
        getChildFragmentManager().beginTransaction().replace(R.id.quranHolder, contentFragment).commitAllowingStateLoss();
        updateButtons();
    }

    private void openVerse(QuranVerse chapter, int versePos) {
        openVerse(chapter, versePos, false);
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back first closes a visible player and consumes the press. Only when the player is
        // hidden does back leave the screen.
        if (playerVisible) {
            hidePlayer();
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override
    protected boolean isGestureEnabled() {
        return false;
    }
}
