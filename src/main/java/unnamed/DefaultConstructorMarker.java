package unnamed;

/**
 * Extra parameter type that keeps a Kotlin-style synthetic constructor (the one taking a default
 * mask, or a companion's) apart from the real ones; it is always passed as null.
 */
public final class DefaultConstructorMarker {

    private DefaultConstructorMarker() {
    }
}
