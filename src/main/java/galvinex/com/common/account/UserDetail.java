package galvinex.com.common.account;

/**
 * The profile a social login provider returns (Facebook, Google), sent to "user/api/login" by
 * UserApi.socialLogin.
 */
public class UserDetail {
    public final String id;
    public final String email;
    public final String name;
    public final String picUrl;
    public final String appId;

    public UserDetail(String id, String email, String name, String picUrl, String appId) {
        this.id = id;
        this.email = email;
        this.name = name;
        this.picUrl = picUrl;
        this.appId = appId;
    }
}
