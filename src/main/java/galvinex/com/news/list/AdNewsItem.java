/*
 * News list entry for an advertisement. It keeps its own id, title, header image, summary and
 * link, reports the fixed type 50, and answers the social parts of NewsItem with empty values: no
 * author, zero likes and comments, not shareable, an empty share URL and props, and like and
 * comment setters that do nothing.
 */
package galvinex.com.news.list;

import galvinex.com.news.detail.comments.AbstractUser;
import galvinex.com.news.entity.v2.NewsItem;

/**
 * 广告新闻
 */
public class AdNewsItem extends NewsItem {

  private String newsId;
  private String title;
  private String headImg;
  private String summary;
  private String link;

  /**
   * The item type always equals getType, so it is 50 here.
   */
  @Override public int getItemType() {
    return getType();
  }

  @Override public String getNewsId() {
    return newsId;
  }

  public void setNewsId(String newsId) {
    this.newsId = newsId;
  }

  @Override public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setSummary(String summary) {
    this.summary = summary;
  }

  @Override public void setComments(int count) {

  }

  @Override public int getShareable() {
    return 0;
  }

  @Override public int getType() {
    return 50;
  }

  @Override public AbstractUser getAuthor() {
    return null;
  }

  @Override public String getProps() {
    return "";
  }

  @Override public String getShareUrl() {
    return "";
  }

  @Override public void setLikes(int i) {

  }

  @Override public int getLikes() {
    return 0;
  }

  @Override public int getComments() {
    return 0;
  }

  public void setLink(String link) {
    this.link = link;
  }

  @Override public String getHeadImg() {
    return headImg;
  }

  public void setHeadImg(String headImg) {
    this.headImg = headImg;
  }
}
