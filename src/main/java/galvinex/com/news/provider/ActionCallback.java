/*
 * Callback that reports whether an action completed, with a message.
 */
package galvinex.com.news.provider;

public interface ActionCallback {
	void onResult(boolean complete, String message);
}
