/*
 * A classic-layout news detail in which scrolling fades the media and author header out and the
 * title bar in. It inflates news_detail_classic and lets the parent set up first. It then starts
 * the title bar fully transparent and ties its click to scrollToTop. A ScrollWatcher on the detail
 * view works out the alpha again on every scroll change.
 */
package galvinex.com.news.detail.authorbar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import galvinex.com.common.view.ScrollCallback;
import galvinex.com.common.view.ScrollWatcher;
import galvinex.com.news.R;

public class SimpleRickNewsDetailFragment extends AuthorBarNewsDetailFragment {

    private View mediaLayout;
    private View authorLayout2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.news_detail_classic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Super runs first because titleBar is assigned there.
        super.onViewCreated(view, savedInstanceState);

        mediaLayout = view.findViewById(R.id.news_detail_media_layout);
        authorLayout2 = view.findViewById(R.id.news_detail_author_layout);

        titleBar.setAlpha(0);
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });

        // The cast requires getDetailView to return the layout's ScrollView.
        ScrollView scrollView = (ScrollView) getDetailView();
        ScrollWatcher scrollWatcher = new ScrollWatcher();
        scrollWatcher.registerScrollListener(scrollView, new ScrollCallback() {
            @Override
            public void onScrollChanged(View source, int scrollX, int scrollY, int oldX, int oldY) {
                // The fade spans the combined header height; with heights of 400 and 100, scrollY
                // 250 gives alpha 0.5 to both header and title bar, and scrollY 600 is capped at
                // 1.
                float scrollLimit = mediaLayout.getHeight() + authorLayout2.getHeight();
                log("scrollY: " + scrollY + ", " + scrollLimit);
                // fade the header out and the title bar in while scrolling past it
                float deltaAlpha = scrollY / scrollLimit;
                if (deltaAlpha >= 1) {
                    deltaAlpha = 1;
                }
                mediaLayout.setAlpha(1 - deltaAlpha);
                authorLayout2.setAlpha(1 - deltaAlpha);
                titleBar.setAlpha(deltaAlpha);
            }
        });
    }
}
