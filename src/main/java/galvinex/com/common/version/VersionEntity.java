package galvinex.com.common.version;

/**
 * Reply of "version/upgrade" (SolatApi.fetchVersionUpgrade): the newest build, or no contents
 * when the app is up to date.
 */
public class VersionEntity {
    public AppDown contents;
}
