/*
 * One notification row: the commentator, creation time, id, content, the Post it refers to, the
 * refId the fragment hands to the detail screen, and a type. getItemType returns that type, which
 * the fragment's multi-item adapter uses to pick a layout. getProps returns createTime boxed as a
 * Long, matching the Long props type of BaseListFragment<NotificationItem, Long>. id and refId are
 * null-checked in the constructor and setters, while commentator, post and content may be null,
 * and the fragment falls back on each of them.
 */
package galvinex.com.news.notification;

import galvinex.com.common.fragment.PropsHolder;
import kotlin.jvm.internal.Intrinsics;

public final class NotificationItem implements PropsHolder<Long> {
   private Commentator commentator;
   private long createTime;
   private String id;
   private String content;
   private Post post;
   private String refId;
   private int type;

   public NotificationItem(Commentator commentator, long createTime, String id, Post post, String refId, int type, String content) {
      super();
      Intrinsics.checkParameterIsNotNull(id, "id");
      Intrinsics.checkParameterIsNotNull(refId, "refId");
      this.commentator = commentator;
      this.createTime = createTime;
      this.id = id;
      this.post = post;
      this.refId = refId;
      this.type = type;
      this.content = content;
   }

   public final Commentator getCommentator() {
      return this.commentator;
   }

   public final long getCreateTime() {
      return this.createTime;
   }

   public final String getId() {
      return this.id;
   }

   public final void setCommentator(Commentator commentator) {
      this.commentator = commentator;
   }

   public final void setCreateTime(long createTime) {
      this.createTime = createTime;
   }

   public final void setId(String id) {
      Intrinsics.checkParameterIsNotNull(id, "<set-?>");
      this.id = id;
   }

   public final String getContent() {
      return this.content;
   }

   public final Post getPost() {
      return this.post;
   }

   public final String getRefId() {
      return this.refId;
   }

   public final int getType() {
      return this.type;
   }

   public final void setContent(String content) {
      this.content = content;
   }

   public final void setPost(Post post) {
      this.post = post;
   }

   public final void setRefId(String refId) {
      Intrinsics.checkParameterIsNotNull(refId, "<set-?>");
      this.refId = refId;
   }

   public final void setType(int type) {
      this.type = type;
   }

   @Override
   public Long getProps() {
      // createTime is autoboxed, so a row created with the no-arg constructor reports 0.
      return this.createTime;
   }

   @Override
   public int getItemType() {
      return this.type;
   }

   public NotificationItem() {
      // Type 1 matches the only layout the fragment's adapter registers; id and refId start as
      // empty strings to satisfy their null checks.
      this(null, 0L, "", null, "", 1, "");
   }
}
