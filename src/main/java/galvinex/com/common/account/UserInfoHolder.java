/*
 * Wraps one LoginResponse.UserInfo reference that cannot be replaced, though its public fields can
 * still change.
 */
package galvinex.com.common.account;

public final class UserInfoHolder {
    private final LoginResponse.UserInfo userInfo;

    public UserInfoHolder(LoginResponse.UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public final LoginResponse.UserInfo getUserInfo() {
        return userInfo;
    }
}
