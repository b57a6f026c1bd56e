// Stand-in for the MP3 recorder (com.buihha.audiorecorder.Mp3Recorder): there is no microphone
// here. Recording writes the file it was given: silent MP3 frames (MPEG-1 Layer III, 128 kbit/s,
// 44.1 kHz, mono) as long as the recording lasted.
package com.buihha.audiorecorder;

import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Mp3Recorder {
    private static final int FRAME_BYTES = 417;
    private static final double FRAME_MILLIS = 1152 * 1000.0 / 44100;

    private FileOutputStream out;
    private long startTime;

    public void startRecording(File file) throws IOException {
        if (out != null) {
            throw new IllegalStateException("already recording");
        }
        out = new FileOutputStream(file);
        startTime = SystemClock.elapsedRealtime();
    }

    public void stopRecording() throws IOException {
        if (out == null) {
            return;
        }
        try {
            long frames = Math.max(1, Math.round((SystemClock.elapsedRealtime() - startTime) / FRAME_MILLIS));
            byte[] frame = new byte[FRAME_BYTES];
            frame[0] = (byte) 0xff;
            frame[1] = (byte) 0xfb;
            frame[2] = (byte) 0x90;
            frame[3] = (byte) 0xc0;
            for (long i = 0; i < frames; i++) {
                out.write(frame);
            }
        } finally {
            out.close();
            out = null;
        }
    }
}
