/*
 * Shows text sent in the launching intent: the "title" extra becomes the screen title, and the
 * "infor" extra is parsed as HTML into the layout's text view.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.text.Html;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.base.ZKLBaseActivity;

public class ServiceToHtmlActivity extends ZKLBaseActivity {


    @Override
    protected Object setTitle() {
        Intent intent = getIntent();
        // Returns null when the launching intent carries no "title" extra.
        String title = intent.getStringExtra("title");
        return title;
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_service_to_html);
    }

    @Override
    protected void initIntent() {

    }

    @Override
    protected void initParams() {
        TextView textView = (TextView) findViewById(R.id.textview);
        Intent intent = getIntent();
        String content = intent.getStringExtra("infor");
        // Html.fromHtml renders tags such as bold or line breaks as styled text rather than
        // showing them literally.
        textView.setText(Html.fromHtml(content));
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }
}
