/*
 * Lets the user draw a signature, saves it as a JPEG at the temp image path, posts that absolute
 * path on the event bus under SIGNATURE_PIC_PATH, and closes. The pad's listener enables the clear
 * and save buttons when drawing is signed and disables them on clear. Because of this, the buttons
 * start disabled and save is reachable only after something is drawn. Any failure while saving
 * leaves the page open with a toast.
 */
package com.garlerel.zjjk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.garlerel.eventbus.EventBus;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.util.FilePathUtil;
import com.garlerel.zjjk.util.ToastUtil;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 电子签名：保存签名图片，并把图片路径通过"SIGNATURE_PIC_PATH"交给回单页面
 */
public class Act_Signature extends Act_Base implements View.OnClickListener {
	private SignaturePad signaturePad;
	private Button clearBtn, saveBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature);
		initView();
	}

	private void initView() {
		signaturePad = (SignaturePad) findViewById(R.id.signature_pad);
		clearBtn = (Button) findViewById(R.id.clear_button);
		saveBtn = (Button) findViewById(R.id.save_button);
		// 签名之后才能清除和保存
		clearBtn.setEnabled(false);
		saveBtn.setEnabled(false);
		signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
			@Override
			public void onStartSigning() {
			}

			@Override
			public void onSigned() {
				clearBtn.setEnabled(true);
				saveBtn.setEnabled(true);
			}

			@Override
			public void onClear() {
				clearBtn.setEnabled(false);
				saveBtn.setEnabled(false);
			}
		});
		clearBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_button:
			signaturePad.clear();
			break;
		case R.id.save_button:
			saveSignature();
			break;
		}
	}

	/**
	 * 签名存为临时图片，回单页面收到路径后复制到上传目录
	 */
	private void saveSignature() {
		try {
			// getTempImageFilePath may throw, for example when there is no storage. That lands in
			// the catch and the page stays open.
			File file = new File(FilePathUtil.getTempImageFilePath());
			Bitmap bitmap = signaturePad.getSignatureBitmap();
			FileOutputStream out = new FileOutputStream(file);
			// Writes at the highest JPEG quality setting directly into the temp file.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			// The path is posted before finish so a subscriber receives it. If compress or close
			// threw, nothing is posted.
			EventBus.getDefault().post(file.getAbsolutePath(), "SIGNATURE_PIC_PATH");
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast("签名保存失败", Toast.LENGTH_SHORT);
		}
	}
}
