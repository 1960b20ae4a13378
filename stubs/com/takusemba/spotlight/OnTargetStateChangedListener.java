// Stand-in for the Spotlight library (com.takusemba:spotlight, not served here): only the members this app calls.
package com.takusemba.spotlight;

/** Told when a target starts being highlighted and when it is done. */
public interface OnTargetStateChangedListener<T> {
    void onStarted(T target);

    void onEnded(T target);
}
