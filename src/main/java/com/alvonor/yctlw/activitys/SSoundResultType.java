/*
 * Gives Gson the SSoundResultGson type for parsing results and holds the callback that created it.
 */
package com.alvonor.yctlw.activitys;

import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.gson.SSoundResultGson;

class SSoundResultType extends TypeToken<SSoundResultGson> {

    final SSoundBuildCallback listener;


    SSoundResultType(SSoundBuildCallback listener) {
        this.listener = listener;
    }

}
