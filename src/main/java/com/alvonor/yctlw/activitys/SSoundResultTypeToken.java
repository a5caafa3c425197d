/*
 * Gson TypeToken for SSoundResultGson. OriginalTextResultListener constructs it and passes it to
 * Gson's fromJson to parse evaluation results.
 */
package com.alvonor.yctlw.activitys;

import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.gson.SSoundResultGson;

class SSoundResultTypeToken extends TypeToken<SSoundResultGson> {
    final OriginalTextResultListener listener;

    SSoundResultTypeToken(OriginalTextResultListener listener) {
        super();
        this.listener = listener;
    }
}
