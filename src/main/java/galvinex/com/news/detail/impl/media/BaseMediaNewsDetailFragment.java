package galvinex.com.news.detail.impl.media;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import galvinex.com.news.R;
import galvinex.com.news.detail.impl.BaseAuthorNewsDetailFragment;
import galvinex.com.news.entity.NewsDetailInfo;
import galvinex.com.news.entity.v2.MediaItem;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

import xyz.santeri.wvp.WrappingViewPager;

/**
 * A detail screen whose header is a pager of media pages, with one child fragment per MediaItem. A
 * circle indicator is added only when there is more than one page.
 */
public abstract class BaseMediaNewsDetailFragment extends BaseAuthorNewsDetailFragment {
    private MagicIndicator indicator;
    protected List<BaseMediaFragment> mediaFragments = new ArrayList();
    private WrappingViewPager viewPager;
    /** Counts the page lists built, so each list's pages get item ids of their own. */
    private long pagerGeneration;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // These are set before super.onViewCreated, so they are already in place if that call
        // leads to populateMedia.
        this.indicator = (MagicIndicator) view.findViewById(R.id.indicator);
        this.viewPager = (WrappingViewPager) view.findViewById(R.id.imageViewPager);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Loading the page's detail goes through loadDefaultMedia, so pages with a fixed header can
     * supply it without a fetch.
     */
    @Override
    protected void requireLoginThenFollow() {
        loadDefaultMedia();
    }

    /**
     * Loads the media of the page: by default the item's detail, which brings its media list, is
     * fetched. Pages whose header is a fixed image override this and pass their own detail to
     * onDetailLoaded.
     */
    protected void loadDefaultMedia() {
        super.requireLoginThenFollow();
    }

    /**
     * For pages that show their header only when it has media: the pager and the indicator stay
     * hidden until populateMedia has pages for them.
     */
    protected void setupViews() {
        if (this.viewPager != null && this.mediaFragments.isEmpty()) {
            this.viewPager.setVisibility(View.GONE);
        }
        if (this.indicator != null && this.mediaFragments.size() <= 1) {
            this.indicator.setVisibility(View.GONE);
        }
    }

    /**
     * Called once the header pages are built, so the page can show its body. Does nothing here.
     */
    protected void onReadyForContent() {
    }

    @Override
    protected boolean onDetailLoaded(NewsDetailInfo info, boolean statusOnly) {
        // Once destroyed, nothing is bound and super is not called.
        if (isDestroyed) {
            return false;
        }
        boolean onDetailLoaded = super.onDetailLoaded(info, statusOnly);
        // A status-only update keeps the pages already built, but only when a detail is already
        // shown. The first load always builds them.
        if (statusOnly && this.newsDetail != null) {
            log("update status only");
        } else {
            if (info.dailyVerse == null) {
                log("onMediaLoaded");
                WrappingViewPager wrappingViewPager = this.viewPager;
                if (wrappingViewPager != null) {
                    // New media: the pager measures its height again.
                    wrappingViewPager.requestLayout();
                }
            }
            log("init ViewPager");
            populateMedia(info);
        }
        return onDetailLoaded;
    }

    protected void populateMedia(final NewsDetailInfo info) {
        if (info.mediaList == null || this.viewPager == null) {
            return;
        }
        // This pass is not abandoned: pages and height are still built from width 0, and the
        // posted retry rebuilds everything. Retries repeat every 100 ms while the width stays 0,
        // until the fragment is destroyed.
        if (this.viewPager.getWidth() == 0) {
            // Not laid out yet: schedule another pass once the pager has a width.
            log("width == 0");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyed) {
                        BaseMediaNewsDetailFragment.this.populateMedia(info);
                    }
                }
            }, 100);
        }
        log("mediaList: " + info.mediaList.size());
        // The list is rebuilt from scratch so that retries and reloads never append duplicate
        // pages.
        this.mediaFragments.clear();
        MediaSize size = null;
        for (MediaItem media : info.mediaList) {
            BaseMediaFragment mediaFragment;
            log("mdeia: " + media.url + ", " + media.height + "->" + this.viewPager.getWidth());
            // Only the first item sets the pager height. Type 2 uses the fixed values 480 and 856
            // in place of the item's own height and width.
            if (size == null) {
                if (media.type == 2) {
                    size = MediaSize.fitWidth(480, 856, this.viewPager.getWidth());
                } else {
                    size = MediaSize.fitWidth(media.height, media.width, this.viewPager.getWidth());
                }
            }
            Bundle bundle = new Bundle();
            Bundle arguments = getArguments();
            // Each page gets a copy of this fragment's arguments, plus the whole detail and its
            // own item.
            bundle.putAll(arguments);
            bundle.putSerializable("news_item", info);
            switch (media.type) {
                case 2:
                    // Type 2 items take the news head image as their thumbnail, replacing any
                    // thumbnail they carried.
                    media.thumbnail = this.newsItem.getHeadImg();
                    mediaFragment = new YoutubeMediaFragment();
                    break;
                case 4:
                    mediaFragment = new VideoMediaFragment();
                    break;
                default:
                    mediaFragment = new ImageMediaFragment();
                    break;
            }
            bundle.putSerializable("media", media);
            mediaFragment.setArguments(bundle);
            this.mediaFragments.add(mediaFragment);
        }
        if (size != null) {
            ViewGroup.LayoutParams layoutParams = this.viewPager.getLayoutParams();
            // -1 is MATCH_PARENT. The height comes from the first item's size.
            layoutParams.width = -1;
            layoutParams.height = size.getHeight();
            this.viewPager.setLayoutParams(layoutParams);
        }
        if (!this.mediaFragments.isEmpty()) {
            this.viewPager.setVisibility(View.VISIBLE);
        }
        final long generation = ++this.pagerGeneration;
        this.viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return BaseMediaNewsDetailFragment.this.mediaFragments.get(i);
            }

            @Override
            public int getCount() {
                return BaseMediaNewsDetailFragment.this.mediaFragments.size();
            }

            @Override
            public long getItemId(int i) {
                // Pages are tagged by this id; the list's generation keeps a rebuilt list from
                // being served the pages of an earlier pass.
                return (generation << 32) + i;
            }
        });
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                BaseMediaNewsDetailFragment.this.onMediaPageChanged(position);
            }
        });
        // The pager starts on page 0, so the hook is called here directly for the first page.
        onMediaPageChanged(0);
        // A single page gets no indicator.
        if (this.mediaFragments.size() > 1) {
            CircleNavigator circleNavigator = new CircleNavigator(getContext());
            circleNavigator.setCircleCount(this.mediaFragments.size());
            circleNavigator.setCircleColor(getResources().getColor(R.color.theme));
            this.indicator.setVisibility(View.VISIBLE);
            this.indicator.setNavigator(circleNavigator);
            ViewPagerHelper.bind(this.indicator, this.viewPager);
        }
        onReadyForContent();
    }

    /**
     * A hook for subclasses, called on every page change; it does nothing by default.
     */
    protected void onMediaPageChanged(int position) {
    }

    protected Fragment getCurrentFragment() {
        if (this.viewPager == null || this.mediaFragments.isEmpty()) {
            return null;
        }
        return (Fragment) this.mediaFragments.get(this.viewPager.getCurrentItem());
    }
}
