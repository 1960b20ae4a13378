/*
 * Contract for a news entry, combining string props and an author with its type, id, sharing data,
 * head image, title and mutable like and comment counts.
 */
package galvinex.com.news.entity;

import galvinex.com.common.fragment.PropsHolder;

public interface INewsItem extends PropsHolder<String>, IAuthor {
    int getType();

    int getSubType();

    String getNewsId();

    int getShareable();

    String getShareUrl();

    String getHeadImg();

    int getLikes();

    void setLikes(int likes);

    String getTitle();

    int getComments();

    void setComments(int comments);
}
