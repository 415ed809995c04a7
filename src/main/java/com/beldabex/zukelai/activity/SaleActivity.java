/*
 * Shows a brand-sale screen: an auto-scrolling banner carousel with indicator dots, above five
 * fixed grids of product tiles. initParams binds each grid's tile views into one of five lists and
 * sends each grid's "more" button to a search screen. initData only fires a POST. On success the
 * JSON is cached in SharedPreferences; on failure it is read back from that cache. Either path
 * ends in parseGson, which builds the model, drops entries flagged as not marketable or not
 * active, then creates the carousel and fills only the tiles initParams bound. The carousel timer
 * runs from setViewPager until onDestroy.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.adapter.HomePagerAdapter;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.bean.GDPInfor;
import com.beldabex.zukelai.bean.HomeInfor;
import com.beldabex.zukelai.bean.HomePageCommodityInfor;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.PicassoUtil;
import com.beldabex.zukelai.utils.SharedPreferencesUtil;
import com.beldabex.zukelai.utils.UIUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SaleActivity extends ZKLBaseActivity implements ViewPager.OnPageChangeListener{

    /**
     * Holds one dot per banner, added by initPoint only when there is more than one banner;
     * setPoint recolours these children by index.
     */
    private LinearLayout line_point;
    private ViewPager mVp_carousel;
    /**
     * Created on the first setViewPager call and reused afterwards; it is built around
     * imageViewList.
     */
    private HomePagerAdapter mHomePagerAdapter;
    /**
     * Created in setViewPager and cancelled in onDestroy; only the most recently created timer is
     * referenced here.
     */
    private Timer timer;
    /**
     * The banner list from the parsed response, filtered in place by checkMarketTable type 1.
     * Click listeners and the timer read it when they fire, not when they are created.
     */
    private List<HomeInfor> homeBannerInforList;

    /**
     * Its product lists are filtered in place before fillView reads them, so the model never holds
     * removed entries afterwards.
     */
    private HomePageCommodityInfor homePageCommodityInfor;

    /**
     * Four hot-sale tiles filled from saleL. The number of tiles bound into each list caps how
     * many items that grid can show: 4, 6, 7, 6 and 7 for the five lists in order.
     */
    private List<GDPInfor> gdpInforList = new ArrayList<>();
    /**
     * Sleep tiles, filled from sleepL.
     */
    private List<GDPInfor> gdpInforList2 = new ArrayList<>();
    /**
     * Go-out tiles, filled from tripL.
     */
    private List<GDPInfor> gdpInforList3 = new ArrayList<>();
    /**
     * Baby tiles, filled from babyL.
     */
    private List<GDPInfor> gdpInforList4 = new ArrayList<>();
    /**
     * Care tiles, filled from mamiL.
     */
    private List<GDPInfor> gdpInforList5 = new ArrayList<>();

    /**
     * Index of the carousel page last read or set by the timer, shared between setViewPager and
     * the timer's main-thread runnable.
     */
    private int mItem;
    /**
     * One ImageView per banner page, appended in setViewPager and handed to the adapter as its
     * page list.
     */
    private List<ImageView> imageViewList = new ArrayList<>();

    @Override
    protected Object setTitle() {
        return "购大牌";
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_sale);
    }

    @Override
    protected void initIntent() {

    }

    @Override
    protected void initParams() {
        // Every view lookup happens here, so the tile lists are ready before fillView pairs them
        // with data.
        line_point = (LinearLayout) findViewById(R.id.line_point);
        mVp_carousel = (ViewPager) findViewById(R.id.home_viewpager);
        RelativeLayout mRl_hotSale1 = (RelativeLayout) findViewById(R.id.hot_sale1);
        ImageView mIv_hotSale1 = (ImageView) findViewById(R.id.hot_sale_image1);
        TextView mTv_hotSaleName1 = (TextView) findViewById(R.id.hot_sale_image1_name);
        TextView mTv_hotSaleDesc1 = (TextView) findViewById(R.id.hot_sale_image1_desc);

        // Each GDPInfor groups one tile's container, image, name and description; fillView reads
        // them back as mRl_sale, mIV_img, mTv_name and mTv_desc.
        gdpInforList.add(new GDPInfor(mRl_hotSale1, mIv_hotSale1, mTv_hotSaleName1, mTv_hotSaleDesc1));

        RelativeLayout mRl_hotSale2 = (RelativeLayout) findViewById(R.id.hot_sale2);
        ImageView mIv_hotSale2 = (ImageView) findViewById(R.id.hot_sale_image2);
        TextView mTv_hotSaleName2 = (TextView) findViewById(R.id.hot_sale_image2_name);
        TextView mTv_hotSaleDesc2 = (TextView) findViewById(R.id.hot_sale_image2_desc);

        gdpInforList.add(new GDPInfor(mRl_hotSale2, mIv_hotSale2, mTv_hotSaleName2, mTv_hotSaleDesc2));

        RelativeLayout mRl_hotSale3 = (RelativeLayout) findViewById(R.id.hot_sale3);
        ImageView mIv_hotSale3 = (ImageView) findViewById(R.id.hot_sale_image3);
        TextView mTv_hotSaleName3 = (TextView) findViewById(R.id.hot_sale_image3_name);
        TextView mTv_hotSaleDesc3 = (TextView) findViewById(R.id.hot_sale_image3_desc);

        gdpInforList.add(new GDPInfor(mRl_hotSale3, mIv_hotSale3, mTv_hotSaleName3, mTv_hotSaleDesc3));

        // The same four-view grouping is repeated below for every tile of the remaining grids,
        // with one list per grid.
        gdpInforList.add(new GDPInfor((RelativeLayout) findViewById(R.id.hot_sale4), (ImageView) findViewById(R.id.hot_sale_image4), (TextView) findViewById(R.id.hot_sale_image4_name), (TextView) findViewById(R.id.hot_sale_image4_desc)));

        gdpInforList2.add(new GDPInfor((RelativeLayout) findViewById(R.id.sleep_sale1), (ImageView) findViewById(R.id.sleep_sale_image1), (TextView) findViewById(R.id.sleep_sale_image1_name), (TextView) findViewById(R.id.sleep_sale_image1_desc)));
        gdpInforList2.add(new GDPInfor((RelativeLayout) findViewById(R.id.sleep_sale2), (ImageView) findViewById(R.id.sleep_sale_image2), (TextView) findViewById(R.id.sleep_sale_image2_name), (TextView) findViewById(R.id.sleep_sale_image2_desc)));
        gdpInforList2.add(new GDPInfor((RelativeLayout) findViewById(R.id.sleep_sale3), (ImageView) findViewById(R.id.sleep_sale_image3), (TextView) findViewById(R.id.sleep_sale_image3_name), (TextView) findViewById(R.id.sleep_sale_image3_desc)));
        gdpInforList2.add(new GDPInfor((RelativeLayout) findViewById(R.id.sleep_sale4), (ImageView) findViewById(R.id.sleep_sale_image4), (TextView) findViewById(R.id.sleep_sale_image4_name), (TextView) findViewById(R.id.sleep_sale_image4_desc)));
        gdpInforList2.add(new GDPInfor((RelativeLayout) findViewById(R.id.sleep_sale5), (ImageView) findViewById(R.id.sleep_sale_image5), (TextView) findViewById(R.id.sleep_sale_image5_name), (TextView) findViewById(R.id.sleep_sale_image5_desc)));
        gdpInforList2.add(new GDPInfor((RelativeLayout) findViewById(R.id.sleep_sale6), (ImageView) findViewById(R.id.sleep_sale_image6), (TextView) findViewById(R.id.sleep_sale_image6_name), (TextView) findViewById(R.id.sleep_sale_image6_desc)));

        gdpInforList3.add(new GDPInfor((RelativeLayout) findViewById(R.id.goout_sale1), (ImageView) findViewById(R.id.goout_sale_image1), (TextView) findViewById(R.id.goout_sale_image1_name), (TextView) findViewById(R.id.goout_sale_image1_desc)));
        gdpInforList3.add(new GDPInfor((RelativeLayout) findViewById(R.id.goout_sale2), (ImageView) findViewById(R.id.goout_sale_image2), (TextView) findViewById(R.id.goout_sale_image2_name), (TextView) findViewById(R.id.goout_sale_image2_desc)));
        gdpInforList3.add(new GDPInfor((RelativeLayout) findViewById(R.id.goout_sale3), (ImageView) findViewById(R.id.goout_sale_image3), (TextView) findViewById(R.id.goout_sale_image3_name), (TextView) findViewById(R.id.goout_sale_image3_desc)));
        gdpInforList3.add(new GDPInfor((RelativeLayout) findViewById(R.id.goout_sale4), (ImageView) findViewById(R.id.goout_sale_image4), (TextView) findViewById(R.id.goout_sale_image4_name), (TextView) findViewById(R.id.goout_sale_image4_desc)));
        gdpInforList3.add(new GDPInfor((RelativeLayout) findViewById(R.id.goout_sale5), (ImageView) findViewById(R.id.goout_sale_image5), (TextView) findViewById(R.id.goout_sale_image5_name), (TextView) findViewById(R.id.goout_sale_image5_desc)));
        gdpInforList3.add(new GDPInfor((RelativeLayout) findViewById(R.id.goout_sale6), (ImageView) findViewById(R.id.goout_sale_image6), (TextView) findViewById(R.id.goout_sale_image6_name), (TextView) findViewById(R.id.goout_sale_image6_desc)));
        gdpInforList3.add(new GDPInfor((RelativeLayout) findViewById(R.id.goout_sale7), (ImageView) findViewById(R.id.goout_sale_image7), (TextView) findViewById(R.id.goout_sale_image7_name), (TextView) findViewById(R.id.goout_sale_image7_desc)));

        gdpInforList4.add(new GDPInfor((RelativeLayout) findViewById(R.id.baby_sale1), (ImageView) findViewById(R.id.baby_sale_image1), (TextView) findViewById(R.id.baby_sale_image1_name), (TextView) findViewById(R.id.baby_sale_image1_desc)));
        gdpInforList4.add(new GDPInfor((RelativeLayout) findViewById(R.id.baby_sale2), (ImageView) findViewById(R.id.baby_sale_image2), (TextView) findViewById(R.id.baby_sale_image2_name), (TextView) findViewById(R.id.baby_sale_image2_desc)));
        gdpInforList4.add(new GDPInfor((RelativeLayout) findViewById(R.id.baby_sale3), (ImageView) findViewById(R.id.baby_sale_image3), (TextView) findViewById(R.id.baby_sale_image3_name), (TextView) findViewById(R.id.baby_sale_image3_desc)));
        gdpInforList4.add(new GDPInfor((RelativeLayout) findViewById(R.id.baby_sale4), (ImageView) findViewById(R.id.baby_sale_image4), (TextView) findViewById(R.id.baby_sale_image4_name), (TextView) findViewById(R.id.baby_sale_image4_desc)));
        gdpInforList4.add(new GDPInfor((RelativeLayout) findViewById(R.id.baby_sale5), (ImageView) findViewById(R.id.baby_sale_image5), (TextView) findViewById(R.id.baby_sale_image5_name), (TextView) findViewById(R.id.baby_sale_image5_desc)));
        gdpInforList4.add(new GDPInfor((RelativeLayout) findViewById(R.id.baby_sale6), (ImageView) findViewById(R.id.baby_sale_image6), (TextView) findViewById(R.id.baby_sale_image6_name), (TextView) findViewById(R.id.baby_sale_image6_desc)));

        gdpInforList5.add(new GDPInfor((RelativeLayout) findViewById(R.id.care_sale1), (ImageView) findViewById(R.id.care_sale_image1), (TextView) findViewById(R.id.care_sale_image1_name), (TextView) findViewById(R.id.care_sale_image1_desc)));
        gdpInforList5.add(new GDPInfor((RelativeLayout) findViewById(R.id.care_sale2), (ImageView) findViewById(R.id.care_sale_image2), (TextView) findViewById(R.id.care_sale_image2_name), (TextView) findViewById(R.id.care_sale_image2_desc)));
        gdpInforList5.add(new GDPInfor((RelativeLayout) findViewById(R.id.care_sale3), (ImageView) findViewById(R.id.care_sale_image3), (TextView) findViewById(R.id.care_sale_image3_name), (TextView) findViewById(R.id.care_sale_image3_desc)));
        gdpInforList5.add(new GDPInfor((RelativeLayout) findViewById(R.id.care_sale4), (ImageView) findViewById(R.id.care_sale_image4), (TextView) findViewById(R.id.care_sale_image4_name), (TextView) findViewById(R.id.care_sale_image4_desc)));
        gdpInforList5.add(new GDPInfor((RelativeLayout) findViewById(R.id.care_sale5), (ImageView) findViewById(R.id.care_sale_image5), (TextView) findViewById(R.id.care_sale_image5_name), (TextView) findViewById(R.id.care_sale_image5_desc)));
        gdpInforList5.add(new GDPInfor((RelativeLayout) findViewById(R.id.care_sale6), (ImageView) findViewById(R.id.care_sale_image6), (TextView) findViewById(R.id.care_sale_image6_name), (TextView) findViewById(R.id.care_sale_image6_desc)));
        gdpInforList5.add(new GDPInfor((RelativeLayout) findViewById(R.id.care_sale7), (ImageView) findViewById(R.id.care_sale_image7), (TextView) findViewById(R.id.care_sale_image7_name), (TextView) findViewById(R.id.care_sale_image7_desc)));

        // The "more" buttons open SearchResultActivity with a fixed pid string: sleep sends "4",
        // go-out "1", baby "5" and care "8". The hot-sale grid gets no such button here.
        findViewById(R.id.sleep_sale_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UIUtils.getContext(), SearchResultActivity.class);
                intent.putExtra("pid", "4");
                startAct(intent);
            }
        });
        findViewById(R.id.goout_sale_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UIUtils.getContext(), SearchResultActivity.class);
                intent.putExtra("pid", "1");
                startAct(intent);
            }
        });
        findViewById(R.id.baby_sale_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UIUtils.getContext(), SearchResultActivity.class);
                intent.putExtra("pid", "5");
                startAct(intent);
            }
        });
        findViewById(R.id.care_sale_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UIUtils.getContext(), SearchResultActivity.class);
                intent.putExtra("pid", "8");
                startAct(intent);
            }
        });
    }

    @Override
    protected void initListener() {
        // Registers this activity so onPageSelected moves the highlighted dot on both user swipes
        // and timer-driven page changes.
        mVp_carousel.setOnPageChangeListener(this);
    }

    @Override
    protected void initData() {
        // Only starts the request; the carousel and tiles are built later, in the callback.
        setHotSale();
    }

    private String[] saleHeader = {"http://img.m.store.example/index_new/index_banner07.jpg", "http://img.m.store.example/index_new/index_banner10.jpg", "http://img.m.store.example/index_new/index_banner09.jpg"};
    private List<ImageView> saleHeaderImage = new ArrayList<>();

    /**
     * 展示头部
     */
    private void setViewPager() {
        // Dots are added before the adapter is set, so the setPoint(mItem) call below has children
        // to colour.
        initPoint();
        for (int i = 0; i < homeBannerInforList.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // FIT_XY stretches each banner image to fill the page, whatever its aspect ratio.
            PicassoUtil.setImage(homeBannerInforList.get(i).getShow_img(), imageView);
            // A final copy of the loop index lets the listener capture it; the banner is looked up
            // again at click time.
            final int bannerIndex = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are routed by substrings of the detail URL. URLs containing
                    // "act/act", "searchResult" or "productDetail" are handled, checked in that
                    // order; any other URL makes the click do nothing.
                    if (homeBannerInforList.get(bannerIndex).getDetail_url().contains("act/act")){
                        Intent intent ;
                        // The "23" test matches that substring anywhere in the URL. A match opens
                        // ActActivity; any other act URL opens WebViewActivity. Both get the same
                        // extras.
                        if (!homeBannerInforList.get(bannerIndex).getDetail_url().contains("23")){
                            intent = new Intent(UIUtils.getContext(), WebViewActivity.class);
                        }else {
                            intent = new Intent(UIUtils.getContext(), ActActivity.class);
                        }
                        intent.putExtra("model", WebViewActivity.EVENT);
                        // Appends platform=androidapp with "&" if the URL already has a query,
                        // else with "?". For example, ".../act/act?id=9" becomes
                        // ".../act/act?id=9&platform=androidapp", and ".../act/act5" becomes
                        // ".../act/act5?platform=androidapp".
                        intent.putExtra("url", homeBannerInforList.get(bannerIndex).getDetail_url() + (homeBannerInforList.get(bannerIndex).getDetail_url().contains("?") ? "&" : "?") + "platform=androidapp");
                        intent.putExtra("title", "活动中心");
                        startActivity(intent);
                    }else if (homeBannerInforList.get(bannerIndex).getDetail_url().contains("searchResult")){
                        // Expects "q=" in the URL. The keyword is the text after its first
                        // occurrence, cut at the first "&". For example,
                        // "...searchResult?q=red%20shoes&page=2" gives "red%20shoes&page=2", then
                        // "red%20shoes", which URLDecoder turns into "red shoes".
                        String[] brand = homeBannerInforList.get(bannerIndex).getDetail_url().split("q=");
                        String mData = brand[1];
                        if (mData.contains("&")){
                            mData = mData.split("\\&")[0];
                        }
                        Intent intent = new Intent(UIUtils.getContext(), SearchResultActivity.class);
                        intent.putExtra("data", URLDecoder.decode(mData));
                        startActivity(intent);
                    }else if (homeBannerInforList.get(bannerIndex).getDetail_url().contains("productDetail")){
                        // The product id is the last "/" segment with any query removed. For
                        // example, ".../productDetail/12345?from=banner" gives
                        // "12345?from=banner", then "12345", which is parsed to 12345. A
                        // non-numeric segment makes Integer.parseInt throw.
                        String[] prod = homeBannerInforList.get(bannerIndex).getDetail_url().split("/");
                        String mProducutid = prod[prod.length-1];
                        if (mProducutid.contains("?")){
                            mProducutid = mProducutid.split("\\?")[0];
                        }
                        Intent intent = new Intent(UIUtils.getContext(), ProductDetailsActivity.class);
                        intent.putExtra("productid", Integer.parseInt(mProducutid));
                        startActivity(intent);
                    }
                }
            });
            imageViewList.add(imageView);
        }

        if (mHomePagerAdapter == null) {
            // Because the adapter keeps imageViewList, pages appended to that list by a later call
            // would join the same adapter.
            mHomePagerAdapter = new HomePagerAdapter(imageViewList);
        }
        mVp_carousel.setAdapter(mHomePagerAdapter);
        // Starts the timer's count and the dot highlight from the page currently shown.
        mItem = mVp_carousel.getCurrentItem();
        setPoint(mItem);
        // 应答在界面关闭后才到：onDestroy 已过，再开的定时器没人取消
        if (isDestroyed()) {
            return;
        }
        // First tick after 3000 ms, then every 3000 ms, until onDestroy cancels it.
        timer = new Timer();
        // 轮播图自动滚动
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 定时器在子线程执行，读写页码和 mVp_carousel.setCurrentItem(mItem) 都切回主线程
                UIUtils.runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-reading the current page means a manual swipe resets where the next
                        // step starts. With three banners the pages cycle 0, 1, 2, 0. With an
                        // empty list, mItem becomes 1, which is at least 0, so it is reset to 0.
                        mItem = mVp_carousel.getCurrentItem();
                        mItem++;
                        if (mItem >= homeBannerInforList.size()) {
                            mItem = 0;
                        }
                        mVp_carousel.setCurrentItem(mItem);
                    }
                });
            }
        }, 3000, 3000);
    }

    /**
     * 添加轮播图的标签
     */
    private void initPoint() {
        // With zero or one banner no dots are created, so setPoint has nothing to colour.
        if (homeBannerInforList.size() > 1) {
            for (int i = 0; i < homeBannerInforList.size(); i++) {
                ImageView imageView = new ImageView(this);
                // Each dot is a 5 dp square. Every dot but the last gets a 5 dp right margin:
                // three banners give three dots with gaps after the first two. Dot backgrounds are
                // left to setPoint.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIUtils.dip2px(5),
                        UIUtils.dip2px(5));
                if (i < homeBannerInforList.size() - 1) {
                    layoutParams.setMargins(0, 0, UIUtils.dip2px(5), 0);
                }
                imageView.setLayoutParams(layoutParams);
                line_point.addView(imageView, i);
            }
        }
    }

    /**
     * 轮播图滚动时显示小点
     *
     * @param currentItem
     */
    private void setPoint(int currentItem) {
        // The dot at currentItem gets the points drawable and all others get points_wiht. If
        // currentItem is beyond the dot count, no dot is highlighted.
        for (int i = 0; i < line_point.getChildCount(); i++) {
            if (i == currentItem) {
                line_point.getChildAt(i).setBackgroundResource(R.drawable.points);
            } else {
                line_point.getChildAt(i).setBackgroundResource(R.drawable.points_wiht);
            }
        }
    }

    private void setHotSale() {
        // progress is passed into ZKLCallback along with this activity; the request is a POST with
        // no body built here.
        ZKLApplication.getOkHttpClientManager().post("https://m.store.example/apis/index/mall-sale.action").enqueue(new ZKLCallback(this, progress) {
            @Override
            protected void requestSucess(String json) {
                LogUtils.d("CESHI", json);
                // The raw JSON is stored before parsing, so a later failed request can rebuild the
                // screen from it under the same "SALE" key.
                SharedPreferencesUtil.saveString("SALE", json);
                parseGson(json);
            }

            @Override
            protected void requestFail() {
                // The base failure handling runs first. The cached response is used only if one
                // exists; with no cache the default is null, TextUtils.isEmpty returns true, and
                // nothing is drawn.
                super.requestFail();
                String json = SharedPreferencesUtil.getString("SALE", null);
                if (!TextUtils.isEmpty(json)){
                    parseGson(json);
                }
            }
        });
    }

    private void parseGson(String json) {
        // Gson maps the whole response. homeBannerInforList is the model's banner list itself, so
        // filtering either one changes both.
        homePageCommodityInfor = new Gson().fromJson(json, HomePageCommodityInfor.class);
        homeBannerInforList = homePageCommodityInfor.banner;
        LoadData();
    }

    private void LoadData() {
        // Filtering runs before setViewPager and fillView, so flagged entries are never rendered.
        // Type 0 is used for the product lists and type 1 for the banners.
        checkMarketTable(homePageCommodityInfor.saleL, 0);
        checkMarketTable(homePageCommodityInfor.sleepL, 0);
        checkMarketTable(homePageCommodityInfor.tripL, 0);
        checkMarketTable(homePageCommodityInfor.babyL, 0);
        checkMarketTable(homePageCommodityInfor.mamiL, 0);
        checkMarketTable(homeBannerInforList, 1);

        setViewPager();
        fillView(gdpInforList, homePageCommodityInfor.saleL);
        fillView(gdpInforList2, homePageCommodityInfor.sleepL);
        fillView(gdpInforList3, homePageCommodityInfor.tripL);
        fillView(gdpInforList4, homePageCommodityInfor.babyL);
        fillView(gdpInforList5, homePageCommodityInfor.mamiL);
    }

    /**
     * Pairs tile i with item i. Surplus items are ignored, and surplus tiles are blanked. For
     * example, four babyL items fill baby tiles 0 to 3; tiles 4 and 5 get a white background with
     * invisible image and texts.
     */
    private void fillView(List<GDPInfor> gdpInforList, List<HomeInfor> homeInfors) {
        for (int i = 0; i < gdpInforList.size(); i++) {
            if (i < homeInfors.size()) {
                final HomeInfor homeInfor = homeInfors.get(i);
                PicassoUtil.setImage(homeInfor.getShow_img(), gdpInforList.get(i).mIV_img);
                gdpInforList.get(i).mTv_name.setText(homeInfor.getProd_title());
                gdpInforList.get(i).mTv_desc.setText(homeInfor.getSubhead());
                // The listener captures this tile's item, so each tile opens
                // ProductDetailsActivity with its own product id.
                gdpInforList.get(i).mRl_sale.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(UIUtils.getContext(), ProductDetailsActivity.class);
                        intent.putExtra("productid", homeInfor.getProduct_id());
                        startAct(intent);
                    }
                });
            } else {
                // A blanked tile keeps its container visible but shows no content.
                gdpInforList.get(i).mRl_sale.setBackgroundColor(UIUtils.getColor(R.color.white));
                gdpInforList.get(i).mTv_name.setVisibility(View.INVISIBLE);
                gdpInforList.get(i).mTv_desc.setVisibility(View.INVISIBLE);
                gdpInforList.get(i).mIV_img.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Removes, in place, entries with isMarketable == 0 (type 0) or isActive == 0 (type 1); any
     * other type removes nothing. Matches are collected first and removed in a second loop, so the
     * first loop never sees indices shift.
     */
    private void checkMarketTable(List<HomeInfor> homeInfors, int type) {
        List<HomeInfor> list = new ArrayList<HomeInfor>();
        for (int i = 0; i < homeInfors.size(); i++) {
            if (type == 0) {
                if (homeInfors.get(i).getIsMarketable() == 0) {
                    list.add(homeInfors.get(i));
                }
            } else if (type == 1) {
                if (homeInfors.get(i).getIsActive() == 0) {
                    list.add(homeInfors.get(i));
                }
            }
        }
        Log.d("CESHICC", "" + list.size());
        // Example, type 0: [A(0), B(1), C(0)] collects [A, C]; removing A leaves [B, C], and
        // removing C leaves [B]. The size-one branch is reached only when the single remaining
        // element is a pending match, so clearing gives the same result as removing it.
        for (int i = 0; i < list.size(); i++) {
            if (homeInfors.size() == 1){
                homeInfors.clear();
            }else {
                // remove(Object) drops the first element equal to the collected entry.
                homeInfors.remove(list.get(i));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops further page steps on this screen; together with the
        // isDestroyed check in setViewPager, this means a timer started after destruction never
        // exists.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setPoint(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
