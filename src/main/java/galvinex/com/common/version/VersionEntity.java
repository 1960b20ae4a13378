package galvinex.com.common.version;

import galvinex.com.common.BaseResponse;

/**
 * Reply of {@code version/upgrade}: {@code {status, msg, contents: {versionCode, url}}}; contents is
 * missing when no newer build is published.
 */
public class VersionEntity extends BaseResponse {
    public AppDown contents;

    public AppDown getContents() {
        return contents;
    }
}
