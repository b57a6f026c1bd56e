/*
 * Previews a photo passed in the "photoFile" extra and lets the user zoom it, retake it with the
 * camera, or draw red lines over it. The photo is decoded once into originalBmp, scaled to fit the
 * screen below the title and status bars, and shown in a zoomable view. Draw mode copies that
 * bitmap into a separate drawBmp sized for the same area and paints finger moves onto it. On save,
 * drawBmp is written to a new upload file and originalBmp is reloaded from it. isPhotoChanged
 * records any retake or save, and back2act uses it to choose between RESULT_OK with "newPhoto" and
 * RESULT_CANCELED.
 */
package com.garlerel.zjjk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.util.DisplayUtil;
import com.garlerel.zjjk.util.FilePathUtil;
import com.garlerel.zjjk.util.ImageCompressUtil;
import com.garlerel.zjjk.util.ToastUtil;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class Act_ImagePreview extends Act_Base {
	private Button leftBtn;
	private Button rightBtn;

	private ImageView zoomIV;// 缩放图片
	/**
	 * Adds pinch zoom to zoomIV. update must be called after every image change so the attacher
	 * resets to the new image.
	 */
	private PhotoViewAttacher mAttacher;
	private int zoomViewWidth;// 缩放显示区域宽度
	private int zoomViewHeight;// 缩放显示区域高度
	private int titleHeight;// 标题栏高度
	private int statusHeight;// 状态栏高度

	private LinearLayout drawModeLL;
	private Button undoBtn;// 撤销
	private Button exitDrawBtn;// 退出绘图
	private Button saveBtn;// 保存
	private ImageView drawIV;// 绘图

	private Canvas canvas;// 画布
	private Paint paint;// 画笔
	/**
	 * Last touch point. Each move draws a segment from it to the new point, and that new point
	 * becomes the start of the next segment.
	 */
	private float downX = 0f;
	private float downY = 0f;
	private float upX = 0f;
	private float upY = 0f;

	private File photoFile;
	private Bitmap originalBmp;// 原始照片位图
	private Bitmap drawBmp;// 绘图位图

	/**
	 * Set by a retake or a saved drawing and never cleared afterwards.
	 */
	private boolean isPhotoChanged;// 照片是否改变，如绘图等
	private PopupWindow selectPopup;// 相机菜单

	public static final int RESULT_CODE_NOFOUND = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_preview);

		initView();
		initData();
		initMonitor();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_tv)).setText("照片预览");
		leftBtn = (Button) findViewById(R.id.left_btn);
		rightBtn = (Button) findViewById(R.id.right_btn);
		rightBtn.setBackgroundResource(R.drawable.sel_right_btn_more);
		drawModeLL = (LinearLayout) findViewById(R.id.drawModeLL);
		drawModeLL.setVisibility(View.GONE);
		undoBtn = (Button) findViewById(R.id.undoBtn);
		exitDrawBtn = (Button) findViewById(R.id.exitDrawBtn);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		drawIV = (ImageView) findViewById(R.id.drawIV);
		zoomIV = (ImageView) findViewById(R.id.zoomIV);

		mAttacher = new PhotoViewAttacher(zoomIV);
	}

	private void initData() {
		if (getIntent() != null) {
			photoFile = (File) getIntent().getSerializableExtra("photoFile");
			// With no file, or a file that does not exist, nothing is decoded: originalBmp stays
			// null and draw mode refuses to start.
			if (photoFile != null && photoFile.exists()) {
				zoomViewWidth = DisplayUtil.getDisplayMetrics().x;
				titleHeight = getResources().getDimensionPixelSize(R.dimen.title_height);
				statusHeight = DisplayUtil.getStatusHeight(this);
				// Example: a 1080 by 1920 display with a 150 px title bar and a 60 px status bar
				// gives a 1080 by 1710 area.
				zoomViewHeight = DisplayUtil.getDisplayMetrics().y - titleHeight
						- statusHeight;
				setOriginalBmp();
				resetZoomImg(originalBmp);
			}
		}
	}

	private void setOriginalBmp() {
		// The previous decode is recycled before it is replaced, so retakes and saves do not keep
		// old bitmaps alive.
		recyleBitmap(originalBmp);
		originalBmp = ImageCompressUtil.getBitmapFromPath(photoFile.getAbsolutePath(), zoomViewWidth, zoomViewHeight);
	}

	private void initMonitor() {
		BtnClickListener btnClickListener = new BtnClickListener();
		leftBtn.setOnClickListener(btnClickListener);
		rightBtn.setOnClickListener(btnClickListener);
		undoBtn.setOnClickListener(btnClickListener);
		exitDrawBtn.setOnClickListener(btnClickListener);
		saveBtn.setOnClickListener(btnClickListener);

		drawIV.setOnTouchListener(new TouchListener());
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		File tempFile = null;
		try {
			// Any failure to get the temporary path is treated as a missing SD card, which shows a
			// toast and closes the screen.
			tempFile = new File(FilePathUtil.getTempImageFilePath());
		} catch (Exception e) {
			noSDCardExist();
			return;
		}
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full picture to this temp file. onActivityResult, under
			// request code 0, reads it back from the same temp path.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(intent, 0);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast("打开相机失败", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 无SD卡的提示
	 */
	private void noSDCardExist() {
		ToastUtil.showToast(getResources().getString(R.string.no_sd_card),
				Toast.LENGTH_LONG);
		finish();
	}

	/**
	 * 显示菜单
	 */
	private void showSelectPopupWindow() {
		if (selectPopup == null) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.popup_window_img_pre, null);
			// Passing true makes the popup focusable. Together with the empty BitmapDrawable
			// background and outside-touchable below, this lets a touch outside the popup dismiss
			// it.
			selectPopup = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);

			view.findViewById(R.id.cameraLL).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							takePhoto();
							selectPopup.dismiss();
						}
					});

			view.findViewById(R.id.drawLL).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startDrawMode();
							selectPopup.dismiss();
						}
					});

			selectPopup.setBackgroundDrawable(new BitmapDrawable());
			selectPopup.setOutsideTouchable(true);
			selectPopup.setFocusable(true);
		}

		// The popup is built once and reused. It opens under the menu button only when it is not
		// already showing.
		if (!selectPopup.isShowing()) {
			selectPopup.showAsDropDown(rightBtn);
		}
	}

	/**
	 * 开始绘图
	 */
	private void startDrawMode() {
		// Nothing was loaded when the photo file is missing, so there is nothing to draw on.
		if (originalBmp == null) {
			ToastUtil.showToast("照片不存在", Toast.LENGTH_SHORT);
			return;
		}
		drawModeLL.setVisibility(View.VISIBLE);
		// The menu button stays disabled until exitDrawMode, so a retake cannot replace the photo
		// while drawing.
		rightBtn.setEnabled(false);
		initDraw();
	}

	/**
	 * 退出绘图模式
	 */
	private void exitDrawMode() {
		drawModeLL.setVisibility(View.GONE);
		rightBtn.setEnabled(true);

		// When the photo has changed, the zoom view is reloaded from originalBmp, which after a
		// save holds the drawn image.
		if (isPhotoChanged) {
			resetZoomImg(originalBmp);
		}

		recyleBitmap(drawBmp);
	}

	/**
	 * 释放位图
	 */
	private void recyleBitmap(Bitmap bmp) {
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
	}

	/**
	 * 初始化绘图
	 */
	private void initDraw() {
		recyleBitmap(drawBmp);

		// The smaller of the two ratios scales both sides, so the whole photo fits. Example: a 540
		// by 960 bitmap in a 1080 by 1710 area gives sx 2.0 and sy 1.78125. The smaller ratio,
		// 1.78125, is used, giving a 961 by 1710 drawing.
		float sx = (float) zoomViewWidth / originalBmp.getWidth();
		float sy = (float) zoomViewHeight / originalBmp.getHeight();

		sx = (sx < sy ? sx : sy);

		int drawWidth = (int) (originalBmp.getWidth() * sx);
		int drawHeight = (int) (originalBmp.getHeight() * sx);

		drawBmp = Bitmap.createBitmap(drawWidth, drawHeight,
				Bitmap.Config.ARGB_8888);
		canvas = new Canvas();
		canvas.setBitmap(drawBmp);

		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setStrokeWidth(5);

		Matrix matrix = new Matrix();
		matrix.postScale(sx, sx);// 长和宽放大缩小的比例
		// Paints the scaled photo as the background under the lines, so the saved file keeps both.
		canvas.drawBitmap(originalBmp, matrix, paint);

		drawIV.setImageBitmap(drawBmp);
	}

	/**
	 * 绘图
	 */
	private boolean draw(MotionEvent event) {
		// The drawing sits at the view's top left (matrix scale type), so view coordinates are
		// bitmap coordinates.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down event only sets the start point. Nothing is drawn until the finger moves.
			downX = event.getX();
			downY = event.getY();

			break;

		case MotionEvent.ACTION_MOVE:
			upX = event.getX();
			upY = event.getY();

			canvas.drawLine(downX, downY, upX, upY, paint);
			drawIV.invalidate();

			downX = upX;
			downY = upY;

			break;

		default:
			break;
		}

		// Returning true for every event keeps the rest of the gesture, including its move events,
		// coming to this listener.
		return true;
	}

	/**
	 * 撤销绘图
	 */
	private void undoDraw() {
		// Undo clears every line, not just the last one, because initDraw rebuilds the drawing
		// bitmap from the photo.
		initDraw();
	}

	/**
	 * 保存绘图
	 */
	private void saveDrawPic() {
		// The previous photo file is removed, and the drawing is written under a new timestamped
		// name in the upload directory.
		if (photoFile.exists()) {
			photoFile.delete();
		}

		String fullFileName = null;
		try {
			fullFileName = FilePathUtil.getUploadPath() + System.currentTimeMillis() + ".jpeg";
		} catch (Exception e) {
			noSDCardExist();
			return;
		}

		// photoFile now points at the saved drawing. setOriginalBmp then decodes it, and
		// exitDrawMode shows it and recycles drawBmp.
		photoFile = ImageCompressUtil.convertBmpToFile(drawBmp, fullFileName);
		isPhotoChanged = true;

		setOriginalBmp();
		exitDrawMode();
	}

	private void back2act() {
		if (isPhotoChanged) {
			Intent intent = new Intent();
			// The File is passed as a Serializable extra, the same way it arrives in "photoFile".
			intent.putExtra("newPhoto", photoFile);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}

		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				// The old file is replaced: the temp capture is compressed and copied into a new
				// timestamped upload file, which becomes photoFile.
				if (photoFile.exists()) {
					photoFile.delete();
				}
				saveImageToUploadPath();

				setOriginalBmp();
				resetZoomImg(originalBmp);

				isPhotoChanged = true;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 重置缩放图片
	 */
	private void resetZoomImg(Bitmap bitmap) {
		zoomIV.setImageBitmap(bitmap);
		mAttacher.update();
	}

	/**
	 * 压缩临时照片并保存到上传目录
	 */
	private void saveImageToUploadPath() {
		try {
			String toPath = FilePathUtil.getUploadPath() + System.currentTimeMillis()
					+ ".jpeg";
			photoFile = ImageCompressUtil.compressAndCopyImageFile(
					FilePathUtil.getTempImageFilePath(), toPath,
					80);
		} catch (Exception e) {
			noSDCardExist();
		}
	}

	@Override
	public void onBackPressed() {
		back2act();
	}

	@Override
	protected void onDestroy() {
		// Either bitmap may be null or already recycled; recyleBitmap skips both cases.
		recyleBitmap(originalBmp);
		recyleBitmap(drawBmp);
		super.onDestroy();
	}

	private class BtnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.undoBtn:
				undoDraw();
				break;

			case R.id.exitDrawBtn:
				exitDrawMode();
				break;

			case R.id.saveBtn:
				saveDrawPic();
				break;

			case R.id.left_btn:
				back2act();
				break;

			case R.id.right_btn:
				showSelectPopupWindow();
				break;

			default:
				break;
			}
		}
	}

	private class TouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return draw(event);
		}
	}
}
