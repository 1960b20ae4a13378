/*
 * A text view that, on API levels above 19, swaps its typeface for one loaded from the app's font
 * assets. The asset is chosen from the style of the typeface already set.
 */
package galvinex.com.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class FontTextView extends AppCompatTextView {
    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT > 19) {
            String fontPath;
            // With no typeface set, the style counts as NORMAL. BOLD_ITALIC falls to the default
            // case and gets the regular font.
            switch (getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL) {
                case Typeface.BOLD:
                    fontPath = "fonts/bold.otf";
                    break;
                case Typeface.ITALIC:
                    fontPath = "fonts/light.otf";
                    break;
                default:
                    fontPath = "fonts/regular.otf";
                    break;
            }
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            // Setting is skipped on a null result, which leaves the typeface from the layout in
            // place.
            if (typeface != null) {
                setTypeface(typeface);
            }
        }
    }
}
