// Stand-in for the video capture library's VideoCaptureActivity
// (com.jmolsmobile.landscapevideocapture): there is no camera here. "录制" then "完成" writes the
// file named by the extra "com.jmolsmobile.extraoutputfilename" (an MP4 header with no frames) and
// returns RESULT_OK with that extra; back returns RESULT_CANCELED; no file name, or a file that
// cannot be written, returns RESULT_ERROR (753245).
package com.jmolsmobile.landscapevideocapture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jmolsmobile.landscapevideocapture.configuration.CaptureConfiguration;

import java.io.FileOutputStream;
import java.io.IOException;

public class VideoCaptureActivity extends Activity {
    public static final int RESULT_ERROR = 753245;
    public static final String EXTRA_CAPTURE_CONFIGURATION = "com.jmolsmobile.extracaptureconfiguration";
    public static final String EXTRA_OUTPUT_FILENAME = "com.jmolsmobile.extraoutputfilename";

    /** ftyp box of an ISO base media (MP4) file */
    private static final byte[] MP4_HEADER = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    private String filename;
    private boolean recording;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filename = getIntent().getStringExtra(EXTRA_OUTPUT_FILENAME);
        // Only the maximum duration is used, and only as text; resolution, quality, file size
        // limit and timer flag change nothing here, while the library records with them.
        CaptureConfiguration config = getIntent().getParcelableExtra(EXTRA_CAPTURE_CONFIGURATION);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final TextView statusTv = new TextView(this);
        statusTv.setText(config == null ? "" : "最长" + config.getMaxCaptureDuration() + "秒");
        final Button captureBtn = new Button(this);
        captureBtn.setText("录制");
        // Capture ends only when the button is pressed again, while the library's activity also
        // stops on its own at the configured maximum duration or file size.
        captureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!recording) {
                    recording = true;
                    statusTv.setText("录制中");
                    captureBtn.setText("完成");
                } else {
                    finishCapture();
                }
            }
        });
        root.addView(statusTv);
        root.addView(captureBtn);
        setContentView(root);
    }

    private void finishCapture() {
        if (filename == null) {
            setResult(RESULT_ERROR);
            finish();
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(filename);
            try {
                out.write(MP4_HEADER);
            } finally {
                out.close();
            }
            Intent data = new Intent();
            data.putExtra(EXTRA_OUTPUT_FILENAME, filename);
            setResult(RESULT_OK, data);
        } catch (IOException e) {
            setResult(RESULT_ERROR);
        }
        finish();
    }
}
