/*
 * Binds a list of coupon records to list rows, reusing each row's child views through a holder
 * stored in the row's tag. Every row shows the discount, the minimum spend, the name, the
 * description and a validity range built from two millisecond timestamps held as strings. The type
 * given at construction picks the row style for the whole list. In style 0 the status badge is
 * hidden, styles 1 and 2 grey out the text and show a badge, and style 3 shows a check box for
 * picking one coupon. Tapping in style 3 goes through returnCreateOrder, which changes
 * mSelectPosition and redraws the list, and getSelectPosition reports that choice, with -1 meaning
 * none.
 */
package com.beldabex.zukelai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.bean.CouponInfo;
import com.beldabex.zukelai.utils.UIUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 优惠券的ListViewForScrollViewAdapter
 */
public class AutoListViewForCouponAdapter extends BaseAdapter {

    /**
     * Read again on every getView call, so changes to this list only appear on screen after
     * notifyDataSetChanged.
     */
    private final List<CouponInfo> mCouponInfoList;
    private final Context mContext;
    /**
     * Only the values 0 to 3 are handled in getView; any other value leaves the badge, colours and
     * check box as the layout inflated them.
     */
    private final int type;
    /**
     * Index of the chosen row, used only in style 3; -1 means nothing is chosen, and it is never
     * checked against the list size.
     */
    private int mSelectPosition;
    private DecimalFormat mDecimalFormat;

    public AutoListViewForCouponAdapter(List<CouponInfo> couponInfoList, Context context, int type) {
        // Starts with no coupon chosen.
        this(couponInfoList, context, type, -1);
    }

    public AutoListViewForCouponAdapter(List<CouponInfo> couponInfoList, Context context, int type, int selectePosition) {
        mCouponInfoList = couponInfoList;
        mContext = context;
        this.type = type;
        mSelectPosition = selectePosition;
        mDecimalFormat = new DecimalFormat("######0.00");
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    @Override
    public int getCount() {
        return mCouponInfoList.size();
    }

    @Override
    public Object getItem(int i) {
        return mCouponInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position, so ids are not stable if the list is reordered.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        ItemCouponHolder itemCouponHolder;
        //获取view
        if (convertView == null) {
            // A new row is inflated once and its views are found once; recycled rows take the
            // cached holder from the tag instead.
            convertView = UIUtils.inflate(R.layout.item_coupon);
            itemCouponHolder = new ItemCouponHolder();
            itemCouponHolder.item_coupon_header = (LinearLayout) convertView.findViewById(R.id.item_coupon_header);
            itemCouponHolder.item_coupon_foot = (RelativeLayout) convertView.findViewById(R.id.item_coupon_foot);
            itemCouponHolder.radio_check = (CheckBox) convertView.findViewById(R.id.radio_check);
            itemCouponHolder.item_coupon_status = (ImageView) convertView.findViewById(R.id.item_coupon_status);
            itemCouponHolder.item_coupon_money = (TextView) convertView.findViewById(R.id.item_coupon_money);
            itemCouponHolder.item_coupon_limit = (TextView) convertView.findViewById(R.id.item_coupon_limit);
            itemCouponHolder.item_coupon_name = (TextView) convertView.findViewById(R.id.item_coupon_name);
            itemCouponHolder.item_coupon_desc = (TextView) convertView.findViewById(R.id.item_coupon_desc);
            itemCouponHolder.item_coupon_outtime = (TextView) convertView.findViewById(R.id.item_coupon_outtime);
            itemCouponHolder.money_mark = (TextView) convertView.findViewById(R.id.money_mark);
            convertView.setTag(itemCouponHolder);
        } else {
            itemCouponHolder = (ItemCouponHolder) convertView.getTag();
        }

        //设置数据
        itemCouponHolder.item_coupon_money.setText(Integer.toString(mCouponInfoList.get(position).discount));
        // For example, an amountLimit of 100 shows as "满100可用".
        itemCouponHolder.item_coupon_limit.setText("满" + mCouponInfoList.get(position).amountLimit + "可用");
        itemCouponHolder.item_coupon_name.setText(mCouponInfoList.get(position).couponName);
        itemCouponHolder.item_coupon_desc.setText(mCouponInfoList.get(position).desc);
        // Both times must be numeric millisecond strings, or Long.parseLong throws; they are
        // formatted in the device's default time zone.
        String start_time = new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(mCouponInfoList.get(position).startTime)));
        String end_time = new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(mCouponInfoList.get(position).endTime)));
        // Start and end dates are joined with a plain hyphen, which is the same character used
        // inside each date.
        itemCouponHolder.item_coupon_outtime.setText("有效期：" + start_time + "-" + end_time);

        switch (type) {
            // Style 0 only hides the badge and does not reset colours or the check box.
            case 0:
                itemCouponHolder.item_coupon_status.setVisibility(View.GONE);
                break;
            // Greys every text and the header and shows the outtime badge.
            case 1:
                itemCouponHolder.item_coupon_status.setVisibility(View.VISIBLE);
                itemCouponHolder.item_coupon_status.setImageDrawable(UIUtils.getDrawable(R.drawable.coupon_outtime));
                //设置这些字体颜色是灰色的
                itemCouponHolder.item_coupon_money.setTextColor(UIUtils.getColor(R.color.color_ccc));
                itemCouponHolder.item_coupon_limit.setTextColor(UIUtils.getColor(R.color.color_ccc));
                itemCouponHolder.item_coupon_name.setTextColor(UIUtils.getColor(R.color.color_ccc));
                itemCouponHolder.item_coupon_desc.setTextColor(UIUtils.getColor(R.color.color_ccc));
                itemCouponHolder.item_coupon_outtime.setTextColor(UIUtils.getColor(R.color.color_ccc));
                itemCouponHolder.money_mark.setTextColor(UIUtils.getColor(R.color.color_ccc));
                itemCouponHolder.item_coupon_header.setBackgroundDrawable(UIUtils.getDrawable(R.drawable.coupon_bg_grey));
                break;
            // Same grey treatment as style 1, but with the used badge.
            case 2:
                itemCouponHolder.item_coupon_status.setVisibility(View.VISIBLE);
                itemCouponHolder.item_coupon_status.setImageDrawable(UIUtils.getDrawable(R.drawable.coupon_used));
                //设置这些字体颜色是灰色的
                itemCouponHolder.item_coupon_money.setTextColor(UIUtils.getColor(R.color.color_ccc));
                itemCouponHolder.item_coupon_limit.setTextColor(UIUtils.getColor(R.color.color_ccc));
                itemCouponHolder.item_coupon_name.setTextColor(UIUtils.getColor(R.color.color_ccc));
                itemCouponHolder.item_coupon_desc.setTextColor(UIUtils.getColor(R.color.color_ccc));
                itemCouponHolder.item_coupon_outtime.setTextColor(UIUtils.getColor(R.color.color_ccc));
                itemCouponHolder.money_mark.setTextColor(UIUtils.getColor(R.color.color_ccc));
                itemCouponHolder.item_coupon_header.setBackgroundDrawable(UIUtils.getDrawable(R.drawable.coupon_bg_grey));
                break;
            case 3:
                // The checked state is worked out again on every bind because recycled rows carry
                // the old state.
                if (position == mSelectPosition) {
                    itemCouponHolder.radio_check.setChecked(true);
                } else {
                    itemCouponHolder.radio_check.setChecked(false);
                }
                itemCouponHolder.radio_check.setVisibility(View.VISIBLE);
                itemCouponHolder.item_coupon_status.setVisibility(View.GONE);


                // The row and its check box both call the same toggle, so either tap has the same
                // effect; the listeners are set again on each bind so they hold the current
                // position.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        returnCreateOrder(itemCouponHolder, position);
                    }
                });
                itemCouponHolder.radio_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        returnCreateOrder(itemCouponHolder, position);
                    }
                });

                break;

        }


        return convertView;
    }

    /**
     * Tapping the chosen row clears the choice, and tapping any other row moves it: with 2 chosen,
     * tapping 2 gives -1 and tapping 4 gives 4. notifyDataSetChanged then runs getView again,
     * which unchecks the old row.
     */
    private void returnCreateOrder(ItemCouponHolder itemCouponHolder, int position) {

        if (mSelectPosition == position) {
            mSelectPosition = -1;
        } else {
            mSelectPosition = position;
        }
        notifyDataSetChanged();
    }

    /**
     * Holds a row's child views so recycled rows skip findViewById.
     */
    private class ItemCouponHolder {
        LinearLayout item_coupon_header;
        RelativeLayout item_coupon_foot;
        CheckBox radio_check;
        ImageView item_coupon_status;
        TextView item_coupon_money;
        TextView item_coupon_limit;
        TextView item_coupon_name;
        TextView item_coupon_desc;
        TextView item_coupon_outtime;
        TextView money_mark;
    }
}
