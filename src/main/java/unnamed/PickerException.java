/*
 * Checked error for picker failures, built from a message or wrapping an IOException.
 */
package unnamed;

import java.io.IOException;

public class PickerException extends Exception {
    public PickerException(String s) {
        super(s);
    }

    public PickerException(IOException e) {
        super(e);
    }
}
