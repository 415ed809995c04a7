/*
 * Loads the signed-in member's profile and baby list from the shop API, shows them in editable
 * fields and a list, and posts edits back. initData reads the stored uid, decrypts the stored
 * token and calls getUserInfor. On success it parses a Member into mMember, then requests the baby
 * list and fills the fields. mMember is shared state: the sex and birth-state dialogs write gender
 * and bear_status into it, and saveHttp sends those values with the typed fields. The activity
 * always closes through back, which hands the caller result code 100 and a "nickname" extra.
 */
package com.beldabex.zukelai.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.bean.Baby;
import com.beldabex.zukelai.bean.Member;
import com.beldabex.zukelai.dialog.BaseDialog;
import com.beldabex.zukelai.dialog.BirthStateSelect;
import com.beldabex.zukelai.dialog.UserInforSelectSex;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.impl.SelectOnClickListener;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.RSAUtils;
import com.beldabex.zukelai.utils.SharedPreferencesUtil;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;

import java.util.List;

/**
 * Registers itself as the click listener for the rows and buttons and as the item listener for the
 * baby list, so onClick and onItemClick route every tap by view id or row position.
 */
public class UserInformationActivity extends ZKLBaseActivity implements AdapterView.OnItemClickListener {

    private RelativeLayout mRl_sex, mRl_etBirthState;
    private TextView mTv_setSex, mTv_birthState, mEt_email;
    private Button mBt_addBear, mBt_save;
    private ListView mLv_babyInfor;
    private EditText mEt_nickName, mEt_realName, mEt_idCard, mEt_phone;
    private String uid, token;
    private UserInforAdapter mUserInforAdapter;
    private List<Baby> babyList;
    private Member mMember;

    @Override
    protected void initData() {
        // The token is stored RSA-encrypted in SharedPreferences and is decrypted here with
        // RSAUtils' private key as UTF-8.
        uid = SharedPreferencesUtil.getString("uid", null);
        token = RSAUtils.decrypt(SharedPreferencesUtil.getString("token", null), RSAUtils.privateKey, "UTF-8");
        // The adapter is built only once, so a repeated initData keeps the same instance that
        // getBabyList later attaches.
        if (mUserInforAdapter == null) {
            mUserInforAdapter = new UserInforAdapter();
        }
        // Starts the load chain: member info first, then the baby list from inside its success
        // handler.
        getUserInfor();
    }

    @Override
    protected void initIntent() {
    }

    @Override
    protected void initParams() {

        mEt_nickName = (EditText) findViewById(R.id.nick_name);
        mRl_sex = (RelativeLayout) findViewById(R.id.sex);
        mRl_etBirthState = (RelativeLayout) findViewById(R.id.set_birth_state);
        mTv_setSex = (TextView) findViewById(R.id.setsex);
        mTv_birthState = (TextView) findViewById(R.id.birth_state);
        mEt_realName = (EditText) findViewById(R.id.realname);
        mEt_idCard = (EditText) findViewById(R.id.idcard);
        mEt_email = (TextView) findViewById(R.id.email);
        mEt_phone = (EditText) findViewById(R.id.phone);
        mBt_addBear = (Button) findViewById(R.id.addbear);
        mBt_save = (Button) findViewById(R.id.save);
        mLv_babyInfor = (ListView) findViewById(R.id.bear_infor);

        // When the nickname gains focus the cursor jumps to the end, so typing appends to the
        // loaded name instead of inserting at the tap point.
        mEt_nickName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                LogUtils.d("CESHI", "1");
                if (hasFocus) {
                    LogUtils.d("CESHI", "2");
                    // move the cursor to the end of the nickname
                    Editable editable = mEt_nickName.getText();
                    mEt_nickName.setSelection(editable.length());
                }
            }
        });

    }

    private void getUserInfor() {
        // map is a shared request-parameter map, so it is cleared first; otherwise fields put by
        // an earlier saveHttp would be sent with this request.
        map.clear();
        String url = "https://m.shop.example/apis/member/getMemberInfo.action";
        ZKLApplication.getOkHttpClientManager().postRequest(url, map).enqueue(new ZKLCallback(this, progress) {
            @Override
            protected void requestFail() {
                super.requestFail();
            }

            @Override
            protected void requestSucess(String result) {
                // mMember must be set before fillView and before any click is handled, since
                // onClick ignores everything but back while it is null.
                mMember = new Gson().fromJson(result, Member.class);
                UIUtils.runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both steps run in one posted Runnable through UIUtils.runInMainThread,
                        // so the baby-list request is queued before the fields are filled.
                        getBabyList();
                        fillView();
                    }
                });
            }
        });
    }

    private void getBabyList() {
        map.clear();
        String url = "http://m.shop.example/apis/member/BabyList.action";
        ZKLApplication.getOkHttpClientManager().postRequest(url, map).enqueue(new ZKLCallback(this, progress) {
            @Override
            protected void requestSucess(String result) {
                // A TypeToken is needed because a plain List.class would lose the Baby element
                // type and Gson would not build Baby objects.
                babyList = new Gson().fromJson(result, new TypeToken<List<Baby>>() {}.getType());
                UIUtils.runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is attached only after babyList is assigned, because
                        // getCount reads babyList.size(); re-attaching after each reload also
                        // redraws the list.
                        mLv_babyInfor.setAdapter(mUserInforAdapter);
                    }
                });
            }
        });
    }

    /**
     * Copies mMember into the views, turning null strings into empty text so a field never shows
     * stale content.
     */
    private void fillView() {

        if (mMember.nick_name != null) {
            mEt_nickName.setText(mMember.nick_name);
        } else {
            mEt_nickName.setText("");
        }

        // Gender is a string code: "0" and "1" pick one of the two labels and "2" blanks the
        // label; any other value, including null, leaves the label untouched.
        if ("0".equals(mMember.gender)) {
            mTv_setSex.setText("男");
        } else if ("1".equals(mMember.gender)) {
            mTv_setSex.setText("女");
        } else if ("2".equals(mMember.gender)) {
            mTv_setSex.setText("");
        }
        if (mMember.name == null) {
            mEt_realName.setText("");
        } else {
            mEt_realName.setText(mMember.name);
        }
        if (mMember.card_number == null) {
            mEt_idCard.setText("");
        } else {
            mEt_idCard.setText(mMember.card_number);
        }
        if (mMember.email != null) {
            mEt_email.setText(mMember.email);
        } else {
            mEt_email.setText("");
            // With no email the hint is cleared as well, so the field shows nothing at all.
            mEt_email.setHint("");
        }
        if (mMember.mobile != null) {
            mEt_phone.setText(mMember.mobile);
        } else {
            mEt_phone.setText("");
        }
        // bear_status is an int 0 to 2 for the three stages; any other value leaves the label as
        // it is.
        if (mMember.bear_status == 0) {
            mTv_birthState.setText("备孕中");
        } else if (mMember.bear_status == 1) {
            mTv_birthState.setText("怀孕中");
        } else if (mMember.bear_status == 2) {
            mTv_birthState.setText("宝宝已出生");
        }
    }

    @Override
    protected void initListener() {
        mRl_sex.setOnClickListener(this);
        mRl_etBirthState.setOnClickListener(this);
        mBt_addBear.setOnClickListener(this);
        mLv_babyInfor.setOnItemClickListener(this);
        mBt_save.setOnClickListener(this);
    }

    @Override
    protected void setView() {
        this.setContentView(R.layout.activity_userinformation);
    }

    @Override
    protected Object setTitle() {
        return R.string.prompt_me_person;
    }

    @Override
    public void onClick(View v) {
        // 会员信息到来之前只响应返回
        if (mMember == null && v.getId() != R.id.toolbar_back) {
            return;
        }
        // The addbear case passes mMember.id as "user_id" and starts BabyInforActivity with
        // request code 1, the same code onItemClick uses.
        switch (v.getId()) {
            case R.id.sex:
                showSexDialog();
                break;
            case R.id.save:
                save();
                break;
            case R.id.set_birth_state:
                showBirthStateDialog();
                break;
            case R.id.addbear:
                Intent intent = new Intent(UIUtils.getContext(), BabyInforActivity.class);
                intent.putExtra("user_id", mMember.id);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
                break;
            case R.id.toolbar_back:
                back(null);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the result with a null nickname before the base class handles the key, so the
        // caller can tell nothing was saved.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back(null);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void save() {
        saveHttp();
    }

    /**
     * Sends the three typed fields, plus gender and bear_status from mMember as set by the
     * dialogs; nickName is final because the callback captures it for the result.
     */
    private void saveHttp() {
        if (judgeNull()) {
            map.clear();
            final String nickName = mEt_nickName.getText().toString().trim();
            String realName = mEt_realName.getText().toString().trim();
            String idCard = mEt_idCard.getText().toString().trim();
            map.put("nick_name", nickName);
            map.put("gender", mMember.gender);
            map.put("name", realName);
            map.put("card_number", idCard);
            map.put("bear_status", Integer.toString(mMember.bear_status));
            String url = "https://m.shop.example/apis/member/personalmessage.action";
            ZKLApplication.getOkHttpClientManager().postRequest(url, map).enqueue(new ZKLCallback(this, mBt_save, progress) {
                @Override
                protected void requestSucess(String result) {

                    // first time the profile is filled in: show the reward dialog
                    if (TextUtils.isEmpty(mMember.nick_name) && TextUtils.isEmpty(mMember.name) && TextUtils.isEmpty(mMember.card_number)) {
                        // The reward shown is a fixed 300 points; passing 0 would hide the points
                        // line in showDialog.
                        int credits = 300;
                        showDialog(nickName, credits);
                    } else {
                        ToastUtil.toast("保存成功");
                        back(nickName);
                    }
                }

            });
        }

    }

    /**
     * Shows a non-cancelable dialog, so the finish button is the only way out, and it returns the
     * result through back(nickName).
     */
    public void showDialog(final String nickName, int credits) {
        final Dialog dialog = new Dialog(UserInformationActivity.this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogLayout = UIUtils.inflate(R.layout.dialog_user_information);
        TextView tv_credits = (TextView) dialogLayout.findViewById(R.id.credits);
        if (credits != 0) {
            tv_credits.setVisibility(View.VISIBLE);
            // The credits value is substituted into the awarded_points string resource with
            // String.format.
            tv_credits.setText(String.format(UserInformationActivity.this.getString(R.string.awarded_points), credits));
        } else {
            tv_credits.setVisibility(View.GONE);
        }
        Button bt_saveInformationFinish = (Button) dialogLayout.findViewById(R.id.save_information_finish);
        bt_saveInformationFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // back is posted to the main thread after dismiss, so the dialog is closed before
                // the activity finishes.
                UIUtils.runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        back(nickName);
                    }
                });

            }
        });

        dialog.setContentView(dialogLayout);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // 获取屏幕尺寸
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // 宽度
        p.width = (int) (d.getWidth() * 0.8);
        // 高度
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(p);
        dialog.show();


    }

    /**
     * Result code 100 carries the nickname, or null when leaving without saving; onBackPressed
     * then closes the activity.
     */
    private void back(String nickName) {
        Intent intent = new Intent();
        intent.putExtra("nickname", nickName);
        setResult(100, intent);
        onBackPressed();
    }

    /**
     * Returns true only when nickname, real name and ID card are all non-empty after trimming, so
     * whitespace-only input fails; on failure it toasts and returns false.
     */
    private boolean judgeNull() {
        boolean flag = true;
        String nickName = mEt_nickName.getText().toString().trim();
        String realName = mEt_realName.getText().toString().trim();
        String idCard = mEt_idCard.getText().toString().trim();

        if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCard)) {
            ToastUtil.toast("重要信息不能为空");
            flag = false;
        }
        return flag;
    }

    private void showBirthStateDialog() {
        // The dialog is opened at the current bear_status, but its selections come back as 1 to 3
        // and are stored shifted down by one as 0 to 2; any other selection only closes the
        // dialog.
        new BirthStateSelect(this, R.layout.dialog_birth_state_layout, mMember.bear_status, new SelectOnClickListener() {
            @Override
            public void select(BaseDialog dialog, int select) {
                switch (select) {
                    case 1:
                        mTv_birthState.setText("备孕中");
                        mMember.bear_status = 0;
                        break;
                    case 2:
                        mTv_birthState.setText("怀孕中");
                        mMember.bear_status = 1;
                        break;
                    case 3:
                        mTv_birthState.setText("宝宝已出生");
                        mMember.bear_status = 2;
                        break;
                }
                dialog.toDismiss();
            }
        });
    }

    private void showSexDialog() {

        // A null gender opens the dialog at index 2; selections 0 and 1 store "0" or "1", and
        // other indexes just dismiss it.
        new UserInforSelectSex(this, R.layout.dialog_sex_layout, mMember.gender == null ? 2 : Integer.parseInt(mMember.gender), new SelectOnClickListener() {
            @Override
            public void select(BaseDialog dialog, int select) {
                switch (select) {
                    case 0:
                        mTv_setSex.setText("男");
                        mMember.gender = "0";
                        break;
                    case 1:
                        mTv_setSex.setText("女");
                        mMember.gender = "1";
                        break;
                }
                dialog.toDismiss();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows map one-to-one to babyList positions, so the baby is read from the list rather than
        // from the adapter, whose getItem returns null.
        Baby baby = babyList.get(position);
        Intent intent = new Intent(UIUtils.getContext(), BabyInforActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("baby", baby);
        intent.putExtras(bundle);
        intent.putExtra("position", position);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every return from BabyInforActivity, whether adding or editing and with any result code,
        // refetches the whole baby list.
        getBabyList();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the activity's babyList field directly; it shows one baby name per row and does not
     * use getItem or getItemId.
     */
    class UserInforAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return babyList.size();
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
            Holder holder;
            // A Holder is made only when a row is inflated; recycled rows get it back from the
            // view tag and skip findViewById.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(UserInformationActivity.this).inflate(R.layout.item_bear_infor, null);
                holder.tv_babyNumber = (TextView) convertView.findViewById(R.id.babynumber);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.tv_babyNumber.setText(babyList.get(position).getBaby_name());
            // The tag is set on every bind; for a newly inflated row this is what attaches the
            // holder for later reuse.
            convertView.setTag(holder);
            return convertView;
        }
    }

    class Holder {
        TextView tv_babyNumber;
    }

}
