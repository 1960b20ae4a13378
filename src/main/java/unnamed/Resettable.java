/*
 * Implemented by fragments that get a reset entry, which calls reset when that entry is tapped.
 */
package unnamed;

public interface Resettable {
    void reset();
}
