// Stand-in for Google App Indexing's AppIndex (Google-only, not rebuilt): the service a
// GoogleApiClient adds and the AppIndexApi that reports actions.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {
    public static final Api API = new Api("AppIndex.API");
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
