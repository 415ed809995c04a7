/*
 * Shows a paged list of products from a search request and lets the user re-sort it, filter it by
 * rent or buy, pull to refresh and load more pages. The query text, category and pid arrive as
 * intent extras. The sort tabs, the filter panel and the list callbacks all change the shared
 * fields sort, butType and pageNumber, then call getSearchList, which rebuilds the request
 * parameters from those fields. The mode passed to getSearchList decides whether the parsed page
 * replaces mSearchLists and rebuilds the adapter, replaces it in place after a refresh, or is
 * appended after a load-more; the inner adapter draws buy and rent rows differently.
 */
package com.beldabex.zukelai.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.bean.SearchResultBean;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.utils.DialogUtil;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.view.RefreshListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Click, pull-refresh and load-more callbacks all arrive in this one object and act on the same
 * paging, sort and filter fields.
 */
public class SearchResultActivity extends AppCompatActivity implements View.OnClickListener, RefreshListView.OnRefreshListener, RefreshListView.OnLoadListener {

    /**
     * Codes for the b_t field, used both in the request and when reading each SearchResultBean;
     * RENT_BUY means no filter and is never sent.
     */
    private final int RENT = 1;
    private final int BUY = 0;
    private final int RENT_BUY = 2;
    private LinearLayout mBack;
    private RadioButton mRt_synthesize;
    private LinearLayout mSynthesize;
    private RadioButton mRt_sales;
    private LinearLayout mSalesVolume;
    private SearchResultAdapter sra;
    private RefreshListView mSearchResult;
    /**
     * Backing list for the adapter; it is cleared on page 1 and only grows on load-more.
     */
    private List<SearchResultBean> mSearchLists = new ArrayList<>();
    /**
     * Request parameters, cleared and refilled by each getSearchList call; LinkedHashMap keeps
     * them in insertion order.
     */
    private Map<String, String> map = new LinkedHashMap<>();
    private TextView mSearchInfor;
    private LinearLayout mSearchResultNoData;
    private LinearLayout mSearch;
    /**
     * 1-based page number sent as "s"; sort changes, filter changes and pull refresh set it back
     * to 1, and onLoad raises it before the request goes out.
     */
    private int pageNumber = 1;
    private int butType = RENT_BUY;//判断是 租赁 还是购买
    private int sort0 = 0;//同步排序
    private int sort1 = 1;//销量排序
    private int sort2 = 2;//价格排序 升序
    private int sort3 = 3;//价格排序 降序
    private int sort4 = 4;
    private int sort5 = 5;
    /**
     * Current sort code sent as "sort"; sort0 is the default and is left out of the request.
     */
    private int sort = sort0;
    private String q;
    private LinearLayout mPrices;
    private LinearLayout mFiltrate;
    private LinearLayout mFiltrateInfo;
    private RadioButton mRt_prices;
    private RadioButton mRt_filtrate;
    private RelativeLayout mFiltrateAll;
    private RelativeLayout mFiltrateRent;
    private RelativeLayout mFiltrateBuy;
    private ImageView mFiltrateAllMark;
    private ImageView mFiltrateRentMark;
    private ImageView mFiltrateBuyMark;
    private Dialog progress;
    private boolean isSelect = false;
    private DecimalFormat mDecimalFormat;
    private String cateId;
    private String pid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        // Always prints two decimals and at least one integer digit: 5 gives "5.00" and 1234.5
        // gives "1234.50".
        mDecimalFormat = new DecimalFormat("######0.00");
        // The dialog must exist before initData, because getSearchHint passes it to its callback;
        // initIntent must run before initData, because q picks between hint and text, and initView
        // must run first because the callbacks write to the views.
        initProgress();
        initIntent();
        initView();
        initData();
        setOnClick();

    }

    private void initIntent() {
        // Any of the three extras may be null; getSearchList skips empty ones, so a search by
        // category alone sends no "q".
        q = getIntent().getStringExtra("data");
        cateId = getIntent().getStringExtra("cateId");
        pid = getIntent().getStringExtra("pid");
    }

    private void initProgress() {
        // Not cancelable, so the user cannot dismiss it while the hint request is running; the
        // list requests pass null instead of this dialog.
        progress = DialogUtil.createDialog(this, "加载中，请稍后");
        progress.setCancelable(false);
    }

    private void initView() {
        mBack = (LinearLayout) findViewById(R.id.search_result_back);
        mSearchInfor = (TextView) findViewById(R.id.search_result_info);
        mSearch = (LinearLayout) findViewById(R.id.search);
        mSearchResultNoData = (LinearLayout) findViewById(R.id.searchresult_no_data);
        mSearchResultNoData.setVisibility(View.GONE);
        mSynthesize = (LinearLayout) findViewById(R.id.synthesize);
        mSalesVolume = (LinearLayout) findViewById(R.id.sales_volume);
        mPrices = (LinearLayout) findViewById(R.id.prices);
        mFiltrate = (LinearLayout) findViewById(R.id.filtrate);
        mRt_synthesize = (RadioButton) findViewById(R.id.synthesize_bt);
        mRt_sales = (RadioButton) findViewById(R.id.sales_bt);
        mRt_prices = (RadioButton) findViewById(R.id.prices_bt);
        mRt_filtrate = (RadioButton) findViewById(R.id.filtrate_bt);
        mSearchResult = (RefreshListView) findViewById(R.id.search_result_listview);
        mFiltrateInfo = (LinearLayout) findViewById(R.id.filtrate_info);
        mFiltrateAll = (RelativeLayout) findViewById(R.id.filtrate_all);
        mFiltrateAllMark = (ImageView) findViewById(R.id.filtrate_all_mark);
        mFiltrateRent = (RelativeLayout) findViewById(R.id.filtrate_rent);
        mFiltrateRentMark = (ImageView) findViewById(R.id.filtrate_rent_mark);
        mFiltrateBuy = (RelativeLayout) findViewById(R.id.filtrate_buy);
        mFiltrateBuyMark = (ImageView) findViewById(R.id.filtrate_buy_mark);

        mRt_synthesize.setChecked(true);

    }

    private void initData() {
        // With no query, the field stays empty and gets a hint from the server; otherwise it shows
        // the query as text.
        if (TextUtils.isEmpty(q)) {
            getSearchHint();
        } else {
            getSearchQ();
        }
        // Mode 0 replaces the list and builds the adapter, which is needed on first load because
        // sra is still null.
        getSearchList(0);

    }

    private void getSearchQ() {
        mSearchInfor.setText(q);
    }

    private void setOnClick() {
        mBack.setOnClickListener(this);
        mSynthesize.setOnClickListener(this);
        mSalesVolume.setOnClickListener(this);
        mPrices.setOnClickListener(this);
        mFiltrate.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        mFiltrateAll.setOnClickListener(this);
        mFiltrateRent.setOnClickListener(this);
        mFiltrateBuy.setOnClickListener(this);
        mFiltrateInfo.setOnClickListener(this);
    }

    private void getSearchHint() {

        // A plain post with no parameters; the whole response body becomes the hint.
        ZKLApplication.getOkHttpClientManager()
                .post("http://m.shop.example/apis/search/searchfirst.action")
                .enqueue(new ZKLCallback(this, null, progress) {

            @Override
            protected void requestFail() {
                // On failure the hint is cleared rather than left at the layout default.
                mSearchInfor.setHint("");
            }

            @Override
            protected void requestSucess(String json) {
                LogUtils.d("CESHI-requestSucess", json);
                mSearchInfor.setHint(json);
            }
        });
    }

    protected void startAct(Intent intent) {
        startActivity(intent);
        // Every screen started from here slides in from the right.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }

    private void getSearchList(final int model) {
        // Clearing first means a key left over from an earlier call, such as a cleared filter, is
        // not sent again.
        map.clear();
        // Defaults are not sent: for example butType RENT, sort 3, page 2 and q "abc" give b_t=1,
        // sort=3, s=2, q=abc, while the defaults give only s=1 and q.
        if (butType != RENT_BUY) {
            map.put("b_t", Integer.toString(butType));
        }
        if (sort != sort0) {
            map.put("sort", Integer.toString(sort));
        }
        if (!TextUtils.isEmpty(cateId)) {
            map.put("cateId", cateId);
        }
        if (!TextUtils.isEmpty(pid)) {
            map.put("pid", pid);
        }
        map.put("s", Integer.toString(pageNumber));
        if (!TextUtils.isEmpty(q)) {
            map.put("q", q);
        }

        // Runs asynchronously, so pageNumber and the mode captured in model are read when the call
        // is made, not when the reply arrives.
        ZKLApplication.getOkHttpClientManager()
                .postRequest("http://m.shop.example/apis/search/search.action", map)
                .enqueue(new ZKLCallback(this, null, null) {

                    @Override
                    protected void requestSucess(String json) {

                        LogUtils.d("CESHI", "search::" + json);
                        // The TypeToken keeps the generic element type so Gson builds
                        // SearchResultBean objects rather than untyped maps.
                        List<SearchResultBean> mSearchList = new Gson().fromJson(json, new TypeToken<List<SearchResultBean>>() {
                        }.getType());

                        // An empty page 1 means no results at all: the list is hidden, the no-data
                        // view shows, and the three sort tabs stop taking clicks, while the filter
                        // tab stays active so the type can still be changed.
                        if (mSearchList.size() == 0 && pageNumber == 1) {
                            mSearchResult.onRefreshComplete();
                            mSearchResultNoData.setVisibility(View.VISIBLE);
                            mSynthesize.setClickable(false);
                            mSalesVolume.setClickable(false);
                            mPrices.setClickable(false);
                            mSearchResult.setVisibility(View.GONE);
                        } else {
                            mSearchResultNoData.setVisibility(View.GONE);
                            mSynthesize.setClickable(true);
                            mSalesVolume.setClickable(true);
                            mPrices.setClickable(true);
                            mSearchResult.setVisibility(View.VISIBLE);
                            // 0 is a fresh query or sort change, 1 is a pull refresh, and 2 is a
                            // load-more page.
                            switch (model) {
                                case 0:
                                    // Replaces the rows and calls fillView, which sets the adapter
                                    // again so the list starts from the top.
                                    mSearchLists.clear();
                                    mSearchLists.addAll(mSearchList);
                                    fillView();
                                    break;
                                case 1:
                                    // Ends the refresh state first, then swaps the rows in place
                                    // through the existing adapter.
                                    mSearchResult.onRefreshComplete();
                                    mSearchLists.clear();
                                    mSearchLists.addAll(mSearchList);
                                    // Passes the size of the page just received, not the total
                                    // held in mSearchLists.
                                    mSearchResult.setResultSize(mSearchList.size());
                                    sra.notifyDataSetChanged();
                                    break;
                                case 2:
                                    mSearchResult.onLoadComplete();
                                    // Appends rather than clears, so earlier pages stay visible
                                    // above the new ones.
                                    mSearchLists.addAll(mSearchList);
                                    mSearchResult.setResultSize(mSearchList.size());
                                    sra.notifyDataSetChanged();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    @Override
                    protected void requestFail() {
                        super.requestFail();
                        // 加载更多失败：页码退回、底部复原，再加载时仍取这一页
                        if (model == 2) {
                            pageNumber--;
                            mSearchResult.onLoadComplete();
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {
        // Runs before the switch for every click, so a click anywhere but the filter tab closes an
        // open filter panel and resets its arrow.
        closeFiltrate(v);
        switch (v.getId()) {
            case R.id.search_result_back:
                goBack();
                break;
            case R.id.search:
                // Takes the typed text, not the hint, so a screen that showed only the hint sends
                // an empty string on.
                q = mSearchInfor.getText().toString().trim();
                Intent intent = new Intent(UIUtils.getContext(), SearchInputActivity.class);
                intent.putExtra("data", q);
                startAct(intent);
                break;
            case R.id.synthesize://同步筛选
                synchronizeSort();
                break;
            case R.id.sales_volume://销量筛选
                LogUtils.d("CESHI", "sales_volume");
                selectSaleSort();
                break;
            case R.id.prices:
                selectPriceSort();
                break;
            case R.id.filtrate://点击筛选
                selectFiltrate();
                break;
            case R.id.filtrate_all:
                // Each type option sets butType, moves the check mark, and then lets closeBuyType
                // close the panel and reload from page 1.
                butType = RENT_BUY;
                mRt_filtrate.setText("全部");
                selectTypeMark();
                closeBuyType();
                break;
            case R.id.filtrate_rent:
                mRt_filtrate.setText("租赁");
                butType = RENT;
                selectTypeMark();
                closeBuyType();
                break;
            case R.id.filtrate_buy:
                mRt_filtrate.setText("购买");
                butType = BUY;
                selectTypeMark();
                closeBuyType();
                break;
            default:
                break;
        }
    }

    //同步筛选
    private void synchronizeSort() {
        mRt_synthesize.setChecked(true);
        mRt_sales.setChecked(false);
        mRt_prices.setChecked(false);
        mRt_filtrate.setChecked(false);
        // A new sort order always restarts at page 1.
        pageNumber = 1;
        sort = sort0;
        getSearchList(0);
    }

    //销量筛选
    private void selectSaleSort() {
        LogUtils.d("CESHI", "selectSaleSort");
        mRt_synthesize.setChecked(false);
        mRt_sales.setChecked(true);
        mRt_prices.setChecked(false);
        mRt_filtrate.setChecked(false);
        pageNumber = 1;
        sort = sort1;
        getSearchList(0);
    }

    //价格筛选
    private void selectPriceSort() {
        mRt_synthesize.setChecked(false);
        mRt_sales.setChecked(false);
        mRt_prices.setChecked(true);
        mRt_filtrate.setChecked(false);
        pageNumber = 1;
        // Price toggles between descending and ascending, starting with descending: from sort 0
        // the first tap gives 3 with a down arrow, the next gives 2 with an up arrow, then 3
        // again.
        switch (sort) {
            case 2:
                sort = sort3;
                getSearchList(0);
                mRt_prices.setCompoundDrawablesWithIntrinsicBounds(null, null, UIUtils.getDrawable(R.drawable.search_result_img_checked_down01), null);
                break;
            case 3:
                sort = sort2;
                getSearchList(0);
                mRt_prices.setCompoundDrawablesWithIntrinsicBounds(null, null, UIUtils.getDrawable(R.drawable.search_result_img_checked_up01), null);
                break;
            default:
                mRt_prices.setCompoundDrawablesWithIntrinsicBounds(null, null, UIUtils.getDrawable(R.drawable.search_result_img_checked_down01), null);
                sort = sort3;
                getSearchList(0);
                break;
        }


    }

    //点击筛选
    private void selectFiltrate() {
        // The panel opens only if it is hidden; a second tap on the tab hides it, and
        // closeFiltrate has already reset the arrow to down.
        if (mFiltrateInfo.getVisibility() != View.VISIBLE) {
            mRt_synthesize.setChecked(false);
            mRt_sales.setChecked(false);
            mRt_prices.setChecked(false);
            mRt_filtrate.setChecked(true);
            mFiltrateInfo.setVisibility(View.VISIBLE);
            mRt_filtrate.setCompoundDrawablesWithIntrinsicBounds(null, null, UIUtils.getDrawable(R.drawable.search_result_img_checked_up), null);
            // Marks the current butType, so reopening the panel shows the last choice.
            selectTypeMark();
        } else if (mFiltrateInfo.getVisibility() == View.VISIBLE) {
            mFiltrateInfo.setVisibility(View.GONE);
        }

    }

    //在非点击筛选时关闭筛选选择框
    private void closeFiltrate(View v) {
        // The filter tab itself is excluded, so selectFiltrate can decide whether to open or close
        // the panel.
        if (v.getId() != R.id.filtrate && mRt_filtrate.isChecked() && mFiltrateInfo.getVisibility() == View.VISIBLE) {
            mFiltrateInfo.setVisibility(View.GONE);
        }
        mRt_filtrate.setCompoundDrawablesWithIntrinsicBounds(null, null, UIUtils.getDrawable(R.drawable.search_result_img_checked_down), null);
    }

    //当选择租赁或购买的选项时关闭筛选选择框并予以完成相应动作
    private void closeBuyType() {
        // The filter tab is checked only after the panel was opened by selectFiltrate, so the
        // reload here happens only when a type option is chosen from an open panel.
        if (mRt_filtrate.isChecked()) {
            mFiltrateInfo.setVisibility(View.GONE);
            mRt_filtrate.setCompoundDrawablesWithIntrinsicBounds(null, null, UIUtils.getDrawable(R.drawable.search_result_img_checked_down), null);
            pageNumber = 1;
            getSearchList(0);
        }
    }

    //打勾的方法
    private void selectTypeMark() {
        // Exactly one of the three marks is visible for each known butType.
        switch (butType) {
            case BUY:
                mFiltrateBuyMark.setVisibility(View.VISIBLE);
                mFiltrateRentMark.setVisibility(View.GONE);
                mFiltrateAllMark.setVisibility(View.GONE);
                break;
            case RENT:
                mFiltrateBuyMark.setVisibility(View.GONE);
                mFiltrateAllMark.setVisibility(View.GONE);
                mFiltrateRentMark.setVisibility(View.VISIBLE);
                break;
            case RENT_BUY:
                mFiltrateBuyMark.setVisibility(View.GONE);
                mFiltrateRentMark.setVisibility(View.GONE);
                mFiltrateAllMark.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void fillView() {
        // The adapter is made once and reused; later mode 0 loads only set it on the list again.
        if (sra == null) {
            sra = new SearchResultAdapter();
        }
        mSearchResult.setAdapter(sra);
        mSearchResult.setOnRefreshListener(this);
        mSearchResult.setOnLoadListener(this);
        // Gives the list the number of rows loaded so far.
        mSearchResult.setResultSize(mSearchLists.size());
        mSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(UIUtils.getContext(), ProductDetailsActivity.class);
                // The position is shifted down by one, so list position 1 opens mSearchLists index
                // 0.
                intent.putExtra("productid", mSearchLists.get(position - 1).id );
                startAct(intent);
            }
        });

    }

    /**
     * 返回上级页面
     */
    private void goBack() {
        finish();
    }

    @Override
    public void onRefresh() {
        // Pull refresh keeps the current sort and filter and reloads page 1 in mode 1.
        pageNumber = 1;
        getSearchList(1);
    }

    @Override
    public void onLoad() {
        // Raised before the request; requestFail in getSearchList lowers it again if the call
        // fails.
        pageNumber++;
        getSearchList(2);
    }

    class SearchResultAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // Reads the shared list directly, so notifyDataSetChanged is enough after mSearchLists
            // changes.
            return mSearchLists.size();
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
            ViewHolder viewHolder;
            // Inflates and looks up child views only for a new row; recycled rows take their
            // holder from the tag.
            if (convertView == null) {
                convertView = UIUtils.inflate(R.layout.item_search_result);
                viewHolder = new ViewHolder();
                viewHolder.item_search_result_icon = (ImageView) convertView.findViewById(R.id.item_search_result_icon);
                viewHolder.search_result_name = (TextView) convertView.findViewById(R.id.search_result_name);
                viewHolder.mark_price = (TextView) convertView.findViewById(R.id.mark_price);
                viewHolder.item_search_rent_cash = (TextView) convertView.findViewById(R.id.item_search_rent_cash);
                viewHolder.item_search_result_cash = (TextView) convertView.findViewById(R.id.item_search_result_cash);
                viewHolder.item_search_result_buy_type = (TextView) convertView.findViewById(R.id.item_search_result_buy_type);
                viewHolder.price_mode = (TextView) convertView.findViewById(R.id.price_mode);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The bean's img value is appended to a fixed image host; the placeholder shows while
            // loading and again on error.
            Picasso.with(UIUtils.getContext()).load("http://img.shop.example" + mSearchLists.get(position).img).placeholder(R.drawable.loadingpicture)
                    .error(R.drawable.loadingpicture).into(viewHolder.item_search_result_icon);
            viewHolder.search_result_name.setText(mSearchLists.get(position).pNa);

            // Each branch sets every label, text and style it uses, because a recycled view may
            // still hold the other type's values.
            switch (mSearchLists.get(position).b_t) {
                case BUY:
                    // 复用的租赁行把市场价设成了红色，购买行用回同行标签的颜色
                    viewHolder.mark_price.setTextColor(viewHolder.price_mode.getTextColors());
                    viewHolder.item_search_result_cash.setText("价   格:");
                    viewHolder.price_mode.setText("市场价:");
                    viewHolder.item_search_result_buy_type.setText("购买");
                    viewHolder.item_search_result_buy_type.setBackgroundResource(R.drawable.bt_shoppingcart_red);
                    // Buy rows show the market price mp with the order_line background and the
                    // sale price p below it.
                    viewHolder.mark_price.setText("￥" + mDecimalFormat.format(mSearchLists.get(position).mp));
                    viewHolder.mark_price.setBackgroundDrawable(UIUtils.getDrawable(R.drawable.order_line));
                    viewHolder.item_search_rent_cash.setText("￥" + mDecimalFormat.format(mSearchLists.get(position).p));

                    break;
                case RENT:
                    viewHolder.price_mode.setText("租  金:");
                    viewHolder.item_search_result_cash.setText("折旧费:");
                    viewHolder.item_search_result_buy_type.setText("租赁");
                    viewHolder.item_search_result_buy_type.setBackgroundResource(R.drawable.bt_shoppingcart_red2);
                    // Rent rows show 0.00 in red with no background in the market price field, and
                    // the daily rate p with "/天" after it.
                    viewHolder.mark_price.setText("￥" + mDecimalFormat.format(0.00));
                    viewHolder.mark_price.setTextColor(UIUtils.getColor(R.color.red));
                    viewHolder.mark_price.setBackgroundDrawable(null);
                    viewHolder.item_search_rent_cash.setText("￥" + mDecimalFormat.format(mSearchLists.get(position).p) + "/天");
                    break;
                default:
                    break;
            }
            return convertView;
        }

        class ViewHolder {
            ImageView item_search_result_icon;
            TextView search_result_name, mark_price, item_search_rent_cash, item_search_result_buy_type, item_search_result_cash, price_mode;
        }
    }
}
