package unnamed;

/**
 * {@link ItemClickListener} for callers that only handle row taps.
 */
public abstract class BaseItemClickListener extends ItemClickListener {
}
