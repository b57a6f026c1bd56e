/*
 * Displays a job number or booking code three ways: as text, as a QR code and as a barcode. The
 * code comes from the "jobCode" extra. The title comes from the "type" extra: 0 selects the
 * job-number title and any other value the booking-code title. Both bitmaps are kept in fields so
 * onDestroy can recycle them.
 */
package com.garlerel.zjjk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.util.ImageCompressUtil;
import com.garlerel.zjjk.util.QRCodeUtil;
import com.zxing.ecoding.EncodingHandler;

/**
 * 生成二维码页面
 */
public class Act_GenerateBarcode extends Act_Base {
	private Button leftBtn;

	private TextView jobCodeTv;// 任务单号/预约号
	
	private ImageView barcodeIV;// 条形码
	private Bitmap barcodeBitmap;
	
	private ImageView qrCodeIV;// 二维码
	private Bitmap qrCodeBitmap;// 二维码
	private String jobCode;// 任务单号/预约号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_generate_barcode);

		jobCode = getIntent().getStringExtra("jobCode");
		
		initView();
		initData();
		initMonitor();
	}

	private void initView() {
		leftBtn = (Button) findViewById(R.id.left_btn);
		findViewById(R.id.right_btn).setVisibility(View.GONE);

		TextView titleTV = (TextView) findViewById(R.id.title_tv);
		if (getIntent().getIntExtra("type", 0) == 0) {
			titleTV.setText("任务单号");
		} else {
			titleTV.setText("预约码");
		}

		qrCodeIV = (ImageView) findViewById(R.id.eachBarcodeIV);		
		barcodeIV = (ImageView) findViewById(R.id.barcodeIV);
		jobCodeTv = (TextView) findViewById(R.id.jobCodeTv);
	}

	private void initData() {
		jobCodeTv.setText(jobCode);
		try {
			// A WriterException is only logged. The QR view then stays empty while the text and
			// barcode still show.
			qrCodeBitmap = EncodingHandler.createQRCode(jobCode, 220);
			qrCodeIV.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		
		// Requested at 1500 by 100 pixels. A null result leaves the barcode view empty.
		barcodeBitmap = QRCodeUtil.creatBarcode(getApplicationContext(), jobCode,
				1500, 100, false);
		if (barcodeBitmap != null) {
			barcodeIV.setImageBitmap(barcodeBitmap);
		}
	}

	private void initMonitor() {
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Either bitmap may still be null here if its generation failed or threw.
		ImageCompressUtil.recyleBitmap(qrCodeBitmap);
		ImageCompressUtil.recyleBitmap(barcodeBitmap);
	}
}
