/*
 * Renders each ProductInfor of an order as a row built from item_order_product, reusing
 * convertView when one is supplied. Each row shows a thumbnail, the full name, and a line joining
 * quantity with property strings. A price block is chosen by buy_type. Purchase rows hide the two
 * extra rows and show the price in red. Lease rows show them, filled with the lease amount, the
 * deposit-plus-lease total and the deposit alone.
 */
package com.beldabex.zukelai.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.bean.ProductInfor;
import com.beldabex.zukelai.utils.UIUtils;

import java.text.DecimalFormat;
import java.util.List;

public class ListviewForListviewAdapter extends BaseAdapter {
    private List<ProductInfor> oiList;
    /**
     * Same pattern as the other adapter: at least one integer digit and always two decimals.
     */
    private DecimalFormat mDecimalFormat;

    public ListviewForListviewAdapter(List<ProductInfor> oiList) {
        this.oiList=oiList;
        mDecimalFormat=new DecimalFormat("######0.00");
    }

    @Override
    public int getCount() {
        return oiList.size();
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
        View view;
        // Inflates with no parent only when there is no recycled row to reuse.
        if(convertView==null){
            view=View.inflate(UIUtils.getContext(), R.layout.item_order_product,null);
        }else{
            view=convertView;
        }
        ImageView icon= (ImageView) view.findViewById(R.id.icon);
        TextView productName= (TextView) view.findViewById(R.id.productname);
        TextView buyType= (TextView) view.findViewById(R.id.buy_type);
        TextView rentName=(TextView)view.findViewById(R.id.rentname);
        TextView rentPrice=(TextView)view.findViewById(R.id.rentPrice);
        TextView deposit=(TextView)view.findViewById(R.id.deposit);
        TextView orderRefund= (TextView) view.findViewById(R.id.order_refund);
        TextView number= (TextView) view.findViewById(R.id.num);
        // The line is built from quantity and props; quantity 2 with props [red, XL] gives "*2
        // red  XL ". Each prop gets two leading spaces, and one space always ends the line.
        StringBuffer stringBuffer=new StringBuffer();
        stringBuffer.append("*"+oiList.get(position).quantity);
        // The props list must be non-null; an empty list yields just "*2 ".
        List<String> lists = oiList.get(position).props;
        for (int i=0;i<lists.size();i++){
            stringBuffer.append("  "+lists.get(i));
        }
        stringBuffer.append(" ");
        number.setText(stringBuffer.toString());


        LinearLayout item2= (LinearLayout) view.findViewById(R.id.item2);
        LinearLayout item3= (LinearLayout) view.findViewById(R.id.item3);
        // The thumbnail path is appended to a fixed image host, and the same drawable is shown
        // while loading and if loading fails.
        Picasso.with(UIUtils.getContext()).load("http://img.zukelai.com"+oiList.get(position).thumbnail).placeholder(R.drawable.loadingpicture).error(R.drawable.loadingpicture).into(icon);
        productName.setText(oiList.get(position).full_name);
        // Because rows are recycled, each case sets visibility, label, colour and price itself so
        // nothing carries over from a previous item. A buy_type other than 0 or 1 keeps whatever a
        // recycled row last showed.
        switch (oiList.get(position).buy_type){
            case 0:
                item2.setVisibility(View.GONE);
                item3.setVisibility(View.GONE);
                buyType.setText("购买");
                buyType.setBackgroundColor(UIUtils.getColor(R.color.red));
                rentName.setText("价格:");
                rentPrice.setText("￥"+mDecimalFormat.format(oiList.get(position).price));
                rentPrice.setTextColor(UIUtils.getColor(R.color.red));
                break;
            case 1:
                item2.setVisibility(View.VISIBLE);
                item3.setVisibility(View.VISIBLE);
                rentName.setText("折旧费");
                buyType.setText("租赁");
                buyType.setBackgroundColor(UIUtils.getColor(R.color.red_FFA232));
                rentPrice.setText("￥"+mDecimalFormat.format(oiList.get(position).lease_paid));
                rentPrice.setTextColor(UIUtils.getColor(R.color.color_333));
                // Shows deposit_paid plus lease_paid, e.g. 200 and 15.5 give "￥215.50". Both boxed
                // values must be non-null to unbox.
                deposit.setText("￥"+mDecimalFormat.format(oiList.get(position).deposit_paid.doubleValue()+oiList.get(position).lease_paid.doubleValue()));
                // The refund field shows deposit_paid on its own.
                orderRefund.setText("￥"+mDecimalFormat.format(oiList.get(position).deposit_paid));
                break;
        }
        return view;
    }
}
