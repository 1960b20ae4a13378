package dynamicgrid;

import android.view.View;

import java.util.List;

public class GridUtils {
  /** Moves a list item from one position to another */
  public static void moveItem(List list, int oldPosition, int newPosition) {
    // Removal happens first, so newPosition indexes the shortened list: moving 1 to 3 in [a,b,c,d]
    // gives [a,c,d,b].
    list.add(newPosition, list.remove(oldPosition));
  }

  /** Gets half of the width of a view */
  public static float getHalfWidth(View view) {
    // Integer division truncates before the float conversion: width 5 gives 2.0.
    return Math.abs(((view.getRight() - view.getLeft()) / 2));
  }

  /** Gets half of the height of a view */
  public static float getHalfHeight(View view) {
    return Math.abs(((view.getBottom() - view.getTop()) / 2));
  }
}
