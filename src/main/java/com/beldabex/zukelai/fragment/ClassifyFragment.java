/*
 * Shows product categories as one grid per radio tab, loaded from a remote category tree. initData
 * posts the request. On success it parses the JSON into list, creates grid views, and replays
 * onCheckedChanged for the checked tab on the main thread. That call maps the button to an index
 * and calls showGridView. showGridView slides the previous grid out, puts the selected grid, bound
 * to that category's children, into the frame, and slides it in; tapping an item opens search
 * results. Pull-to-refresh, and a tab change made while no grids exist, both rerun the load.
 */
package com.beldabex.zukelai.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.activity.MainActivity;
import com.beldabex.zukelai.activity.SearchActivity;
import com.beldabex.zukelai.activity.SearchResultActivity;
import com.beldabex.zukelai.adapter.ClassifyAdapter;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseRefreshFragment;
import com.beldabex.zukelai.bean.ProductCategory;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.impl.RefreshImpl;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.view.SwipyRefreshLayout.SwipyRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ClassifyFragment extends ZKLBaseRefreshFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, RefreshImpl.TopRefreshImpl {
    private static final String TAG = "ClassifyFragment";
    private SwipyRefreshLayout mRefreshLayout;
    private FrameLayout mFrameLayout;
    private RadioGroup mRadioGroup;
    private TranslateAnimation right_in;
    private TranslateAnimation left_in;
    private TranslateAnimation left_out;
    private TranslateAnimation right_out;

    private float startX;
    private float startY;

    /**
     * Starts true so tab changes show nothing until a load succeeds; set false on success and back
     * to true on failure.
     */
    private boolean mNetWorkIsError = true;
    private TextView mEt_searchInfo;
    private LinearLayout mSearch;

    /**
     * Top-level categories parsed from the response; the entry at index i feeds the grid shown for
     * tab i.
     */
    private List<ProductCategory> list;
    /**
     * One grid per top-level category, reused across tab switches so that only its adapter is
     * rebound.
     */
    private List<GridView> gridViews = new ArrayList<GridView>();
    /**
     * Index of the grid now shown, or -1 before any is shown; comparing it with the new index
     * picks the slide direction.
     */
    private int lastGridView = -1;

    @Override
    protected View setInflaterView(LayoutInflater mInflater) {
        // Wraps the inflated layout in the refresh container and registers this fragment as its
        // top-refresh handler.
        return super.initRefeshlayout(this, mInflater.inflate(R.layout.fragment_classify, null), R.id.listview_SwipeRefresh);
    }

    @Override
    protected void initPrarms(View view) {
        mFrameLayout = (FrameLayout) view.findViewById(R.id.classify_content);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
        // Preselects the first tab so the success path of initData has a checked id to display.
        mRadioGroup.check(R.id.radiobutton1);
        mEt_searchInfo = (TextView) view.findViewById(R.id.search_info);
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException.
        mEt_searchInfo.setText(((MainActivity) getActivity()).getHint());
        mSearch = (LinearLayout) view.findViewById(R.id.classify_search);
    }

    @Override
    protected void registListener() {
        mRadioGroup.setOnCheckedChangeListener(this);
        mSearch.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        ZKLApplication.getOkHttpClientManager().post("http://m.shop.example/apis/product/productCategoryTree.action").enqueue(new ZKLCallback(getActivity(), progress) {
            @Override
            protected void requestSucess(String json) {
                mNetWorkIsError = false;
                progress.dismiss();
                LogUtils.d(TAG, "classify:" + json);
                Gson gson = new Gson();
                // Gson maps the JSON array onto ProductCategory objects, each carrying its own
                // child category list.
                list = gson.fromJson(json, new TypeToken<List<ProductCategory>>() {
                }.getType());
                // Grids are appended only when the counts differ; for example, 5 categories and an
                // empty gridViews yield 5 new grids.
                if (list.size() != gridViews.size()) {
                    for (int i = 0; i < list.size(); i++) {
                        gridViews.add(new GridView(UIUtils.getContext()));
                    }
                }
                // The view work is posted through runInMainThread; replaying the checked tab id
                // draws that tab's grid.
                UIUtils.runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onCheckedChanged(mRadioGroup, mRadioGroup.getCheckedRadioButtonId());
                    }
                });
            }

            @Override
            protected void requestFail() {
                super.requestFail();
                mNetWorkIsError = true;
                progress.dismiss();
            }
        });
    }


    @Override
    public void TopLoad() {
        // A pull from the top re-requests the whole category tree.
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.classify_search:
                Intent it = new Intent(UIUtils.getContext(), SearchActivity.class);
                // Passes the same hint shown in the search bar on to the search screen.
                it.putExtra("hint", ((MainActivity) getActivity()).getHint());
                startActivity(it);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // With no grids yet, a tab change starts a load, and its success path replays this method
        // for the tab checked at that time.
        if (gridViews == null || gridViews.isEmpty()) {
            initData();
        }
        // An id outside the five buttons matches no case and changes nothing.
        if (!mNetWorkIsError) {
            switch (checkedId) {
                case R.id.radiobutton1:
                    showGridView(0);
                    break;
                case R.id.radiobutton2:
                    showGridView(1);
                    break;
                case R.id.radiobutton3:
                    showGridView(2);
                    break;
                case R.id.radiobutton4:
                    showGridView(3);
                    break;
                case R.id.radiobutton5:
                    showGridView(4);
                    break;
            }
        }
    }


    @SuppressWarnings("ResourceType")
    private void showGridView(final int number) {
        // Built on first use because the slide distances depend on the frame's measured width.
        initAnimation();

        // The outgoing grid slides right when moving to a lower tab and left otherwise; going from
        // tab 3 to tab 1 uses right_out.
        if (lastGridView >= 0) {
            //动画切换效果
            GridView gridView = gridViews.get(lastGridView);
            if (lastGridView > number) {
                gridView.startAnimation(right_out);
            } else {
                gridView.startAnimation(left_out);
            }
        }
        // Clearing first leaves the selected grid as the frame's only child.
        mFrameLayout.removeAllViews();

        GridView gridView = gridViews.get(number);
        gridView.setNumColumns(3);


        if (list == null) {
            LogUtils.d(TAG, "list == null");
            // Without parsed data, this tab's radio button is hidden instead of showing an empty
            // grid.
            mRadioGroup.getChildAt(number).setVisibility(View.GONE);
        } else {
            gridView.setVerticalSpacing(UIUtils.dip2px(10));
            // A new adapter is built on every switch from this category's child list.
            gridView.setAdapter(new ClassifyAdapter(list.get(number).getCategorylist()));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The captured number makes position index the children of this tab's
                    // category.
                    toSearchResult(list.get(number).getCategorylist().get(position));

                }

            });
            mFrameLayout.addView(gridView);
            LogUtils.d(TAG, mFrameLayout.getWidth() + ":Width");
            // The incoming grid enters from the left for a lower tab and from the right otherwise,
            // mirroring the outgoing slide.
            if (lastGridView > number) {
                gridView.startAnimation(left_in);
            } else {
                gridView.startAnimation(right_in);
            }

            lastGridView = number;//记住上一个view，以便还原ui

        }
    }

    private void toSearchResult(ProductCategory productCategory) {
        Intent it = new Intent(UIUtils.getContext(), SearchResultActivity.class);
        // Hands over the category id, its parent and its name as the extras "cateId", "pid" and
        // "data".
        it.putExtra("cateId", productCategory.getId());
        it.putExtra("pid", productCategory.getParent());
        it.putExtra("data", productCategory.getName());
        startActivity(it);
    }


    private void initAnimation() {

        // All four animations are created together, so one null check covers them; the width read
        // on this first call stays fixed afterwards.
        if (right_in == null) {
            // Each animation moves one frame width horizontally over 300 ms; with fillAfter false,
            // the view returns to its layout position when it ends.
            right_in = new TranslateAnimation(mFrameLayout.getWidth(), 0, 0, 0);
            right_in.setDuration(300);
            right_in.setFillAfter(false);

            left_in = new TranslateAnimation(-mFrameLayout.getWidth(), 0, 0, 0);
            left_in.setDuration(300);
            left_in.setFillAfter(false);

            left_out = new TranslateAnimation(0, -mFrameLayout.getWidth(), 0, 0);
            left_out.setDuration(300);
            left_out.setFillAfter(false);

            right_out = new TranslateAnimation(0, mFrameLayout.getWidth(), 0, 0);
            right_out.setDuration(300);
            right_out.setFillAfter(false);
        }


    }

}
