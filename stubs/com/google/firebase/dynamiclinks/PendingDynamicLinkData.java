// Stand-in for Firebase Dynamic Links (not served here with gms 16): only the members this app calls.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** The deep link carried by the dynamic link that opened the app. */
public class PendingDynamicLinkData {
    private final Uri link;

    public PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
