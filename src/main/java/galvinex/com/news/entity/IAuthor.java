/*
 * List item contract that also exposes its author as an AbstractUser.
 */
package galvinex.com.news.entity;

import galvinex.com.news.detail.comments.AbstractUser;

import unnamed.ListItem;

/**
 * 拥有作者字段的内容
 */
public interface IAuthor extends ListItem {
    AbstractUser getAuthor();
}
