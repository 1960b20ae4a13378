/*
 * Logs the URL, then hands the ImageView, URL and placeholder resource to the shared network
 * ImageLoader instance for display.
 */
package unnamed;

import android.util.Log;
import android.widget.ImageView;

public class ImageLoader {
    public static void load(ImageView imageView, String imageUrl, int placeholder) {
        Log.d("VPImageLoader" ,"imageURL: " + imageUrl);
        common.network.ImageLoader.getInstance().displayWithPlaceholder(imageUrl, imageView, placeholder);
    }
}
