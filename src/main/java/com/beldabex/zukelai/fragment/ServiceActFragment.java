/*
 * Shows one activity card from the ServiceCategoryInfor passed under "hot": a speaker line or
 * plain image, the title, the cost and an hours:minutes:seconds countdown to end_time. initData
 * reads the clock once, and then UpDateTime subtracts one second per Handler tick until it reaches
 * zero, when the handler is dropped. onDestroy removes any pending tick. Tapping the root view
 * opens ServiceInforActivity with the item's id.
 */
package com.beldabex.zukelai.fragment;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.activity.ServiceInforActivity;
import com.beldabex.zukelai.base.ZKLBaseFragment;
import com.beldabex.zukelai.bean.ServiceCategoryInfor;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.PicassoUtil;
import com.beldabex.zukelai.utils.UIUtils;

public class ServiceActFragment extends ZKLBaseFragment implements
		View.OnClickListener {

	

	private TextView mTv_hour;
	private TextView mTv_minute;
	private TextView mTv_seconds;
	private ServiceCategoryInfor serviceCategoryInfor;
	/**
	 * Remaining milliseconds, taken from the clock once and then lowered by a fixed 1000 per tick.
	 */
	private long diff;
	@Override
	protected View setInflaterView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_service_act, null);
	}

	@Override
	protected void initPrarms(View view) {
		view.setOnClickListener(this);
		mTv_hour = (TextView) view.findViewById(R.id.service_act_hour);
		mTv_minute = (TextView) view.findViewById(R.id.service_act_min);
		mTv_seconds = (TextView) view.findViewById(R.id.service_act_seconds);
		// The arguments must hold a serialized item under "hot"; every later field read depends on
		// it.
		serviceCategoryInfor = (ServiceCategoryInfor)getArguments().getSerializable("hot");
	TextView	jobInfor=(TextView)view.findViewById(R.id.job_infor);
	ImageView	icon=(ImageView)view.findViewById(R.id.service_act_icon);
		
		// A keynote_speaker of 0 hides the speaker line and uses the activity image. Any other
		// value needs keynoteSpeaker and jobTitle to be present, joins their names with a space
		// and uses the speaker's image.
		if(serviceCategoryInfor.keynote_speaker==0){
			jobInfor.setVisibility(View.GONE);
			
			if(!TextUtils.isEmpty(serviceCategoryInfor.image)){
				PicassoUtil.setImage(serviceCategoryInfor.image, icon);
			}
		}else{
			
			jobInfor.setText(
					serviceCategoryInfor.keynoteSpeaker.name
							+ " "
							+ serviceCategoryInfor.jobTitle.name);
			if(!TextUtils.isEmpty(serviceCategoryInfor.keynoteSpeaker.image)){
				PicassoUtil.setImage(serviceCategoryInfor.keynoteSpeaker.image, icon);
			}
			
		}
		TextView actTitle=(TextView)view.findViewById(R.id.act_title);
		
		actTitle.setText(serviceCategoryInfor.title);
		TextView mTv_cost = (TextView) view.findViewById(R.id.service_act_cost);
		int cost = serviceCategoryInfor.cost;
		// A cost of 0 reads "免费" in green; any other cost, such as 30, reads "￥30" in red.
		if (cost == 0) {
			mTv_cost.setText("免费");
			mTv_cost.setTextColor(UIUtils.getColor(R.color.color_42d654));
		} else {
			mTv_cost.setText("￥" + cost);
			mTv_cost.setTextColor(UIUtils.getColor(R.color.red));
		}
		
		
	}

	@Override
	protected void registListener() {
	
	}

	@Override
	protected void initData() {
		
		 // end_time is compared with currentTimeMillis, so it is epoch milliseconds. An end
		 // already past gives a negative diff, which is shown as 00:00:00, and the first tick then
		 // stops the countdown.
		 diff= serviceCategoryInfor.end_time
				- System.currentTimeMillis();
		
		LogUtils.d("CESHI","diff == "+diff);
		setDisPlay(diff);
		
		handler = new Handler();
		upDateTime = new UpDateTime();
		handler.postDelayed(upDateTime, 1000);
	}

	UpDateTime upDateTime;
	private Handler handler;
	// 每秒刷新一次倒计时，到0为止
	class UpDateTime implements Runnable {
		public void run() {

			diff = diff - 1000;
			// At zero or below, the value is clamped to 0, further ticks stop and handler becomes
			// null; the final display then shows 00:00:00.
			if (diff <= 0) {
				diff = 0;
				handler.removeCallbacks(this);
				handler = null;
			} else {
				handler.postDelayed(this, 1000);
			}
			setDisPlay(diff);
		}
	}
	/**
	 * Truncates to whole seconds, so 3,725,000 ms becomes 3725 s, 62 min and 1 h, shown as
	 * 01:02:05. Hours are not wrapped at 24, so 30 hours shows "30"; negative parts clamp to 0.
	 */
	private void setDisPlay(long diff) {
		long seconds = diff / 1000;
		long minute = seconds / 60;
		long hour = minute / 60;
		seconds = seconds % 60;
		minute = minute % 60;
		if (hour <= 0) {
			hour = 0;
		}
		if (minute <= 0) {
			minute = 0;
		}
		if (seconds <= 0) {
			seconds = 0;
		}

		mTv_hour.setText(String.format("%02d", hour));
		mTv_minute.setText(String.format("%02d", minute));
		mTv_seconds.setText(String.format("%02d", seconds));
		
	}
	
	@Override
	public void onDestroy() {
		
		// handler is already null once the countdown has finished, so only a running countdown
		// needs its callback removed.
		if (handler != null) {
			handler.removeCallbacks(upDateTime);
			handler = null;
		}

		super.onDestroy();
	}

	
	@Override
	public void onClick(View v) {
		LogUtils.d("CESHI", getId()+"=ID");
		Intent intent=new Intent(UIUtils.getContext(), ServiceInforActivity.class);
		intent.putExtra("id", serviceCategoryInfor.id);
		startActivity(intent);
		
		
	}

	
}
