/*
 * Binds image posts to a single layout. The constructor drops the inherited item types and maps
 * type 1 to item_image_post, and each bind loads only the cover image, with a placeholder
 * drawable.
 */
package galvinex.com.mplus.news.community.images;

import galvinex.com.mplus.R;
import galvinex.com.mplus.news.DefaultNewsAdapter;
import galvinex.com.mplus.news.home.BaseNewsHomeFragment;
import galvinex.com.news.entity.v2.NewsItem;
import galvinex.com.news.provider.NewsService;

import java.util.List;

import unnamed.BaseViewHolder;
import kotlin.jvm.internal.Intrinsics;

public final class ImagePostsAdapter extends DefaultNewsAdapter {
    public ImagePostsAdapter(BaseNewsHomeFragment fragment, NewsService provider, int i) {
        super(fragment, provider, i);
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        Intrinsics.checkParameterIsNotNull(provider, "provider");
        // The reset must come first, or item types registered by the parent constructor would stay
        // beside type 1.
        resetItemTypes();
        addItemType(1, R.layout.item_image_post);
    }

    @Override
    protected void convert(BaseViewHolder holder, NewsItem newsItem, List<Object> list) {
        if (holder != null) {
            holder.loadImage(R.id.feed_item_image, newsItem != null ? newsItem.coverUrl : null, R.drawable.news_item_replace_photo);
        }
    }
}
