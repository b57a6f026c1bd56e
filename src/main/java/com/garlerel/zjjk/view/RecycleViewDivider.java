/*
 * Item decoration that reserves a gap after each RecyclerView item and paints a divider into it.
 * getItemOffsets adds mDividerHeight below each item for HORIZONTAL, or to its right otherwise.
 * onDraw paints into that gap for every attached child, using either the theme's list divider
 * drawable or a solid paint color, depending on which constructor was used.
 */
package com.garlerel.zjjk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView的分割线。orientation是线的方向：
 * HORIZONTAL 每一项下方一条横线，VERTICAL 每一项右侧一条竖线。
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

	private int mOrientation;
	private Drawable mDivider;
	private Paint mPaint;
	private int mDividerHeight;

	/**
	 * 使用系统默认的分割线(listDivider)
	 */
	public RecycleViewDivider(Context context, int orientation) {
		mOrientation = orientation;
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.listDivider });
		mDivider = a.getDrawable(0);
		a.recycle();
		// The theme drawable's intrinsic height sets the gap thickness for both orientations.
		mDividerHeight = mDivider.getIntrinsicHeight();
	}

	/**
	 * @param dividerHeight 分割线宽度(px)
	 * @param dividerColor 分割线颜色
	 */
	public RecycleViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
		mOrientation = orientation;
		mDividerHeight = dividerHeight;
		// mDivider stays null on this path, and drawDivider uses that to choose the paint.
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(dividerColor);
		mPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (mOrientation == LinearLayoutManager.HORIZONTAL) {
			// Any value other than LinearLayoutManager.HORIZONTAL is treated as vertical lines.
			outRect.set(0, 0, 0, mDividerHeight);
		} else {
			outRect.set(0, 0, mDividerHeight, 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			if (mOrientation == LinearLayoutManager.HORIZONTAL) {
				// Starting below the bottom margin puts the line inside the gap reserved by
				// getItemOffsets. For example, bottom 200, margin 8 and height 2 draw from 208 to
				// 210.
				int top = child.getBottom() + params.bottomMargin;
				drawDivider(c, child.getLeft(), top, child.getRight(), top + mDividerHeight);
			} else {
				int left = child.getRight() + params.rightMargin;
				drawDivider(c, left, child.getTop(), left + mDividerHeight, child.getBottom());
			}
		}
	}

	private void drawDivider(Canvas c, int left, int top, int right, int bottom) {
		if (mDivider != null) {
			mDivider.setBounds(left, top, right, bottom);
			mDivider.draw(c);
		} else {
			c.drawRect(left, top, right, bottom, mPaint);
		}
	}

}
