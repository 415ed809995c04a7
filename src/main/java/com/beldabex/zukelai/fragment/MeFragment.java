/*
 * Shows the account tab: a header that switches between a login prompt and the member's profile,
 * plus entry rows that open order lists, coupons, points, reviews, help, settings and an about
 * page. The header is driven by mCurrentState, which is first guessed from the stored token and
 * then settled by the member-info response (plain login versus VIP). selectView rebuilds the
 * header from that state. It is reached from initData, from pull-to-refresh (TopLoad), from login
 * or settings results in onActivityResult, and from a PassMessageEvent posted on EventBus. The
 * fragment registers with EventBus and with MainActivity in onCreate and unregisters from EventBus
 * in onDestroy.
 */
package com.beldabex.zukelai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.activity.CouponActivity;
import com.beldabex.zukelai.activity.EvaluateCentreActivity;
import com.beldabex.zukelai.activity.HelpActivity;
import com.beldabex.zukelai.activity.IntegralActivity;
import com.beldabex.zukelai.activity.LoginActivity;
import com.beldabex.zukelai.activity.MainActivity;
import com.beldabex.zukelai.activity.SettingActivity;
import com.beldabex.zukelai.activity.ToVipActivity;
import com.beldabex.zukelai.activity.UserInformationActivity;
import com.beldabex.zukelai.activity.UserServiceActivity;
import com.beldabex.zukelai.activity.WebViewActivity;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseRefreshFragment;
import com.beldabex.zukelai.bean.Member;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.event.PassMessageEvent;
import com.beldabex.zukelai.impl.RefreshImpl;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.SharedPreferencesUtil;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.view.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 功能:我的界面
 */
public class MeFragment extends ZKLBaseRefreshFragment implements View.OnClickListener, RefreshImpl.TopRefreshImpl {

    /**
     * Container whose only child is the header layout; selectView empties it and inflates a new
     * one on every call.
     */
    private FrameLayout mFl_information;
    private RelativeLayout mRl_setting;
    /**
     * The mRl_ fields are TextViews or RelativeLayouts, matching the layout. All of them are click
     * targets handled by onClick.
     */
    private TextView mRl_coupon;
    private RelativeLayout mRl_help;
    private RelativeLayout mRl_order;
    private RelativeLayout mRl_zkl;
    private TextView mRl_unpay;
    private TextView mRl_untaken;
    private TextView mRl_unevaluate;

    private TextView mRl_integral;
    /**
     * These header views belong to the logged-in layout. They stay null until selectView runs with
     * ISLOGIN or VIPLOGIN, and they are re-bound on each such run.
     */
    private ImageButton mIb_vip;
    private TextView mTv_name;
    private CircleImageView mIb_icon;
    private TextView mTv_toVIP;
    private TextView mTv_userInformation;

    /**
     * Taken from the logged-out layout, so it is only set once selectView has run in UNLOGIN.
     */
    private ImageButton mIb_loginOrRegist;

    //标识未登录
    private final int UNLOGIN = 0;
    //标识已登录
    private final int ISLOGIN = 1;

    /**
     * Set when the member response has is_member equal to 1; the header then shows the VIP badge
     * and hides the become-member link.
     */
    private final int VIPLOGIN = 2;

    /**
     * Last member parsed from the member-info response; null until the first successful response.
     * It is passed to SettingActivity.
     */
    private Member mMember;

    //登录页面
    private final int LOGIN = 11;

    /**
     * Request codes for startActivityForResult. LOGIN and SETTING results are handled the same
     * way; USERINFORMATION results carry back a nickname.
     */
    private final int SETTING = 2;
    private final int USERINFORMATION = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration happens before any event can arrive and is undone in onDestroy.
        EventBus.getDefault().register(this);
        //把该fragment交给activity管理
        MainActivity mainActivity = (MainActivity) getActivity();
        // Casts the host to MainActivity, so this fragment can only be hosted there. MainActivity
        // is given a reference to this instance.
        mainActivity.setMeFragment(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Chooses which header selectView builds. It is changed by token checks, the member-info
     * response and the logout event.
     */
    private int mCurrentState = UNLOGIN;

    @Override
    protected View setInflaterView(LayoutInflater inflater) {
        // Wraps the inflated layout in the base class's swipe-refresh layout with this as the
        // TopRefreshImpl, so a pull calls TopLoad.
        return super.initRefeshlayout(this,
                inflater.inflate(R.layout.fragment_me, null),
                R.id.listview_SwipeRefresh);
    }

    @Override
    protected void initPrarms(View view) {

        mFl_information = (FrameLayout) view.findViewById(R.id.information);
        mRl_setting = (RelativeLayout) view.findViewById(R.id.setting);
        mRl_coupon = (TextView) view.findViewById(R.id.coupon);
        mRl_integral = (TextView) view.findViewById(R.id.integral);
        // The coupon entry is hidden as soon as it is found, although its click listener is still
        // registered below.
        mRl_coupon.setVisibility(View.GONE);
        mRl_help = (RelativeLayout) view.findViewById(R.id.help_center);
        mRl_order = (RelativeLayout) view.findViewById(R.id.order);
        mRl_zkl = (RelativeLayout) view.findViewById(R.id.zkl);
        mRl_unpay = (TextView) view.findViewById(R.id.unpay);
        mRl_untaken = (TextView) view.findViewById(R.id.untaken);
        mRl_unevaluate = (TextView) view.findViewById(R.id.unevaluate);

        // A missing token can only force UNLOGIN here. A present token does not set a logged-in
        // state; that waits for the member-info response requested from initData.
        String token = SharedPreferencesUtil.getString("token", null);
        if (TextUtils.isEmpty(token)) {
            mCurrentState = UNLOGIN;
        }

    }

    @Override
    protected void registListener() {
        // Header views are not wired here because they do not exist yet; selectView sets their
        // listeners each time it inflates them.
        mRl_setting.setOnClickListener(this);
        mRl_coupon.setOnClickListener(this);
        mRl_integral.setOnClickListener(this);
        mRl_help.setOnClickListener(this);
        mRl_order.setOnClickListener(this);
        mRl_unpay.setOnClickListener(this);
        mRl_untaken.setOnClickListener(this);
        mRl_zkl.setOnClickListener(this);
        mRl_unevaluate.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The token only picks the path. With a token, the server response decides between ISLOGIN
        // and VIPLOGIN before the header is built.
        String token = SharedPreferencesUtil.getString("token", null);

        //没有登录
        if (TextUtils.isEmpty(token)) {
            mCurrentState = UNLOGIN;
            //初始化界面
            selectView();
        } else {
            //已登录
            getUserInfor();
        }

    }

    @Override
    public void onClick(View v) {
        // Each entry that needs an account reads the token at click time, so a logout elsewhere
        // takes effect at once. Without a token it opens LoginActivity for result instead.
        switch (v.getId()) {
            case R.id.coupon:

                String token1 = SharedPreferencesUtil.getString("token", null);

                if (!TextUtils.isEmpty(token1)) {
                    Intent intent4 = new Intent(UIUtils.getContext(), CouponActivity.class);
                    startActivity(intent4);
                } else {
                    login();

                }
                break;
            case R.id.order:
                //所有订单
                String token = SharedPreferencesUtil.getString("token", null);

                if (!TextUtils.isEmpty(token)) {
                    Intent intent2 = new Intent(UIUtils.getContext(), WebViewActivity.class);
                    intent2.putExtra("model", WebViewActivity.ORDER_MANAGEMENT);
                    // ORDER_MANAGEMENT mode tells WebViewActivity which page type it is showing;
                    // the url extra is the order-list page.
                    intent2.putExtra("url", "http://m.rental.example/center/order_h5/list.html");
                    startActivity(intent2);
                } else {
                    login();
                }
                break;
            case R.id.unpay:
                //未支付
                String token2 = SharedPreferencesUtil.getString("token", null);

                if (!TextUtils.isEmpty(token2)) {
                    Intent intent3 = new Intent(UIUtils.getContext(), WebViewActivity.class);
                    intent3.putExtra("model", WebViewActivity.ORDER_MANAGEMENT);
                    // Same order-list page as the all-orders entry, with an order_status query
                    // parameter that filters the list.
                    intent3.putExtra("url", "http://m.rental.example/center/order_h5/list.html?order_status=0");
                    startActivity(intent3);
                } else {
                    login();

                }
                break;
            case R.id.untaken:
                //未取车
                String token3 = SharedPreferencesUtil.getString("token", null);

                if (!TextUtils.isEmpty(token3)) {
                    Intent intent4 = new Intent(UIUtils.getContext(), WebViewActivity.class);
                    intent4.putExtra("model", WebViewActivity.ORDER_MANAGEMENT);
                    intent4.putExtra("url", "http://m.rental.example/center/order_h5/list.html?order_status=4");
                    startActivity(intent4);
                } else {
                    login();

                }
                break;
            case R.id.unevaluate:
                //未评价
                String token4 = SharedPreferencesUtil.getString("token", null);

                if (!TextUtils.isEmpty(token4)) {
                    Intent intent5 = new Intent(UIUtils.getContext(), EvaluateCentreActivity.class);
                    startActivity(intent5);
                } else {
                    login();

                }
                break;
            case R.id.integral:
                String token5 = SharedPreferencesUtil.getString("token", null);

                if (!TextUtils.isEmpty(token5)) {
                    Intent intent6 = new Intent(UIUtils.getContext(), IntegralActivity.class);
                    startActivity(intent6);
                } else {
                    login();

                }
                break;
            case R.id.setting:

                // Opened for result with the current member, which is null if member info has not
                // loaded yet. On return the token is read again to decide the header.
                Intent intent = new Intent(UIUtils.getContext(), SettingActivity.class);
                intent.putExtra("data", mMember);
                startActivityForResult(intent, SETTING);
                break;
            case R.id.help_center:
                //帮助中心
                Intent intent1 = new Intent(UIUtils.getContext(), HelpActivity.class);
                startActivity(intent1);
                break;

            case R.id.zkl:
                //关于我们
                Intent intent5 = new Intent(UIUtils.getContext(), WebViewActivity.class);
                intent5.putExtra("model", WebViewActivity.ABOUT_ZKL);
                intent5.putExtra("url", "http://m.rental.example/help/about.html?platform=androidapp");
                startActivity(intent5);
                break;
            // user_information and tovip live in the logged-in header and login_regist in the
            // logged-out one. Their listeners are set in selectView, not registListener.
            case R.id.user_information:

                //用户信息中心
                Intent intent7 = new Intent(UIUtils.getContext(),
                        UserInformationActivity.class);
                // Opened for result so a changed nickname can update the name label without a
                // reload.
                startActivityForResult(intent7, USERINFORMATION);
                break;
            case R.id.tovip:
                //成为会员
                Intent intent8 = new Intent(UIUtils.getContext(), ToVipActivity.class);
                startActivity(intent8);
                break;
            //登录
            case R.id.login_regist:
                login();

                break;
        }
    }

    private void toUserService() {
        Intent intent = new Intent(UIUtils.getContext(), UserServiceActivity.class);
        startActivity(intent);
    }

    /**
     * Every entry that needs an account routes here. Request code LOGIN makes onActivityResult
     * re-read the token and fetch member info on success.
     */
    private void login() {
        Intent intent = new Intent(UIUtils.getContext(), LoginActivity.class);
        startActivityForResult(intent, LOGIN);
    }

    @Override
    public void TopLoad() {

        // Pull-to-refresh entry. It forces UNLOGIN when the token is gone, then initData either
        // shows the logged-out header or fetches the member again.
        String token = SharedPreferencesUtil.getString("token", null);

        //没有登录
        if (TextUtils.isEmpty(token)) {
            mCurrentState = UNLOGIN;
        }
        initData();
    }


    /**
     * 根据状态，选择不同的View
     */
    private void selectView() {

        //mFl_information加载
        mFl_information.removeAllViews();

        // Both logged-in states share one layout and differ only in which of the badge and the
        // become-member link is visible.
        switch (mCurrentState) {
            case UNLOGIN:
                //创建view
                View unlogin_view = View.inflate(UIUtils.getContext(), R.layout.layout_unlogin, null);
                mFl_information.addView(unlogin_view);
                mIb_loginOrRegist = (ImageButton) unlogin_view.findViewById(R.id.login_regist);

                // This fragment handles the click, which opens LoginActivity for result.
                mIb_loginOrRegist.setOnClickListener(this);
                break;
            case ISLOGIN:
            case VIPLOGIN:

                View login_view = View.inflate(UIUtils.getContext(), R.layout.layout_regist, null);
                mFl_information.addView(login_view);
                mIb_vip = (ImageButton) login_view.findViewById(R.id.vip);
                mTv_name = (TextView) login_view.findViewById(R.id.name);
                mIb_icon = (CircleImageView) login_view.findViewById(R.id.icon);
                mTv_toVIP = (TextView) login_view.findViewById(R.id.tovip);
                mTv_userInformation = (TextView) login_view.findViewById(R.id.user_information);
                // These listeners are reattached on each rebuild because the views are newly
                // inflated each time.
                mTv_userInformation.setOnClickListener(this);
                mTv_toVIP.setOnClickListener(this);
                // Example: is_member "0" gives ISLOGIN, so the badge is hidden and the
                // become-member link shown; "1" gives VIPLOGIN and the reverse.
                if (mCurrentState == ISLOGIN)
                {
                    mIb_vip.setVisibility(View.GONE);
                    mTv_toVIP.setVisibility(View.VISIBLE);
                }
                else if (mCurrentState == VIPLOGIN)
                {
                    mIb_vip.setVisibility(View.VISIBLE);
                    mTv_toVIP.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

        // 离开界面后才到的应答不再处理登录标记
        if (getActivity() != null && ((MainActivity) getActivity()).isLogin) {
            // While MainActivity's isLogin flag is set, the login button is clicked in code to
            // open LoginActivity. The flag is then cleared, so this happens once per setting.
            mIb_loginOrRegist.performClick();
            ((MainActivity) getActivity()).isLogin = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d("CESHI", "requestCode ==" + requestCode);
        // Only results that carry an Intent are handled. A result with no data leaves the state
        // and header as they were.
        if (data != null) {
            LogUtils.d("CESHI", "1");
            switch (requestCode) {
                case LOGIN:
                case SETTING:
                    // The state is taken from the stored token. A token gives ISLOGIN for now, and
                    // getUserInfor may then raise it to VIPLOGIN.
                    String token = SharedPreferencesUtil.getString("token", null);

                    //没有登录
                    if (TextUtils.isEmpty(token)) {
                        mCurrentState = UNLOGIN;
                    } else {
                        mCurrentState = ISLOGIN;
                    }
                    switch (mCurrentState) {
                        case UNLOGIN:
                            LogUtils.d("CESHI", "2");
                            selectView();
                            break;
                        case ISLOGIN:
                            //登录成功
                            LogUtils.d("CESHI", "3");
                            getUserInfor();
                            break;
                        case VIPLOGIN:
                            break;
                    }
                    break;
                case USERINFORMATION:
                    // Updates the name label only when a non-empty nickname comes back; mTv_name
                    // is bound only while the logged-in header is shown.
                    String nickName = data.getStringExtra("nickname");
                    if (!TextUtils.isEmpty(nickName)) {
                        mTv_name.setText(nickName);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getUserInfor() {
        // map is the base class's shared parameter map. It is cleared so no parameters from
        // earlier requests are sent; the request goes out with none.
        map.clear();
        ZKLApplication.getOkHttpClientManager().postRequest(
                "https://m.rental.example/apis/member/getMemberInfo.action", map)
                .enqueue(
                        new ZKLCallback(getActivity(), progress) {

                            @Override
                            protected void requestFail() {
                                super.requestFail();
                            }


                            @Override
                            protected void requestError() {
                                super.requestError();
                                // The view changes are posted to the main thread because they
                                // touch views.
                                UIUtils.runInMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On error the state drops to UNLOGIN only if the token is
                                        // gone; otherwise the previous state is kept and the
                                        // header rebuilt.
                                        String token = SharedPreferencesUtil.getString("token", null);
                                        //没有登录
                                        if (TextUtils.isEmpty(token)) {
                                            mCurrentState = UNLOGIN;
                                        }
                                        selectView();
                                    }
                                });
                            }

                            @Override
                            protected void requestSucess(String json) {
                                LogUtils.d("CESHI", "requestSucess == " + json);
                                // The state is set here, before the UI runnable is posted, so
                                // selectView builds the matching header.
                                mMember = new Gson().fromJson(json,
                                        Member.class);

                                //判断是否为会员

                                int is_member = Integer.parseInt(mMember.is_member);

                                if (is_member == 1) {
                                    //是会员
                                    mCurrentState = VIPLOGIN;
                                } else {
                                    //不是会员
                                    mCurrentState = ISLOGIN;
                                }

                                UIUtils.runInMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SharedPreferencesUtil.saveString("phone", mMember.mobile);
                                        // selectView must run first because it binds mIb_icon and
                                        // mTv_name to the new header; the avatar load and the name
                                        // text below use them.
                                        selectView();
                                        if (!TextUtils.isEmpty(mMember.path)) {
                                            DownLoadIcon();
                                        }
                                        // The label uses the first non-empty of nick_name,
                                        // username, mobile and email. Example: empty nick_name and
                                        // username "abc" shows "abc"; if all four are empty, the
                                        // layout's text stays.
                                        if (!TextUtils.isEmpty(mMember.nick_name)) {
                                            mTv_name.setText(mMember.nick_name);
                                        } else if (!TextUtils.isEmpty(mMember.username)) {
                                            mTv_name.setText(mMember.username);
                                        } else if (!TextUtils.isEmpty(mMember.mobile)) {
                                            mTv_name.setText(mMember.mobile);
                                        } else if (!TextUtils.isEmpty(mMember.email)) {
                                            mTv_name.setText(mMember.email);
                                        }
                                    }
                                });

                            }

                        });
    }

    private void DownLoadIcon() {

        // The default head-portrait drawable shows while the image loads and if it fails.
        Picasso.with(UIUtils.getContext()).load(mMember.path).placeholder(R.drawable.headportrait).error(R.drawable.headportrait).into(mIb_icon);

    }

    @Subscribe
    public void onEventMainThread(PassMessageEvent passMessageEvent) {
        // Only the "success" message resets the header to logged-out; the stored token is not
        // touched here, and other messages are ignored.
        if (passMessageEvent.getMsg().equals("success")) {
            mCurrentState = UNLOGIN;
            //初始化界面
            selectView();
        }
    }

    @Override
    public void onDestroy() {

        //在页面销毁的时候解绑
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
