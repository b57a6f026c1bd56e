// Stand-in for the iFlytek speech SDK's SpeechUtility (com.iflytek.cloud): there is no speech
// cloud to sign in to here.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private SpeechUtility() {
    }

    /**
     * params are ignored here, while the iFlytek SDK's createUtility takes the app id from them to
     * set up its speech service.
     */
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
