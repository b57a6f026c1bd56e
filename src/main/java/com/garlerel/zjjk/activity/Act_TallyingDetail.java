/*
 * Edits one tallying entry: a tray number, cargo name, count, volume, weight and up to eight
 * photos. With no TallyingDetail extra it starts a new entry under a random associateFlag;
 * otherwise the fields are filled from the given entry. Photos live in picFileList, which always
 * ends with a null slot; tapping that last cell opens the camera, and each compressed shot is
 * inserted at the front. Tapping a photo opens a preview that may replace it, and a long press
 * offers deletion; each change rewrites the entry's path list. Saving validates the fields and
 * returns the entry with RESULT_OK; leaving without saving still returns it when an existing
 * entry's photos changed, and deletes the photo files of a new entry.
 */
package com.garlerel.zjjk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.adapter.PicGridViewAdapter;
import com.garlerel.zjjk.bean.TallyingDetail;
import com.garlerel.zjjk.util.AnimShakeUtil;
import com.garlerel.zjjk.util.FilePathUtil;
import com.garlerel.zjjk.util.ImageCompressUtil;
import com.garlerel.zjjk.util.ToastUtil;
import com.garlerel.zjjk.view.QueRenDialog;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 理货条目详情
 */
public class Act_TallyingDetail extends Act_Base {
    private EditText trayNoEt;
    private EditText cargoNameEt;
    private EditText cargoNumbersEt;
    private EditText cargoVolumsEt;
    private EditText cargoWeightEt;
    private Button saveBtn;
    private LinearLayout scanLL;

    private GridView picGV;
    private PicGridViewAdapter picGVAdapter;
    private List<File> picFileList;
    /**
     * Adding is refused once the list holds this many real photos, which is when its size is
     * MAX_PICS_COUNT + 1 counting the trailing null slot.
     */
    private final int MAX_PICS_COUNT = 8;

    private TallyingDetail tallyingDetail;

    private boolean isNewDetail;
    private QueRenDialog deleteDialog;
    /**
     * Set by a tap or long press before the preview or the delete dialog opens, and read when that
     * result or confirmation comes back, so it indexes picFileList at that moment.
     */
    private int currPicPosition;

    private boolean cargoPicsChanged; //理货的照片是否有变化
    private File tempFile; //拍照时的临时文件
    private File currPhotoFile; //拍照或者拍完照以后压缩完的图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tallying_detail);
        initView();
        initMonitor();
        initData();
    }

    private void initView() {
        ((TextView) getView(R.id.title_tv)).setText("理货详情");
        getView(R.id.right_btn).setVisibility(View.GONE);
        trayNoEt = (EditText) getView(R.id.trayNoEt);
        cargoNameEt = (EditText) getView(R.id.cargoNameEt);
        cargoNumbersEt = (EditText) getView(R.id.cargoNumbersEt);
        cargoVolumsEt = (EditText) getView(R.id.cargoVolumsEt);
        cargoWeightEt = (EditText) getView(R.id.cargoWeightEt);
        saveBtn = (Button) getView(R.id.saveBtn);
        scanLL = (LinearLayout) findViewById(R.id.scanLL);
        picGV = (GridView) findViewById(R.id.picGV);
    }

    private void initMonitor() {
        ClickListener clickListener = new ClickListener();
        getView(R.id.left_btn).setOnClickListener(clickListener);
        saveBtn.setOnClickListener(clickListener);
        scanLL.setOnClickListener(clickListener);
        picGV.setOnItemClickListener(new PicItemClickListener());
        picGV.setOnItemLongClickListener(new PicItemLongClickListener());
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The extra key is the class's simple name, the same key notifyTallingUpdate uses for the
        // returned entry.
        tallyingDetail = (TallyingDetail) getIntent().getSerializableExtra(TallyingDetail.class.getSimpleName());
        if (tallyingDetail == null) {
            isNewDetail = true;
            tallyingDetail = new TallyingDetail();
            // A random UUID with its hyphens stripped, which leaves 32 hex digits.
            tallyingDetail.associateFlag = UUID.randomUUID().toString().replaceAll("-", "");
        } else {
            isNewDetail = false;
            //显示原始信息
            trayNoEt.setText(tallyingDetail.trayNo);
            cargoNameEt.setText(tallyingDetail.cargoName);
            // Concatenating with "" turns the numeric fields into text for the EditTexts.
            cargoNumbersEt.setText(tallyingDetail.cargoNumbers + "");
            cargoVolumsEt.setText(tallyingDetail.cargoVolums + "");
            cargoWeightEt.setText(tallyingDetail.cargoWeight + "");
        }

        // If no temp path can be had, the activity finishes and returns before initPicGV, so
        // picFileList and the grid adapter are never built.
        try {
            tempFile = new File(FilePathUtil.getTempImageFilePath());
        } catch (Exception e) {
            e.printStackTrace();
            noSDCardExist();
            return;
        }

        initPicGV();
    }

    private void initPicGV() {
        picFileList = new ArrayList<File>();
        // The null slot goes in first and each stored path is inserted before it, so paths [a, b]
        // give [a, b, null] and the null stays last.
        picFileList.add(null);
        if (tallyingDetail.cargoPics != null) {
            for (int i = 0; i < tallyingDetail.cargoPics.size(); i++) {
                picFileList.add(i, new File(tallyingDetail.cargoPics.get(i)));
            }
        }

        picGVAdapter = new PicGridViewAdapter(this, picFileList);
        picGV.setAdapter(picGVAdapter);
    }

    private void noSDCardExist() {
        ToastUtil.showToast(getResources().getString(R.string.no_sd_card), Toast.LENGTH_LONG);
        Act_TallyingDetail.this.finish();
    }

    private void startPreview(File photoFile) {
        Intent intent = new Intent(this, Act_ImagePreview.class);
        intent.putExtra("photoFile", photoFile);
        startActivityForResult(intent, 1);
    }

    private int getPicsRealCount() {
        // The trailing null slot is not a photo, so it is left out of the count.
        return picFileList.size() - 1;
    }

    /**
     * 弹出删除照片对话框
     */
    private void showDeleteDialog() {
        // The dialog is built once and reused; its confirm action reads currPicPosition at the
        // moment the user confirms.
        if (deleteDialog == null) {
            deleteDialog = new QueRenDialog(this);
            deleteDialog.setTitleText("删除提示");
            deleteDialog.setContentText("确定删除该照片？");
            deleteDialog.setButtonFuntion(new QueRenDialog.QuerenInterface() {
                @Override
                public void button1function() {
                    deleteDialog.dismiss();
                    // Long press opens this dialog only for positions below the real count, so the
                    // removed element is a real file and never the null slot.
                    File file = picFileList.remove(currPicPosition);
                    file.delete();
                    updateCargoPics();
                }

                @Override
                public void button2function() {
                    deleteDialog.dismiss();
                }
            });
        }
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    /**
     * 点击保存按钮时的逻辑处理
     */
    private void saveTallyingDetail() {
        String trayNoStr = trayNoEt.getText().toString();
        if (TextUtils.isEmpty(trayNoStr)) {
            AnimShakeUtil.shake(trayNoEt);
            return;
        }

        String cargoNameStr = cargoNameEt.getText().toString();
        if (TextUtils.isEmpty(cargoNameStr)) {
            AnimShakeUtil.shake(cargoNameEt);
            return;
        }

        String cargoNumbersStr = cargoNumbersEt.getText().toString();
        if (TextUtils.isEmpty(cargoNumbersStr)) {
            AnimShakeUtil.shake(cargoNumbersEt);
            return;
        }

        String cargoVolumsStr = cargoVolumsEt.getText().toString();
        if (TextUtils.isEmpty(cargoVolumsStr)) {
            AnimShakeUtil.shake(cargoVolumsEt);
            return;
        }

        String cargoWeightStr = cargoWeightEt.getText().toString();
        if (TextUtils.isEmpty(cargoWeightStr)) {
            AnimShakeUtil.shake(cargoWeightEt);
            return;
        }

        // The text is parsed as entered; a field that is not a number shakes and nothing is saved.
        EditText parsedEt = cargoNumbersEt;
        int cargoNumbers;
        double cargoVolums, cargoWeight;
        try {
            cargoNumbers = Integer.parseInt(cargoNumbersStr);
            // parsedEt moves ahead before each parse so the catch shakes the field that failed;
            // with count "12" and volume "abc", the volume field shakes.
            parsedEt = cargoVolumsEt;
            cargoVolums = Double.parseDouble(cargoVolumsStr);
            parsedEt = cargoWeightEt;
            cargoWeight = Double.parseDouble(cargoWeightStr);
        } catch (NumberFormatException e) {
            AnimShakeUtil.shake(parsedEt);
            return;
        }

        tallyingDetail.trayNo = trayNoStr;
        tallyingDetail.cargoName = cargoNameStr;
        tallyingDetail.cargoNumbers = cargoNumbers;
        tallyingDetail.cargoVolums = cargoVolums;
        tallyingDetail.cargoWeight = cargoWeight;
        // The photo paths are written into the entry before it is returned, so the result carries
        // the current photos.
        updateCargoPics();
        notifyTallingUpdate();
    }

    private void updateCargoPics() {
        ArrayList<String> picFilePathList = new ArrayList<String>();
        // Stops before the trailing null slot, so only real photo paths are collected.
        for (int i = 0; i < getPicsRealCount(); i++) {
            picFilePathList.add(picFileList.get(i).getAbsolutePath());
        }
        tallyingDetail.cargoPics = picFilePathList;
        picGVAdapter.notifyDataSetChanged();
        // Read by exitWithoutSave to decide whether an existing entry must still be returned.
        cargoPicsChanged = true;
    }

    /**
     * 通知理货数据有更新
     */
    private void notifyTallingUpdate() {
        ToastUtil.showToast("保存成功", Toast.LENGTH_LONG);
        Intent data = new Intent();
        data.putExtra(TallyingDetail.class.getSimpleName(), tallyingDetail);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 返回键监听
     */
    @Override
    public void onBackPressed() {
        exitWithoutSave();
    }

    /**
     * 不保存退出
     */
    private void exitWithoutSave() {
        // A new entry that is not saved has no record, so the photo files taken for it are
        // removed.
        if (isNewDetail) {
            deleteCargoFiles(); //清除掉多余的文件
            finish();
        } else {
            if (cargoPicsChanged) { //如果理货的图片发生变化，需要通知外面的列表去更新数据
                notifyTallingUpdate();
            } else {
                finish();
            }
        }
    }

    private void deleteCargoFiles() {
        for (int i = 0; i < getPicsRealCount(); i++) {
            FilePathUtil.deleteFile(picFileList.get(i));
        }
    }

    /**
     * 打开照相机
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 设置临时图片文件路径
        if (tempFile.exists() && tempFile.isFile()) {
            tempFile.delete();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        // Request code 0 is handled in onActivityResult as a finished shot.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: //拍照后返回
                    // Without a compressed photo nothing is added.
                    if (saveImageToUploadPath()) {
                        // Inserting at index 0 puts the newest photo first and keeps the null slot
                        // last.
                        picFileList.add(0, currPhotoFile);
                        updateCargoPics();
                    }
                    break;
                case 1: //预览照片
                    // The preview sends a replacement file under "newPhoto"; without it the photo
                    // at currPicPosition is left as it is.
                    if (data != null && data.getSerializableExtra("newPhoto") != null) {
                        currPhotoFile = (File) data.getSerializableExtra("newPhoto");
                        picFileList.set(currPicPosition, currPhotoFile);
                        updateCargoPics();
                    }
                    break;
                case 6: //扫一扫二维码获取到的返回
                    if (data != null) {
                        String trayNo = data.getStringExtra("result");
                        trayNoEt.setText(trayNo);
                        // Puts the cursor after the scanned tray number.
                        trayNoEt.setSelection(trayNo.length());
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 压缩照片，然后保存到上传目录
     */
    private boolean saveImageToUploadPath() {
        String toPath;
        try {
            // The upload file is named after the current time in milliseconds with a .jpeg suffix.
            toPath = FilePathUtil.getUploadPath() + System.currentTimeMillis() + ".jpeg";
        } catch (Exception e) {
            noSDCardExist();
            return false;
        }
        // The camera's temp image is compressed into toPath; a null result means failure, and the
        // caller then adds nothing.
        currPhotoFile = ImageCompressUtil.compressAndCopyImageFile(tempFile.getAbsolutePath(), toPath, 80);
        return currPhotoFile != null;
    }

    /**
     * 打开扫一扫
     */
    private void openZxingAct() {
        Intent openCameraIntent = new Intent(this, CaptureActivity.class);
        startActivityForResult(openCameraIntent, 6);
    }

    @Override
    protected void onDestroy() {
        // Only the camera's temp file is removed here; the compressed copies listed in the entry
        // are kept.
        FilePathUtil.deleteFile(tempFile);
        super.onDestroy();
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_btn:
                    exitWithoutSave(); //不保存退出
                    break;
                case R.id.scanLL:
                    openZxingAct(); //打开扫一扫
                    break;
                case R.id.saveBtn:
                    saveTallyingDetail(); //保存当前理货信息并退出
                    break;
            }
        }
    }

    private class PicItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            currPicPosition = position;
            int lastPosition = picFileList.size() - 1;
            // The last position is the null slot, and lastPosition equals the real photo count;
            // with eight photos the size is 9, lastPosition is 8 and a toast refuses another shot.
            if (position == lastPosition) {
                if (lastPosition == MAX_PICS_COUNT) {
                    ToastUtil.showToast("最多只能拍摄" + MAX_PICS_COUNT + "张照片", Toast.LENGTH_SHORT);
                } else {
                    takePhoto(); //拍照
                }
            } else { //预览图片
                startPreview(picFileList.get(position));
            }
        }
    }

    private class PicItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            currPicPosition = position;
            // Long presses on the null slot are ignored; returning true consumes the press either
            // way.
            if (position < getPicsRealCount()) {
                showDeleteDialog(); //选择删除图片
            }
            return true;
        }
    }
}
