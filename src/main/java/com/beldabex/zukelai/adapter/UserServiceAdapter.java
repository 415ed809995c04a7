/*
 * Binds service or event entries into item_service rows. getView caches the row's views in a
 * ServiceItemHolder tag. The first row hides its top spacer. The item then shows either organizer
 * details or the keynote speaker's details, a free or priced label, a start-to-end time and a
 * sign-up count. The title given at construction is shown only on organizer rows.
 */
package com.beldabex.zukelai.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.bean.ServiceCategoryInfor;
import com.beldabex.zukelai.entity.ServiceItemHolder;
import com.beldabex.zukelai.utils.PicassoUtil;
import com.beldabex.zukelai.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.List;

/*
 * 服务适配器
 */

public class UserServiceAdapter extends ArrayAdapter<ServiceCategoryInfor>{
    /**
     * This caption goes into service_pro for every row whose keynote_speaker is 0.
     */
    private final String title;

    public UserServiceAdapter(Context context, List<ServiceCategoryInfor> objects, String title) {
        super(context, R.layout.item_service, objects);
        this.title = title;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceItemHolder holder = null;
        if(convertView == null){
            convertView = UIUtils.inflate(R.layout.item_service);
            holder = new ServiceItemHolder();
            holder.service_address = (TextView) convertView.findViewById(R.id.service_address);
            holder.service_pro = (TextView) convertView.findViewById(R.id.service_pro);
            holder.service_img = (ImageView) convertView.findViewById(R.id.service_img);
            holder.service_name = (TextView) convertView.findViewById(R.id.service_name);
            holder.service_host_infor = (TextView) convertView.findViewById(R.id.service_host_infor);
            holder.service_model = (TextView) convertView.findViewById(R.id.service_model);
            holder.service_time = (TextView) convertView.findViewById(R.id.service_time);
            holder.service_limit = (TextView) convertView.findViewById(R.id.service_limit);
            holder.service_user_state = (TextView) convertView.findViewById(R.id.service_user_state);
            holder.speak = (LinearLayout) convertView.findViewById(R.id.speak);
            holder.spacing = convertView.findViewById(R.id.spacing);
            convertView.setTag(holder);
        }else{
            holder = (ServiceItemHolder) convertView.getTag();
        }
        // Only position 0 drops the spacer, so gaps appear between rows but not above the first.
        if(position == 0){
            holder.spacing.setVisibility(View.GONE);
        }else{
            holder.spacing.setVisibility(View.VISIBLE);
        }

        ServiceCategoryInfor item = getItem(position);
        // A value of 0 shows the speak block, the organizer name and the item image. A value of 1
        // or more hides that block and shows the speaker's image, name and job title. A negative
        // value matches neither branch, so those views keep what the recycled row had.
        if(item.keynote_speaker == 0){
            holder.speak.setVisibility(View.VISIBLE);
            holder.service_pro.setText(title);
            holder.service_address.setText(item.organizerDetail.name);
            holder.service_host_infor.setVisibility(View.INVISIBLE);
            PicassoUtil.setImage(item.image,holder.service_img);
        }else if(item.keynote_speaker >= 1){
            holder.speak.setVisibility(View.GONE);
            PicassoUtil.setImage(item.keynoteSpeaker.image,holder.service_img);
            holder.service_host_infor.setVisibility(View.VISIBLE);
            holder.service_host_infor.setText(item.keynoteSpeaker.name+" "+item.jobTitle.name);
        }
        holder.service_name.setText(item.title);

        // A cost of 0 shows "免费" in green; any other cost shows "￥" followed by the value in red.
        if(item.cost == 0){
            holder.service_model.setText("免费");
            holder.service_model.setTextColor(UIUtils.getColor(R.color.color_42d654));
        }else{
            holder.service_model.setText("￥"+item.cost);
            holder.service_model.setTextColor(UIUtils.getColor(R.color.red));
        }

        // Long.valueOf gives a Long, which SimpleDateFormat.format reads as epoch milliseconds in
        // the default time zone. The end time is formatted with HH:mm only, giving text like
        // "yyyy-MM-dd HH:mm ~ HH:mm", so an end on a later day shows only its clock time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String start_time = simpleDateFormat.format(Long.valueOf(item.start_time))+" ~ ";
        simpleDateFormat = new SimpleDateFormat("HH:mm");
        String end_time = start_time+simpleDateFormat.format(Long.valueOf(item.end_time));
        holder.service_time.setText(end_time);

        // A limit of 0 adds no cap text; otherwise "(限 N人)" follows the count. Html.fromHtml
        // renders the font tag, so the apply count appears in red.
        if(item.limit_amount == 0){
            holder.service_limit.setText(Html.fromHtml("已有<font color=\"#ff0000\">"+item.apply_amount + "</font>人报名"));
        }else{
            holder.service_limit.setText(Html.fromHtml("已有<font color=\"#ff0000\">"+item.apply_amount +"</font>人报名(限 "+item.limit_amount+"人)"));
        }

        return convertView;
    }
}
