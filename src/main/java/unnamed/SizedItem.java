/*
 * Contract for an item that reports an integer size.
 */
package unnamed;

public interface SizedItem {
    int getSize();
}
