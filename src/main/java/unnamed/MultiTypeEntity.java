package unnamed;

/**
 * Same contract as {@link ListItem}: the entity names its view type.
 */
public interface MultiTypeEntity extends ListItem {
}
