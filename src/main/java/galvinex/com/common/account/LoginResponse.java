/*
 * Shape of a login reply: a numeric status and a nested user profile held in public string fields.
 */
package galvinex.com.common.account;

public class LoginResponse {

    public int status;
    public UserInfo data;

    public static class UserInfo {
        public String id;
        public String nickname;
        public String gender;
        public String birthday;
        public String country;
        public String pgcId;
        public String profilePic;
    }

}
