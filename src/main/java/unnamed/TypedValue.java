/*
 * Immutable pair of an int code and an arbitrary payload object, where only the code has a getter.
 */
package unnamed;

public final class TypedValue {
    private final int code;
    private final Object payload;

    public TypedValue(int code, Object payload) {
        this.code = code;
        this.payload = payload;
    }

    public final int getCode() {
        return code;
    }
}
