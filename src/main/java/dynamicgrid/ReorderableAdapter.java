/*
 * Contract for a grid adapter that reports its column count and whether and how items move between
 * positions.
 */
package dynamicgrid;

public interface ReorderableAdapter {
  int getColumnCount();

  boolean canReorder(int position);

  void reorderItems(int originalPosition, int newPosition);
}
