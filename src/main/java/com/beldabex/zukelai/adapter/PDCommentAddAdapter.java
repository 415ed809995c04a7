/*
 * Binds the follow-up entries listed under one review, acting as the nested adapter of a review
 * row. Each row shows optional content and a date-time string, then branches on type. Type 0 gets
 * a "追加评论" label, text colors copied from the label and an optional image grid that opens
 * OriginalDrawingActivity. Type 1 gets a "客服回复" label, red text and no grid.
 */
package com.beldabex.zukelai.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.activity.OriginalDrawingActivity;
import com.beldabex.zukelai.bean.ProductDetailInfor;
import com.beldabex.zukelai.entity.EvaluateListViewHolder;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.view.GridViewForScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * 商品详情中的追加评论适配器
 */

public class PDCommentAddAdapter extends ArrayAdapter<ProductDetailInfor.AddComment>{
    /**
     * resourceID is the row layout for new rows; mContext builds the grid adapter and starts the
     * image activity.
     */
    private int resourceID;
    private Context mContext;

    public PDCommentAddAdapter(Context context, int resource, List<ProductDetailInfor.AddComment> objects) {
        super(context, resource, objects);
        this.resourceID = resource;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EvaluateListViewHolder evaluateListViewHolder = null;
        if(convertView == null){
            // A fresh row is inflated and its views are cached in an EvaluateListViewHolder tag,
            // so recycled rows reuse the lookups.
            convertView = UIUtils.inflate(resourceID);
            evaluateListViewHolder = new EvaluateListViewHolder();
            evaluateListViewHolder.evaluate_content = (TextView) convertView.findViewById(R.id.evaluate_content);
            evaluateListViewHolder.evaluate_create_date = (TextView) convertView.findViewById(R.id.evaluate_create_date);
            evaluateListViewHolder.evaluate_create_type = (TextView) convertView.findViewById(R.id.evaluate_create_type);
            evaluateListViewHolder.evaluate_img = (GridViewForScrollView)convertView.findViewById(R.id.evaluate_img);
            convertView.setTag(evaluateListViewHolder);
        }else{
            evaluateListViewHolder = (EvaluateListViewHolder) convertView.getTag();
        }
        final ProductDetailInfor.AddComment addComment = getItem(position);
        if(TextUtils.isEmpty(addComment.content)){
            evaluateListViewHolder.evaluate_content.setVisibility(View.GONE);
        }else{
            evaluateListViewHolder.evaluate_content.setVisibility(View.VISIBLE);
            evaluateListViewHolder.evaluate_content.setText(addComment.content);
        }
        // The date uses the same unpadded year-month-day hours:minutes:seconds concatenation as
        // the parent review row.
        evaluateListViewHolder.evaluate_create_date.setText(addComment.create_date.year + "-"+addComment.create_date.month + "-"
        +addComment.create_date.day + " "+addComment.create_date.hours + ":"+addComment.create_date.minutes + ":"+addComment.create_date.seconds);

        // type 0: follow-up comment by the buyer, type 1: customer service reply
        switch (addComment.type){
            case 0:
                evaluateListViewHolder.evaluate_create_type.setText("追加评论");
                // Copying the label's color list back onto content and date undoes the red that a
                // recycled type 1 row may have left.
                evaluateListViewHolder.evaluate_content.setTextColor(evaluateListViewHolder.evaluate_create_type.getTextColors());
                evaluateListViewHolder.evaluate_create_date.setTextColor(evaluateListViewHolder.evaluate_create_type.getTextColors());

                // The size check covers a value made only of separators: ";" splits to an empty
                // array, so the grid stays hidden. "a;" gives one entry and "a;b" gives two.
                if(addComment.img.contains(";")){
                    List<String> list = new ArrayList<>(Arrays.asList(addComment.img.split(";")));
                    if(list.size()>0){
                        evaluateListViewHolder.evaluate_img.setVisibility(View.VISIBLE);
                        EvaluateGridViewAdapter evaluateGridViewAdapter = new EvaluateGridViewAdapter(list, mContext);
                        evaluateListViewHolder.evaluate_img.setAdapter(evaluateGridViewAdapter);
                        // The listener captures this row's list, which is effectively final, and
                        // replaces any listener left by an earlier bind.
                        evaluateListViewHolder.evaluate_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(UIUtils.getContext(), OriginalDrawingActivity.class);
                                intent.putStringArrayListExtra("data", (ArrayList<String>) list);
                                intent.putExtra("index", position);
                                mContext.startActivity(intent);
                            }
                        });
                    }else{
                        evaluateListViewHolder.evaluate_img.setVisibility(View.GONE);
                    }
                }else{
                    evaluateListViewHolder.evaluate_img.setVisibility(View.GONE);
                }
                break;
            case 1:
                // The grid is hidden here because a recycled type 0 row may have left it visible.
                // Types other than 0 and 1 change neither label nor colors.
                evaluateListViewHolder.evaluate_img.setVisibility(View.GONE);
                evaluateListViewHolder.evaluate_create_type.setText("客服回复");
                evaluateListViewHolder.evaluate_content.setTextColor(UIUtils.getColor(R.color.red));
                evaluateListViewHolder.evaluate_create_date.setTextColor(UIUtils.getColor(R.color.red));
                break;
        }

        return convertView;
    }
}
