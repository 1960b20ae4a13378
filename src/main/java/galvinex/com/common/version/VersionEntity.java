package galvinex.com.common.version;

/**
 * Reply of version/upgrade: the newest build the server offers, in "contents".
 */
public class VersionEntity {
    public AppDown contents;
}
