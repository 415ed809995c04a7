/*
 * Shows each Attribute as a row with its name followed by a colon and the text of its first
 * option. Recycled row views keep a Holder in their tag, so the TextView lookups happen only when
 * a row is first inflated.
 */
package com.beldabex.zukelai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.bean.Attribute;
import com.beldabex.zukelai.utils.UIUtils;

import java.util.List;

public class ProParaAdapter extends ArrayAdapter<Attribute>{

    private int resourceID;

    public ProParaAdapter(Context context, int resource, List<Attribute> objects) {
        super(context, resource, objects);
        this.resourceID = resource;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Attribute attribute = getItem(position);
        Holder holder = null;
        if(convertView == null){
            convertView = UIUtils.inflate(R.layout.item_pro_para);
            holder = new Holder();
            holder.para_name = (TextView) convertView.findViewById(R.id.para_name);
            holder.para_value = (TextView) convertView.findViewById(R.id.para_value);
            convertView.setTag(holder);
        }else{
            // A recycled row always came from the branch above, so its tag is already a Holder.
            holder = (Holder) convertView.getTag();
        }
        holder.para_name.setText(attribute.name + ":");
        // Needs attrOption to have at least one entry; any later options are not shown. For
        // example, name "Color" displays as "Color:".
        holder.para_value.setText(attribute.attrOption.get(0).option);
        return convertView;
    }



    class Holder{
        TextView para_name;
        TextView para_value;
    }
}
