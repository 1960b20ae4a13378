// Stand-in for the gardevio keep-alive daemon library (not served here): only the members this app calls.
package com.gardevio.common;

/** Listener the daemon registry hands out; the app calls no member of it. */
public interface AlexListener {
}
