// Stand-in for Google Play services app indexing: a user action reported to App Indexing.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {

    private Action() {
    }

    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        return new Action();
    }
}
