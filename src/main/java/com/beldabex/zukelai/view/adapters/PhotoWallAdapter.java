/*
 * Feeds a photo grid whose first cell opens the camera and whose other cells show the images in
 * imagePathList, each with a check box. Selections live in the application's picture-path list,
 * capped at four. Every change rewrites the complete button's counter and the original-image check
 * box's size label. The camera cell stores the path it asks the camera to write to, which the
 * hosting activity can read through getPicPath once the result for request code 1 comes back.
 */
package com.beldabex.zukelai.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.activity.ShowAlbumPicturesActivity;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.utils.SDCardImageLoader;
import com.beldabex.zukelai.utils.ScreenUtils;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.Util;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PhotoWallAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<String> imagePathList = null;

    private Button complete;

    private CheckBox isThumbnailCheckBox;

    private SDCardImageLoader loader;

    private String picPath;

    public PhotoWallAdapter(Context context, ArrayList<String> imagePathList, Button complete, CheckBox isThumbnailCheckBox) {
        this.context = context;
        this.imagePathList = imagePathList;
        this.complete = complete;
        this.isThumbnailCheckBox = isThumbnailCheckBox;
        loader = new SDCardImageLoader(ScreenUtils.getScreenW(),
                ScreenUtils.getScreenH());
    }

    @Override
    public int getCount() {
        // The extra slot is the camera cell, so position p greater than 0 shows imagePathList
        // entry p - 1. An empty list still yields one cell.
        return imagePathList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The camera cell is always inflated fresh and never gets a tag, so the recycle check
        // below rejects it and image cells never reuse it.
        if (position == 0) {
            convertView = LayoutInflater.from(context).inflate(R.layout.photo_wall_item, null);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.photo_wall_item_photo);
            imageView.setImageResource(R.drawable.camerared);
            imageView.setBackgroundColor(Color.WHITE);
            imageView.setScaleType(ScaleType.CENTER);
            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int picCount = ((ZKLApplication) ((Activity) context).getApplication()).getPicPath().size();
                    if (picCount < 4) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File dir = new File(Environment.getExternalStorageDirectory(), "ZKLPicture/");

                        // The camera app is told to write into this folder, so the folder is
                        // created first if it is missing.
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        DateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                        // The file is named from the current time in the yyyy-MM-dd-HH-mm-ss
                        // pattern plus .png, inside ZKLPicture on external storage. Its path is
                        // kept in picPath before the camera launches, so getPicPath can return it
                        // when the result arrives.
                        File file = new File(Environment.getExternalStorageDirectory(), "ZKLPicture/" + format.format(System.currentTimeMillis()) + ".png");
                        picPath = file.getPath();
                        Uri uri = Uri.fromFile(file);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        ((Activity) context).startActivityForResult(intent, 1);
                    } else {
                        ToastUtil.toast("图片张数不可超过4张");
                    }
                }
            });
            convertView.findViewById(R.id.photo_wall_item_cb).setVisibility(View.GONE);
        } else {
            ViewHolder holder;
            final String filePath = imagePathList.get(position - 1);
            // A null view, or one without a holder tag such as the camera cell, gets a fresh
            // layout and a new holder.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.photo_wall_item, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.photo_wall_item_photo);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.photo_wall_item_cb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.checkBox.setTag(R.id.tag_first, position - 1);
            // The image view is stored in the check box's tag so the listener can reach it from
            // the button it is given.
            holder.checkBox.setTag(R.id.tag_second, holder.imageView);
            // The listener is attached before the check state is set at the end of getView.
            // setChecked therefore runs it whenever the recycled box's state differs from this
            // path's selection; when the states already match, it does not fire.
            holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    Integer p = (Integer) buttonView.getTag(R.id.tag_first);
                    ImageView image = (ImageView) buttonView
                            .getTag(R.id.tag_second);
                    if (isChecked) {
                        // If addPicPath returns false, the path was not added and the box is
                        // unchecked again. That unchecking reruns this listener with isChecked
                        // false before the return skips the tint.
                        boolean added = ((ZKLApplication) ((Activity) context).getApplication()).addPicPath(filePath);
                        if (!added) {
                            ToastUtil.toast("图片张数不可超过4张");
                            buttonView.setChecked(false);
                            return;
                        }
                        // The counter reads the list size after the change, e.g. "完成(3/4)" with
                        // three pictures selected.
                        complete.setText("完成(" + ((ZKLApplication) ((Activity) context).getApplication())
                                .getPicPath().size()
                                + "/4)");
                    } else {
                        ((ZKLApplication) ((Activity) context).getApplication()).removePicPath(filePath);
                        complete.setText("完成(" + ((ZKLApplication) ((Activity) context).getApplication())
                                .getPicPath().size()
                                + "/4)");
                    }
                    if (isThumbnailCheckBox.isChecked()) {
                        ArrayList<String> picPaths = ((ZKLApplication) ((Activity) context).getApplication()).getPicPath();
                        String totalSize = Util.totalPicSize(picPaths);

                        // The size label shows only when the original-image box is checked and
                        // Util.totalPicSize returns a non-empty value other than "0". Otherwise
                        // the plain label is restored.
                        if(!TextUtils.isEmpty(totalSize) && !totalSize.equals("0")){
                            isThumbnailCheckBox.setText("原图(" + totalSize + ")");
                        }else{
                            isThumbnailCheckBox.setText("原图");
                        }
                    } else {
                        isThumbnailCheckBox.setText("原图");
                    }
                    if (isChecked) {
                        image.setColorFilter(context.getResources().getColor(
                                R.color.image_checked_bg));
                    } else {
                        image.setColorFilter(null);
                    }
                }
            });
            holder.imageView.setTag(filePath);
            // Tapping the picture opens the viewer with the whole path list and the tapped path;
            // it does not change the selection, which only the check box does.
            holder.imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, ShowAlbumPicturesActivity.class);
                    intent.putExtra("list", imagePathList);
                    intent.putExtra("path", filePath);
                    context.startActivity(intent);
                }
            });
            loader.loadImage(4, filePath, holder.imageView);
            // The check state is rebuilt from the application's list on every bind, so scrolling
            // does not lose selections.
            if (((ZKLApplication) ((Activity) context).getApplication()).getPicPath().contains(
                    filePath)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView imageView;
        CheckBox checkBox;
    }

    public String getPicPath() {
        return picPath;
    }

}
