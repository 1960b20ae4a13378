package galvinex.com.common.version;

/**
 * Body of {@code version/upgrade}: the newest build the server offers, or no contents when the app
 * is up to date.
 */
public class VersionEntity {
    public AppDown contents;
}
