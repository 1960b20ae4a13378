/*
 * Payload of a news list response: the posts, the profile and contributing users, user preferences
 * and a deprecated authors list.
 */
package galvinex.com.mplus.news;

import galvinex.com.news.detail.comments.AbstractUser;
import galvinex.com.news.entity.v2.NewsItem;
import galvinex.com.news.list.UserPref;

import java.util.List;

public class NewsResponseData {
    @Deprecated public List<AbstractUser> authors;
    public AbstractUser profile;
    public UserPref uPref;
    public List<AbstractUser> contributeUsers;
    public List<NewsItem> posts;
}
