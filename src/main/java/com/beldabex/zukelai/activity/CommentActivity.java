/*
 * Edits an order comment. It receives the current text in the "comment" extra, shows it with the
 * cursor at the end, and updates a remaining-characters counter on every change. On complete it
 * hands the text back to the caller as a RESULT_OK result under the same key.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.base.ZKLBaseActivity;

public class CommentActivity extends ZKLBaseActivity implements TextWatcher {

    private String commentStr;
    private EditText commentEdittext;
    private TextView commentEdittextNum;
    private Button complete;

    @Override
    protected Object setTitle() {
        return R.string.comment;
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_comment);

    }

    @Override
    protected void initIntent() {
        // Null when the caller sent no comment; setText then leaves the field empty.
        commentStr = getIntent().getStringExtra("comment");
    }

    @Override
    protected void initParams() {
        commentEdittext = (EditText) findViewById(R.id.comment_edittext);
        commentEdittextNum = (TextView) findViewById(R.id.comment_edittext_number);
        complete = (Button) findViewById(R.id.complete);
    }

    @Override
    protected void initListener() {
        complete.setOnClickListener(this);
        commentEdittext.addTextChangedListener(this);
    }

    @Override
    protected void initData() {
        commentEdittext.setText(commentStr);
        // Puts the cursor after the existing text so new typing appends to it.
        commentEdittext.setSelection(commentEdittext.length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complete:
                // setResult delivers this intent to whichever activity started this one for a
                // result.
                Intent intent = new Intent(this, CreateOrderActivity.class);
                intent.putExtra("comment", commentEdittext.getText().toString());

                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }

        super.onClick(v);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows 50 minus the current length; for example a 12-character comment shows 38.
        commentEdittextNum.setText(String.valueOf(50 - s.toString().length()));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
