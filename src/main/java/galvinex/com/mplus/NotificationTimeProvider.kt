/*
 * A fixed UserSession for notification requests: token "0", always logged in and verified,
 * setToken ignored.
 */
package galvinex.com.mplus

import galvinex.com.news.provider.UserSession

class NotificationTimeProvider : UserSession {

    override fun getToken(): String {
        return "0"
    }

    override fun setToken(token: String) {

    }

    override fun isLoggedIn(): Boolean {
        return true;
    }

    override fun isVerified(): Boolean {
        return true;
    }

}
