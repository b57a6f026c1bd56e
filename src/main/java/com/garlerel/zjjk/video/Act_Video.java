/*
 * Records a short video through the landscape capture library and shows the result on one page.
 * Tapping the capture button makes a new temp .mp4 in the video folder and starts
 * VideoCaptureActivity with a capture configuration and that path. onActivityResult reads the path
 * back, sets a status line and refreshes the thumbnail. The fields filename and statusMessage are
 * the shared state: updateStatusAndThumbnail and playVideo only read them, so a thumbnail or
 * playback exists only after a successful capture has returned its path. The title-bar save button
 * just closes the page.
 */
package com.garlerel.zjjk.video;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jmolsmobile.landscapevideocapture.VideoCaptureActivity;
import com.jmolsmobile.landscapevideocapture.configuration.CaptureConfiguration;
import com.jmolsmobile.landscapevideocapture.configuration.PredefinedCaptureConfigurations;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.activity.Act_Base;
import com.garlerel.zjjk.util.FilePathUtil;
import com.garlerel.zjjk.util.ToastUtil;

import java.io.File;
import java.io.IOException;

/**
 * 类描述: 视频录制页面
 */
public class Act_Video extends Act_Base implements View.OnClickListener {

    /**
     * Shows a frame of the last good recording, or a placeholder; tapping it plays that recording.
     */
    private ImageView thumbnailIv;
    private TextView tv_status;
    private ImageView btn_capturevideo;
    /**
     * 视频最大时长
     */
    private static final int MaxTime = 60;
    /**
     * 视频最大大小：M
     */
    private static final int MaxSize = 10;

    /**
     * Set fresh for each capture attempt; it stays null when the temp file could not be made.
     */
    private File videoFile;

    /**
     * Null until updateStatusAndThumbnail first runs and fills in the no-capture text.
     */
    private String statusMessage = null;
    /**
     * Path of the last successful recording as handed back by the capture screen; a cancel or
     * failure clears it, which also clears the thumbnail.
     */
    private String filename = null;
    /**
     * 是否显示时间
     */
    private static final boolean isShowTime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video);
        initHttpCallbackHandler();
        initView();

    }

    private void initView() {
        // The shared title bar's right button is shown and made into a text-only button; removing
        // its background leaves just the white text.
        Button rightBtn = (Button) findViewById(R.id.right_btn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("保存");
        rightBtn.setTextColor(getResources().getColor(R.color.white));
        rightBtn.setBackground(null);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVideo();
            }
        });

        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("视频录制");

        tv_status = (TextView) findViewById(R.id.tv_status);
        thumbnailIv = (ImageView) findViewById(R.id.iv_thumbnail);
        btn_capturevideo = (ImageView) findViewById(R.id.btn_capturevideo);
        thumbnailIv.setOnClickListener(this);
        btn_capturevideo.setOnClickListener(this);

        // Runs once here so the status text and placeholder appear before any recording.
        updateStatusAndThumbnail();
    }

    /**
     * Nothing is copied or sent here; finish() only closes the page.
     */
    private void saveVideo(){
        finish();
    }

    @Override
    public void onClick(View v) {
        // Both views share this listener, so a tap is told apart by the view id.
        switch (v.getId()) {
            case R.id.iv_thumbnail:
                playVideo();
                break;
            case R.id.btn_capturevideo:
                startVideoCaptureActivity();
                break;
        }
    }

    private void startVideoCaptureActivity() {
        CaptureConfiguration config = createCaptureConfiguration();
        videoFile = null;
        try {
            // createTempFile puts a generated part between prefix and suffix, so each capture gets
            // a new file and older recordings are not overwritten.
            videoFile = File.createTempFile("video_", ".mp4",
                    FilePathUtil.getVideoPath());
        } catch (IOException e) {
            // Either failure leaves videoFile null, and the check below turns that into a toast.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a new file there is nowhere to record to, so the camera is not opened.
        if (videoFile == null) {
            ToastUtil.showToast("未检测到SD卡，无法录制视频", Toast.LENGTH_LONG);
            return;
        }
        // This local shadows the field filename, so the field keeps the last recording until a
        // capture result comes back.
        String filename = videoFile.getAbsolutePath();
        Intent intent = new Intent(this, VideoCaptureActivity.class);
        // The capture screen takes its settings and output path from these two extras; the
        // output-path key is read back in onActivityResult.
        intent.putExtra("com.jmolsmobile.extracaptureconfiguration", config);
        intent.putExtra("com.jmolsmobile.extraoutputfilename", filename);
        // onActivityResult does not look at this request code; it picks the status from the result
        // code alone.
        startActivityForResult(intent, 101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code leaves filename and statusMessage as they were, and the refresh
        // below shows the old state again.
        if (resultCode == RESULT_OK) {
            filename = data.getStringExtra("com.jmolsmobile.extraoutputfilename");
            // The path is put into the success text through that string's format placeholder.
            statusMessage = String.format(getString(R.string.status_capturesuccess), filename);
        } else if (resultCode == RESULT_CANCELED) {
            filename = null;
            statusMessage = getString(R.string.status_capturecancelled);
        } else if (resultCode == VideoCaptureActivity.RESULT_ERROR) {
            // 录制失败的结果码
            filename = null;
            statusMessage = getString(R.string.status_capturefailed);
        }

        updateStatusAndThumbnail();

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateStatusAndThumbnail() {
        // After the first call from initView the message is never null again, so this default
        // shows only before any capture result.
        if (statusMessage == null) {
            statusMessage = getString(R.string.status_nocapture);
        }
        tv_status.setText(statusMessage);

        // createVideoThumbnail can return null when the file cannot be decoded, so a missing or
        // broken file also falls back to the placeholder.
        Bitmap thumbnail = getThumbnail();
        if (thumbnail != null) {
            thumbnailIv.setImageBitmap(thumbnail);
        } else {
            thumbnailIv.setImageResource(R.drawable.thumbnail_placeholder);
        }
    }

    private Bitmap getThumbnail() {
        return (filename == null) ? null : ThumbnailUtils.createVideoThumbnail(filename, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
    }

    /**
     * 创建视频录制配置
     */
    private CaptureConfiguration createCaptureConfiguration() {
        // Fixed settings: 480p at low quality, with the recording time shown on screen.
        PredefinedCaptureConfigurations.CaptureResolution resolution = PredefinedCaptureConfigurations.CaptureResolution.RES_480P;
        PredefinedCaptureConfigurations.CaptureQuality quality = PredefinedCaptureConfigurations.CaptureQuality.LOW;
        int limitVideoLength = -1;
        try {
            // With MaxTime 60 and MaxSize 10, the limits passed on end as 60 and 10.
            limitVideoLength = Integer.valueOf(MaxTime);
        } catch (Exception e) {
        }
        int limitVideoSize = -1;
        try {
            limitVideoSize = Integer.valueOf(MaxSize);
        } catch (Exception e) {
        }

        return new CaptureConfiguration(resolution, quality, limitVideoLength, limitVideoSize, isShowTime);

    }

    /**
     * 播放视频
     */
    public void playVideo() {
        // Before any successful capture filename is null, and the tap does nothing.
        if (filename != null) {
            Intent videoIntent = new Intent(Intent.ACTION_VIEW);
            // The recorded path is a plain file path, so it is handed on as a file:// uri. If no
            // app can play it, the exception is swallowed and the tap does nothing.
            videoIntent.setDataAndType(Uri.fromFile(new File(filename)), "video/*");
            try {
                startActivity(videoIntent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }
}
