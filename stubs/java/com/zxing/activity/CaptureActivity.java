// Stand-in for the zxing scanner's CaptureActivity (com.zxing.activity): there is no camera here,
// so the code is typed where the camera would read it. OK returns RESULT_OK with the String extra
// "result"; back returns RESULT_CANCELED.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {
    private EditText codeEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView hint = new TextView(this);
        hint.setText("请输入条码/二维码内容");
        codeEt = new EditText(this);
        codeEt.setSingleLine(true);
        Button okBtn = new Button(this);
        okBtn.setText("确定");
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeEt.getText().toString();
                if (!TextUtils.isEmpty(code)) {
                    Intent data = new Intent();
                    data.putExtra("result", code);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        root.addView(hint);
        root.addView(codeEt);
        root.addView(okBtn);
        setContentView(root);
    }
}
