// Stand-in for Firebase Dynamic Links (not served here with gms 16): only the members this app calls.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** Result of shortening a dynamic link. */
public interface ShortDynamicLink {
    Uri getShortLink();
}
