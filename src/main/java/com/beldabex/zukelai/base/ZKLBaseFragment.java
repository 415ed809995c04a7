/*
 * Base for fragments. onCreate builds a non-cancelable progress dialog. onCreateView then runs
 * setInflaterView, initPrarms, registListener and initData in that order and returns the view.
 * Because onCreateView runs each time the view is recreated, initData runs again then as well.
 */
package com.beldabex.zukelai.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldabex.zukelai.utils.DialogUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fragment基类：setInflaterView → initPrarms → registListener → initData
 */
public abstract class ZKLBaseFragment extends Fragment {

    protected Map<String, String> map = new LinkedHashMap<>();
    protected Dialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initProgress();
    }

    private void initProgress() {
        // getActivity() is usable here because onCreate runs after the fragment is attached.
        progress = DialogUtil.createDialog(getActivity(), "加载中，请稍后");
        progress.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = setInflaterView(inflater);
        initPrarms(view);
        registListener();
        initData();
        return view;
    }

    protected abstract View setInflaterView(LayoutInflater inflater);

    protected abstract void initPrarms(View view);

    protected abstract void registListener();

    protected abstract void initData();
}
