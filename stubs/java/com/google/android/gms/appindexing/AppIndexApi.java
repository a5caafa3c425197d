// Stand-in for Google App Indexing's AppIndexApi (Google-only, not rebuilt): start and end of a
// user Action are accepted and go nowhere.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndexApi {
    public void start(GoogleApiClient client, Action action) {
    }

    public void end(GoogleApiClient client, Action action) {
    }
}
