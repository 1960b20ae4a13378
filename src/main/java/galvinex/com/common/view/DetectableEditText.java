/*
 * An EditText that reports a Back key release, seen before the input method handles it, to an
 * optional listener along with the field's current text. The event is then passed on through
 * dispatchKeyEvent.
 */
package galvinex.com.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class DetectableEditText extends EditText {
    private ImeBackListener imeBackListener;

    public DetectableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The listener fires only on ACTION_UP, so one Back press calls it once. The key code is
        // read from the event, not from the keyCode parameter.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP
                && imeBackListener != null) {
            imeBackListener.onImeBack(this, getText().toString());
        }
        return super.dispatchKeyEvent(event);
    }

    public void setOnEditTextImeBackListener(ImeBackListener listener) {
        imeBackListener = listener;
    }

    public interface ImeBackListener {
        void onImeBack(DetectableEditText editText, String text);
    }
}
