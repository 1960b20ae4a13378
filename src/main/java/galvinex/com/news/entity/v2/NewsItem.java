/*
 * News entry persisted as an ActiveAndroid row in the NewsItem table. Only the @Column fields are
 * stored; lists, media, fees and similar fields live only in memory. save() first fills the
 * derived columns (coverUrl, the cached author, and the verse fields copied from dailyVerse),
 * while create() rebuilds dailyVerse from those columns. The display field decides the list
 * layout, pinned or advertising status, the source label and the time text; subType and type
 * decide the item's view type. Equality and hashing use the news id alone.
 */
package galvinex.com.news.entity.v2;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import galvinex.com.news.R;
import galvinex.com.news.author.AuthorData;
import galvinex.com.news.components.TimeAgoFormatter;
import galvinex.com.news.components.StringUtils;
import galvinex.com.news.detail.comments.AbstractUser;
import galvinex.com.news.detail.comments.Comment;
import galvinex.com.news.detail.impl.polls.Poll;
import galvinex.com.news.entity.INewsItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.WalletApi;

@SuppressWarnings("SpellCheckingInspection")
@Table(name = "NewsItem")
public class NewsItem extends Model implements INewsItem, Serializable, WalletApi.Priceable, WalletApi.PaidContent {
    /**
     * Display values 4 to 7 form the range that isPinnedType tests, and 5, 6 and 7 are the ones
     * isAdvertising tests. Values 11 to 15 map to source labels in getSource.
     */
    public static final int DISPLAY_NORMAL = 1;
    public static final int DISPLAY_SUGGEST = 2;
    public static final int DISPLAY_VERIFIED = 3;
    public static final int DISPLAY_PINNED = 4;
    public static final int DISPLAY_CARD = 5;
    public static final int DISPLAY_SHARE_ONLY = 6;
    // card - title
    public static final int DISPLAY_CARD_WITH_TITLE = 7;
    public static final int DISPLAY_FROM_PUSH = 11;
    public static final int DISPLAY_FROM_RECOMMEND = 12;
    public static final int DISPLAY_FROM_NOTIFICATION = 13;
    public static final int DISPLAY_FROM_COMMENT = 14;
    public static final int DISPLAY_FROM_LINK = 15;

    /**
     * The unique newsId column holds the same value that equals and hashCode compare.
     */
    @Column(name = "newsId", unique = true)
    public String id = "";
    @Column(name = "hasRead")
    public boolean hasRead = false;
    @Column(name = "shareable")
    public int shareable = 1;
    @Column(name = "coverUrl")
    public String coverUrl = null;
    @Column(name = "display")
    public int display = DISPLAY_NORMAL;
    @Column(name = "type")
    public int type = 0;
    @Column(name = "lang")
    public String lang = "";
    @Column(name = "authorId")
    public String authorId = "";
    @Column(name = "author")
    public String author = "";
    @Column(name = "authorPicture")
    public String authorPicture = "";
    public String ugcId = "";
    public String ugc = "";
    public String ugcPicture = "";
    @Column(name = "publishedAt")
    public long publishedAt = 0;
    @Column(name = "rank")
    public int rank = 0;
    @Column(name = "title")
    public String title = "";
    @Column(name = "interestId")
    public String interestId = "";
    @Column(name = "interest")
    public String interest = "";
    @Column(name = "subType")
    public int subType = 0;
    @Column(name = "likes")
    private int likes = 0;
    @Column(name = "shareUrl")
    public String shareUrl = "";
    @Column(name = "ctr")
    public float ctr = 0;  // click through rate
    @Column(name = "comments")
    public int comments = 0;
    @Column(name = "brief")
    public String brief = "";
    @Column(name = "followed")
    public boolean followed = false;
    @Column(name = "chapter")
    public int chapter = 0;
    @Column(name = "verse")
    public int verse = 0;

    public String[] media;
    public MediaItem cover;
    public List<MediaItem> mediaList = null;
    public List<Comment> commentList;
    public List<Poll> polls;

    public String uProps = "";

    public DailyVerse dailyVerse;
    public boolean disableFollow = false;
    public List<AbstractUser> authors = null;

    public String authorPrefs = "";
    public String source = "";

    public int prayers = 0;
    public long endedAt = 0;
    public int shares = 0;

    public Fees fees = null;
    public int bizState = 0;

    public boolean contributable = false;
    /**
     * Both lists start empty and are only added to; their getters return the live lists, not
     * copies.
     */
    private List<NewsItem> highlights = new ArrayList<>();
    public int viewedCount = 0;
    private List<NewsItem> relatedPolls = new ArrayList<>();

    /**
     * Cached author rebuilt from the author columns. getAuthor refreshes it whenever authorId
     * changes.
     */
    private AbstractUser authorObject = null;

    public NewsItem() {
    }

    public NewsItem(String id) {
        this.id = id;
    }

    /**
     * Copies only id, title, type, subType and authorId. Every other field, including display,
     * likes and media, keeps its default.
     */
    public NewsItem(NewsItem copy) {
        this.id = copy.id;
        this.title = copy.title;
        this.type = copy.type;
        this.subType = copy.subType;
        this.authorId = copy.authorId;
    }

    /**
     * With null author data every field keeps its default. Otherwise the author list is copied,
     * uProps is set when a preference exists, and type becomes DISPLAY_FROM_PUSH.
     */
    public NewsItem(AuthorData authorData) {
        if (authorData == null) {
            return;
        }
        this.authors = authorData.getAuthors();
        if (authorData.getUPref() != null) {
            this.uProps = authorData.getUPref().getValue();
        }
        this.type = DISPLAY_FROM_PUSH;
    }

    public void addHighlight(NewsItem item) {
        // Stamping source means getSource on that item returns "highlight" no matter what its
        // display value is.
        item.source = "highlight";
        this.highlights.add(item);
    }

    public List<NewsItem> getHighlights() {
        return highlights;
    }


    public void addRelatedPolls(NewsItem item) {
        this.relatedPolls.add(item);
    }

    public List<NewsItem> getRelatedPolls() {
        return relatedPolls;
    }

    public boolean shouldDisplayPrice() {
        // A price is shown only when fees exist and bizState is 0. getPrice also returns 0 when
        // bizState is 1.
        return fees != null && bizState == 0;
    }

    @Override
    public String toString() {
        return "NewsItem: " + getNewsId() + ", " + getTitle() + ", " + getType();
    }

    @Override
    public int hashCode() {
        // Hashing by id alone keeps hashCode consistent with equals, so items with equal ids
        // collapse to one entry in hash-based collections.
        return getNewsId().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof NewsItem) {
            return getNewsId().equals(((NewsItem) obj).getNewsId());
        }
        return false;
    }

    public void read() {
        hasRead = true;
    }

    @Override
    public NewsItem clone() {
        try {
            // Object.clone makes a shallow copy, so the clone shares the lists, media, fees and
            // cached author with this item.
            return (NewsItem) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public String getProps() {
        return uProps;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getSubType() {
        return subType;
    }

    @Override
    public int getItemType() {
        // Card displays come first, then the daily verse, DOA and poll subtypes. After that, a
        // normal type (10 or less) with no head image gives NEWS_TYPE_NO_IMG. For example, display
        // 1, subType 0, type 2 with no cover gives 101, while the same item with a cover gives 2.
        if (display == DISPLAY_CARD || display == DISPLAY_CARD_WITH_TITLE) {
            return NewsType.NEWS_TYPE_CARD;
        } else {
            if (subType == NewsType.SUB_TYPE_DAILY_VERSE) {
                return NewsType.DAILY_VERSE;
            } else if (subType == NewsType.SUB_TYPE_DOA) {
                return NewsType.DOA;
            } else if (subType == NewsType.SUB_TYPE_POLL) {
                return NewsType.POLL;
            } else if (NewsType.isNormalNewsType(type) && StringUtils.isNullOrEmpty(getHeadImg())) {
                return NewsType.NEWS_TYPE_NO_IMG;
            } else {
                return type;
            }
        }
    }

    @Override
    public String getNewsId() {
        return id;
    }

    @Override
    public int getShareable() {
        return shareable;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getHeadImg() {
        // A null coverUrl is filled once from cover's URL, or "" when there is no cover, and kept
        // in the field. A cover whose url is null still yields "" here.
        if (coverUrl == null) {
            coverUrl = cover == null ? "" : cover.url;
        }
        return coverUrl == null ? "" : coverUrl;
    }

    @Override
    public String getShareUrl() {
        return shareUrl;
    }

    @Override
    public int getLikes() {
        // 如果是祷告，点赞数作为祷告数
        if (subType == NewsType.SUB_TYPE_DOA) {
            return prayers;
        }
        return likes;
    }

    @Override
    public void setLikes(final int likes) {
        if (subType == NewsType.SUB_TYPE_DOA) {
            prayers = likes;
        } else {
            this.likes = likes;
        }
    }

    @Override
    public int getComments() {
        return comments;
    }

    @Override
    public void setComments(final int comments) {
        this.comments = comments;
    }

    public void updateStatus(final NewsItem otherItem) {
        // Reads the likes field directly, so for DOA items prayers are not copied.
        likes = otherItem.likes;
        comments = otherItem.comments;
        shares = otherItem.shares;
        polls = otherItem.polls;
    }

    public boolean isPinnedType() {
        // Covers DISPLAY_PINNED, DISPLAY_CARD, DISPLAY_SHARE_ONLY and DISPLAY_CARD_WITH_TITLE,
        // which are the values 4 through 7.
        return display >= DISPLAY_PINNED && display <= DISPLAY_CARD_WITH_TITLE;
    }

    private void generateAuthor() {
        authorObject = new AbstractUser(authorId, author, authorPicture);
        // The follow flag comes from the persisted followed column at the moment the author is
        // built.
        authorObject.setFollowed(followed);
    }

    @Override
    public AbstractUser getAuthor() {
        if (authorObject == null) {
            generateAuthor();
        } else {
            // A null-safe comparison, so a cached author whose id no longer matches authorId is
            // replaced and not returned stale.
            if (!StringUtils.equalsNullSafe(authorObject.getId(), authorId)) {
                generateAuthor();
            }
        }
        return authorObject;
    }

    public AbstractUser getUgc() {
        return new AbstractUser(ugcId, ugc, ugcPicture);
    }

    public String getDisplayTestString(Context context) {
        // Only normal and verified displays show a time; suggested shows the recommend string, and
        // every other display shows "".
        switch (display) {
            case DISPLAY_NORMAL:
            case DISPLAY_VERIFIED:
                return getPublishDisplayTime(context);
            case DISPLAY_SUGGEST:
                return context.getString(R.string.recommend);
            case DISPLAY_PINNED:
                return "";
            default:
                return "";
        }
    }

    private String getPublishDisplayTime(Context context) {
        // 1000*60*60*24*7 is 604800000 ms, which is one week. Anything at least that old shows a
        // fixed "1 week ago" text, and newer items get the formatter's relative time.
        if (System.currentTimeMillis() - publishedAt >= 1000 * 60 * 60 * 24 * 7L) {
            return "1 " + context.getString(R.string.time_week) + " " + context.getString(R.string.time_ago);
        }
        return TimeAgoFormatter.formatTimeAgo(context, publishedAt);
    }

    public String getVideoUrl() {
        // The first media item's URL wins; with no media the share URL is returned.
        if (mediaList != null && !mediaList.isEmpty()) {
            return mediaList.get(0).url;
        }
        return shareUrl;
    }

    @Override
    public String getUserName() {
        return author;
    }

    @Override
    public String getUserProfile() {
        return authorPicture;
    }

    @Override
    public int getPrice() {
        if (fees != null) {
            // bizState 1 makes the price 0 even when fees exist.
            if (bizState == 1) {
                return 0;
            }
            return fees.getPrice();
        }
        return 0;
    }

    public String getSource() {
        // An explicit source wins. Otherwise the display value picks the label, and "not_set"
        // stays for any value without a case.
        if (!StringUtils.isNullOrEmpty(source)) {
            return source;
        }
        String source = "not_set";
        switch (display) {
            case DISPLAY_FROM_PUSH:
                source = "push_followed_post";
                break;
            case DISPLAY_FROM_RECOMMEND:
                source = "push_suggested_post";
                break;
            case DISPLAY_FROM_NOTIFICATION:
                source = "notification_comment";
                break;
            case DISPLAY_FROM_COMMENT:
                source = "push_comment";
                break;
            case DISPLAY_FROM_LINK:
                source = "link";
                break;
            default:
                break;

        }
        // Shareable 2 adds a suffix. For example, display 15 with shareable 2 gives
        // "link_webview".
        if (this.shareable == 2) {
            source += "_webview";
        }
        return source;
    }

    /**
     * Called from save, this copies the in-memory verse into the persisted columns; create does
     * the reverse.
     */
    private void generateDailyVerse() {
        if (dailyVerse != null) {
            chapter = dailyVerse.chapter;
            verse = dailyVerse.verse;
            trans = dailyVerse.trans;
            arabic = dailyVerse.arabic;
        }
    }

    @Column(name = "trans")
    public String trans;
    @Column(name = "arabic")
    public String arabic;

    public boolean isVideo() {
        return type == NewsType.NEWS_TYPE_YOUTUBE || type == NewsType.NEWS_TYPE_VIDEO;
    }

    public void create() {
        // A verse is rebuilt only when both numbers are positive, so rows with the default 0s keep
        // dailyVerse null.
        if (verse > 0 && chapter > 0) {
            dailyVerse = new DailyVerse();
            dailyVerse.chapter = chapter;
            dailyVerse.verse = verse;
            dailyVerse.trans = trans;
            dailyVerse.arabic = arabic;
        }
    }

    @Override
    public Long save() {
        // The derived fields are filled before super.save so the stored row carries the cover URL
        // and the verse columns.
        if (coverUrl == null) {
            coverUrl = cover == null ? "" : cover.url;
        }
        generateAuthor();
        generateDailyVerse();
        return super.save();
    }

    public boolean isAdvertising() {
        return display == DISPLAY_CARD || display == DISPLAY_CARD_WITH_TITLE || display == DISPLAY_SHARE_ONLY;
    }

    public boolean shouldNotDisplayAsHighlight() {
        // Items with these subtypes, and any pinned or advertising display, are not shown as
        // highlights.
        return isAdvertising() || this.isPinnedType() || subType == NewsType.SUB_TYPE_DAILY_VERSE || subType == NewsType.SUB_TYPE_POLL || subType == NewsType.SUB_TYPE_TOPIC || subType == NewsType.SUB_TYPE_DOA;
    }

    /**
     * Type codes fall into two groups. Raw content types up to 10 count as normal, and the view
     * types that getItemType returns start at 101. Subtype codes are a separate set.
     */
    public static final class NewsType {

        public static final int SUB_TYPE_POSTCARD = 1;
        public static final int SUB_TYPE_DAILY_VERSE = 2;
        public static final int SUB_TYPE_DOA = 3;
        public static final int SUB_TYPE_DAILY_VERSE_NEW = 4;
        public static final int SUB_TYPE_POLL = 5;
        public static final int SUB_TYPE_TOPIC = 10;
        public static final int SUB_TYPE_POSTS = 11;

        public static final int TYPE_RECOMMEND = 11;

        /**
         * 普通类型定义
         */
        public static final int NEWS_TYPE_COMMON = 1;
        public static final int NEWS_TYPE_YOUTUBE = 2;
        public static final int NEWS_TYPE_AUDIO = 3;
        public static final int NEWS_TYPE_VIDEO = 4;
        public static final int NEWS_TYPE_LIVE = 6;
        public static final int NEWS_TYPE_HIGHLIGHT = 61;

        public static final int NEWS_TYPE_NOTIFICATION_APP = 100;
        public static final int NEWS_TYPE_AUTHOR = 100;
        public static final int NEWS_TYPE_NO_IMG = 101;
        public static final int NEWS_TYPE_HEADLINE = 102;
        public static final int NEWS_TYPE_WEB = 103;
        public static final int NEWS_TYPE_LARGE_IMG = 104;
        public static final int NEWS_TYPE_CARD = 105; // 广告
        public static final int NEWS_TYPE_AD = 50;
        public static final int DAILY_VERSE = 106;
        public static final int DOA = 107;
        public static final int POLL = 108;

        public static boolean isNormalNewsType(int type) {
            // Any value of 10 or less counts as normal, including 0 and negative values.
            return type <= 10;
        }

    }
}
