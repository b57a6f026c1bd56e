/*
 * A demo screen that reads text from an input field and speaks it through the shared TtsManager,
 * reporting progress and results as toasts. onCreate sets things up in a fixed order: it
 * initializes the speech SDK, then gets and initializes TtsManager, because getTtsManager throws
 * before initSpeechUtility has run. start serves as a view click handler. The synthesizer listener
 * turns buffering and playback callbacks into tips on a single reused Toast.
 */
package com.garlerel.iflymodule;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.garlerel.iflymodule.tts.TtsManager;

public class MainActivity extends Activity {
	EditText contentEt;
	TtsManager ttsManager;
	private Toast mToast;

	@Override
	@SuppressLint("ShowToast")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// This must run before getTtsManager below, or that call throws a RuntimeException.
		IFlyUtil.initSpeechUtility(this, "YOUR_IFLYTEK_APP_ID");

		// One Toast is created here and reused, so each showTip replaces the visible text instead
		// of queuing a new toast.
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		contentEt = (EditText) findViewById(R.id.contentEt);

		ttsManager = IFlyUtil.getTtsManager();
		// Uses the application context and no init listener; calling init again later would only
		// log a warning.
		ttsManager.init(getApplicationContext(), null);
	}

	/**
	 * Input that is empty or only whitespace is ignored. A nonzero result from startSpeaking is
	 * shown as a failure with its code.
	 */
	public void start(View view) {
		String content = contentEt.getText().toString().trim();
		if (content.length() > 0) {
			int code = ttsManager.startSpeaking(content, mTtsListener);
			if (code != 0) {
				showTip("语音合成失败,错误码: " + code);
			}
		}
	}

	/**
	 * 初始化监听器。
	 */
	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			showTip("InitListener init() code = " + code);
			if (code == 0) {
				showTip("初始化成功：" + code);
			} else {
				showTip("初始化失败：" + code);
			}
		}
	};

	/**
	 * Both percentages are kept so that each progress callback can show buffering and playing
	 * together. The format string receives buffering first, then playing.
	 */
	private int mPercentForBuffering = 0;
	private int mPercentForPlaying = 0;

	private SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
			showTip("开始播放");
		}

		@Override
		public void onSpeakPaused() {
			showTip("暂停播放");
		}

		@Override
		public void onSpeakResumed() {
			showTip("继续播放");
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
			mPercentForBuffering = percent;
			showTip(String.format(getString(R.string.tts_toast_format), mPercentForBuffering, mPercentForPlaying));
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
			mPercentForPlaying = percent;
			showTip(String.format(getString(R.string.tts_toast_format), mPercentForBuffering, mPercentForPlaying));
		}

		@Override
		public void onCompleted(SpeechError error) {
			// A null error means playback finished normally. Otherwise the SDK's readable error
			// description is shown.
			if (error == null) {
				showTip("播放完成");
			} else if (error != null) {
				showTip(error.getPlainDescription(true));
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	private void showTip(String str) {
		mToast.setText(str);
		mToast.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
