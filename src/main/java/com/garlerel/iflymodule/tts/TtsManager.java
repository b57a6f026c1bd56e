/*
 * Holds a single speech synthesizer behind a lazily created singleton. init must run before
 * startSpeaking: it creates the synthesizer once with cloud engine, voice, speed, pitch, volume,
 * stream and audio-focus parameters, and later calls only log a warning. startSpeaking throws if
 * init has not run, and otherwise returns the synthesizer's result code.
 */
package com.garlerel.iflymodule.tts;

import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.garlerel.iflymodule.IFlyLog;

/**
 * TTS模块
 */
public class TtsManager {
	// 语音合成对象
	private SpeechSynthesizer mTts;
	private static final String TAG = TtsManager.class.getSimpleName();

	private static final class InstanceHolder {
		/**
		 * Created on the first getInstance call through holder-class initialization.
		 */
		private static TtsManager instance = new TtsManager();
	}

	public static TtsManager getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * 初始化,必须包含context参数,否则将抛出IllegalArgumentException异常
	 * 
	 * @param context
	 * @param mTtsInitListener
	 */
	public void init(Context context, InitListener mTtsInitListener) {
		// A null context is rejected before any state changes.
		if (context == null) {
			throw new IllegalArgumentException("context must not be null");
		}
		// On repeat calls the first synthesizer and its listener stay in place, so a different
		// context or listener passed later has no effect.
		if (mTts != null) {
			IFlyLog.w(TAG + " has inited.");
		} else {
			// 使用SpeechSynthesizer对象, 需要单独创建mTts对象
			mTts = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);
			// 根据合成引擎设置相应参数
			mTts.setParameter("engine_type", "cloud");
			// 设置在线合成发音人
			mTts.setParameter("voice_name", "xiaoyan");
			// 设置合成语速
			mTts.setParameter("speed", "50");
			// 设置合成音调
			mTts.setParameter("pitch", "50");
			// 设置合成音量
			mTts.setParameter("volume", "100");
			// 设置播放器音频流类型
			mTts.setParameter("stream_type", "3");
			// 设置播放合成音频打断音乐播放
			mTts.setParameter("request_audio_focus", "true");
			IFlyLog.d("讯飞语音合成模块初始化完成.");
		}
	}

	/**
	 * 开始语音合成
	 * 
	 * @param textMsg
	 *            需要进行语音合成的文字信息
	 * @param mSynListener
	 * @return
	 */
	public int startSpeaking(String textMsg, SynthesizerListener mSynListener) {
		if (mTts == null) {
			throw new RuntimeException("you must call init() firstly");
		}
		// The SDK's return code is passed through unchanged; MainActivity treats 0 as success.
		return mTts.startSpeaking(textMsg, mSynListener);
	}
}
