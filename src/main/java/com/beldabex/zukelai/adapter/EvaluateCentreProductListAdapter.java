/*
 * Binds a list of ProductInfor rows into one of two row layouts, chosen by the fixed type: a
 * product summary row with a status button, or a full review row for the product's first comment.
 * getView sends each position to getProductView or getProductEvaluationView. Both use the
 * view-holder pattern, keeping the found child views in the row's tag so recycled rows skip
 * findViewById. The review row nests an EvaluateGridViewAdapter for images and an
 * EvaluateListViewAdapter for follow-ups and replies. A tap on an image opens
 * OriginalDrawingActivity, and a tap on the status button opens PostCommentActivity or
 * AdditionalCommentsActivity with the id and row position.
 */
package com.beldabex.zukelai.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.activity.AdditionalCommentsActivity;
import com.beldabex.zukelai.activity.OriginalDrawingActivity;
import com.beldabex.zukelai.activity.PostCommentActivity;
import com.beldabex.zukelai.bean.Evaluate;
import com.beldabex.zukelai.bean.ProductInfor;
import com.beldabex.zukelai.entity.EvaluateHolder;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.view.GridViewForScrollView;
import com.beldabex.zukelai.view.ListViewForScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 待评论或追加评论
 */
public class EvaluateCentreProductListAdapter extends BaseAdapter {
    /**
     * Backing rows: getCount reads its size and every bind reads by position, so it must not be
     * null.
     */
    private final List<ProductInfor> productInforList;
    /**
     * Sent unchanged as the "id" extra to the posting and follow-up activities, along with the row
     * position.
     */
    private final String id;
    private final int type;//判断时追加评论还是评论查看
    private final Context mContext;

    public EvaluateCentreProductListAdapter(List<ProductInfor> productInforList, String id, int type, Context context) {
        this.productInforList = productInforList;
        this.id = id;
        this.type = type;
        mContext = context;
    }

    @Override
    public int getCount() {
        return productInforList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Because type is final, one adapter always takes the same branch, so each recycled
     * convertView carries the holder type that the branch casts its tag to. Types 0, 1 and any
     * value other than 2 give summary rows; only 2 gives review rows.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(type==0||type==1){//待评或者追评
            return getProductView(position,convertView);
        }else if(type==2){
            return getProductEvaluationView(position,convertView);
        }else{
            return getProductView(position,convertView);
        }
    }

    private View getProductEvaluationView(final int position, View convertView) {
        EvaluateHolder holder;
        if(convertView==null){
            // Inflated without a parent, the row is attached by the list itself; the holder stored
            // as the tag lets recycled rows skip the lookups below.
            convertView=View.inflate(UIUtils.getContext(), R.layout.item_evaluate_product_infor,null);
            holder=new EvaluateHolder();
            holder.icon= (ImageView) convertView.findViewById(R.id.icon);
            holder.productname= (TextView) convertView.findViewById(R.id.productname);
            holder.anonymity_evaluate= (TextView) convertView.findViewById(R.id.anonymity_evaluate);
            holder.buy_type= (TextView) convertView.findViewById(R.id.buy_type);
            holder.evaluate_create_date= (TextView) convertView.findViewById(R.id.evaluate_create_date);
            holder.evaluate_content= (TextView) convertView.findViewById(R.id.evaluate_content);
            holder.rating_bar= (RatingBar) convertView.findViewById(R.id.rating_bar);
            holder.evaluate_img= (GridViewForScrollView) convertView.findViewById(R.id.evaluate_img);
            holder.evaluate_infor= (ListViewForScrollView) convertView.findViewById(R.id.evaluate_infor);
            convertView.setTag(holder);
        }else{
            holder= (EvaluateHolder) convertView.getTag();
        }
        // The thumbnail is a path appended to a fixed image host; the same loading drawable shows
        // while fetching and on failure.
        Picasso.with(UIUtils.getContext()).load("http://img.zukelai.com"+productInforList.get(position).thumbnail).placeholder(R.drawable.loadingpicture).error(R.drawable.loadingpicture).into(holder.icon);
        holder.productname.setText(productInforList.get(position).full_name);
        // Only the first entry is shown, so the list must be non-null and hold at least one
        // Evaluate, or get(0) throws.
        final List<Evaluate> commentlist = productInforList.get(position).commentlist;
        // create_date must be a numeric string of epoch milliseconds; it is formatted in the
        // device time zone, and a non-numeric value throws NumberFormatException.
        holder.evaluate_create_date.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(commentlist.get(0).create_date))));
        holder.rating_bar.setRating(commentlist.get(0).star_level);
        if(!TextUtils.isEmpty(commentlist.get(0).content)){//评论不为空
            holder.evaluate_content.setVisibility(View.VISIBLE);
            holder.evaluate_content.setText(commentlist.get(0).content);
        }else{
            holder.evaluate_content.setVisibility(View.GONE);
        }

        // New child adapters are built on every bind, so a recycled row never shows the images or
        // follow-ups of the row it last held.
        EvaluateGridViewAdapter evaluateGridViewAdapter=new EvaluateGridViewAdapter(commentlist.get(0).imgList,mContext);
        holder.evaluate_img.setAdapter(evaluateGridViewAdapter);

        EvaluateListViewAdapter evaluateListViewAdapter=new EvaluateListViewAdapter(commentlist.get(0).list,mContext);
        holder.evaluate_infor.setAdapter(evaluateListViewAdapter);

        // is_anon 0 shows the anonymity label and 1 hides it; any other value leaves whatever
        // visibility the recycled row had.
        switch (commentlist.get(0).is_anon){
            case 0:
                holder.anonymity_evaluate.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.anonymity_evaluate.setVisibility(View.GONE);
                break;
        }
        // The listener's position parameter shadows the row position: it is the index of the
        // tapped image, sent as "index" with the full image list, which must be an ArrayList at
        // runtime for the cast to hold.
        holder.evaluate_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(UIUtils.getContext(), OriginalDrawingActivity.class);
                intent.putStringArrayListExtra("data", (ArrayList<String>) commentlist.get(0).imgList);
                intent.putExtra("index",position);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    private View getProductView(final int position,View convertView) {
        EvaluateHolder2 holder;
        if(convertView==null){
            convertView=View.inflate(UIUtils.getContext(), R.layout.item_evaluate_product,null);
            holder=new EvaluateHolder2();
            holder.icon= (ImageView) convertView.findViewById(R.id.icon);
            holder.productname= (TextView) convertView.findViewById(R.id.productname);
            holder.num= (TextView) convertView.findViewById(R.id.num);
            holder.buy_type= (TextView) convertView.findViewById(R.id.buy_type);
            holder.order_status= (TextView) convertView.findViewById(R.id.order_status);
            convertView.setTag(holder);
        }else{
            holder= (EvaluateHolder2) convertView.getTag();
        }
        // Builds the quantity and properties text: for quantity 2 and props [red, L] the loop
        // yields "*2  red  L ", with two spaces before each property and one trailing space. props
        // must be non-null.
        StringBuffer stringBuffer=new StringBuffer();
        stringBuffer.append("*"+productInforList.get(position).quantity);
        List<String> lists = productInforList.get(position).props;
        for (int i=0;i<lists.size();i++){
            stringBuffer.append("  "+lists.get(i));
        }
        stringBuffer.append(" ");
        holder.num.setText(stringBuffer.toString());
        Picasso.with(UIUtils.getContext()).load("http://img.zukelai.com"+productInforList.get(position).thumbnail).placeholder(R.drawable.loadingpicture).error(R.drawable.loadingpicture).into(holder.icon);
        holder.productname.setText(productInforList.get(position).full_name);
        // buy_type 0 labels the row as a purchase on red, and 1 as a lease on the red_FFA232
        // color; other values keep the recycled row's label and background.
        switch (productInforList.get(position).buy_type){
            case 0:
                holder.buy_type.setText("购买");
                holder.buy_type.setBackgroundColor(UIUtils.getColor(R.color.red));
                break;
            case 1:
                holder.buy_type.setText("租赁");
                holder.buy_type.setBackgroundColor(UIUtils.getColor(R.color.red_FFA232));
                break;
        }
        // eval_type picks the button text: 0 for awaiting review, 1 for adding a follow-up review,
        // 2 for viewing the review; other values keep the recycled row's text.
        switch (productInforList.get(position).eval_type){
            case 0:
                holder.order_status.setText("待评价");
                break;
            case 1:
                holder.order_status.setText("追加评价");
                break;
            case 2:
                holder.order_status.setText("查看评价");
                break;
        }
        // The listener is set on every bind so that the captured position matches the row now
        // shown, not the one the recycled view first held. eval_type is read at click time, not at
        // bind time.
        holder.order_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (productInforList.get(position).eval_type){
                    case 0:
                        Intent intent=new Intent(UIUtils.getContext(), PostCommentActivity.class);
                        intent.putExtra("id",id);
                        intent.putExtra("position",position);
                        mContext.startActivity(intent);
                        break;
                    case 1:
                        Intent additionalIntent=new Intent(UIUtils.getContext(), AdditionalCommentsActivity.class);
                        additionalIntent.putExtra("id",id);
                        additionalIntent.putExtra("position",position);
                        mContext.startActivity(additionalIntent);
                        break;
                    // Viewing (2) starts nothing from this button.
                    case 2:
                        break;
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the summary row's child views, kept as the row tag by getProductView.
     */
    class EvaluateHolder2{
        ImageView icon;
        TextView buy_type;
        TextView productname;
        TextView num;
        TextView order_status;
    }
}
