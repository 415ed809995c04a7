/*
 * Binds order records to list rows, each row holding a nested list of the order's products through
 * ListviewForListviewAdapter. The row's status label comes from the first product whose eval_type
 * is 0, 1 or 2. Tapping the label opens a screen chosen by the product count and eval_type: an
 * order with one product goes to posting, adding to or viewing its review, and an order with
 * several products always goes to the product list screen. Tapping any product in the nested list
 * opens a web page with that order's details. The helper methods at the end each build an Intent
 * and start it with the adapter's context.
 */
package com.beldabex.zukelai.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.activity.AdditionalCommentsActivity;
import com.beldabex.zukelai.activity.EvalyateCentreProductListActivity;
import com.beldabex.zukelai.activity.PostCommentActivity;
import com.beldabex.zukelai.activity.WebViewActivity;
import com.beldabex.zukelai.bean.EvaluateCentreBean;
import com.beldabex.zukelai.bean.ProductInfor;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.view.ListViewForScrollView;

import java.text.DecimalFormat;
import java.util.List;

public class AutoListViewForEvaluateAdapter extends BaseAdapter {
    private final List<EvaluateCentreBean> mEvaluateCentreBeanList;
    private final Context mContext;
    /**
     * Not used for display; it is only forwarded as the "type" extra to the product list screen.
     */
    private final int type;
    private DecimalFormat mDecimalFormat;

    public AutoListViewForEvaluateAdapter(List<EvaluateCentreBean> evaluateCentreBeanList, Context context, int type) {
        mEvaluateCentreBeanList = evaluateCentreBeanList;
        mContext = context;
        this.type = type;
        mDecimalFormat = new DecimalFormat("######0.00");
    }

    @Override
    public int getCount() {
        return mEvaluateCentreBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return mEvaluateCentreBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EvaluateCentreFragmentHodler evaluateCentreFragmentHodler;
        if (convertView == null) {
            // Inflated once per new row; recycled rows reuse the holder from the tag.
            convertView = View.inflate(UIUtils.getContext(), R.layout.item_evaluate_centre, null);
            evaluateCentreFragmentHodler = new EvaluateCentreFragmentHodler();
            evaluateCentreFragmentHodler.lv_for_lv = (ListViewForScrollView) convertView.findViewById(R.id.lv_for_lv);
            evaluateCentreFragmentHodler.item_divider = convertView.findViewById(R.id.item_divider);
            evaluateCentreFragmentHodler.orderStatus = (TextView) convertView.findViewById(R.id.order_status);
            evaluateCentreFragmentHodler.countPaid = (TextView) convertView.findViewById(R.id.count_paid);
            evaluateCentreFragmentHodler.itemCount = (TextView) convertView.findViewById(R.id.item_count);
            convertView.setTag(evaluateCentreFragmentHodler);
        } else {
            evaluateCentreFragmentHodler = (EvaluateCentreFragmentHodler) convertView.getTag();
        }

        // Set again on every bind so it captures this row's position; it uses the order index, not
        // the tapped product index, so every product opens the same order page.
        evaluateCentreFragmentHodler.lv_for_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positions, long id) {
                Intent intent = new Intent(UIUtils.getContext(), WebViewActivity.class);
                // The order's sn and a platform marker are appended as query parameters.
                String url = "http://m.store.example/center/OrderDetails.html?sn=" + mEvaluateCentreBeanList.get(position).sn + "&platform=androidapp";
                intent.putExtra("model", WebViewActivity.ORDER_DETAILS);
                intent.putExtra("url", url);
                mContext.startActivity(intent);
            }
        });


        // Both the label loop and the click handler read this product list, so it must not be
        // null.
        final List<ProductInfor> productInforList = mEvaluateCentreBeanList.get(position).oiList;
        //根据条目上的点击按钮判断跳转的Activity有哪些
        for (ProductInfor productInfor : productInforList) {
            if (productInfor.eval_type == 0) {
                evaluateCentreFragmentHodler.orderStatus.setText("待评价");
                break;
            } else if (productInfor.eval_type == 1) {
                evaluateCentreFragmentHodler.orderStatus.setText("追加评价");
                break;
            } else if (productInfor.eval_type == 2) {
                evaluateCentreFragmentHodler.orderStatus.setText("查看评价");
                break;
            }
        }
        evaluateCentreFragmentHodler.orderStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int size = productInforList.size();
                // Only a single-product order is routed by its eval_type.
                if (size == 1) {
                    switch (productInforList.get(0).eval_type) {
                        case 0:
                            toPerceptionOfQuality(mEvaluateCentreBeanList.get(position).id, productInforList.get(0), mEvaluateCentreBeanList.get(position).sn);
                            break;
                        case 1:
                            toAdditionalComments(mEvaluateCentreBeanList.get(position).id, mEvaluateCentreBeanList.get(position).sn);
                            break;
                        case 2:
                            toEvalyateCentreProductList(mEvaluateCentreBeanList.get(position).id, type);
                            break;
                        // A single product with any other eval_type does nothing on tap.
                        default:
                            break;
                    }
                } else {
                    toEvalyateCentreProductList(mEvaluateCentreBeanList.get(position).id, type);
                }
            }
        });

        //设置数据
        evaluateCentreFragmentHodler.itemCount.setText("共计" + productInforList.size() + "件商品");

        String sumPriceText = mEvaluateCentreBeanList.get(position).sumPrice;
        // sumPrice must be a numeric string or parseDouble throws. The pattern keeps at least one
        // integer digit and two decimals, so "12.5" shows "￥12.50" and ".5" shows "￥0.50".
        double sumPrice = Double.parseDouble(sumPriceText);
        evaluateCentreFragmentHodler.countPaid.setText("￥" + mDecimalFormat.format(sumPrice));


        // The divider is hidden only under the last row.
        if (position == mEvaluateCentreBeanList.size() - 1) {
            evaluateCentreFragmentHodler.item_divider.setVisibility(View.GONE);
        } else {
            evaluateCentreFragmentHodler.item_divider.setVisibility(View.VISIBLE);
        }
        // A new nested adapter is made on every bind, so the nested list always matches this row's
        // products.
        ListviewForListviewAdapter listviewForListviewAdapter = new ListviewForListviewAdapter(productInforList);
        evaluateCentreFragmentHodler.lv_for_lv.setAdapter(listviewForListviewAdapter);
        return convertView;
    }

    /**
     * 去追加评价
     *
     * @param id 订单id
     * @param sn 订单编号
     */
    private void toAdditionalComments(String id, String sn) {
        // Sends the order id and sn as extras.
        Intent intent = new Intent(UIUtils.getContext(), AdditionalCommentsActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("sn", sn);
        mContext.startActivity(intent);
    }

    /**
     * 去质量感知
     *
     * @param id          订单id
     * @param productInfor
     */
    private void toPerceptionOfQuality(String id, ProductInfor productInfor, String sn) {
        // Passes the whole product object as an extra, along with the order id and sn.
        Intent intent = new Intent(UIUtils.getContext(), PostCommentActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("productInfor", productInfor);
        intent.putExtra("sn", sn);
        mContext.startActivity(intent);
    }

    /**
     * 去查看评价列表
     *
     * @param id
     */
    private void toEvalyateCentreProductList(String id, int type) {
        // Sends the order id and the adapter's type as extras.
        Intent intent = new Intent(UIUtils.getContext(), EvalyateCentreProductListActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        mContext.startActivity(intent);
    }
}
