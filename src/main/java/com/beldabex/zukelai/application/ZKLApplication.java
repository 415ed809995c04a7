/*
 * Holds process-wide state shared by screens. The state covers a static application context and a
 * lazily created HTTP manager. It also covers the selected picture paths, capped at 4, and the
 * class name to return to after picking pictures. It keeps a map of live activities keyed by
 * simple class name, and the current payment amount and order number.
 */
package com.beldabex.zukelai.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.beldabex.zukelai.bean.OrderAmountAndOrderNumber;
import com.beldabex.zukelai.utils.OkHttpClientManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ZKLApplication extends Application {

    /**
     * 网络是否断开，true表示没有网络
     */
    public static boolean NETWORK_LINK_INTERRUPT = false;
    /**
     * 最多可选图片张数
     */
    private static final int MAX_PIC_COUNT = 4;

    /**
     * Set in onCreate; null before the application is created.
     */
    private static Context mContext;
    private static OkHttpClientManager mOkHttpClientManager;

    /**
     * 已选图片路径
     */
    private ArrayList<String> mPicPath = new ArrayList<String>();
    /**
     * 打开选图界面的Activity全类名，选图完成后返回此界面
     */
    private String mPictureStartActivity;
    /**
     * 打开的Activity，以类名为key
     */
    private Map<String, Activity> mActivityMap = new HashMap<String, Activity>();
    /**
     * 当前支付的订单金额和订单号
     */
    private OrderAmountAndOrderNumber mAmountAndNumber;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Synchronized so that concurrent first calls share a single instance.
     */
    public static synchronized OkHttpClientManager getOkHttpClientManager() {
        if (mOkHttpClientManager == null) {
            mOkHttpClientManager = new OkHttpClientManager();
        }
        return mOkHttpClientManager;
    }

    public ArrayList<String> getPicPath() {
        // Returns the live list, so callers see changes made by addPicPath and removePicPath
        // without fetching it again.
        return mPicPath;
    }

    /**
     * 添加图片
     * @return 超过4张时返回false
     */
    public boolean addPicPath(String path) {
        // A path already present counts as success without a second copy. For example, with 4
        // paths held, re-adding one of them returns true, while a fifth new path returns false.
        if (mPicPath.contains(path)) {
            return true;
        }
        if (mPicPath.size() >= MAX_PIC_COUNT) {
            return false;
        }
        mPicPath.add(path);
        return true;
    }

    public void removePicPath(String path) {
        mPicPath.remove(path);
    }

    public void cleanPath() {
        mPicPath.clear();
    }

    public String getPictureStartActivity() {
        return mPictureStartActivity;
    }

    public void setPictureStartActivity(String pictureStartActivity) {
        mPictureStartActivity = pictureStartActivity;
    }

    public void addActivity(Activity activity) {
        // The key is the simple class name, so a newer instance of the same class replaces the
        // older entry.
        mActivityMap.put(activity.getClass().getSimpleName(), activity);
    }

    public void removeActivity(Activity activity) {
        String key = activity.getClass().getSimpleName();
        //同名的新界面已经打开时不移除
        if (mActivityMap.get(key) == activity) {
            mActivityMap.remove(key);
        }
    }

    public Activity getActivity(String simpleName) {
        return mActivityMap.get(simpleName);
    }

    public OrderAmountAndOrderNumber getmAmountAndNumber() {
        return mAmountAndNumber;
    }

    public void setmAmountAndNumber(OrderAmountAndOrderNumber amountAndNumber) {
        mAmountAndNumber = amountAndNumber;
    }
}
