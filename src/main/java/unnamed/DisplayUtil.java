/*
 * Converts dp to pixels, inserts an alpha byte into a hex colour string, and gives a view a white
 * background with a shadow drawn on a software layer.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.View;

public class DisplayUtil {

    public static float dpToPx(Context context, float dp) {
        // The extra 0.5 makes a later (int) cast round to the nearest pixel: 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5.0, which casts to 5.
        float pixels = dp * context.getResources().getDisplayMetrics().density + 0.5f;
        return pixels;
    }

    public static String addAlpha(String hex, double alpha) {
        long alphaFixed = Math.round(alpha * 255);
        String alphaHex = Long.toHexString(alphaFixed);
        if (alphaHex.length() == 1) {
            alphaHex = "0" + alphaHex;
        }
        // Alpha 0.5 rounds to 128, which is "80" in hex, so "#FF0000" becomes "#80FF0000". Every
        // "#" in hex is replaced, and a string without "#" comes back unchanged.
        String result = hex.replace("#", "#" + alphaHex);
        Log.d("DisplayUtil", "addAlpha: " + result);

        return result;
    }

    public static void applyShadow(Context context, View view) {
        ShadowParams shadowParam = new ShadowParams()
                .setShadowColor(0x77000000)
                .setOffsetY((int)dpToPx(context, 0.5f))
                .setShadowRadius((int)dpToPx(context, 3))
                .setAlpha(16);

        ShadowDrawable shadow = new ShadowDrawable(shadowParam, Color.WHITE, 0.0f, 0.0f);
        ViewCompat.setBackground(view, shadow);
        ViewCompat.setLayerType(view, ViewCompat.LAYER_TYPE_SOFTWARE, null);
    }
}
