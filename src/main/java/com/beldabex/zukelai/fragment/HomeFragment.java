/*
 * Builds the home screen: a timed banner carousel with indicator dots, two product grids, shortcut
 * links and four brand images. initData fetches the home JSON and caches it under "HOME". When the
 * request fails it falls back to that cached copy. parseGson fills three shared lists, LoadData
 * filters them and binds the grids, and setBannerViewPager creates the banner pages and starts the
 * timer. The timer field is shared by refresh and lifecycle methods, which cancel it so that
 * pull-to-refresh, pause and destroy stop the auto-scroll. A click on a banner parses its link to
 * open an event page, a search result or a product detail.
 */
package com.beldabex.zukelai.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.activity.ActActivity;
import com.beldabex.zukelai.activity.HelpActivity;
import com.beldabex.zukelai.activity.MainActivity;
import com.beldabex.zukelai.activity.ProductDetailsActivity;
import com.beldabex.zukelai.activity.RentActivity;
import com.beldabex.zukelai.activity.SaleActivity;
import com.beldabex.zukelai.activity.SearchActivity;
import com.beldabex.zukelai.activity.SearchResultActivity;
import com.beldabex.zukelai.activity.SpecialServiceActivity;
import com.beldabex.zukelai.activity.WebViewActivity;
import com.beldabex.zukelai.adapter.GridHomeAdapter;
import com.beldabex.zukelai.adapter.HomePagerAdapter;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseRefreshFragment;
import com.beldabex.zukelai.bean.HomeInfor;
import com.beldabex.zukelai.bean.HomePageCommodityInfor;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.impl.RefreshImpl;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.PicassoUtil;
import com.beldabex.zukelai.utils.SharedPreferencesUtil;
import com.beldabex.zukelai.utils.UIUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @des 主页
 */
public class HomeFragment extends ZKLBaseRefreshFragment implements RefreshImpl.TopRefreshImpl, View.OnClickListener, ViewPager.OnPageChangeListener {
    private static final String TAG = "HomeFragment";
    private TextView mEt_searchInfo;
    private HomePageCommodityInfor homePageCommodityInfor;
    private List<HomeInfor> homeInforList;
    private List<HomeInfor> homeInHotforList;
    private List<HomeInfor> homeBannerInforList;
    private TextView mTv_zdp, mTv_gdp, mTv_bzzx, mTv_aboutZKL;// 专卖店 共卖店 帮助中心 关于我们
    private GridView mGv_rent, mGv_sell;// 租赁 销售
    private ViewPager mVp_carousel;

    // 品牌专区
    private String[] ppzqUrl = new String[]{"http://img.m.shop.example/index_new/brand/brand01.png", //
            "http://img.m.shop.example/index_new/brand/brand02.png", //
            "http://img.m.shop.example/index_new/brand/brand03.png", //
            "http://img.m.shop.example/index_new/brand/brand04.png"};
    /**
     * Targets for the four brand-zone URLs, filled by index 0 to 3 in initData, so ppzqUrl must
     * keep at least four entries.
     */
    private ImageView mIv_ppzq1, mIv_ppzq2, mIv_ppzq3, mIv_ppzq4;

    @Override
    public void TopLoad() {// 刷新
        // The running timer is cancelled and dropped before reloading. setBannerViewPager calls
        // setTimer again, and setTimer reuses any non-null timer, so without this a second scroll
        // task would be added.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        initData();
    }

    @Override
    protected View setInflaterView(LayoutInflater inflater) {
        LogUtils.d(TAG, "setInflaterView");
        // The inflated layout is handed to the base class with the swipe-refresh view id, and this
        // fragment is passed as the RefreshImpl.TopRefreshImpl whose TopLoad reloads the data.
        return super.initRefeshlayout(this, inflater.inflate(R.layout.fragment_home, null), R.id.listview_SwipeRefresh);
    }

    @Override
    public void onStart() {
        LogUtils.d(TAG, "onStart");
        super.onStart();

    }

    // 轮播
    private Timer timer;

    @Override
    public void onResume() {
        LogUtils.d(TAG, "onResume");
        // The pager adapter exists only after banner data has been loaded once, so auto-scroll
        // restarts on resume only when there are pages to scroll.
        if (mHomePagerAdapter != null) {
            setTimer();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        LogUtils.d(TAG, "onPause");
        // Cancelling stops page changes while the fragment is hidden. A cancelled java.util.Timer
        // cannot take new tasks, so the field is set to null and setTimer will create a fresh one.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        super.onPause();
    }


    @Override
    protected void initPrarms(View view) {
        LogUtils.d(TAG, "initPrarms");
        mEt_searchInfo = (TextView) view.findViewById(R.id.search_info);
        // line_point holds the indicator dots that initPoint adds and setPoint recolors.
        line_point = (LinearLayout) view.findViewById(R.id.line_point);
        mVp_carousel = (ViewPager) view.findViewById(R.id.home_viewpager);
        mTv_zdp = (TextView) view.findViewById(R.id.zdp);
        mTv_gdp = (TextView) view.findViewById(R.id.gdp);
        mTv_bzzx = (TextView) view.findViewById(R.id.bzzx);
        mTv_aboutZKL = (TextView) view.findViewById(R.id.about_zkl);
        mGv_rent = (GridView) view.findViewById(R.id.homr_grid1);
        mGv_sell = (GridView) view.findViewById(R.id.homr_grid2);
        mIv_ppzq1 = (ImageView) view.findViewById(R.id.ppzq1);
        mIv_ppzq2 = (ImageView) view.findViewById(R.id.ppzq2);
        mIv_ppzq3 = (ImageView) view.findViewById(R.id.ppzq3);
        mIv_ppzq4 = (ImageView) view.findViewById(R.id.ppzq4);
    }

    @Override
    protected void registListener() {
        LogUtils.d(TAG, "registListener");
        mEt_searchInfo.setOnClickListener(this);
        mTv_zdp.setOnClickListener(this);
        mTv_gdp.setOnClickListener(this);
        mTv_bzzx.setOnClickListener(this);
        mTv_aboutZKL.setOnClickListener(this);
        // Manual and timer-driven page changes both reach onPageSelected, which keeps the dots in
        // step.
        mVp_carousel.setOnPageChangeListener(this);

    }

    @Override
    protected void initData() {
        LogUtils.d(TAG, "initData");
        getSearchHint();
        // On success the raw JSON is stored in shared preferences under "HOME" and then parsed. On
        // failure the last stored copy is parsed instead, and nothing happens if no copy was ever
        // saved. netWorkState records which path was taken.
        ZKLApplication.getOkHttpClientManager().post("http://m.shop.example/apis/index/index.action").enqueue(new ZKLCallback(getActivity(), progress) {
            @Override
            protected void requestSucess(String json) {
                LogUtils.d(TAG, json);
                HomeFragment.this.netWorkState = true;
                SharedPreferencesUtil.saveString("HOME", json);
                parseGson(json);
            }

            @Override
            protected void requestFail() {
                HomeFragment.this.netWorkState = false;
                String json = SharedPreferencesUtil.getString("HOME", null);
                if (!TextUtils.isEmpty(json)) {
                    parseGson(json);
                }
            }
        });
        // 品牌专区
        PicassoUtil.setImage(ppzqUrl[0], mIv_ppzq1);
        // The brand images load on every call, whether or not the home request succeeds.
        PicassoUtil.setImage(ppzqUrl[1], mIv_ppzq2);
        PicassoUtil.setImage(ppzqUrl[2], mIv_ppzq3);
        PicassoUtil.setImage(ppzqUrl[3], mIv_ppzq4);
    }


    private void parseGson(String json) {
        LogUtils.d(TAG, "parseGson");
        // On the first parse the lists are taken straight from the parsed object. On later parses
        // the same list instances are cleared and refilled, because the grid adapters are created
        // only once and keep references to them.
        if (homePageCommodityInfor == null) {
            homePageCommodityInfor = new Gson().fromJson(json, HomePageCommodityInfor.class);
            homeInforList = homePageCommodityInfor.rentBL;// 热租商品
            homeInHotforList = homePageCommodityInfor.rentSL;// 热卖商品
            homeBannerInforList = homePageCommodityInfor.banner;
        } else {
            HomePageCommodityInfor homePageCommodityInfor = new Gson().fromJson(json, HomePageCommodityInfor.class);
            homeInforList.clear();
            homeInHotforList.clear();
            homeBannerInforList.clear();
            // Old banner pages and dots are removed here so setBannerViewPager can rebuild them
            // without duplicates.
            imageViewList.clear();
            mVp_carousel.removeAllViews();
            line_point.removeAllViews();
            homeInforList.addAll(homePageCommodityInfor.rentBL);
            homeInHotforList.addAll(homePageCommodityInfor.rentSL);
            homeBannerInforList.addAll(homePageCommodityInfor.banner);
        }

        LoadData();
    }


    private HomePagerAdapter mHomePagerAdapter;
    private GridHomeAdapter gridRentAdapter;// 热租适配器
    private GridHomeAdapter gridHomeSaleAdapter;// 热卖适配器
    /**
     * Banner pages in display order. The pager adapter is built once around this list, so the list
     * is cleared and refilled rather than replaced.
     */
    private List<ImageView> imageViewList = new ArrayList<>();
    /**
     * Index of the page the timer shows next. It is written on the timer thread and read on the
     * main thread.
     */
    private int mItem;
    private LinearLayout line_point;

    /**
     * Filtering runs before the pager and grids are built. Each click listener indexes the
     * filtered lists by position, so those positions must match what the adapters show.
     */
    private void LoadData() {
        // 不可售商品不显示
        checkMarketTable(homeInforList, 0);
        checkMarketTable(homeInHotforList, 0);
        // 判断无效连接
        checkMarketTable(homeBannerInforList, 1);
        // 轮播数据适配
        setBannerViewPager();
        //列表适配
        if (gridRentAdapter == null) {
            gridRentAdapter = new GridHomeAdapter(1, homeInforList);
        }
        mGv_rent.setAdapter(gridRentAdapter);

        mGv_rent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                toStartActivity(homeInforList.get(position).getProduct_id());
            }
        });
        // 热卖
        if (gridHomeSaleAdapter == null) {
            gridHomeSaleAdapter = new GridHomeAdapter(2, homeInHotforList);
        }
        mGv_sell.setAdapter(gridHomeSaleAdapter);
        mGv_sell.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toStartActivity(homeInHotforList.get(position).getProduct_id());
            }
        });
    }


    /**
     * 检测过滤：商品 0，轮播图 1
     *
     * @param homeInfors
     * @param type
     */
    private void checkMarketTable(List<HomeInfor> homeInfors, int type) {
        // Matching items are collected first and removed in a second pass, so removals do not
        // shift indexes during the scan. Type 0 drops products whose isMarketable is 0, type 1
        // drops banners whose isActive is 0, and any other type removes nothing.
        List<HomeInfor> list = new ArrayList<>();
        for (int j = 0; j < homeInfors.size(); j++) {
            if (type == 0) {
                if (homeInfors.get(j).getIsMarketable() == 0) {
                    list.add(homeInfors.get(j));
                }
            } else if (type == 1) {
                if (homeInfors.get(j).getIsActive() == 0) {
                    list.add(homeInfors.get(j));
                }
            }
        }
        Log.d("CESHICC", list.size() + "");
        for (int j = 0; j < list.size(); j++) {
            // Each collected item is removed by object. When the list is down to one element, it
            // is cleared outright instead.
            if (homeInfors.size() == 1) {
                homeInfors.clear();
            } else {
                homeInfors.remove(list.get(j));
            }
        }
    }


    //商品详情页面跳转
    private void toStartActivity(int mProducutid) {
        LogUtils.d(TAG, mProducutid + ":mProducutid");
        // The id goes under the "productid" extra, the same key used by banner product links.
        Intent intent = new Intent(UIUtils.getContext(), ProductDetailsActivity.class);
        intent.putExtra("productid", mProducutid);
        startActivity(intent);
    }

    private void setBannerViewPager() {
        // Dots are added before the pages, so the setTimer call at the end can highlight the
        // current one.
        initPoint();
        // 轮播适配器
        for (int i = 0; i < homeBannerInforList.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            PicassoUtil.setImage(homeBannerInforList.get(i).getShow_img(), imageView,
                    Picasso.Priority.HIGH);
            // The loop index is copied to a final local so each click listener reads its own
            // banner entry.
            final int bannerIndex = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 根据链接类型跳转：活动、搜索结果、商品详情
                    // 活动地址含23时进入活动中心
                    if (homeBannerInforList.get(bannerIndex).getDetail_url().contains("act/act")) {
                        Intent intent;
                        if (homeBannerInforList.get(bannerIndex).getDetail_url().contains("23")) {
                            intent = new Intent(UIUtils.getContext(), ActActivity.class);
                        } else {
                            intent = new Intent(UIUtils.getContext(), WebViewActivity.class);
                        }
                        intent.putExtra("model", WebViewActivity.EVENT);
                        // The platform parameter is joined with "&" when the link already has a
                        // query, otherwise with "?". For example, ".../act/act5" becomes
                        // ".../act/act5?platform=androidapp" and ".../act/act5?id=2" becomes
                        // ".../act/act5?id=2&platform=androidapp".
                        intent.putExtra("url", homeBannerInforList.get(bannerIndex).getDetail_url() + (homeBannerInforList.get(bannerIndex).getDetail_url().contains("?") ? "&" : "?") + "platform=androidapp");
                        intent.putExtra("title", "活动中心");
                        startActivity(intent);
                    } else if (homeBannerInforList.get(bannerIndex).getDetail_url().contains("searchResult")) {
                        // The keyword is the text after the first "q=" up to the next "&", then
                        // URL-decoded. For example, "searchResult?q=tv%20box&page=2" yields "tv
                        // box".
                        String data = homeBannerInforList.get(bannerIndex).getDetail_url().split("q=")[1];
                        if (data.contains("&")) {
                            data = data.split("\\&")[0];
                        }
                        Intent intent = new Intent(UIUtils.getContext(), SearchResultActivity.class);
                        intent.putExtra("data", URLDecoder.decode(data));
                        startActivity(intent);
                    } else if (homeBannerInforList.get(bannerIndex).getDetail_url().contains("productDetail")) {
                        // The product id is the last path segment with any query removed, which is
                        // then parsed as an int. For example, ".../productDetail/1234?from=home"
                        // gives 1234.
                        String[] split = homeBannerInforList.get(bannerIndex).getDetail_url().split("/");
                        String mProducutid = split[split.length - 1];
                        if (mProducutid.contains("?")) {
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
            // The adapter is created once around imageViewList, and later loads reuse it with the
            // refilled list.
            mHomePagerAdapter = new HomePagerAdapter(imageViewList);
        }
        mVp_carousel.setAdapter(mHomePagerAdapter);
        setTimer();
    }

    /**
     * 3s轮播一次参数
     */
    private void setTimer() {
        // The dots are synced to the pager's current page before the first tick.
        mItem = mVp_carousel.getCurrentItem();
        setPoint(mItem);
        if (timer == null) {
            timer = new Timer();
        }
        // The task runs on the Timer's own thread, first after 3000 ms and then every 3000 ms. It
        // computes the next index there and posts only the page change to the main thread. The
        // index wraps at the banner count: with 3 banners, page 2 is followed by page 0.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mItem = mVp_carousel.getCurrentItem();
                mItem++;
                if (mItem >= homeBannerInforList.size()) {
                    mItem = 0;
                }
                UIUtils.runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mVp_carousel.setCurrentItem(mItem);
                    }
                });

            }
        }, 3000, 3000);
    }

    /**
     * 点
     */
    private void initPoint() {
        // 轮播小点点
        // 图片2张以上才显示小点点
        if (homeBannerInforList.size() > 1) {
            // Each dot is 5 dp square with a 5 dp right margin, except the last dot, so the row
            // ends flush.
            for (int i = 0; i < homeBannerInforList.size(); i++) {
                ImageView imageView = new ImageView(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIUtils.dip2px(5), UIUtils.dip2px(5));
                // 设置点的间距
                if (i < homeBannerInforList.size() - 1) {
                    layoutParams.setMargins(0, 0, UIUtils.dip2px(5), 0);
                }
                imageView.setLayoutParams(layoutParams);
                line_point.addView(imageView, i);
            }
        }
    }

    /**
     * 设置点
     */
    private void setPoint(int currentItem) {
        // Only the dots actually present are visited. With no dots this does nothing, and a
        // position past the dot count leaves every dot in the unselected style.
        for (int i = 0; i < line_point.getChildCount(); i++) {
            if (i == currentItem) {
                line_point.getChildAt(i).setBackgroundResource(R.drawable.points);
            } else {
                line_point.getChildAt(i).setBackgroundResource(R.drawable.points_wiht);
            }
        }
    }

    /**
     * 搜索关键字
     */
    private void getSearchHint() {
        // The response body is used as-is for the search box text and stored on MainActivity,
        // where toSearch reads it back as the hint for SearchActivity.
        ZKLApplication.getOkHttpClientManager().post("http://m.shop.example/apis/search/searchfirst.action").enqueue(new ZKLCallback(getActivity(), progress) {
            @Override
            protected void requestFail() {
                mEt_searchInfo.setHint("");
            }

            @Override
            protected void requestSucess(String json) {
                mEt_searchInfo.setText(json);
                ((MainActivity) HomeFragment.this.getActivity()).setHint(json);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_info:// 搜索
                toSearch();
                break;
            case R.id.zdp://租赁专卖店
                toZDP();
                break;
            case R.id.gdp://共享经济
                Intent intent2 = new Intent(UIUtils.getContext(), SaleActivity.class);
                startActivity(intent2);
                break;
            case R.id.bzzx://帮助中心
                Intent intent3 = new Intent(UIUtils.getContext(), HelpActivity.class);
                startActivity(intent3);
                break;
            case R.id.about_zkl://关于我们
                toSpecialService();
                break;

            default:
                break;
        }

    }

    // 关于我们
    private void toAboutZKL() {
        // Opens the about page in WebViewActivity in ABOUT_ZKL mode, with the platform parameter
        // already in the URL.
        Intent intent = new Intent(UIUtils.getContext(), WebViewActivity.class);
        intent.putExtra("model", WebViewActivity.ABOUT_ZKL);
        intent.putExtra("url", "http://m.shop.example/help/about.html?platform=androidapp");
        startActivity(intent);
    }

    // 跳转特色服务页面
    private void toSpecialService() {
        Intent intent = new Intent(UIUtils.getContext(), SpecialServiceActivity.class);
        startActivity(intent);
    }

    // 跳转租赁专卖店
    private void toZDP() {
        Intent intent = new Intent(UIUtils.getContext(), RentActivity.class);
        startActivity(intent);
    }

    // 搜索
    private void toSearch() {
        Intent intent = new Intent(UIUtils.getContext(), SearchActivity.class);
        // The hint comes from MainActivity, set by getSearchHint's success callback. The cast
        // requires the host activity to be MainActivity.
        intent.putExtra("hint", ((MainActivity) getActivity()).getHint());
        startActivity(intent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * 小点点
     */
    @Override
    public void onPageSelected(int position) {
        setPoint(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onDestroy() {
        // Only cancels the timer here, since onPause has usually already cancelled and cleared it.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }
}
