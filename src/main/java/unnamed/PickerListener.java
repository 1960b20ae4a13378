package unnamed;

/**
 * Error side of a picker's result: ImageListener and FileListener add the chosen items.
 */
public interface PickerListener {
    void onError(String message);
}
