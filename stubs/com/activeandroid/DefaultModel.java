// Stand-in for ActiveAndroid (not served here): only the members this app calls.
package com.activeandroid;

/** A plain {@link Model} with a public no-argument constructor, for entities built by hand. */
public abstract class DefaultModel extends Model {
    public DefaultModel() {
        super();
    }
}
