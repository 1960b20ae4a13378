/*
 * Immutable event carrying an image path; GreetingCardHelper.openGreetingCard posts it when a
 * subscriber exists.
 */
package galvinex.com.gcard;

import kotlin.jvm.internal.Intrinsics;

public final class ImagePathEvent {
   private final String path;

   public final String getPath() {
      return this.path;
   }

   public ImagePathEvent(String path) {
      Intrinsics.checkParameterIsNotNull(path, "path");
      this.path = path;
   }
}
