/*
 * Immutable carrier of five strings that the constructor sets once; there are no setters, so a
 * changed profile means building a new instance.
 */
package galvinex.com.common.account;

/**
 * The profile a sign-in platform hands back (Facebook /me or the Google account), passed with the
 * token to {@link LoginProvider.LoginCallback#onLoginSucceeded}.
 */
public class UserDetail {
    private final String id;
    private final String email;
    private final String name;
    private final String picUrl;
    private final String appId;

    /**
     * Values are stored as given, with no null or format checks, so any field may be null when the
     * platform left it out.
     */
    public UserDetail(String id, String email, String name, String picUrl, String appId) {
        this.id = id;
        this.email = email;
        this.name = name;
        this.picUrl = picUrl;
        this.appId = appId;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public String toString() {
        // Null fields print as the word null.
        return "UserDetail{id=" + id + ", email=" + email + ", name=" + name + ", picUrl=" + picUrl
                + ", appId=" + appId + "}";
    }
}
