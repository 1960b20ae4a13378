/*
 * Modal dialog that shows an icon, a title, a message and one button that dismisses it. Callers
 * supply the icon resource and the two strings, and may supply a dismiss listener. Both shorter
 * constructors funnel into the five-argument one. That constructor inflates the layout first, then
 * fills the views by id. Closing the dialog with the button fires the listener, if one was given.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import galvinex.com.common.R;

public final class MessageDialog extends Dialog {
    // Bit 0x10 of mask means the listener was left out and defaults to null.
    public MessageDialog(Context context, int iconRes, String title, String msg, DialogInterface.OnDismissListener listener, int mask, DefaultConstructorMarker marker) {
        this(context, iconRes, title, msg, (mask & 0x10) != 0 ? (DialogInterface.OnDismissListener) null : listener);
    }

    public MessageDialog(Context context, int iconRes, String title, String msg) {
        // Passes mask 0x10 so the listener is dropped and the dialog gets no dismiss callback.
        this(context, iconRes, title, msg, null, 0x10, null);
    }

    public MessageDialog(Context context, int iconRes, String title, String msg, OnDismissListener listener) {
        // The theme is applied through super, which must run before the null checks.
        super(context, R.style.Base_Theme_AppCompat_Dialog);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        // Has to come before the findViewById calls, because those look up views inside this
        // layout.
        setContentView(R.layout.dialog_normal);
        ((ImageView) findViewById(R.id.dialog_icon)).setImageResource(iconRes);
        View findViewById = findViewById(R.id.dialog_title);
        // Fails fast if the layout has no view with this id.
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "findViewById<TextView>(R.id.dialog_title)");
        ((TextView) findViewById).setText((CharSequence) title);
        findViewById = findViewById(R.id.dialog_content);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "findViewById<TextView>(R.id.dialog_content)");
        ((TextView) findViewById).setText((CharSequence) msg);
        // A null listener is allowed and simply leaves no callback.
        setOnDismissListener(listener);
        findViewById(R.id.dialog_button).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Going through dismiss means the dismiss listener set above still runs.
                MessageDialog.this.dismiss();
            }
        });
    }
}
