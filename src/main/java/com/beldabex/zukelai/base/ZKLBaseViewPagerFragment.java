/*
 * Base for list screens that share one layout: a pull-to-refresh list paged ten items at a time,
 * plus an empty-state panel and a poor-network panel that both start hidden. Subclasses supply the
 * empty-state button text, the retry action and initData(mode). The list loads at most once on its
 * own: a fragment whose type is 0 loads from initData(), and any other type waits for getData().
 * Both paths clear isLoad, so later getData() calls do nothing. loadFailed closes whichever list
 * gesture is still pending.
 */
package com.beldabex.zukelai.base;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.activity.MainActivity;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.view.RefreshListView;

import java.text.DecimalFormat;

public abstract class ZKLBaseViewPagerFragment extends ZKLBaseFragment implements RefreshListView.OnRefreshListener, RefreshListView.OnLoadListener, View.OnClickListener {

    public int type;
    public Button mGoHome;
    public RefreshListView mRefreshListView;
    public int pageNo = 1;
    public LinearLayout mEvaluateNull;
    public LinearLayout mPoorNetWork;
    public TextView mDescribe;
    public Button mRefresh;
    public DecimalFormat mDecimalFormat;
    private ImageView mEmptyImg;
    private boolean isLoad = true;

    @Override
    protected View setInflaterView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_evaluate_centre, null);
    }

    @Override
    protected void initPrarms(View view) {
        LogUtils.d("CESHI", "initPrarms");
        // A missing "type" argument reads as 0, so such a fragment loads immediately from
        // initData().
        type = getArguments().getInt("type");
        // At least one integer digit and exactly two decimals: 3.5 formats as "3.50" and 0.5 as
        // "0.50".
        mDecimalFormat = new DecimalFormat("######0.00");
        progress.setCancelable(false);
        mEvaluateNull = (LinearLayout) view.findViewById(R.id.evaluate_null);
        mEvaluateNull.setVisibility(View.GONE);
        mDescribe = (TextView) mEvaluateNull.findViewById(R.id.describe_no_product);
        mGoHome = (Button) mEvaluateNull.findViewById(R.id.go_home);
        mEmptyImg = (ImageView) mEvaluateNull.findViewById(R.id.empty_img);
        // This subclass hook receives the button only after it has been looked up inside the
        // empty-state panel.
        setEmptyText(mGoHome);
        setEmptyImg(mEmptyImg);
        mPoorNetWork = (LinearLayout) view.findViewById(R.id.network_poor);
        mRefresh = (Button) mPoorNetWork.findViewById(R.id.refresh_network);
        mPoorNetWork.setVisibility(View.GONE);
        mRefreshListView = (RefreshListView) view.findViewById(R.id.fragment_evaluate_centre_lv);
        mRefreshListView.setPageSize(10);
    }

    private void setEmptyImg(ImageView mEmptyImg) {
        Drawable drawable = UIUtils.getDrawable(R.drawable.logoimages);
        mEmptyImg.setImageDrawable(drawable);

    }

    public abstract void setEmptyText(Button goHome);

    @Override
    protected void registListener() {
        mGoHome.setOnClickListener(this);
        mRefresh.setOnClickListener(this);
    }

    public void getData() {
        if (isLoad) {
            initData(0);
            // Flips to false after the first load, so every later call returns without sending
            // another request.
            isLoad = !isLoad;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh_network:
                refeshNetWork();
                break;

            case R.id.go_home:
                Intent intent = new Intent(UIUtils.getContext(), MainActivity.class);
                intent.putExtra("model", 0);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    // Retry the network request
    protected abstract void refeshNetWork();

    @Override
    protected void initData() {
        // Load right away only when type is 0; others load through getData()
        if (type == 0) {
            initData(0);
            isLoad = false;
        }
    }

    protected abstract void initData(int mode);

    /**
     * 请求失败或出错：结束下拉刷新或上拉加载（mode 1），上拉加载的页码退回，再次加载仍取这一页
     */
    protected void loadFailed(int mode) {
        if (mode == 1) {
            // For example, a pageNo of 3 becomes 2 before the list's load-more state is closed.
            pageNo--;
            mRefreshListView.onLoadComplete();
        } else {
            // Any other mode, such as the 0 passed by both automatic loads here, ends the
            // pull-down refresh instead.
            mRefreshListView.onRefreshComplete();
        }
    }
}
