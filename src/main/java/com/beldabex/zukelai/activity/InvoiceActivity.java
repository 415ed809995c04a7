/*
 * Invoice options editor. It reads the current choices from the starting intent, shows them in two
 * radio groups and a text field, and on confirm returns the updated values in a RESULT_OK intent
 * before finishing. Header and content types are 0/1 codes mapped to radio button ids in both
 * directions, so initData and confirm must agree on that mapping. Leaving without confirming sets
 * no result data.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.utils.ToastUtil;

/**
 * 发票信息：发票类型、发票抬头、发票内容
 */
public class InvoiceActivity extends ZKLBaseActivity {
    private RadioGroup mRg_headerType;
    private RadioGroup mRg_contentType;
    private EditText mEt_headerStr;
    private Button mBt_confirm;

    private int invoiceType;// 发票类型（0:纸质），目前只有纸质发票，原样返回
    private int invoiceHeaderType;// 发票抬头（0:个人 ，1:单位）
    private int invoiceContentType;// 发票内容（0:明细，1:用品）
    private String invoiceHeaderStr;// 发票抬头

    @Override
    protected void setView() {
        setContentView(R.layout.activity_invoice);
    }

    @Override
    protected void initIntent() {
        Intent intent = getIntent();
        // Missing int extras default to 0, which means paper, personal and details.
        invoiceType = intent.getIntExtra("invoiceType", 0);
        invoiceHeaderType = intent.getIntExtra("invoiceHeaderType", 0);
        invoiceContentType = intent.getIntExtra("invoiceContentType", 0);
        invoiceHeaderStr = intent.getStringExtra("invoiceHeaderStr");
    }

    @Override
    protected Object setTitle() {
        return "发票信息";
    }

    @Override
    protected void initParams() {
        mRg_headerType = (RadioGroup) findViewById(R.id.invoice_header_type);
        mRg_contentType = (RadioGroup) findViewById(R.id.invoice_content_type);
        mEt_headerStr = (EditText) findViewById(R.id.invoice_header_str);
        mBt_confirm = (Button) findViewById(R.id.invoice_confirm);
    }

    @Override
    protected void initListener() {
        mBt_confirm.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Any value other than 1 selects the default button, so an unexpected code such as 2 shows
        // as personal or details.
        mRg_headerType.check(invoiceHeaderType == 1 ? R.id.invoice_header_company : R.id.invoice_header_personal);
        mRg_contentType.check(invoiceContentType == 1 ? R.id.invoice_content_supplies : R.id.invoice_content_details);
        mEt_headerStr.setText(invoiceHeaderStr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invoice_confirm:
                confirm();
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    private void confirm() {
        // Only the company and supplies buttons map to 1. Everything else, including no selection
        // (-1), maps to 0.
        invoiceHeaderType = mRg_headerType.getCheckedRadioButtonId() == R.id.invoice_header_company ? 1 : 0;
        invoiceContentType = mRg_contentType.getCheckedRadioButtonId() == R.id.invoice_content_supplies ? 1 : 0;
        invoiceHeaderStr = mEt_headerStr.getText().toString().trim();
        // A company invoice needs a name. With company checked and a blank field, a toast is shown
        // and the page stays open; personal allows the field to be empty.
        if (invoiceHeaderType == 1 && TextUtils.isEmpty(invoiceHeaderStr)) {
            ToastUtil.toast("请填写单位名称");
            return;
        }
        Intent intent = new Intent();
        // invoiceType is sent back unchanged, exactly as it was received.
        intent.putExtra("invoiceType", invoiceType);
        intent.putExtra("invoiceHeaderType", invoiceHeaderType);
        intent.putExtra("invoiceContentType", invoiceContentType);
        intent.putExtra("invoiceHeaderStr", invoiceHeaderStr);
        setResult(RESULT_OK, intent);
        finish();
    }
}
