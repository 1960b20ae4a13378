/*
 * Session state for a user: verification and login flags and a token that can be replaced.
 */
package galvinex.com.news.provider;

import java.io.Serializable;

public interface UserSession extends Serializable {
	boolean isVerified();

	boolean isLoggedIn();

	String getToken();

	void setToken(String token);
}
