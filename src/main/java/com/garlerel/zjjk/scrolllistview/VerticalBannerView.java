package com.garlerel.zjjk.scrolllistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.adapter.BannerAdapter;

/**
 * 竖直滚动的公告栏：一次显示一条，每隔gap毫秒向上滚出下一条(动画animDuration毫秒)，
 * 从窗口移除时停止。
 */
public class VerticalBannerView extends FrameLayout {

	private int mGap = 4000;
	private int mAnimDuration = 1000;

	private BannerAdapter mAdapter;
	// 当前显示的一条 和 下方等待滚入的一条
	private View mFirstView;
	private View mSecondView;
	private int mPosition;
	private boolean isStarted;
	private AnimatorSet mAnimatorSet;

	public VerticalBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalBannerView);
		mGap = a.getInteger(R.styleable.VerticalBannerView_gap, mGap);
		mAnimDuration = a.getInteger(R.styleable.VerticalBannerView_animDuration, mAnimDuration);
		a.recycle();
	}

	public void setAdapter(BannerAdapter adapter) {
		mAdapter = adapter;
		removeAllViews();
		mPosition = 0;
		if (adapter.getCount() == 0) {
			return;
		}
		mFirstView = adapter.getView(this);
		mSecondView = adapter.getView(this);
		adapter.setItem(mFirstView, 0);
		adapter.setItem(mSecondView, 1 % adapter.getCount());
		addView(mFirstView);
		addView(mSecondView);
		mSecondView.setTranslationY(getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mSecondView != null) {
			mSecondView.setTranslationY(h);
		}
	}

	public void start() {
		if (mAdapter != null && mAdapter.getCount() > 1 && !isStarted) {
			isStarted = true;
			postDelayed(mAnimRunnable, mGap);
		}
	}

	public void stop() {
		isStarted = false;
		removeCallbacks(mAnimRunnable);
		if (mAnimatorSet != null) {
			mAnimatorSet.cancel();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stop();
	}

	private final Runnable mAnimRunnable = new Runnable() {
		@Override
		public void run() {
			int height = getHeight();
			mAnimatorSet = new AnimatorSet();
			mAnimatorSet.playTogether(ObjectAnimator.ofFloat(mFirstView, "translationY", 0, -height),
					ObjectAnimator.ofFloat(mSecondView, "translationY", height, 0));
			mAnimatorSet.setDuration(mAnimDuration);
			mAnimatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (!isStarted) {
						return;
					}
					// 滚出去的一条移到下方，换成再下一条
					View temp = mFirstView;
					mFirstView = mSecondView;
					mSecondView = temp;
					mPosition = (mPosition + 1) % mAdapter.getCount();
					mAdapter.setItem(mSecondView, (mPosition + 1) % mAdapter.getCount());
					mSecondView.setTranslationY(getHeight());
					postDelayed(mAnimRunnable, mGap);
				}
			});
			mAnimatorSet.start();
		}
	};

}
