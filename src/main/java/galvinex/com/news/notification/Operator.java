/*
 * Holds a page range as start and end longs plus a more flag. All fields are primitives, so there
 * are no null checks, and there is no no-arg constructor.
 */
package galvinex.com.news.notification;

public final class Operator {
   private long end;
   private boolean more;
   private long start;

   public Operator(long end, boolean more, long start) {
      super();
      this.end = end;
      this.more = more;
      this.start = start;
   }

   public final long getEnd() {
      return this.end;
   }

   public final boolean getMore() {
      return this.more;
   }

   public final long getStart() {
      return this.start;
   }

   public final void setEnd(long end) {
      this.end = end;
   }

   public final void setMore(boolean more) {
      this.more = more;
   }

   public final void setStart(long start) {
      this.start = start;
   }

}
