/*
 * Contract for an item that exposes a text label and an integer code.
 */
package unnamed;

public interface CodedItem {
    String getLabel();

    int getCode();
}
