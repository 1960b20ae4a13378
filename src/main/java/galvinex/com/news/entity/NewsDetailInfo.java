/*
 * Detail view of a news item that adds the author description, body content, contributors and
 * related posts. The copy constructor passes through only what NewsItem's copy constructor copies.
 */
package galvinex.com.news.entity;

import galvinex.com.news.detail.comments.AbstractUser;
import galvinex.com.news.entity.v2.NewsItem;

import java.io.Serializable;
import java.util.List;

public class NewsDetailInfo extends NewsItem implements Serializable {
    public String authorDescription = "";
    public String content = "";
    public List<AbstractUser> contributeUsers = null;
    public List<NewsItem> relatedPosts;

    public NewsDetailInfo(NewsItem info) {
        super(info);
    }

}
