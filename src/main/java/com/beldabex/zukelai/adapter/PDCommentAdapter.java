/*
 * Binds one product review per list row: a reviewer label, a date-time string, the star rating,
 * optional text, an image grid and a nested list of follow-up entries. getView reuses the
 * EvaluateHolder stored as the row's tag. It then rebuilds an EvaluateGridViewAdapter from the
 * split img string and a PDCommentAddAdapter from the item's list on every bind. Tapping a grid
 * image starts OriginalDrawingActivity with the full image list and the tapped position.
 */
package com.beldabex.zukelai.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.activity.OriginalDrawingActivity;
import com.beldabex.zukelai.bean.ProductDetailInfor;
import com.beldabex.zukelai.entity.EvaluateHolder;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.view.GridViewForScrollView;
import com.beldabex.zukelai.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * 商品详情评价内容的适配器
 */

public class PDCommentAdapter extends ArrayAdapter<ProductDetailInfor> {
    /**
     * resourceID is the row layout inflated for new rows; mContext builds the nested adapters and
     * starts the image activity.
     */
    private int resourceID;
    private Context mContext;

    public PDCommentAdapter(Context context, int resource, List<ProductDetailInfor> objects) {
        super(context, resource, objects);
        this.resourceID = resource;
        mContext = context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EvaluateHolder evaluateHolder = null;
        if (convertView == null) {
            // Inflation and the findViewById lookups run only for a fresh row; the holder kept in
            // the tag lets recycled rows skip them.
            convertView = View.inflate(UIUtils.getContext(),resourceID, null);
            evaluateHolder = new EvaluateHolder();
            evaluateHolder.anonymity_evaluate = (TextView) convertView.findViewById(R.id.anonymity_evaluate);
            evaluateHolder.evaluate_create_date = (TextView) convertView.findViewById(R.id.evaluate_create_date);
            evaluateHolder.evaluate_content = (TextView) convertView.findViewById(R.id.evaluate_content);
            evaluateHolder.rating_bar = (RatingBar) convertView.findViewById(R.id.rating_bar);
            evaluateHolder.evaluate_img = (GridViewForScrollView) convertView.findViewById(R.id.evaluate_img);
            evaluateHolder.evaluate_infor = (ListViewForScrollView) convertView.findViewById(R.id.evaluate_infor);
            convertView.setTag(evaluateHolder);
        } else {
            evaluateHolder = (EvaluateHolder) convertView.getTag();
        }
        final ProductDetailInfor productDetailInfo = getItem(position);

        // Fields are joined as year-month-day hours:minutes:seconds with plain concatenation and
        // no zero padding, so a month of 3 shows as "3" rather than "03".
        evaluateHolder.evaluate_create_date.setText(productDetailInfo.create_date.year+"-"+
                productDetailInfo.create_date.month+"-"+
                productDetailInfo.create_date.day+" "+
                productDetailInfo.create_date.hours+":"+
                productDetailInfo.create_date.minutes+":"+
                productDetailInfo.create_date.seconds);
        evaluateHolder.rating_bar.setRating(productDetailInfo.star_level);
        // Null or empty content hides the text; the VISIBLE branch is needed because a recycled
        // row may still be GONE from an earlier item.
        if(TextUtils.isEmpty(productDetailInfo.content)){
            evaluateHolder.evaluate_content.setVisibility(View.GONE);
        }else{
            evaluateHolder.evaluate_content.setVisibility(View.VISIBLE);
            evaluateHolder.evaluate_content.setText(productDetailInfo.content);
        }
        List<String> list = null;
        // The grid shows only when img contains ";"; a value without a separator hides it.
        // String.split drops trailing empty strings, so "a;b" yields two entries and "a;" yields
        // one.
        if(productDetailInfo.img.contains(";")){
            String[] split = productDetailInfo.img.split(";");
             list = new ArrayList<String>(Arrays.asList(split));
            evaluateHolder.evaluate_img.setVisibility(View.VISIBLE);
            EvaluateGridViewAdapter evaluateGridViewAdapter = new EvaluateGridViewAdapter(list, mContext);
            evaluateHolder.evaluate_img.setAdapter(evaluateGridViewAdapter);
        }else{
            evaluateHolder.evaluate_img.setVisibility(View.GONE);
        }
        // The nested list gets a new adapter on each bind, so a recycled row never keeps another
        // review's follow-ups.
        PDCommentAddAdapter commentAddAdapter = new PDCommentAddAdapter(mContext, R.layout.item_evaluate_centre_infor, productDetailInfo.list);
        evaluateHolder.evaluate_infor.setAdapter(commentAddAdapter);
        // With is_anon 0 only the first character of the name is kept, so "abc" becomes "a****".
        // With 1 the full name is shown, and an empty name gives "*****" in both cases. Any other
        // value sets no text.
        switch (productDetailInfo.is_anon){
            case 0:
                if(TextUtils.isEmpty(productDetailInfo.name)){
                    evaluateHolder.anonymity_evaluate.setText("*****");
                }else{
                    evaluateHolder.anonymity_evaluate.setText(productDetailInfo.name.substring(0,1)+ "****");
                }
                break;
            case 1:
                if(TextUtils.isEmpty(productDetailInfo.name)){
                    evaluateHolder.anonymity_evaluate.setText("*****");
                }else{
                    evaluateHolder.anonymity_evaluate.setText(productDetailInfo.name);
                }
                break;
        }

        // A final copy lets the anonymous listener capture the list; it is null when the grid was
        // hidden.
        final List<String> finalStringList = list;

        // The listener is replaced on every bind, so a recycled grid opens the current item's
        // images.
        evaluateHolder.evaluate_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UIUtils.getContext(), OriginalDrawingActivity.class);
                // The cast holds whenever the grid is visible, since the list was built as an
                // ArrayList.
                intent.putStringArrayListExtra("data", (ArrayList<String>) finalStringList);
                intent.putExtra("index", position);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }
}
