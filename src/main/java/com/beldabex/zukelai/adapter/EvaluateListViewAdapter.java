/*
 * Lists the follow-up comments and service replies attached to one review, nested under each
 * review row of EvaluateCentreProductListAdapter. Each row shows text, a formatted time and a type
 * label. Follow-ups (type 0) may carry an image grid whose taps open OriginalDrawingActivity,
 * while replies (type 1) hide the grid and are tinted red. Rows reuse an EvaluateListViewHolder
 * stored in the view tag.
 */
package com.beldabex.zukelai.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.activity.OriginalDrawingActivity;
import com.beldabex.zukelai.bean.ProductCommentExtend;
import com.beldabex.zukelai.entity.EvaluateListViewHolder;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.view.GridViewForScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 原始评论和追评评论
 */
public class EvaluateListViewAdapter extends BaseAdapter {
    private final List<ProductCommentExtend> list;
    private final Context mContext;

    public EvaluateListViewAdapter(List<ProductCommentExtend> list, Context mContext) {
        // A null list becomes an empty one, so getCount returns 0 and the nested list shows no
        // rows instead of throwing.
        if(list!=null){
            this.list=list;
        }else{
            this.list=new ArrayList<>();
        }
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return list.size();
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
        EvaluateListViewHolder evaluateListViewHolder;
        if(convertView==null){
            convertView=UIUtils.inflate(R.layout.item_evaluate_centre_infor);
            evaluateListViewHolder=new EvaluateListViewHolder();
            evaluateListViewHolder.evaluate_content= (TextView) convertView.findViewById(R.id.evaluate_content);
            evaluateListViewHolder.evaluate_create_date= (TextView) convertView.findViewById(R.id.evaluate_create_date);
            evaluateListViewHolder.evaluate_create_type= (TextView) convertView.findViewById(R.id.evaluate_create_type);
            evaluateListViewHolder.evaluate_img= (GridViewForScrollView) convertView.findViewById(R.id.evaluate_img);
            convertView.setTag(evaluateListViewHolder);
        }else{
            evaluateListViewHolder= (EvaluateListViewHolder) convertView.getTag();
        }
        final ProductCommentExtend productCommentExtend = list.get(position);
        // Null or empty content hides the text view, and non-empty content makes it visible again,
        // since a recycled row may have hidden it.
        if(TextUtils.isEmpty(productCommentExtend.content)){
            evaluateListViewHolder.evaluate_content.setVisibility(View.GONE);
        }else{
            evaluateListViewHolder.evaluate_content.setVisibility(View.VISIBLE);
            evaluateListViewHolder.evaluate_content.setText(productCommentExtend.content);
        }
        // create_date must be a numeric string of epoch milliseconds, formatted in the device time
        // zone; any other text throws NumberFormatException.
        evaluateListViewHolder.evaluate_create_date.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(productCommentExtend.create_date))));
        // Types other than 0 and 1 leave the label, colors and grid as the recycled row had them.
        switch (productCommentExtend.type){
            case 0:
                evaluateListViewHolder.evaluate_create_type.setText("追加评论");
                // Follow-up text and time take the type label's color list, which undoes the red
                // that a recycled reply row may have set.
                evaluateListViewHolder.evaluate_content.setTextColor(evaluateListViewHolder.evaluate_create_type.getTextColors());
                evaluateListViewHolder.evaluate_create_date.setTextColor(evaluateListViewHolder.evaluate_create_type.getTextColors());
                // imgList must be non-null here; an empty list hides the grid.
                if(productCommentExtend.imgList.size()>0){
                    evaluateListViewHolder.evaluate_img.setVisibility(View.VISIBLE);
                    EvaluateGridViewAdapter evaluateGridViewAdapter=new EvaluateGridViewAdapter(productCommentExtend.imgList, mContext);
                    evaluateListViewHolder.evaluate_img.setAdapter(evaluateGridViewAdapter);
                    evaluateListViewHolder.evaluate_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent=new Intent(UIUtils.getContext(), OriginalDrawingActivity.class);
                            intent.putStringArrayListExtra("data", (ArrayList<String>) productCommentExtend.imgList);
                            intent.putExtra("index",position);
                            mContext.startActivity(intent);
                        }
                    });
                }else{
                    evaluateListViewHolder.evaluate_img.setVisibility(View.GONE);
                }
                break;
            case 1:
                // Replies never show images, so the grid is hidden whatever imgList holds.
                evaluateListViewHolder.evaluate_img.setVisibility(View.GONE);
                evaluateListViewHolder.evaluate_create_type.setText("客服回复");
                evaluateListViewHolder.evaluate_content.setTextColor(UIUtils.getColor(R.color.red));
                evaluateListViewHolder.evaluate_create_date.setTextColor(UIUtils.getColor(R.color.red));
                break;
        }
        return convertView;
    }
}
