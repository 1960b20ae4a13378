package unnamed;

/**
 * A list entity that tells a multi-type adapter which layout it uses: {@link #getItemType()} is the key
 * given to {@link BaseMultiItemAdapter#addItemType(int, int)}.
 */
public interface ListItem {
    int getItemType();
}
