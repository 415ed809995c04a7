/*
 * Lists comments for the product shown by the hosting ProductDetailsActivity, in a paged
 * RefreshListView. getProductList posts the product id, page number and an image flag, then
 * branches on loadType: 0 builds the list the first time, 1 appends the next page and 2 replaces
 * everything with page 1. pageNo is shared state, moved forward by onLoad and reset by onRefresh
 * before each request. A single backing list is handed to the adapter and changed in place.
 */
package com.beldabex.zukelai.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.activity.ProductDetailsActivity;
import com.beldabex.zukelai.adapter.PDCommentAdapter;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseFragment;
import com.beldabex.zukelai.bean.ProductDetailInfor;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:产品详情页评论页
 */
public class ProductCommentFragment extends ZKLBaseFragment implements RefreshListView.OnRefreshListener, RefreshListView.OnLoadListener {
    private RefreshListView mListView;
    private final String TAG = "ProductCommentFragment";
    /**
     * 1-based page index sent as pageNo. It is incremented before a load-more request and reset to
     * 1 before a refresh.
     */
    private int pageNo = 1;

    private PDCommentAdapter mCommentAdapter;

    private int productID;
    /**
     * The same list instance backs the adapter, so in-place clear and addAll followed by
     * notifyDataSetChanged update the rows.
     */
    private List<ProductDetailInfor> productDetailInforList = new ArrayList<>();

    private TextView mTv_commentNull;

    @Override
    protected View setInflaterView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_product_comment, null);
    }

    @Override
    protected void initPrarms(View view) {
        mListView = (RefreshListView) view.findViewById(R.id.evaluate_product_lv);
        mTv_commentNull = (TextView) view.findViewById(R.id.comment_num);
    }

    @Override
    protected void registListener() {

    }

    @Override
    protected void initData() {
        // Casts the host to ProductDetailsActivity to read the product id; the first request uses
        // loadType 0.
        productID = ((ProductDetailsActivity) getActivity()).getProductID();

        getProductList(0);
    }


    private void getProductList(final int loadType) {
        map.clear();
        map.put("product", Integer.toString(productID));
        map.put("pageNo", Integer.toString(pageNo));
        // Requests comments without restricting them to ones with images.
        map.put("isImage", Boolean.toString(false));

        LogUtils.d(TAG, "productID = " + productID + "pageNo=" + pageNo);

        ZKLApplication.getOkHttpClientManager().postRequest(
                "http://m.rental.example/apis/comment/list.action", map)
                .enqueue(
                        new ZKLCallback(getActivity(), progress) {
                            @Override
                            protected void requestSucess(String json) {
                                LogUtils.d(TAG, json);
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    // If the body text contains "result", that field's string
                                    // replaces json. If parsing throws, json is left as it was and
                                    // Gson reads it directly as an array.
                                    if (json.contains("result")) {
                                        json = jsonObject.getString("result");
                                        LogUtils.d(TAG, json);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                List<ProductDetailInfor> productDetailInfors = new Gson().fromJson(json, new TypeToken<List<ProductDetailInfor>>() {
                                }.getType());


                                //显示暂无评论
                                if (productDetailInfors.size() == 0 && pageNo == 1) {
                                    mListView.onRefreshComplete();
                                    mTv_commentNull.setVisibility(View.VISIBLE);
                                    mListView.setVisibility(View.GONE);
                                } else {


                                    switch (loadType) {
                                        case 0:
                                            // First load: the rows are appended, then fillView
                                            // creates or attaches the adapter and the listeners.
                                            productDetailInforList.addAll(productDetailInfors);
                                            //填充View
                                            fillView();

                                            break;
                                        case 1:
                                            mListView.onLoadComplete();
                                            productDetailInforList.addAll(productDetailInfors);
                                            // Reports the size of the page just fetched, not of
                                            // the whole list.
                                            mListView.setResultSize(productDetailInfors.size());
                                            mCommentAdapter.notifyDataSetChanged();
                                            break;
                                        case 2:
                                            mListView.onRefreshComplete();
                                            // Cleared before adding, so a refresh replaces the
                                            // rows instead of appending page 1 again.
                                            productDetailInforList.clear();
                                            productDetailInforList.addAll(productDetailInfors);
                                            mListView.setResultSize(productDetailInfors.size());
                                            mCommentAdapter.notifyDataSetChanged();
                                            break;
                                    }
                                }

                            }

                        });
    }

    /**
     * 填充View
     */
    private void fillView() {
        //根据list长度设置refreshlistview的页大小
        mListView.setPageSize(productDetailInforList.size());

        //适配器只创建一次
        if (mCommentAdapter == null) {
            // The adapter wraps productDetailInforList, so later loads only need
            // notifyDataSetChanged.
            mCommentAdapter = new PDCommentAdapter(getActivity(), R.layout.item_pd_comment, productDetailInforList);
        }

        mListView.setAdapter(mCommentAdapter);

        // Listeners are attached only after the first fill, so pull and load-more cannot fire
        // before the adapter exists.
        mListView.setOnRefreshListener(this);
        mListView.setOnLoadListener(this);
        mListView.setResultSize(productDetailInforList.size());
    }

    @Override
    public void onLoad() {
        // pageNo is advanced before the request. Example: after page 1, the first load-more asks
        // for page 2.
        pageNo++;
        getProductList(1);
    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        getProductList(2);
    }

}
