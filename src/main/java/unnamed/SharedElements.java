/*
 * Package-private holder for a title, view-to-name pairs, a transition name and integer bounds.
 */
package unnamed;

import android.support.v4.util.Pair;
import android.view.View;

import java.util.List;

public class SharedElements {
    String titleName;
    List<Pair<View, String>> elementPairs;
    String transitionName;
    int bottom;
    int top;
    int left;
    int right;
    int width;
    int height;
}
