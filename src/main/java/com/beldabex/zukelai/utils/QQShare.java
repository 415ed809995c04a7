/*
 * Shares a link with title, summary and image to QQ or to Qzone through the Tencent SDK, all
 * triggered from the constructor. The constructor first checks that the QQ package is installed.
 * If it is missing, it shows a toast and dismisses the progress of the calling activity, which
 * must be a ZKLBaseActivity. Otherwise it creates the Tencent instance, builds a Bundle for the
 * chosen type and posts the SDK call to the main thread. One listener turns cancel, success and
 * failure into toasts and dismisses the progress.
 */
package com.beldabex.zukelai.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * qq以及qqzone的分享
 */

public class QQShare {
    /**
     * Share type codes read by the constructor's switch; the QQ_SHARE value is also what is sent
     * to the SDK as req_type.
     */
    public static final int QQ_SHARE = 1;
    public static final int QZONE_SHARE = 2;
    private final String packageName = "com.tencent.mobileqq";

    private Tencent mTencent;
    private Activity activity;
    private String targetUrl;
    private String imageUrl;
    private String title;
    private String summary;
    private String appName;
    private String appid = "YOUR_QQ_APP_ID";//应用ID
    private int shareType = QQShare.QQ_SHARE;// 分享类型
    /**
     * Passed unchanged to the SDK as cflag in QQ shares.
     */
    private int mExtarFlag = 0x00;
    /**
     * Shared by both share paths. Each callback casts activity to ZKLBaseActivity, so any other
     * Activity type throws ClassCastException when a result arrives.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            if (shareType != 5) {
                ToastUtil.productShareToast(R.string.share_cancel, R.drawable.failed);
                ((ZKLBaseActivity) activity).dismissProgress();
            }
        }
        @Override
        public void onComplete(Object response) {
            ToastUtil.productShareToast(R.string.share_success, R.drawable.share_duigou);
            ((ZKLBaseActivity) activity).dismissProgress();
        }

        @Override
        public void onError(UiError e) {
            ToastUtil.productShareToast(R.string.share_failed, R.drawable.failed);
            ((ZKLBaseActivity) activity).dismissProgress();
        }

    };

    /**
     * QQ以及空间的分享
     * @param activity
     * @param shareType
     * @param targetUrl
     * @param imageUrl
     * @param title
     * @param summary
     * @param appName
     */
    public QQShare(Activity activity, int shareType, String targetUrl, String imageUrl, String title, String summary, String appName) {
        this.activity = activity;
        this.targetUrl = targetUrl;
        this.imageUrl = imageUrl;
        this.title = title;
        this.summary = summary;
        this.appName = appName;
        // Without QQ installed no Tencent instance is created, and mTencent stays null.
        if (!isApkInstalled(activity, packageName)) {
            ToastUtil.productShareToast("您的QQ未安装", R.drawable.failed);
            ((ZKLBaseActivity)activity).dismissProgress();
        } else {
            mTencent = Tencent.createInstance(appid, activity);
        // The switch reads the constructor parameter, not the field, so the field shareType keeps
        // QQ_SHARE. An unknown type shares nothing and leaves the progress showing.
        switch (shareType) {
            case QZONE_SHARE:
                shareQZone();
                break;
            case QQ_SHARE:
                shareQQ();
                break;
            default:
                break;
        }
        }
    }

    /**
     * 判斷qq是否在手機上存在
     */
    private boolean isApkInstalled(Context activity, String packageName) {
        boolean installed = false;
        try {
            // getApplicationInfo throws NameNotFoundException for an absent package.
            // GET_UNINSTALLED_PACKAGES also accepts packages removed with their data kept.
            activity.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    //QQ空间分享
    private void shareQZone() {
        //分享消息
        final Bundle params = new Bundle();
        // The field is set to QQ_SHARE, 1, before being sent as req_type to Qzone.
        shareType = QQ_SHARE;
        params.putInt("req_type", shareType);//分享类型
        params.putString("title", title);//分享标题
        params.putString("summary", summary);//分享的摘要
        params.putString("imageUrl", imageUrl);//分享图片的URL
        params.putString("targetUrl", targetUrl);//分享后点击的超链接
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(imageUrl);
        // "imageUrl" is put twice; Bundle keeps one value per key, so this list replaces the
        // single string put above.
        params.putStringArrayList("imageUrl", imageUrls);//分享图片的URL列表
        //执行分享内容
        doShareToQzone(params);
    }

    //QQ分享
    private void shareQQ() {
        //分享消息
        final Bundle params = new Bundle();
        params.putString("title", title);//分享标题
        params.putString("targetUrl", targetUrl);//分享后点击的超链接
        params.putString("summary", summary);//分享的摘要
        params.putString("imageUrl", imageUrl);//分享图片的URL
        params.putString("appName", appName);//分享应用名称
        // req_type here comes from the field, which still holds QQ_SHARE from its initializer.
        params.putInt("req_type", shareType); // 分享类型
        params.putInt("cflag", mExtarFlag);
        //执行分享内容
        doShareToQQ(params);
    }

    /**
     * QQ空间分享
     * @param params
     */
    private void doShareToQzone(final Bundle params) {
        // Posting to the main handler runs the SDK call on the UI thread. The null check skips the
        // call if no Tencent instance exists.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQzone(activity, params, qqShareListener);
                }
            }
        });
    }

    /**
     * QQ分享
     * @param params
     */
    private void doShareToQQ(final Bundle params) {
        // Same main-thread posting and null guard as the Qzone path, with the QQ share call.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQQ(activity, params, qqShareListener);
                }
            }
        });
    }

    /**
     * 分享回调方法
     * @return
     */
    public IUiListener getQqShareListener() {
        // Returns the single listener used by both share calls, so results handed to it reach the
        // same toasts and progress dismissal.
        return qqShareListener;
    }

}
