/*
 * Chooses the screen that shows a news item and starts it. The static methods forward to the
 * single Companion instance. The news entry points there all end in startDetailActivity, which
 * drops or externally opens items by their shareable value. Otherwise it builds fragment arguments
 * with go, from and any extra bundle. It then launches either the Quran chapter fragment for
 * daily-verse items or the news detail activity, using getTargetFragment and getLaunchFlags for
 * the rest. Checked class-lookup and JSON exceptions are rethrown unchecked.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import galvinex.com.common.base.TerminalLauncher;
import galvinex.com.news.R;
import galvinex.com.news.author.AuthorPageFragment;
import galvinex.com.news.detail.BaseNewsDetailFragment;
import galvinex.com.news.detail.authorbar.SimpleRickNewsDetailFragment;
import galvinex.com.news.detail.authorbar.UniversalNewsDetailFragment;
import galvinex.com.news.detail.comments.AbstractUser;
import galvinex.com.news.detail.comments.BaseCommentNewsDetailFragment;
import galvinex.com.news.detail.impl.WebNewsDetailFragment;
import galvinex.com.news.detail.impl.community.DoaNewsDetailFragment;
import galvinex.com.news.detail.impl.community.ImagesPostsFragment;
import galvinex.com.news.detail.impl.community.UGCPostNewsDetailFragment;
import galvinex.com.news.detail.impl.polls.PollNewsDetailFragment;
import galvinex.com.news.detail.video.YoutubeNewsDetailFragment;
import galvinex.com.news.entity.INewsItem;
import galvinex.com.news.entity.v2.MediaItem;
import galvinex.com.news.entity.v2.NewsItem;
import galvinex.com.news.provider.NewsListProviderFactory;

import java.util.List;

import kotlin.text.StringsKt;

import org.json.JSONException;

public final class NewsDetailLauncher {
    /**
     * The Companion constructor is private, so the static wrappers all work through this one
     * instance.
     */
    public static final Companion Companion = new Companion();

    // Static forms of the Companion entry points, for Kotlin callers (in Kotlin the name
    // Companion resolves to the nested class, not to this field).

    public static void openNewsItemFrom(Context context, INewsItem newsItem, String from) {
        Companion.openNewsItemFrom(context, newsItem, from);
    }

    public static void openNewsDetail(Context context, INewsItem newsItem, int go) {
        Companion.openNewsDetail(context, newsItem, go);
    }

    public static void openAuthorPage(Context context, AbstractUser author) {
        Companion.openAuthorPage(context, author);
    }

    public static void openWithFragment(Context context, Class<?> target, INewsItem newsItem, int theme) {
        Companion.openWithFragment(context, target, newsItem, theme);
    }

    public final static class Companion {
        private Companion() {
        }

        /**
         * 打開新聞
         *
         * @param context 上下文環境
         * @param newsItem 新聞
         */
        public final void openNewsItem(Context context, INewsItem newsItem) {
            // Same as openNewsDetail with go 0, which passes no extra bundle and an empty from
            // string.
            openNewsDetail(context, newsItem, 0);
        }

        /**
         * 從指定來源打開新聞
         *
         * @param context 上下文環境
         * @param newsItem 新聞
         * @param from 來源
         */
        public final void openNewsItemFrom(Context context, INewsItem newsItem, String from) {
            // Differs from openNewsItem only in passing the caller's source string through as the
            // from argument.
            startDetailActivity(context, newsItem, 0, null, from);
        }

        public final void openNewsDetail(Context context, INewsItem newsItem, int go) {
            // The go value is stored in the arguments and also decides whether daily-verse items
            // skip the chapter route, when it equals GO_FLAG.
            startDetailActivity(context, newsItem, go, null, "");
        }

        /**
         *  根據條件選擇主題
         *
         * @param newsItem 新聞
         * @return 主題
         */
        public final int getLaunchFlags(INewsItem newsItem) {
            // Returns 0 for shareable 2, type 103 and subtypes 10 and 11, all checked before type
            // 2 is considered. So an item with shareable 1, type 2 and subType 10 gets flags 0
            // even though getTargetFragment routes it to the universal fragment.
            if (newsItem.getShareable() == 2) {
                return 0;
            }

            if (newsItem.getType() == 103) {
                return 0;
            }

            if (newsItem.getSubType() == 10) {
                return 0;
            }

            if (newsItem.getSubType() == 11) {
                return 0;
            }

            // The result becomes the intent's theme extra, and this is the same constant
            // openAuthorPage passes as its theme.
            return 1048592;
        }

        /**
         * 獲取 TargetFragment
         *
         * @param context context
         * @param newsItem newsItem
         * @return Fragment
         */
        public Class<?> getTargetFragment(Context context, INewsItem newsItem) {
            // Non-NewsItem items are tracked with the source "unknown".
            String source = "unknown";
            if (newsItem instanceof NewsItem) {
                source = ((NewsItem) newsItem).source;
            }

            // Every call counts a click, including the call made inside startDetailActivity,
            // before any routing decision.
            CtrAnalytics.Companion.trackClick(context, source);

            // Shareable 2 wins over every type and subtype check below.
            if (newsItem.getShareable() == 2) {
                return WebNewsDetailFragment.class;
            }

            // Types 103 and 2 always return here, so subtypes are only looked at for other types.
            switch (newsItem.getType()) {
                case 103:
                    return WebNewsDetailFragment.class;
                case 2:
                    if (newsItem instanceof NewsItem) {
                        List<MediaItem> list = ((NewsItem) newsItem).mediaList;
                        // Only the first media entry is examined. The test is a case-sensitive
                        // prefix match on the two www host forms, so any other URL form falls
                        // through to the universal fragment.
                        if (list != null && !list.isEmpty()) {
                            MediaItem mediaItem = ((NewsItem) newsItem).mediaList.get(0);
                            String url = mediaItem.url;
                            if (StringsKt.startsWith(url,
                                    "https://www.youtube.com", false)
                                    || StringsKt.startsWith(url,
                                    "http://www.youtube.com", false)) {
                                return YoutubeNewsDetailFragment.class;
                            }
                        }
                    }
                    return UniversalNewsDetailFragment.class;
            }

            // Subtypes not listed below, including 2 and 4 here, map to the universal fragment.
            int subType = newsItem.getSubType();
            switch (subType) {
                case 3:
                    // This overwrites the title on the caller's own item object with the localized
                    // prayer request string.
                    if (newsItem instanceof NewsItem) {
                        ((NewsItem) newsItem).title = context.getString(R.string.prayer_request);
                    }
                    return DoaNewsDetailFragment.class;
                case 1:
                    return SimpleRickNewsDetailFragment.class;
                case 5:
                    return PollNewsDetailFragment.class;
                case 11:
                    return UGCPostNewsDetailFragment.class;
                case 10:
                    return ImagesPostsFragment.class;
                default:
                    return UniversalNewsDetailFragment.class;
            }
        }

        /**
         * 打開作者頁面，傳遞作者資料
         *
         * @param context Android 上下文環境
         * @param author 作者
         */
        public final void openAuthorPage(Context context, AbstractUser author) {
            // This path skips startDetailActivity entirely, so it has no shareable check and no
            // click tracking, and it always uses theme 1048592.
            Bundle bundle = AuthorPageFragment.Companion.createArguments(author);
            TerminalLauncher.Companion.launchFragmentWithTheme(context, AuthorPageFragment.class, 1048592, bundle);
        }

        /**
         * 打開新聞 Fragment
         *
         * @param context Android 上下文環境
         * @param target 目標Fragment
         * @param newsItem 新聞
         * @param theme 主題
         */
        public final void openWithFragment(Context context, Class<?> target, INewsItem newsItem, int theme) {
            // These two keys end up in the launch arguments, so the later containsKey checks keep
            // this target and theme instead of the computed ones. getTargetFragment still runs for
            // non-verse items and still tracks a click.
            Bundle bundle = new Bundle();
            bundle.putString("fragment", target.getName());
            bundle.putInt("theme", theme);
            startDetailActivity(context, newsItem, 0, bundle, "");
        }

        /**
         * 啟動新聞詳情頁
         *
         * @param context 上下文環境
         * @param newsItem 新聞
         * @param from 來源
         */
        public void startDetailActivity(Context context, INewsItem newsItem,
                                        int go, Bundle extra, String from) {
            try {
                // Shareable 0 means nothing is launched and nothing is reported.
                if (newsItem.getShareable() == 0) {
                    return;
                }

                // Shareable 3 hands the share URL to any ACTION_VIEW handler, and go, from and
                // extra are ignored. startActivity throws ActivityNotFoundException if nothing can
                // handle the URL.
                if (newsItem.getShareable() == 3) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(newsItem.getShareUrl()));
                    context.startActivity(intent);
                    return;
                }

                Bundle arguments;
                String name;
                int flags;
                // A full NewsItem is packed into the arguments, while other INewsItem types pass
                // only their id.
                if (newsItem instanceof NewsItem) {
                    arguments = BaseNewsDetailFragment.createArgumentsByItem((NewsItem) newsItem);
                } else {
                    arguments = BaseNewsDetailFragment.createArgumentsById(
                            newsItem.getNewsId());
                }
                // go and from are written before extra is merged, so an extra bundle holding
                // either key replaces them.
                arguments.putInt("go", go);
                arguments.putString("from", from);
                if (extra != null) {
                    arguments.putAll(extra);
                }
                Intent intent;
                // Example: a NewsItem with subType 4 and a dailyVerse, opened with go 0, goes to
                // the chapter fragment. The same item opened with go equal to GO_FLAG goes to the
                // news detail activity instead.
                if (newsItem instanceof NewsItem
                        && (((NewsItem) newsItem).subType == 2
                        || ((NewsItem) newsItem).subType == 4)
                        && ((NewsItem) newsItem).dailyVerse != null
                        && go != BaseCommentNewsDetailFragment.GO_FLAG) {
                    // Activities are looked up by class name, and a missing class raises
                    // ClassNotFoundException, which is rethrown below.
                    intent = new Intent(context, Class.forName("com.galvinex.terminal.TerminalActivity"));
                    arguments.putInt("squran.chapter",
                            ((NewsItem) newsItem).dailyVerse.chapter);
                    // The stored verse is passed on incremented by one, so a stored 0 becomes 1.
                    arguments.putInt("squran.verse",
                            ((NewsItem) newsItem).dailyVerse.verse + 1);
                    name = "com.galvinex.solat.quran.ChapterFragment";
                    flags = 0;

                    // The verse route also reports the news id and from value to the list
                    // provider.
                    NewsListProviderFactory.Companion.createProvider()
                            .verse(newsItem.getNewsId(), from);
                } else {
                    intent = new Intent(context, Class.forName("com.galvinex.news.NewsDetailActivity"));
                    name = getTargetFragment(context, newsItem).getName();
                    flags = getLaunchFlags(newsItem);
                }

                // The computed fragment and flags are only defaults. When arguments already carry
                // fragment or theme, these puts are skipped, and the putExtras after them supplies
                // the argument values.
                if (arguments == null
                        || !arguments.containsKey("fragment")) {
                    intent.putExtra("fragment", name);
                }
                if (arguments == null || !arguments.containsKey("theme")) {
                    intent.putExtra("theme", flags);
                }
                intent.putExtras(arguments);

                context.startActivity(intent);
            } catch (ClassNotFoundException | JSONException e) {
                throw sneakyThrow(e);
            }
        }

        // Rethrows a checked exception unchanged without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            // The cast to T is erased at runtime, so the original exception propagates unwrapped.
            // The RuntimeException return type only lets callers write throw.
            throw (T) throwable;
        }
    }

}
