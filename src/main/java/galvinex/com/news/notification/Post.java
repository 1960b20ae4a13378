/*
 * Identifies the post a notification points to: an id plus type and subType ints, which the
 * fragment copies into the NewsItem it opens. The constructor and setId reject null ids, and the
 * no-arg constructor uses an empty id and zero for both ints.
 */
package galvinex.com.news.notification;

import kotlin.jvm.internal.Intrinsics;

public final class Post {
   private String id;
   private int type;
   private int subType;

   public Post(String id, int type, int subType) {
      super();
      Intrinsics.checkParameterIsNotNull(id, "id");
      this.id = id;
      this.type = type;
      this.subType = subType;
   }

   public final String getId() {
      return this.id;
   }

   public final int getSubType() {
      return this.subType;
   }

   public final int getType() {
      return this.type;
   }

   public final void setId(String id) {
      Intrinsics.checkParameterIsNotNull(id, "<set-?>");
      this.id = id;
   }

   public final void setSubType(int subType) {
      this.subType = subType;
   }

   public final void setType(int type) {
      this.type = type;
   }

   public Post() {
      this("", 0, 0);
   }
}
