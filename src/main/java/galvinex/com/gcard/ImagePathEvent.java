package galvinex.com.gcard;

import unnamed.Intrinsics;

/**
 * Posted on EventBus to hand a picked image path to a subscriber.
 */
public final class ImagePathEvent {
   private final String path;

   public final String getPath() {
      return this.path;
   }

   public ImagePathEvent(String path) {
      Intrinsics.b(path, "path");
      this.path = path;
   }
}
