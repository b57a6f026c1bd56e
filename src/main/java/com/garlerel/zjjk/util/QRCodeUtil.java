package com.garlerel.zjjk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * 条形码生成(CODE_128)
 */
public class QRCodeUtil {

	/**
	 * 生成条形码，displayCode为true时在下方显示内容。失败时返回null
	 */
	public static Bitmap creatBarcode(Context context, String contents, int width, int height, boolean displayCode) {
		try {
			BitMatrix matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.CODE_128, width, height);
			int w = matrix.getWidth();
			int h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap barcode = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
			if (!displayCode) {
				return barcode;
			}
			int textSize = DisplayUtil.dip2px(14);
			Bitmap result = Bitmap.createBitmap(w, h + textSize * 2, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(barcode, 0, 0, null);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLACK);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(contents, w / 2f, h + textSize * 1.5f, paint);
			barcode.recycle();
			return result;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}
}
