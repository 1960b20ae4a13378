/*
 * Adds an author bar and a blurred title-bar background to the contributable news detail screen.
 * Its views are looked up before super.onViewCreated, so they are set before the inherited setup,
 * which in the base class loads and binds the item. onNewsLoaded fills the author name and
 * portrait. The back button finishes the activity, and a click on the name or the portrait opens
 * the author page. When the media pager changes page, that page's image load feeds a blurred copy
 * into the title-bar image.
 */
package galvinex.com.news.detail.authorbar;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import common.BitmapUtils;
import common.network.ImageLoader;

import galvinex.com.news.R;
import galvinex.com.news.detail.impl.ContributableNewsDetailFragment;
import galvinex.com.news.entity.v2.NewsItem;

import unnamed.BitmapLoader;
import unnamed.NewsDetailLauncher;

public class AuthorBarNewsDetailFragment extends ContributableNewsDetailFragment {

    protected View titleBar;
    private ImageView titleBarImage;
    private TextView authorName;
    private ImageView authorPortrait;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        titleBar = view.findViewById(R.id.title_bar);
        titleBarImage = (ImageView) view.findViewById(R.id.title_bar_image);
        authorName = (TextView) view.findViewById(R.id.author_bar_name);
        authorPortrait = (ImageView) view.findViewById(R.id.author_bar_portrait);

        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.author_bar_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // One listener serves both the name and the portrait, and it does nothing while no author
        // is known.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAuthor() != null) {
                    NewsDetailLauncher.Companion.openAuthorPage(getContext(), getAuthor());
                }
            }
        };

        authorName.setOnClickListener(clickListener);
        authorPortrait.setOnClickListener(clickListener);
    }

    @Override
    public void onNewsLoaded(NewsItem newsItem) {
        super.onNewsLoaded(newsItem);
        // user_avatar_holder is the placeholder drawable for the portrait.
        ImageLoader.getInstance().displayWithPlaceholder(newsItem.authorPicture, authorPortrait, R.drawable.user_avatar_holder);
        authorName.setText(newsItem.author);
    }

    @Override
    protected void onMediaPageChanged(final int position) {
        // Each page change replaces that page's load listener, and load errors are ignored, so the
        // title bar keeps its previous background.
        mediaFragments.get(position).setLoadListener(new ImageLoader.ImageCallback() {
            @Override
            public void onLoaded(String url, Bitmap bitmap) {
                setTitleBarBlur(position, bitmap);
            }

            @Override
            public void onError(String url) {

            }
        });
    }

    private void setTitleBarBlur(int pos, Bitmap bitmap) {
        // Image loads can finish after the fragment is destroyed, and such results are skipped.
        if (isDestroyed) {
            return;
        }
        if (bitmap != null) {
            // The image is blurred to the title bar's current size, and a null result from the
            // load or from the blur leaves the old background in place.
            bitmap = BitmapUtils.blur(bitmap, titleBar.getWidth(), titleBar.getHeight());
            if (bitmap != null) {
                BitmapLoader.with(getContext())
                        .load(bitmap)
                        .into(titleBarImage);
            }
        }
    }
}
