package unnamed;

/**
 * Base of the picker callbacks ({@link ImageListener}, {@link FileListener}): told when picking
 * failed, with a message.
 */
public interface PickerListener {
    void onError(String message);
}
