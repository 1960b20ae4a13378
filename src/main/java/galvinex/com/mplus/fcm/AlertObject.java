/*
 * Holds a push notification's alert payload, either filled by Gson from the "alert" JSON or set
 * field by field, and resolves its title and body text. A *_loc_key picks a local format string
 * through keyMap, which is then formatted with the matching args. Without a key, the plain title
 * or body is used.
 */
package galvinex.com.mplus.fcm;

import android.content.Context;

import galvinex.com.mplus.R;

import java.util.HashMap;

public class AlertObject {
    public String body;
    public String[] body_loc_args;
    public String body_loc_key;
    public String title;
    public String[] title_loc_args;
    public String title_loc_key;

    /**
     * Maps server localisation keys to string resources; two of the keys share
     * someone_post_comment.
     */
    private HashMap<String, Integer> keyMap = new HashMap<>();

    {
        keyMap.put("comment.notify.author", R.string.someone_post_comment);
        keyMap.put("comment.notify.author.relate", R.string.someone_post_comment_related);
        keyMap.put("comment.notify.user", R.string.someone_post_reply);
        keyMap.put("comment.notify.user.relate", R.string.someone_post_reply_related);
        keyMap.put("comment.notify.multi", R.string.someone_post_comment);
        keyMap.put("comment.notify.multi.more", R.string.someone_post_comment_multiple);
    }

    /**
     * Never returns null. For an unknown key, keyMap.get returns null and unboxing it throws; the
     * catch turns that into "", as it does for any format failure. A key wins over the fallback
     * even when the fallback is set.
     */
    private String formate(Context context, String key, String[] value, String noKeyFallback) {
        if (key != null) {
            //localized by key
            String format = null;
            try {
                format = context.getString(keyMap.get(key), value);
            } catch (Exception ignored){
            }

            if (format != null) {
                return format;
            } else {
                return "";
            }
        } else if (noKeyFallback != null){
            return noKeyFallback;
        }

        return "";
    }

    public String getTitle(Context context) {
        return formate(context, title_loc_key, title_loc_args, title);
    }

    public String getBody(Context context) {
        return formate(context, body_loc_key, body_loc_args, body);
    }
}
