package unnamed;

/**
 * A tree node for expandable lists (comments and their replies): an {@link ExpandableItem} whose
 * children are nodes of the same type.
 */
public abstract class BaseNode<T> extends ExpandableItem<T> {
}
