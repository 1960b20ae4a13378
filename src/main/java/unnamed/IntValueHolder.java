/*
 * Immutable holder of one int value fixed at construction.
 */
package unnamed;

public final class IntValueHolder {
    private final int value;

    public IntValueHolder(int value) {
        this.value = value;
    }
}
