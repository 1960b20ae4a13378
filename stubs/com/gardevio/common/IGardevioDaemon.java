// Stand-in for the gardevio keep-alive daemon library (not served here): only the members this app calls.
package com.gardevio.common;

/** One keep-alive daemon kept in DaemonRegistry; the app calls no member of it. */
public interface IGardevioDaemon {
}
