/*
 * Shows the detail page for one event, whose id arrives in the launching Intent, by posting that
 * id to a detail endpoint and parsing the JSON "result" into a ServiceCategoryInfor. fillView then
 * builds either an image carousel or a keynote-speaker panel, and fills in the time, cost, address
 * and apply-count fields. It also sets the main button to apply, cancel or closed. Clicks open the
 * map for the address, dial the organizer's number after a runtime permission check, open the
 * speaker's HTML intro, or reload after a failure. Apply and cancel post to a second endpoint,
 * then update the locally held model and redraw the button from it.
 */
package com.beldabex.zukelai.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.adapter.HomePagerAdapter;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.bean.ServiceCategoryInfor;
import com.beldabex.zukelai.dialog.ServiceHint;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.PicassoUtil;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceInforActivity extends ZKLBaseActivity {

    /**
     * Event id taken from the "id" extra, or -1 when the extra is missing; it is sent as a string
     * in the detail request.
     */
    private int id;

    private LinearLayout inforContent;
    private LinearLayout hospital;
    private ViewPager viewPager;
    private LinearLayout content;//演讲嘉宾信息父控件
    private TextView mTv_timer;//活动时间
    private ImageView mIv_speakIcon;//演讲人图片
    private TextView mTv_speakName;//演讲人名字
    private TextView mTv_speakJob;//演讲人职称
    private TextView mTv_speakOrg;//演讲人机构
    private TextView mTv_apply;//报名人数
    private TextView mTv_categoryName;//活动分类
    private RelativeLayout mRl_address;//地址选择框
    private TextView mTv_address;//地址
    private TextView mTv_title;//活动标题
    private TextView mTv_cost;//费用
    private LinearLayout recommend;//推荐理由父控件
    private TextView mTv_recommentContent;//推荐理由内容
    private TextView mTv_hospital; //医院简介内容
    private RelativeLayout mRl_apply;//报名控件
    private TextView mTv_applyContent;//报名控件文字
    private ImageView mIv_applyImg;//报名控件图标
    private TextView mTv_kefu;//客服电话
    private TextView mTv_serviceOrg;//主办方


    /**
     * Network-error panel that takes the place of inforContent after a failed or errored request;
     * its refresh button calls initData again.
     */
    private LinearLayout mPoorNetWork;
    private Button mRefresh;

    /**
     * Keeps its default false until setApply runs, and setApply changes it only when is_apply is
     * 0, 1 or 2.
     */
    private boolean isApply;//点击主按钮时是报名(true)还是取消报名(false)

    /**
     * Carousel pages, one per URL in the response's imageList; the list is handed to
     * HomePagerAdapter, so pages added here are the pages the pager shows.
     */
    private List<ImageView> imageViewList = new ArrayList<>();

    private ServiceCategoryInfor serviceCategoryInfor;
    private HomePagerAdapter mHomePagerAdapter;
    /**
     * handler and service drive the carousel auto-scroll; they are created only when there is more
     * than one image, and onDestroy removes the pending callback.
     */
    private Handler handler;
    private Service service;

    @Override
    protected Object setTitle() {
        return "活动详情";
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_service_infor);
    }

    @Override
    protected void initIntent() {
        //获取intent
        Intent intent = getIntent();
        //获取id
        id = intent.getIntExtra("id", -1);
    }

    @Override
    protected void initParams() {
        //父控件
        inforContent = (LinearLayout) findViewById(R.id.content);
        //轮播控件
        viewPager = (ViewPager) findViewById(R.id.service_infor_viewpager);
        //简介父控件
        content = (LinearLayout) findViewById(R.id.service_infor_speak);
        //演讲嘉宾头像
        mIv_speakIcon = (ImageView) findViewById(R.id.icon);
        //演讲嘉宾姓名
        mTv_speakName = (TextView) findViewById(R.id.speak_name);
        //演讲嘉宾职位
        mTv_speakJob = (TextView) findViewById(R.id.speak_job);
        //演讲嘉宾机构(医院)
        mTv_speakOrg = (TextView) findViewById(R.id.speak_org);
        //演讲时间
        mTv_timer = (TextView) findViewById(R.id.service_timer);
        //报名人数
        mTv_apply = (TextView) findViewById(R.id.apply_content);
        //演讲分类名
        mTv_categoryName = (TextView) findViewById(R.id.category_name);
        //地址展示框
        mRl_address = (RelativeLayout) findViewById(R.id.service_act_addresses);
        //地址
        mTv_address = (TextView) findViewById(R.id.service_act_address);
        //活动标题
        mTv_title = (TextView) findViewById(R.id.service_title);
        //花费(费用)
        mTv_cost = (TextView) findViewById(R.id.service_cost);
        //推荐理由父控件
        recommend = (LinearLayout) findViewById(R.id.recommend_info);
        //推荐理由内容
        mTv_recommentContent = (TextView) findViewById(R.id.recommend_content);
        //医院简介父控件
        hospital = (LinearLayout) findViewById(R.id.hospital_info);
        //医院简介内容
        mTv_hospital = (TextView) findViewById(R.id.hospital_ser);
        //报名控件
        mRl_apply = (RelativeLayout) findViewById(R.id.apply);
        //报名控件文字
        mTv_applyContent = (TextView) findViewById(R.id.service_button);
        //报名控件图标
        mIv_applyImg = (ImageView) findViewById(R.id.apply_img);
        //客服
        mTv_kefu = (TextView) findViewById(R.id.service_kefu);
        //主办方名字
        mTv_serviceOrg = (TextView) findViewById(R.id.service_org);

        //请求数据失败父控件
        mPoorNetWork = (LinearLayout) findViewById(R.id.network_poor);
        //刷新按钮
        mRefresh = (Button) mPoorNetWork.findViewById(R.id.refresh_network);
        //父控件隐藏
        mPoorNetWork.setVisibility(View.GONE);

    }

    @Override
    protected void initListener() {
        //地址选择框
        mRl_address.setOnClickListener(this);
        //主按钮
        mRl_apply.setOnClickListener(this);
        //电话按钮
        mTv_kefu.setOnClickListener(this);
        //刷新数据按钮
        mRefresh.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        // map is shared with clickApply, so it is cleared before each request to keep one call's
        // keys out of the next.
        map.clear();
        map.put("id", Integer.toString(id));
        ZKLApplication.getOkHttpClientManager().postRequest("https://m.app-host.example/apis/support/detail.action", map)
                .enqueue(new ZKLCallback(ServiceInforActivity.this, progress) {

            @Override
            protected void requestSucess(String json) {
                LogUtils.d("CESHI", json);
                inforContent.setVisibility(View.VISIBLE);
                mPoorNetWork.setVisibility(View.GONE);
                // When the body has no "result" text at all, nothing is parsed and neither the
                // content nor the error panel changes after being made visible above.
                if (json.contains("result")) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String result = jsonObject.getString("result");
                        // An empty result skips parsing and fillView, leaving serviceCategoryInfor
                        // as it was.
                        if (!TextUtils.isEmpty(result)) {
                            serviceCategoryInfor = new Gson().fromJson(result,
                                    ServiceCategoryInfor.class);
                            // imageList is read from the top-level object, next to result, not
                            // from inside it.
                            if (json.contains("imageList")) {
                                String imageList = jsonObject.getString("imageList");
                                LogUtils.d("CESHI", imageList);
                                List<String> stringList = new Gson().fromJson(imageList,
                                        new TypeToken<List<String>>() {
                                        }.getType());
                                LogUtils.d("CESHI", "stringList ==" + stringList.size());
                                for (String s : stringList) {
                                    // Each URL gets its own ImageView; FIT_XY stretches the
                                    // picture to fill the page regardless of its aspect ratio.
                                    ImageView image = new ImageView(UIUtils.getContext());
                                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                                    PicassoUtil.setImage(s, image);
                                    imageViewList.add(image);
                                }
                            }
                            // fillView runs after imageViewList is filled, so initViewPager sees
                            // every image when it decides whether to start the timer.
                            fillView();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // 回复缺项：换成网络异常页，可点刷新重试
                        requestFail();
                    }

                }
            }

            @Override
            protected void requestFail() {
                super.requestFail();
                // Hides the detail content and shows the retry panel in its place.
                inforContent.setVisibility(View.GONE);
                mPoorNetWork.setVisibility(View.VISIBLE);
            }

            @Override
            protected void requestError() {
                super.requestError();
                // The swap is posted to the main thread because views may only be changed there.
                UIUtils.runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        inforContent.setVisibility(View.GONE);
                        mPoorNetWork.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    private void fillView() {
        // keynote_speaker 0 shows the image carousel; any value of 1 or more shows the speaker
        // panel and hospital intro instead. A negative value matches neither branch and leaves
        // these views as the layout set them.
        if (serviceCategoryInfor.keynote_speaker == 0) {
            viewPager.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
            hospital.setVisibility(View.GONE);
            initViewPager();
        } else if (serviceCategoryInfor.keynote_speaker >= 1) {
            viewPager.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            hospital.setVisibility(View.VISIBLE);
            initSpeakInfor();
        }

        // Decides the button state from end_time before the other fields are filled.
        initApply();

        // start_time and end_time are formatted as epoch milliseconds. A start at 09:00 and an end
        // at 11:30 render as the start's full date plus "09:00 ~ 11:30"; the end date is never
        // shown.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = simpleDateFormat.format(serviceCategoryInfor.start_time) + " ~ ";
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm");
        time += simpleDateFormat2.format(serviceCategoryInfor.end_time);
        //活动时间
        mTv_timer.setText(time);
        //客服
        mTv_kefu.setText(serviceCategoryInfor.organizerDetail.contactWay);
        //活动标题
        mTv_title.setText(serviceCategoryInfor.title);
        //报名人数
        ApplyNum();
        //活动类别
        mTv_categoryName.setText(serviceCategoryInfor.category_name);
        //地址
        mTv_address.setText(serviceCategoryInfor.address);
        //推荐
        if (TextUtils.isEmpty(serviceCategoryInfor.recommend_reason)) {
            // With no recommend reason the whole recommend block is hidden.
            recommend.setVisibility(View.GONE);
        } else {
            recommend.setVisibility(View.VISIBLE);
            // The reason is rendered as HTML, so tags in it become styling.
            mTv_recommentContent.setText(Html.fromHtml(serviceCategoryInfor.recommend_reason));
        }
        //主办方
        mTv_serviceOrg.setText(serviceCategoryInfor.organizerDetail.name);
        //费用
        if (serviceCategoryInfor.cost == 0) {
            // A cost of 0 shows the free label in green; any other value shows "￥" plus the number
            // in red, e.g. 30 gives "￥30".
            mTv_cost.setText("免费");
            mTv_cost.setTextColor(UIUtils.getColor(R.color.color_42d654));
        } else {
            mTv_cost.setText("￥" + serviceCategoryInfor.cost);
            mTv_cost.setTextColor(UIUtils.getColor(R.color.red));
        }
    }

    /**
     * 报名人数
     */
    private void ApplyNum() {
        // limit_amount 0 means no cap is printed. For example, apply_amount 12 with limit_amount
        // 50 gives the apply text with a red 12, followed by "(限 50人)".
        if (serviceCategoryInfor.limit_amount == 0) {
            mTv_apply.setText(Html.fromHtml("已有<font color=\"#ff0000\">" + serviceCategoryInfor.apply_amount + "</font>人报名"));
        } else {
            mTv_apply.setText(Html.fromHtml("已有<font color=\"#ff0000\">" + serviceCategoryInfor.apply_amount + "</font>人报名(限 " + serviceCategoryInfor.limit_amount + "人)"));
        }
    }

    /**
     * Fills the speaker panel; the organizer name is used as the speaker's institution, and the
     * panel only becomes clickable here, so its click case in onClick is reachable only after this
     * runs.
     */
    private void initSpeakInfor() {
        //演讲嘉宾头像
        PicassoUtil.setImage(serviceCategoryInfor.keynoteSpeaker.image, mIv_speakIcon);
        //演讲嘉宾姓名
        mTv_speakName.setText(serviceCategoryInfor.keynoteSpeaker.name);
        //演讲嘉宾职称
        mTv_speakJob.setText(serviceCategoryInfor.jobTitle.name);
        //演讲嘉宾机构
        mTv_speakOrg.setText(serviceCategoryInfor.organizerDetail.name);
        //演讲嘉宾基本资料父控件
        content.setOnClickListener(this);
        //医院简介
        mTv_hospital.setText(Html.fromHtml(serviceCategoryInfor.organizerDetail.instruction));
    }

    private void initApply() {
        // end_time is compared with the current epoch milliseconds; an event that has not yet
        // ended, including one ending right now, keeps the button active.
        long currentTime = System.currentTimeMillis();
        //结束时间   >=   当前时间
        if (serviceCategoryInfor.end_time >= currentTime) {
            setApply();
        } else {
            //报名控件图标消失
            mIv_applyImg.setVisibility(View.GONE);
            //报名控件文字
            mTv_applyContent.setText("报名已结束");
            //报名控件颜色
            mRl_apply.setBackgroundColor(UIUtils.getColor(R.color.color_999));
            //主按钮通道关闭
            mRl_apply.setEnabled(false);
        }
    }

    /**
     * 设置报名或取消报名
     */
    private void setApply() {
        // is_apply 1 means already registered, so the button offers cancellation; 0 and 2 both
        // offer registration.
        if (serviceCategoryInfor.is_apply == 1) {
            //取消报名
            isApply = false;
            //主按钮颜色
            mRl_apply.setBackgroundColor(Color.GREEN);
            //主按钮文字
            mTv_applyContent.setText("取消报名");
            mIv_applyImg.setImageDrawable(UIUtils.getDrawable(R.drawable.icon_quxiao));
        } else if (serviceCategoryInfor.is_apply == 0 || serviceCategoryInfor.is_apply == 2) {
            //报名
            isApply = true;
            //主按钮颜色
            mRl_apply.setBackgroundColor(Color.RED);
            //主按钮文字
            mTv_applyContent.setText("立即报名");
            mIv_applyImg.setImageDrawable(UIUtils.getDrawable(R.drawable.icon_queren));
        }
    }

    private void initViewPager() {
        // The adapter is created once and reused, so a refresh reattaches the same adapter over
        // the same list.
        if (mHomePagerAdapter == null) {
            mHomePagerAdapter = new HomePagerAdapter(imageViewList);
        }
        viewPager.setAdapter(mHomePagerAdapter);

        //设置定时器，每隔3秒自动滑动一次
        if (imageViewList.size() > 1) {
            // With zero or one image there is nothing to scroll to, so no timer is started.
            setTimer();
        }
    }

    private void setTimer() {
        handler = new Handler();
        service = new Service();
        // The first auto-advance happens 3000 ms from now; Service then reschedules itself.
        handler.postDelayed(service, 3000);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Dispatches on view id; super.onClick runs first so the base activity handles its own
        // views.
        switch (v.getId()) {
            //演讲嘉宾简介父控件
            case R.id.service_infor_speak:
                clickSpeakIntro();
                break;
            //地址框
            case R.id.service_act_addresses:
                toBaiduMap();
                break;
            //电话
            case R.id.service_kefu:
                requestPer();
                break;
            //主按钮(报名按钮)
            case R.id.apply:
                // Registering goes straight to the request; cancelling first shows a ServiceHint
                // dialog, and clickApply runs only from its affirm callback.
                if (isApply) {
                    LogUtils.d("CESHI", "立即报名");
                    clickApply();
                } else {
                    LogUtils.d("CESHI", "取消报名");
                    new ServiceHint(ServiceInforActivity.this, R.layout.dialog_regist1_hint, new ServiceHint.OnClickAffirmListener() {
                        @Override
                        public void affirm() {
                            //取消报名
                            clickApply();
                        }
                    });
                }
                break;
            //刷新数据
            case R.id.refresh_network:
                // Retry reruns the same detail request with the same id.
                initData();
                break;
        }
    }

    /**
     * 点击演讲嘉宾简介父控件
     */
    private void clickSpeakIntro() {
        //跳转到html界面
        Intent intent = new Intent(UIUtils.getContext(), ServiceToHtmlActivity.class);
        // The speaker memo is passed as "infor" and shown by ServiceToHtmlActivity.
        intent.putExtra("infor", serviceCategoryInfor.keynoteSpeaker.memo);
        intent.putExtra("title", "医生简介");
        startActivity(intent);
    }

    /**
     * 请求打电话权限
     */
    private void requestPer() {
        // From Android M on, CALL_PHONE is a runtime permission and must be granted before
        // dialing; older versions dial directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkCallPhonePermission = ActivityCompat.checkSelfPermission(ServiceInforActivity.this, Manifest.permission.CALL_PHONE);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                // Request code 111 is the value onRequestPermissionsResult matches to resume the
                // call.
                ActivityCompat.requestPermissions(ServiceInforActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 111);
            } else {
                call();
            }
        } else {
            call();
        }
    }

    /**
     * 打电话
     */
    public void call() {
        try {
            // ACTION_CALL dials immediately with the organizer's contactWay; a SecurityException
            // from a revoked permission is caught so the tap has no effect.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + serviceCategoryInfor.organizerDetail.contactWay));
            startActivity(intent);
        } catch (SecurityException e) {
        }
    }

    /**
     * 请求权限处理
     * 请求码处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.d("CESHI", "1");
        switch (requestCode) {
            case 111:
                // An empty grantResults array counts as denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtils.d("CESHI", "2");
                    //权限已授予
                    call();
                } else {
                    LogUtils.d("CESHI", "3");
                    ToastUtil.toast("请求被拒绝!");
                }
                break;
        }
        // Passed on to the base class for any other request codes.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 点击报名
     */
    private void clickApply() {
        map.clear();
        // Sends the model's own id, not the Intent id, and "apply" as "true" to register or
        // "false" to cancel, taken from isApply.
        map.put("id", Integer.toString(serviceCategoryInfor.id));
        map.put("apply", Boolean.toString(isApply));
        ZKLApplication.getOkHttpClientManager().postRequest("https://m.app-host.example/apis/support/apply.action", map)
                .enqueue(new ZKLCallback(ServiceInforActivity.this, progress) {
            @Override
            protected void requestSucess(String json) {
                LogUtils.d("CESHI", json);
                // isApply has not changed since the request was sent, so it still tells which
                // action succeeded. Example: apply_amount 12 becomes 13 after registering and goes
                // back to 12 after cancelling.
                if (isApply) {
                    ToastUtil.toast("报名成功！");
                    serviceCategoryInfor.is_apply = 1;
                    serviceCategoryInfor.apply_amount++;
                    //设置报名人数
                    ApplyNum();
                } else {
                    ToastUtil.toast("报名已取消！");
                    serviceCategoryInfor.is_apply = 0;
                    serviceCategoryInfor.apply_amount--;
                    //设置报名人数
                    ApplyNum();
                }
                // Redraws the button from the updated is_apply, which also flips isApply for the
                // next tap.
                setApply();
            }

            @Override
            protected void requestFail() {
                super.requestFail();
            }

            @Override
            protected void requestError() {
                super.requestError();
            }
        });
    }

    /**
     * 百度地图页面
     */
    private void toBaiduMap() {
        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(getApplicationContext());
        Intent intent = new Intent(UIUtils.getContext(),
                BaiduMapActivity.class);
        String city = null;
        // Areas 2 to 5 map to a city name; any other area leaves city null, and the null is still
        // put in the Intent.
        switch (serviceCategoryInfor.area) {
            case 2:
                city = "上海市";
                break;
            case 3:
                city = "南京市";
                break;
            case 4:
                city = "成都市";
                break;
            case 5:
                city = "北京市";
                break;
        }
        intent.putExtra("city", city);
        intent.putExtra("address", serviceCategoryInfor.address);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending scroll callback so the runnable stops touching the pager after the
        // activity is gone.
        if (handler != null) {
            handler.removeCallbacks(service);
            handler = null;
        }
    }

    class Service implements Runnable {
        @Override
        public void run() {
            // Advances one page and wraps from the adapter's last page to 0; with 3 pages the
            // order is 0, 1, 2, 0.
            int idex = viewPager.getCurrentItem();
            if (idex == mHomePagerAdapter.getCount() - 1) {
                idex = 0;
            } else {
                idex++;
            }
            viewPager.setCurrentItem(idex);
            // Reposts itself, so scrolling continues every 3000 ms until onDestroy removes it.
            handler.postDelayed(this, 3000);
        }
    }
}
