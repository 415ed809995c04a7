/*
 * Android screen for viewing, editing, adding or deleting one baby record made of a name, a gender
 * code and a birthday string. The intent supplies an existing Baby, a member id and a position,
 * and the views are bound and then filled from that Baby. Clicks open a gender dialog or a date
 * picker, or send a delete or save POST through the app's shared OkHttp manager. The response
 * callbacks close the screen. The birthday helpers read the birthday back from the TextView as
 * "year-month-day" text, so the picker and those helpers share that format.
 */
package com.beldabex.zukelai.activity;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.bean.Baby;
import com.beldabex.zukelai.dialog.BaseDialog;
import com.beldabex.zukelai.dialog.UserInforSelectSex;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.impl.SelectOnClickListener;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.StringUtils;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;

public class BabyInforActivity extends ZKLBaseActivity {

	private EditText mEt_babyName;
	private RelativeLayout mRl_setSex, mRl_setBirthday;
	private TextView mTv_sex, mTv_birthday;
	private Button mBt_delete, mBt_save;
	
	/**
	 * Baby from the "baby" intent extra, or null for a new record; null makes delete skip the
	 * server and makes save call the create endpoint instead of update.
	 */
	private Baby mBaby;
	
	private final int BOY = 0;
	private final int GIRL = 1;
	private final int PRIVARY = 2;
	/**
	 * Current gender code, shown on screen and sent on save; starting at BOY means a new record
	 * saves 0 unless the user picks another value.
	 */
	private int babySex = 0;
	
	private int position;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_baby_infor);
	}

	@Override
	protected void initData() {
		if(mBaby != null){
			// initData reads the views bound in initParams, so initParams must have run first.
			babySex = mBaby.getBaby_gender().intValue();
			mTv_birthday.setText(mBaby.getBaby_birth());
			mEt_babyName.setText(mBaby.getBaby_name());
		}
		
		// A stored code outside 0 to 2 leaves the label as the layout set it.
		switch (babySex) {
		case BOY:
			mTv_sex.setText("男");
			break;
		case GIRL:
			mTv_sex.setText("女");
			break;
		case PRIVARY:
			mTv_sex.setText("");
			break;

		default:
			break;
		}
	}

	@Override
	protected void initParams() {
		mEt_babyName = (EditText) findViewById(R.id.baby_name);
		mRl_setSex = (RelativeLayout) findViewById(R.id.setsex);
		mRl_setBirthday = (RelativeLayout) findViewById(R.id.setbirthday);
		mTv_sex = (TextView) findViewById(R.id.sex);
		mTv_birthday = (TextView) findViewById(R.id.birthday);
		mBt_delete = (Button) findViewById(R.id.delete);
		mBt_save = (Button) findViewById(R.id.save);
	}

	@Override
	protected void initListener() {
		mRl_setSex.setOnClickListener(this);
		mRl_setBirthday.setOnClickListener(this);
		mBt_delete.setOnClickListener(this);
		mBt_save.setOnClickListener(this);
	}
	
	@Override
	protected void initIntent() {
		mBaby = (Baby) getIntent().getSerializableExtra("baby");
		position = getIntent().getIntExtra("position", 0);
	}
	
	@Override
	protected Object setTitle() {
		return R.string.prompt_baby_infor;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setsex:
			showSexDialog();
			break;
		
		case R.id.setbirthday:
			// DatePickerDialog uses zero-based months, hence month() - 1 going in and monthOfYear
			// + 1 coming out; picking 5 March 2017 writes "2017-3-5" with no zero padding.
			DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					mTv_birthday.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
				}
			}, year(), month() -1, day());
			datePicker.show();
			break;
		
		case R.id.delete:
			delete();
			break;
		case R.id.save:
			save();
			break;

		default:
			break;
		}
		// The base class still gets every click, after the cases here.
		super.onClick(v);
	}

	/**
	 * 生日中的日，未设置生日时默认为 25
	 * @return
	 */
	private int day() {
		// Splits the text on "-" and takes the third part, so "2017-3-5" gives 5; it relies on the
		// format written by the picker or loaded from the Baby.
		int day;
		if(StringUtils.isEmpty(mTv_birthday.getText().toString().trim())){
			day = 25;
		}else {
			String[] days = mTv_birthday.getText().toString().trim().split("-");
			day = Integer.parseInt(days[2]);
		}
		return day;
	}
	
	/**
	 * 生日中的月（1-12），未设置生日时默认为 2
	 * @return
	 */
	private int month() {
		// Takes the second "-" part, so "2017-3-5" gives 3; the caller subtracts 1 for the picker.
		int month;
		if(StringUtils.isEmpty(mTv_birthday.getText().toString().trim())){
			month = 2;
		}else {
			String[] months= mTv_birthday.getText().toString().trim().split("-");
			month = Integer.parseInt(months[1]);
		}
		return month;
	}
	
	/**
	 * 生日中的年，未设置生日时默认为 2016
	 * @return
	 */
	private int year() {
		int year;
		if(StringUtils.isEmpty(mTv_birthday.getText().toString().trim())){
			year = 2016;
		}else {
			// Takes the first four characters instead of splitting, so this assumes a four-digit
			// year at the start.
			year = Integer.parseInt(mTv_birthday.getText().toString().trim().substring(0, 4));
		}
		return year;
	}

	private void showSexDialog(){
		new UserInforSelectSex(
				this, R.layout.dialog_sex_layout, babySex, new SelectOnClickListener() {
					// Any other selection leaves the label and babySex unchanged, but the dialog
					// is still dismissed.
					public void select(BaseDialog dialog, int selected) {
						switch (selected) {
						case BOY:
							mTv_sex.setText("男");
							babySex = BOY;
							break;
						case GIRL:
							mTv_sex.setText("女");
							babySex = GIRL;
							break;

						default:
							break;
						}
						dialog.toDismiss();
					};
				});
	}
	
	private void delete(){
		
		// map is the inherited request map; clearing it keeps entries from earlier requests out of
		// this one.
		map.clear();
		if(mBaby != null){
			map.put("id", mBaby.getId().toString());
			ZKLApplication.getOkHttpClientManager()
			.postRequest("http://m.babyshop.example/apis/member/deleteBaby.action", map)
			.enqueue(new ZKLCallback(BabyInforActivity.this, mBt_delete, progress){

				@Override
				protected void requestSucess(String json) {
					ToastUtil.toast("删除成功");
					// Leaving the screen is routed through UIUtils.runInMainThread, not called
					// directly from the callback.
					UIUtils.runInMainThread(new Runnable() {
						
						@Override
						public void run() {
							onBackPressed();
						}
					});
				}
			});
		}else {
			// A record never saved has nothing on the server, so delete just leaves the screen.
			onBackPressed();
		}
	}
	
	private void save(){
		Baby baby = new Baby();
		String babyName = mEt_babyName.getText().toString().trim();
		if(babyName.isEmpty()){
			ToastUtil.toast("宝宝姓名不能为空");
		}else {
			LogUtils.d("CESHI", babyName.length()+ "");
			// The trimmed name must be 2 to 10 characters inclusive, so "A" is rejected and "Ann"
			// is accepted.
			if(babyName.length() < 2 || babyName.length() > 10){
				ToastUtil.toast("宝宝姓名长度不符合");
			}else {
				// With a "user_id" extra, the new Baby is linked to that member; without one, it
				// takes the existing record's id.
				String member_id = getIntent().getStringExtra("user_id");
				if(member_id != null){
					baby.setMember_id(Long.decode(member_id));
				}else {
					baby.setId(mBaby.getId());
				}
				baby.setBaby_name(babyName);
				baby.setBaby_gender((long)babySex);
				baby.setBaby_birth(mTv_birthday.getText().toString());
				Gson gson = new Gson();
				String json = gson.toJson(baby);
				// The whole Baby is sent as a single JSON string under the "baby" key.
				map.put("baby", json);
				
				//已有宝宝则更新，否则新增
				if(mBaby != null){
					ZKLApplication.getOkHttpClientManager()
					.postRequest("http://m.babyshop.example/apis/member/updateBaby.action", map)
					.enqueue(new ZKLCallback(BabyInforActivity.this, mBt_save, progress){

						@Override
						protected void requestSucess(String json) {
							ToastUtil.toast("完善成功");
							UIUtils.runInMainThread(new Runnable() {
								
								@Override
								public void run() {
									onBackPressed();
								}
							});
						}
					});
				}else {
					ZKLApplication.getOkHttpClientManager()
					.postRequest("http://m.babyshop.example/apis/member/newBaby.action", map)
					.enqueue(new ZKLCallback(BabyInforActivity.this, mBt_save, progress){

						@Override
						protected void requestSucess(String json) {
							ToastUtil.toast("新增成功");
							UIUtils.runInMainThread(new Runnable() {
								
								@Override
								public void run() {
									onBackPressed();
								}
							});
						}
					});
				}
			}
		}
		
	}
	

}
