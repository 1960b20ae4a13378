/*
 * Builds the update dialog from the dialog_update layout, with chainable setters that fill its
 * image, title, subtitle and button text by view id. The confirm and cancel setters wrap view
 * clicks into DialogInterface listeners, passing this dialog and a which value of 0. Neither
 * setter dismisses the dialog, so each listener decides that itself. The setters can find their
 * views because the constructor sets the content view first.
 */
package galvinex.com.common.version;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import galvinex.com.common.R;

public class VersionDialog extends Dialog {
    public VersionDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_update);
    }

    public VersionDialog setImage(int imgRes) {
        ((ImageView) findViewById(R.id.update_img)).setImageResource(imgRes);
        return this;
    }

    public VersionDialog showTitle(int textNumber) {
        ((TextView) findViewById(R.id.update_title)).setText(textNumber);
        return this;

    }

    public VersionDialog showSubtitle(int textNumber) {
        ((TextView) findViewById(R.id.update_subtitle)).setText(textNumber);
        return this;
    }

    public VersionDialog showButtonText(int textNumber) {
        ((TextView) findViewById(R.id.update_btn)).setText(textNumber);
        return this;
    }

    public VersionDialog setCancelButton(int txtRes, final DialogInterface.OnClickListener listener) {
        // Once a cancel button exists, back and outside taps no longer close the dialog, so it
        // closes only when code dismisses it.
        setCancelable(false);
        final TextView btnCancel = (TextView) this.findViewById(R.id.btn_cancel);
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setText(txtRes);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(VersionDialog.this, 0);
            }
        });

        return this;
    }

    public VersionDialog setConfirmButton(final DialogInterface.OnClickListener listener) {
        View button = this.findViewById(R.id.update_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(VersionDialog.this, 0);
            }
        });
        return this;
    }
}
