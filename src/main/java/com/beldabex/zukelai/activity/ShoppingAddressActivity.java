/*
 * Shows the user's saved shipping addresses, loaded from a signed server request, in a list that
 * works in two modes. The mode comes from the "model" intent extra. With value 10 it is a picker:
 * tapping a row marks it and returns that AddressBean to the caller. Any other value makes a row
 * tap open NewShippingAddressActivity to edit that address, and the create button opens it empty.
 * After either screen returns with data, the list is fetched again.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.bean.AddressBean;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.Md5Utils;
import com.beldabex.zukelai.utils.RSAUtils;
import com.beldabex.zukelai.utils.SharedPreferencesUtil;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.utils.Util;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物收获地址
 * 
 */
public class ShoppingAddressActivity extends ZKLBaseActivity {
	private TextView mTv_savedAddress;
	private TextView mTv_savedNumber;
	private Button mBt_createAddress;
	private ListView mLi_content;
	private AddressAdapter addressAdapter;
	private String mUID;
	private String mToken;
	private List<AddressBean> mList;
	/**
	 * Read from the "model" extra, defaulting to 0; 10 selects picker mode in initData, setBt and
	 * the adapter's radio icons.
	 */
	private int model;
	/**
	 * Index into mList of the row marked selected, or -1 before any tap.
	 */
	private int selectItem = -1;
	private LinearLayout mLl_address;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_shipping_address);
	}

	@Override
	protected void initData() {
		// The token is stored encrypted and is decrypted here for signing; this needs initParams
		// to have run first, since mLi_content is used below.
		String token = SharedPreferencesUtil.getString("token", null);
		mUID = SharedPreferencesUtil.getString("uid", null);
		mToken = RSAUtils.decrypt(token, RSAUtils.privateKey, "UTF-8");
		mLi_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtils.d("CESHI", "dianjishijian" + position);
				// Clearing the old row first keeps at most one isSelect flag true: tapping row 2
				// after row 0 unmarks 0, marks 2, then returns row 2's bean under "address" with
				// result code 10.
				if (model == 10) {
					// 地址选择
					if (selectItem >= 0) {
						mList.get(selectItem).isSelect = false;
					}
					mList.get(position).isSelect = true;
					selectItem = position;
					addressAdapter.notifyDataSetChanged();
					if (selectItem == -1) {
						ToastUtil.toast("请选择地址");
					} else {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("address", mList.get(selectItem));
						intent.putExtras(bundle);
						setResult(10, intent);
						onBackPressed();

						finish();
					}
				} else {
					// Request code 10 lets onActivityResult reload the list after editing.
					Intent intent = new Intent(UIUtils.getContext(), NewShippingAddressActivity.class);
					intent.putExtra("address", mList.get(position));
					startActivityForResult(intent, 10);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
				}
			}
		});
		// Picker mode hides the create-address area so the screen only offers choosing.
		if (model == 10) {
			mLl_address.setVisibility(View.GONE);

		} else {
			mLl_address.setVisibility(View.VISIBLE);
		}
		getAreaListAll();
	}

	@Override
	protected void initParams() {
		mLl_address = (LinearLayout) findViewById(R.id.craddress);
		mLi_content = (ListView) findViewById(R.id.shippingaddress_content);
		mTv_savedAddress = (TextView) findViewById(R.id.savedaddress);
		mTv_savedNumber = (TextView) findViewById(R.id.save_number);
		mBt_createAddress = (Button) findViewById(R.id.createaddress);
	}

	@Override
	protected void setBt() {
		// The toolbar action button is hidden in picker mode; otherwise the base class decides.
		if (model == 10) {
			button.setVisibility(View.GONE);

		} else {
			super.setBt();
		}
	}

	private void getAreaListAll() {
		// The inherited map is cleared so parameters from earlier requests don't enter the
		// signature.
		map.clear();
		String time = UIUtils.getTime();
		map.put("token", mToken);
		map.put("device_id", Util.getDeviceId());
		map.put("uid", mUID);
		map.put("app_id", "YOUR_APP_ID");
		map.put("timestamp", time);
		// The token is part of the sorted string that is MD5-hashed, then removed, so it is not
		// sent itself; only the resulting sign travels with the other fields.
		String signSort = Util.sort(map);
		String md5 = Md5Utils.md5(signSort);
		map.remove("token");
		map.put("sign", md5);
		ZKLApplication.getOkHttpClientManager().post("http://shop.example/apis/area/listAll.action", map).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtil.toast(UIUtils.getString(R.string.prompt_http));
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				final String json = response.body().string();
				LogUtils.d("CESHI", "address: " + json);
				UIUtils.runInMainThread(new Runnable() {

					@Override
					public void run() {
						fillView(json);
					}
				});
			}
		});
	}

	/**
	 * Expects a "data" object holding "left", "count" and an "addresses" JSON array that Gson
	 * turns into AddressBean objects; a missing key throws JSONException and shows the network
	 * prompt.
	 */
	private void fillView(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);

			String left = jsonObject.getJSONObject("data").getString("left");
			String count = jsonObject.getJSONObject("data").getString("count");
			String address = jsonObject.getJSONObject("data").getString("addresses");

			mTv_savedAddress.setText(count);
			mTv_savedNumber.setText(left);
			mList = new Gson().fromJson(address, new TypeToken<List<AddressBean>>() {
			}.getType());
			// Exactly 5 addresses greys out and disables the create button; any other count
			// enables it again.
			if (mList.size() == 5) {
				mBt_createAddress.setBackgroundResource(R.drawable.draw_button_background_normal);
				mBt_createAddress.setClickable(false);
			} else {
				mBt_createAddress.setBackgroundResource(R.drawable.draw_button_background);
				mBt_createAddress.setClickable(true);
			}
			if (addressAdapter == null) {
				addressAdapter = new AddressAdapter();
			}
			// The adapter reads the mList field directly, so it is reused and re-bound on each
			// load to show the newly parsed list.
			mLi_content.setAdapter(addressAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.toast(UIUtils.getString(R.string.prompt_http));
		}
	}

	@Override
	protected void initListener() {
		mBt_createAddress.setOnClickListener(this);
	}

	@Override
	protected void initIntent() {
		model = getIntent().getIntExtra("model", 0);
	}

	@Override
	protected Object setTitle() {
		return R.string.prompt_setting_address;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.createaddress:
			Intent intent = new Intent(UIUtils.getContext(), NewShippingAddressActivity.class);
			startActivityForResult(intent, 10);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			break;
		case R.id.toolbar_back:
			finish();
			break;
		}
		// Base handling runs after the cases here, so both act on the same click.
		super.onClick(v);
	}

	/**
	 * Renders one row per AddressBean; the radio icon appears only in picker mode.
	 */
	class AddressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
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
			// Recycled rows keep old views, so every field below is set on each call.
			if (convertView == null) {
				convertView = UIUtils.inflate(R.layout.item_shippingaddress);
			}
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView phone = (TextView) convertView.findViewById(R.id.phone);
			TextView defalut = (TextView) convertView.findViewById(R.id.defalut);
			TextView address = (TextView) convertView.findViewById(R.id.address);

			name.setText(mList.get(position).consignee);
			phone.setText(mList.get(position).phone);
			if (TextUtils.equals(mList.get(position).is_default, "1")) {
				defalut.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the row layout the same whether or not the
				// default tag shows.
				defalut.setVisibility(View.INVISIBLE);
			}
			address.setText(mList.get(position).summary);
			ImageView select = (ImageView) convertView.findViewById(R.id.select);
			if (model == 10) {
				select.setVisibility(View.VISIBLE);
				if (mList.get(position).isSelect) {
					select.setImageDrawable(UIUtils.getDrawable(R.drawable.radio_pressed));
				} else {
					select.setImageDrawable(UIUtils.getDrawable(R.drawable.radio_normal));
				}
			} else {
				select.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A missing "code" reads as 0, so any non-null result reloads unless it carries a code
		// other than 0 or 1.
		if (data != null && (data.getIntExtra("code", 0) == 1 || (data.getIntExtra("code", 0) == 0))) {
			getAreaListAll();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
