/*
 * Plays the notify sound through a lazily created SoundPool and runs vibration patterns through
 * the system Vibrator, both reached via Declare.context. The first sound request creates the pool
 * and plays once loading finishes, and later requests play the already loaded sample directly.
 */
package com.garlerel.zjjk.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.garlerel.zjjk.Declare;
import com.garlerel.zjjk.R;

public class SoundAndVibrateUtil {
	
	private static SoundPool soundPool;
	
	private static void initSoundPool(final float volume) {
		// There is one concurrent stream on the notification channel, so a new play cuts off the
		// previous one.
		soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
		// 加载是异步的，首次调用在加载完成后播放
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
				// The volume here was captured when the pool was created, so only the first play
				// uses this listener.
				pool.play(sampleId, volume, volume, 1, 0, 1f);
			}
		});
		soundPool.load(Declare.context, R.raw.notify, 1);
	}
	
	/**
	 * 震动加声音
	 */
	public static void playVibrateAndSound() {
    	// 震动
    	playLongVibrate();
    	// 声音
    	AudioManager audioManager = (AudioManager) Declare.context.getSystemService(Context.AUDIO_SERVICE);
    	// The ring stream's current volume level is read on every call and passed as both left and
    	// right volume.
    	float currentSound = audioManager.getStreamVolume(AudioManager.STREAM_RING);
    	if (soundPool == null) {
    		initSoundPool(currentSound);
    	} else {
    		// Sample id 1 is the one returned for the single sound this pool ever loads.
    		soundPool.play(1, currentSound, currentSound, 1, 0, 1f);
    	}
    }
	
	/**
	 * 震动
	 * @param vibrate 	等待时间 震动时间1 停止时间1 震动时间2 ....
	 */
	public static void playVibrate(long[] vibrate) {
		Vibrator vibrator = (Vibrator) Declare.context.getSystemService(Context.VIBRATOR_SERVICE);
		// A repeat index of -1 runs the pattern once. Values alternate wait and vibrate durations
		// in milliseconds, starting with a wait.
		vibrator.vibrate(vibrate, -1);
	}
	
	/**
	 * 轻度震动
	 */
	public static void playShortVibrate() {
		// Waits 1 ms, then vibrates for 30 ms.
		playVibrate(new long[]{1, 30});
	}
	
	/**
	 * 重度震动
	 */
	public static void playLongVibrate() {
		// Waits 1 ms, vibrates 100 ms, pauses 200 ms, then vibrates 300 ms.
		playVibrate(new long[]{1, 100, 200, 300});
	}
}
