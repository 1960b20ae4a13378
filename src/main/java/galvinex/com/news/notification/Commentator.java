/*
 * Holds the id, name and picture of the person behind a notification; the fragment reads the name
 * for the bold title prefix and the picture for the avatar. Every field is non-null: the
 * constructor and each setter run Intrinsics checks that throw on a null argument, and the no-arg
 * constructor fills all three with empty strings.
 */
package galvinex.com.news.notification;

import kotlin.jvm.internal.Intrinsics;

public final class Commentator {
   private String id;
   private String name;
   private String picture;

   public Commentator(String id, String name, String picture) {
      super();
      Intrinsics.checkParameterIsNotNull(id, "id");
      Intrinsics.checkParameterIsNotNull(name, "name");
      Intrinsics.checkParameterIsNotNull(picture, "picture");
      this.id = id;
      this.name = name;
      this.picture = picture;
   }

   public final String getId() {
      return this.id;
   }

   public final String getName() {
      return this.name;
   }

   public final String getPicture() {
      return this.picture;
   }

   public final void setId(String id) {
      Intrinsics.checkParameterIsNotNull(id, "<set-?>");
      this.id = id;
   }

   public final void setName(String name) {
      Intrinsics.checkParameterIsNotNull(name, "<set-?>");
      this.name = name;
   }

   public final void setPicture(String picture) {
      Intrinsics.checkParameterIsNotNull(picture, "<set-?>");
      this.picture = picture;
   }

   public Commentator() {
      this("", "", "");
   }
}
