/*
 * Shows a rental storefront: a banner carousel above three product grids, plus a radio bar that
 * follows and jumps between the grid sections. initData posts to the rent endpoint and caches the
 * raw JSON; on failure it re-parses the cached copy. Both paths go through parseGson, which
 * filters the lists in place and then calls LoadData to bind the grids and build the carousel. The
 * scroll listener and the radio clicks both read the tops of linear1, linear2 and linear3. A Timer
 * started in setViewPager turns carousel pages on the main thread, and onDestroy cancels it.
 */
package com.beldabex.zukelai.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.adapter.GridHomeAdapter;
import com.beldabex.zukelai.adapter.HomePagerAdapter;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.bean.HomeInfor;
import com.beldabex.zukelai.bean.HomePageCommodityInfor;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.PicassoUtil;
import com.beldabex.zukelai.utils.SharedPreferencesUtil;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.view.GridViewForScrollView;
import com.beldabex.zukelai.view.ReboundScrollView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RentActivity extends ZKLBaseActivity implements ViewPager.OnPageChangeListener {

    private ReboundScrollView scrollView;
    private ViewPager mVp_carousel;
    private GridViewForScrollView mGv1;
    private GridViewForScrollView mGv2;
    private GridViewForScrollView mGv3;
    private HomePagerAdapter mHomePagerAdapter;
    private GridHomeAdapter gridRentAdapter;
    private GridHomeAdapter gridRentAdapter2;
    private GridHomeAdapter gridRentAdapter3;
    private List<HomeInfor> homeBabyCotslist;
    private List<HomeInfor> homeBabyStrollerslist;
    private List<HomeInfor> homeSafetySeatlist;
    private List<HomeInfor> homeBannerInforList;
    private RadioGroup radioGroup;
    private RadioButton mRadio1;
    private RadioButton mRadio2;
    private RadioButton mRadio3;
    private LinearLayout linear1;
    private LinearLayout linear2;
    private LinearLayout linear3;

    /**
     * One ImageView per banner, handed to HomePagerAdapter as its pages; setViewPager appends to
     * it.
     */
    List<ImageView> imageViewList=new ArrayList<>();
    private Timer timer;
    /**
     * Current carousel page, written by setViewPager and by the timer's main-thread runnable.
     */
    private int mItem;
    private LinearLayout line_point;
    private static final String TAG = "RentActivity";

    @Override
    protected Object setTitle() {
        return "租大牌";
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_rent);
    }

    @Override
    protected void initIntent() {

    }

    @Override
    protected void initParams() {
        line_point = (LinearLayout) findViewById(R.id.line_point);
        mVp_carousel = (ViewPager) findViewById(R.id.home_viewpager);
        mGv1 = (GridViewForScrollView) findViewById(R.id.rent_grid1);
        mGv2 = (GridViewForScrollView) findViewById(R.id.rent_grid2);
        mGv3 = (GridViewForScrollView) findViewById(R.id.rent_grid3);
        linear1 = (LinearLayout) findViewById(R.id.linear1);
        linear2 = (LinearLayout) findViewById(R.id.linear2);
        linear3 = (LinearLayout) findViewById(R.id.linear3);
        radioGroup = (RadioGroup) findViewById(R.id.rent_radiogroup);
        // The bar starts hidden; only the scroll listener below reveals it.
        radioGroup.setVisibility(View.GONE);
        mRadio1 = (RadioButton) findViewById(R.id.radio_1);
        mRadio2 = (RadioButton) findViewById(R.id.radio_2);
        mRadio3 = (RadioButton) findViewById(R.id.radio_3);
        mRadio1.setText("婴儿车");
        mRadio2.setText("童车");
        mRadio3.setText("安全座椅");
        scrollView = (ReboundScrollView) findViewById(R.id.rent_scroll);
        scrollView.setScrollViewListener(new ReboundScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ReboundScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Branches are tested in order, so the first range that matches picks the radio.
                // Example with tops 400, 1200 and 2000: y=500 checks radio 1, y=1500 checks radio
                // 2, y=2100 checks radio 3, and y=300 hides the bar. A y exactly equal to
                // linear1's top also hides it, because the first test is strict.
                if (y > linear1.getTop() && y < linear2.getTop()) {
                    radioGroup.setVisibility(View.VISIBLE);
                    radioGroup.check(radioGroup.getChildAt(0).getId());
                } else if (y >= linear2.getTop() && y < linear3.getTop()) {
                    radioGroup.setVisibility(View.VISIBLE);
                    radioGroup.check(radioGroup.getChildAt(1).getId());
                } else if (y >= linear3.getTop() - radioGroup.getHeight()) {
                    radioGroup.setVisibility(View.VISIBLE);
                    radioGroup.check(radioGroup.getChildAt(2).getId());
                } else
                    radioGroup.setVisibility(View.GONE);
            }
        });

        // Starts the page at the top, with the bar hidden.
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {

        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void initListener() {

        // Radio clicks go to this activity's onClick, which scrolls to the matching section.
        mRadio1.setOnClickListener(this);
        mRadio2.setOnClickListener(this);
        mRadio3.setOnClickListener(this);
        // Page changes reach onPageSelected, which recolours the dots.
        mVp_carousel.setOnPageChangeListener(this);
    }

    @Override
    protected void initData() {
        ZKLApplication.getOkHttpClientManager().post("http://m.rentshop.example/apis/index/mall-rent.action").enqueue(new ZKLCallback(this, progress) {


            @Override
            protected void requestSucess(String result) {
                LogUtils.d(TAG, result);
                // Saved under "RENT" so requestFail can re-render the last good response.
                SharedPreferencesUtil.saveString("RENT", result);
                parseGson(result);
            }


            @Override
            protected void requestFail() {
                super.requestFail();
                // fall back to the last cached response
                String rent = SharedPreferencesUtil.getString("RENT", null);
                if (!TextUtils.isEmpty(rent)) {
                    parseGson(rent);
                }

            }
        });

    }

    /**
     * Expects all four lists in the JSON; a missing one stays null, and checkMarketTable then
     * throws NullPointerException on list.size(). Filtering runs before LoadData, so the grids and
     * banners only see the kept items.
     */
    private void parseGson(String result) {
        Gson gson = new Gson();
        HomePageCommodityInfor pageCommodityInfor = gson.fromJson(result, HomePageCommodityInfor.class);
        homeBabyCotslist = pageCommodityInfor.bedBL;
        homeBabyStrollerslist = pageCommodityInfor.bedSL;
        homeSafetySeatlist = pageCommodityInfor.carL;
        homeBannerInforList = pageCommodityInfor.banner;
        // Flag 0 filters products on isMarketable; flag 1 filters the banner on isActive.
        checkMarketTable(homeBabyCotslist, 0);
        checkMarketTable(homeBabyStrollerslist, 0);
        checkMarketTable(homeSafetySeatlist, 0);
        checkMarketTable(homeBannerInforList, 1);

        LoadData();

    }

    //检查isMaketable和isActive
    private void checkMarketTable(List<HomeInfor> list, int flag) {
        // Flagged items (field equal to 0) are gathered first and removed in a second pass, so the
        // list is not shrunk while the first loop indexes it. Example: A(1), B(0), C(1) gives all
        // = [B] and leaves [A, C]. The caller's list is changed in place.
        List<HomeInfor> all = new ArrayList<>();
        int i;
        for (i = 0; i < list.size(); i++) {
            if (flag == 0) {
                if (list.get(i).getIsMarketable() == 0) {
                    all.add(list.get(i));
                }
            } else if (flag == 1) {
                if (list.get(i).getIsActive() == 0) {
                    all.add(list.get(i));
                }
            }
        }
        Log.d("CESHICC", "" + all.size());
        for (i = 0; i < all.size(); i++) {
            // A one-element list still awaiting a removal can only hold that pending item, so
            // clearing it has the same effect as removing it. Example: [A(0), B(0)] loses A, then
            // is cleared.
            if (list.size() == 1) {
                list.clear();
            } else {
                list.remove(all.get(i));
            }

        }

    }

    /**
     * Each grid adapter is created once and rebound on later calls. The click listeners look up
     * the field list by position and pass the product id on.
     */
    private void LoadData() {
        setViewPager();
        if (gridRentAdapter == null) {
            gridRentAdapter = new GridHomeAdapter(1, homeBabyCotslist);
        }
        mGv1.setAdapter(gridRentAdapter);
        mGv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toProductDetail(homeBabyCotslist.get(position).getProduct_id());
            }
        });
        if (gridRentAdapter2 == null) {
            gridRentAdapter2 = new GridHomeAdapter(1, homeBabyStrollerslist);
        }
        mGv2.setAdapter(gridRentAdapter2);
        mGv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            toProductDetail(homeBabyStrollerslist.get(position).getProduct_id());
                                        }
                                    }

        );

        if (gridRentAdapter3 == null) {
            gridRentAdapter3 = new GridHomeAdapter(1, homeSafetySeatlist);
        }
        mGv3.setAdapter(gridRentAdapter3);
        mGv3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toProductDetail(homeSafetySeatlist.get(position).getProduct_id());
            }
        });

    }

    /**
     * Sends the id as the "productid" extra, the same key the banner's productDetail route uses.
     */
    private void toProductDetail(int product_id) {
        LogUtils.d(TAG, "product_id=" + product_id);
        Intent intent = new Intent(UIUtils.getContext(), ProductDetailsActivity.class);
        intent.putExtra("productid", product_id);
        startAct(intent);
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        // Hides the toolbar's generic button and shows the lease-notes entry, whose clicks land in
        // onClick's lease_notes case.
        findViewById(R.id.button).setVisibility(View.GONE);
        findViewById(R.id.lease_notes_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.lease_notes).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radio_1:
                // Scrolls so the section's top reaches the top of the view; the scroll listener
                // then checks the matching radio.
                scrollView.smoothScrollTo(0, linear1.getTop());
                radioGroup.setVisibility(View.VISIBLE);
                break;
            case R.id.radio_2:
                scrollView.smoothScrollTo(0, linear2.getTop());
                radioGroup.setVisibility(View.VISIBLE);
                break;
            case R.id.radio_3:
                scrollView.smoothScrollTo(0, linear3.getTop());
                radioGroup.setVisibility(View.VISIBLE);
                break;
            case R.id.lease_notes:
                //租赁须知
                Intent intent=new Intent(this,WebViewActivity.class);
                intent.putExtra("model", WebViewActivity.LEASE_NOTES);
                intent.putExtra("url","http://m.rentshop.example/act/act13.html?platform=androidapp");
                startAct(intent);
                break;
        }

        // Runs after every case, including the ids handled above.
        super.onClick(v);
    }

    private void setViewPager() {


        // The dots are built first so setPoint(mItem) below has children to colour.
        initPoint();

        for (int i = 0; i < homeBannerInforList.size(); i++) {
            ImageView mIm = new ImageView(this);
            mIm.setScaleType(ImageView.ScaleType.FIT_XY);
            PicassoUtil.setImage(homeBannerInforList.get(i).getShow_img(), mIm);
            // A final copy of the index, so each click handler reads its own banner.
            final int j = i;
            mIm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routing is by substring of detail_url and tried in order: "act/act", then
                    // "searchResult", then "productDetail". A URL matching none of them does
                    // nothing.
                    if (homeBannerInforList.get(j).getDetail_url().contains("act/act")) {
                        Intent intent;
                        // URLs containing "23" open ActActivity and the rest open WebViewActivity;
                        // both get the EVENT model.
                        if (!homeBannerInforList.get(j).getDetail_url().contains("23")) {
                            intent = new Intent(UIUtils.getContext(), WebViewActivity.class);
                        } else {
                            intent = new Intent(UIUtils.getContext(), ActActivity.class);
                        }
                        intent.putExtra("model", WebViewActivity.EVENT);
                        // Adds the platform flag with the right separator: ".../act13.html"
                        // becomes ".../act13.html?platform=androidapp", and ".../a.html?x=1"
                        // becomes ".../a.html?x=1&platform=androidapp".
                        intent.putExtra("url", homeBannerInforList.get(j).getDetail_url() + (homeBannerInforList.get(j).getDetail_url().contains("?") ? "&" : "?") + "platform=androidapp");
                        intent.putExtra("title", "活动中心");
                        startActivity(intent);
                    } else if (homeBannerInforList.get(j).getDetail_url().contains("searchResult")) {
                        // Takes the query value after "q=", cuts it at the next "&", then
                        // URL-decodes it. Example: ".../searchResult?q=car%20seat&page=2" gives
                        // "car seat". A URL without "q=" throws ArrayIndexOutOfBoundsException
                        // here.
                        String data = homeBannerInforList.get(j).getDetail_url().split("q=")[1];
                        if (data.contains("&")) {
                            data = data.split("\\&")[0];
                        }
                        Intent intent = new Intent(UIUtils.getContext(), SearchResultActivity.class);
                        intent.putExtra("data", URLDecoder.decode(data));
                        startActivity(intent);
                    } else if (homeBannerInforList.get(j).getDetail_url().contains("productDetail")) {
                        // Uses the last path segment and drops any query:
                        // ".../productDetail/123?from=banner" gives "123".
                        String mProducutid = homeBannerInforList.get(j).getDetail_url().split("/")[homeBannerInforList.get(j).getDetail_url().split("/").length - 1];

                        if (mProducutid.contains("?")) {
                            mProducutid = mProducutid.split("\\?")[0];
                        }
                        Intent intent = new Intent(UIUtils.getContext(), ProductDetailsActivity.class);
                        // parseInt throws NumberFormatException if that segment is not a plain
                        // integer.
                        intent.putExtra("productid", Integer.parseInt(mProducutid));
                        startActivity(intent);
                    }

                }
            });

            imageViewList.add(mIm);
        }
        // Created once; it wraps imageViewList itself.
        if (mHomePagerAdapter == null) {
            mHomePagerAdapter = new HomePagerAdapter(imageViewList);
        }
        mVp_carousel.setAdapter(mHomePagerAdapter);
        // Seeds mItem from the pager's current page so the dot highlight matches it.
        mItem = mVp_carousel.getCurrentItem();
        setPoint(mItem);
        // 应答在界面关闭后才到：onDestroy 已过，再开的定时器没人取消
        if (isDestroyed()) {
            return;
        }
        // advance the banner every 3 seconds, wrapping to the first page
        timer = new Timer();
        // The first tick comes 3 seconds after scheduling, not at once.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 定时器在子线程执行：读写页码和翻页都切回主线程
                UIUtils.runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mItem = mVp_carousel.getCurrentItem();
                        mItem++;
                        // Reads the pager each tick, so a manual swipe sets where auto-advance
                        // resumes. Example with 4 banners: page 3 goes to 4, which wraps to 0.
                        if (mItem >= homeBannerInforList.size()) {
                            mItem = 0;
                        }
                        mVp_carousel.setCurrentItem(mItem);
                    }
                });

            }
        }, 3000, 3000);

    }

    private void initPoint() {
        // With zero or one banner no dots are added, so setPoint loops over no children.
        if (homeBannerInforList.size() > 1) {
            for (int i = 0; i < homeBannerInforList.size(); i++) {
                ImageView iv = new ImageView(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UIUtils.dip2px(5), UIUtils.dip2px(5));
                // Margins go only between dots: with 3 banners, the first two dots get a 5dp right
                // margin.
                if (i < homeBannerInforList.size() - 1) {
                    lp.setMargins(0, 0, UIUtils.dip2px(5), 0);
                }
                iv.setLayoutParams(lp);
                line_point.addView(iv, i);
            }
        }

    }


    //设置更改背景
    private void setPoint(int i) {
        // Example: with 3 dots, setPoint(1) gives dot 1 the points background and dots 0 and 2
        // points_wiht.
        for (int j = 0; j < line_point.getChildCount(); j++) {
            if (j == i) {
                line_point.getChildAt(j).setBackgroundResource(R.drawable.points);
            } else {
                line_point.getChildAt(j).setBackgroundResource(R.drawable.points_wiht);
            }
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the dots in step with both swipes and timer page changes.
        setPoint(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer stays null if setViewPager never ran or returned before scheduling.
        if (timer != null)
            timer.cancel();
    }
}
