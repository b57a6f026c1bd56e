// Stand-in for the iFlytek speech SDK's SpeechSynthesizer (com.iflytek.cloud): a plain engine
// that keeps its parameters and plays nothing. Init reports 0; speaking reports begin, full
// progress and completion to the listener, later, on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<String, String>();

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    /**
     * Parameters are only stored and never read, so voice, speed or volume settings change nothing
     * here, while the SDK's synthesizer speaks with them.
     */
    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int end = text == null ? 0 : text.length();
                    listener.onSpeakBegin();
                    listener.onBufferProgress(100, 0, end, null);
                    listener.onSpeakProgress(100, 0, end);
                    listener.onCompleted(null);
                }
            });
        }
        return 0;
    }
}
