/*
 * Shows JPEG and PNG images from the device media store in a grid, newest modified first, with a
 * complete button that counts selections and an original-size checkbox. The selection is kept in
 * the application-wide path list from ZKLApplication.getPicPath(), not in this activity. The
 * adapter receives the button and the checkbox. This activity re-reads that list to refresh both
 * labels on create, on resume and on each checkbox change. Complete returns to the activity whose
 * class name the application stored as the picture start activity.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.utils.ScreenUtils;
import com.beldabex.zukelai.utils.SharedPreferencesUtil;
import com.beldabex.zukelai.utils.Util;
import com.beldabex.zukelai.view.adapters.PhotoWallAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * 照片墙：显示手机里的图片，第一格拍照，勾选图片后点"完成"回到打开相册的界面
 */
public class PhotoWallActivity extends ZKLBaseActivity implements CompoundButton.OnCheckedChangeListener {

    private GridView mPhotoWall;
    private Button complete;
    private CheckBox isThumbnailCheckBox;
    private PhotoWallAdapter adapter;
    /**
     * Filled once in initData; the adapter is built over this list.
     */
    private ArrayList<String> imagePathList = new ArrayList<String>();

    @Override
    protected String setTitle() {
        return "相册";
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_photo_wall);
    }

    @Override
    protected void initIntent() {
    }

    @Override
    protected void initParams() {
        mPhotoWall = (GridView) findViewById(R.id.photo_wall_grid);
        complete = (Button) findViewById(R.id.complete);
        isThumbnailCheckBox = (CheckBox) findViewById(R.id.is_thumbnail);
    }

    @Override
    protected void initListener() {
        complete.setOnClickListener(this);
        isThumbnailCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    protected void setBt() {
        // The base class shows the quick-menu button by default; this screen hides it.
        button.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        ScreenUtils.initScreen(this);
        imagePathList.addAll(getImagePaths());
        adapter = new PhotoWallAdapter(this, imagePathList, complete, isThumbnailCheckBox);
        mPhotoWall.setAdapter(adapter);
        // initListener already attached the listener, so a stored true fires onCheckedChanged
        // here, which saves the same value and refreshes the labels. A stored false leaves the box
        // unchanged and fires nothing, so the next call is still needed.
        isThumbnailCheckBox.setChecked(SharedPreferencesUtil.getBoolean("isThumbnail", false));
        updateCompleteAndThumbnail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在查看大图的界面可能改了选择
        if (adapter != null) {
            // onResume also runs right after onCreate, when the adapter already exists, so this
            // refresh runs on first display too.
            adapter.notifyDataSetChanged();
            updateCompleteAndThumbnail();
        }
    }

    /**
     * 手机里的图片，按修改时间从新到旧
     */
    private ArrayList<String> getImagePaths() {
        ArrayList<String> paths = new ArrayList<String>();
        // Reads only the file path column, keeps only image/jpeg or image/png, and sorts by
        // modification time descending.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg", "image/png"},
                MediaStore.Images.Media.DATE_MODIFIED + " desc");
        // A null cursor yields an empty grid rather than an exception.
        if (cursor == null) {
            return paths;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            // Skips rows with an empty path and files that no longer exist on disk, so the grid
            // lists only readable files.
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                paths.add(path);
            }
        }
        cursor.close();
        return paths;
    }

    private void updateCompleteAndThumbnail() {
        ArrayList<String> picPath = ((ZKLApplication) getApplication()).getPicPath();
        // The count is shown against a fixed 4, the same cap as MAX_PIC_COUNT in ZKLApplication.
        // For example, 2 selected paths give "完成(2/4)".
        complete.setText("完成(" + picPath.size() + "/4)");
        String size = Util.totalPicSize(picPath);
        // The size is shown only when the box is checked and Util.totalPicSize returns something
        // other than empty or "0". A size string S then becomes "原图(S)"; otherwise the label is
        // plain "原图".
        if (isThumbnailCheckBox.isChecked() && !TextUtils.isEmpty(size) && !size.equals("0")) {
            isThumbnailCheckBox.setText("原图(" + size + ")");
        } else {
            isThumbnailCheckBox.setText("原图");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Persisted under "isThumbnail" so initData restores the choice the next time this screen
        // opens.
        SharedPreferencesUtil.saveBoolean("isThumbnail", isChecked);
        updateCompleteAndThumbnail();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拍照完成，预览照片
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, ShowPhotoActivity.class);
            intent.putExtra("path", adapter.getPicPath());
            intent.putExtra("isCamera", true);
            startAct(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complete:
                try {
                    // The target is looked up by the class name stored in the application. If that
                    // class is not found, the exception is only printed and the screen stays open.
                    Intent intent = new Intent(this, Class.forName(((ZKLApplication) getApplication()).getPictureStartActivity()));
                    // If the target is already in the back stack, CLEAR_TOP finishes everything
                    // above it, including this screen. SINGLE_TOP then delivers the intent to the
                    // existing instance instead of creating a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startAct(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
        // Still delegates to the base so the toolbar back button keeps working.
        super.onClick(v);
    }
}
