package galvinex.com.news.detail.impl.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.galvinex.news.NewsDetailActivity;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import galvinex.com.news.R;
import galvinex.com.news.detail.BaseNewsDetailFragment;
import galvinex.com.news.entity.NewsDetailInfo;
import galvinex.com.news.entity.v2.NewsItem;

import java.util.List;

import unnamed.GalleryPicker;
import unnamed.ImageListener;
import unnamed.PickerBase;

/**
 * A community page that holds the posts users publish to one item (a topic): the item is bound
 * from the arguments, and its detail is fetched only when the page asks for it (loadDetail). Its
 * menu's publish item has a picture chosen from the gallery and opens PublishPostFragment on it,
 * for the page's topic (the "topicId" argument of a post's page, else the page's item).
 */
public abstract class BasePublishableFragment extends BaseNewsDetailFragment {
    private PickerBase picker;

    @Override
    public int getMenuResId() {
        return R.menu.publishable_menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_publish && newsItem != null) {
            picker = new GalleryPicker(this);
            picker.setImageListener(new ImageListener() {
                @Override
                public void onImagesChosen(List<ChosenImage> images) {
                    if (images != null && !images.isEmpty()) {
                        publish("file://" + images.get(0).getOriginalPath());
                    }
                }

                @Override
                public void onError(String message) {
                }
            });
            picker.pick();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 3111 && picker != null) {
            picker.handleActivityResult(data);
        }
    }

    /**
     * Opens PublishPostFragment on the picture at url, for the page's topic.
     */
    private void publish(String url) {
        NewsItem topic = new NewsItem(newsItem);
        String topicId = getArguments() != null ? getArguments().getString("topicId") : null;
        if (topicId != null) {
            topic.id = topicId;
        }
        Bundle bundle = createArgumentsByItem(topic);
        bundle.putString("url", url);
        NewsDetailActivity.Companion.start(getContext(), PublishPostFragment.class, bundle, 0);
    }

    /**
     * No fetch when the item is bound; pages call loadDetail.
     */
    @Override
    protected void requireLoginThenFollow() {
    }

    /**
     * Fetches the item's detail; it is bound again when it arrives. Without an item there is
     * nothing to fetch.
     */
    protected void loadDetail() {
        if (newsItem != null) {
            performFollow();
        }
    }

    @Override
    protected void bindItem(NewsItem item) {
        if (item != null && !isDestroyed()) {
            onNewsItemBound(item);
        }
    }

    /**
     * The item of the page is bound (from the arguments, then from its loaded detail).
     */
    protected void onNewsItemBound(NewsItem item) {
    }

    @Override
    protected boolean showDetail(NewsDetailInfo detail, boolean fromNetwork) {
        if (detail == null || isDestroyed()) {
            return false;
        }
        bindItem(detail);
        return true;
    }

    /**
     * A failed fetch keeps the item bound from the arguments.
     */
    @Override
    protected void hideFollowProgress() {
    }
}
