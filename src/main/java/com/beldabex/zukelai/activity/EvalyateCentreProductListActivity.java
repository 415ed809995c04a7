/*
 * Fetches a paged list of products for the evaluation centre and shows it in a RefreshListView
 * with pull-to-refresh and load-more. The "id" and "type" extras choose what is requested and
 * which title is shown, and pageNo holds the page being fetched. initData, onLoad and onRefresh
 * all go through getProductList, whose load type decides whether results build the list, are
 * appended or replace the rows. The refresh and load listeners are attached only in fillView,
 * after a first load returns at least one row.
 */
package com.beldabex.zukelai.activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.adapter.EvaluateCentreProductListAdapter;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.bean.ProductInfor;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表
 */
public class EvalyateCentreProductListActivity extends ZKLBaseActivity implements RefreshListView.OnRefreshListener,
        RefreshListView.OnLoadListener {

    private static final String TAG = "EvalyateCentreProductListActivity";
    private RefreshListView mListView;
    private String id;
    /**
     * Also sent to the server as eval_type; 0 when the extra is missing.
     */
    private int type;
    private int pageNo = 1;
    private List<ProductInfor> productInforList = new ArrayList<>();
    private EvaluateCentreProductListAdapter mECPLA;

    @Override
    protected Object setTitle() {
        // Types 0 and 1, and any unknown value, use the product-list title; only 2 uses the
        // information title. Because this reads type, it gives the right title only when called
        // after initIntent.
        int resId;
        switch (type) {
            case 0:
            case 1:
                resId = R.string.prompt_evaluate_centre_product_lidt;
                break;
            case 2:
                resId = R.string.prompt_evaluate_centre_infor;
                break;
            default:
                resId = R.string.prompt_evaluate_centre_product_lidt;
                break;
        }
        return resId;
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_evalyate_centre_product_list);
    }

    @Override
    protected void initIntent() {
        id = getIntent().getStringExtra("id");
        type = getIntent().getIntExtra("type", 0);
    }

    @Override
    protected void initParams() {
        mListView = (RefreshListView) findViewById(R.id.evaluate_product_lv);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        getProductList(0);
    }

    /**
     * @param loadType 0 first load, 1 load more, 2 refresh
     */
    private void getProductList(final int loadType) {
        // The shared map is cleared so only id, eval_type and pageNo are sent.
        map.clear();
        map.put("id", id);
        map.put("eval_type", Integer.toString(type));
        map.put("pageNo", Integer.toString(pageNo));
        ZKLApplication.getOkHttpClientManager().postRequest("http://m.shop.example/apis/comment/personal_comment.action", map)
                .enqueue(new ZKLCallback(this, null, progress) {
                    @Override
                    protected void requestSucess(String json) {
                        LogUtils.d(TAG, json);

                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // The check is on the raw text: a body containing "result" is
                            // unwrapped to that field, while a bare array makes the JSONObject
                            // constructor throw, and the exception is printed with json left as it
                            // came.
                            if (json.contains("result")) {
                                json = jsonObject.getString("result");
                                LogUtils.d(TAG, json);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        List<ProductInfor> productInfor = new Gson().fromJson(json, new TypeToken<List<ProductInfor>>() {
                        }.getType());
                        // 首次载入为空时不建列表；下拉刷新为空时仍要结束刷新并清掉旧行
                        if (productInfor.size() == 0 && loadType == 0) {
                            // With nothing to show, fillView never runs, so no adapter or refresh
                            // and load listeners are set.
                            return;
                        }

                        switch (loadType) {
                            case 0:
                                productInforList.addAll(productInfor);
                                fillView();
                                break;
                            case 1:
                                mListView.onLoadComplete();
                                productInforList.addAll(productInfor);
                                // Gets the number of rows in this page, not the total held in the
                                // list.
                                mListView.setResultSize(productInfor.size());
                                mECPLA.notifyDataSetChanged();
                                break;
                            case 2:
                                mListView.onRefreshComplete();
                                // Refresh replaces the rows: the old ones are dropped and page 1's
                                // rows are added in their place.
                                productInforList.clear();
                                productInforList.addAll(productInfor);
                                mListView.setResultSize(productInfor.size());
                                mECPLA.notifyDataSetChanged();
                                break;
                        }
                    }

                    @Override
                    protected void requestFail() {
                        super.requestFail();
                        // 加载更多失败：页码退回、底部复原，再加载时仍取这一页
                        if (loadType == 1) {
                            // For example, onLoad raised pageNo from 3 to 4; this puts it back to
                            // 3, so the next onLoad asks for page 4 again.
                            pageNo--;
                            mListView.onLoadComplete();
                        }
                    }
                });
    }

    private void fillView() {
        // One more than the first-load row count; for example 10 rows give a page size of 11.
        mListView.setPageSize(productInforList.size() + 1);
        // The adapter is built once and reused if fillView runs again.
        if (mECPLA == null) {
            mECPLA = new EvaluateCentreProductListAdapter(productInforList, id, type, this);
        }
        mListView.setAdapter(mECPLA);
        mListView.setOnRefreshListener(this);
        mListView.setOnLoadListener(this);
        mListView.setResultSize(productInforList.size());
    }

    @Override
    public void onLoad() {
        // Advanced before the request so the map carries the next page number.
        pageNo++;
        getProductList(1);
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts from the first page.
        pageNo = 1;
        getProductList(2);
    }
}
