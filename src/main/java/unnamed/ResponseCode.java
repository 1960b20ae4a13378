/*
 * Immutable holder of an int code read back through getCode.
 */
package unnamed;

public final class ResponseCode {
    private final int code;

    public ResponseCode(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
