/*
 * Gives fragments a shared, non-cancelable loading dialog, built in onCreate, which NetWorkTask
 * subclasses show before their background work and dismiss once a result is delivered.
 */
package com.beldabex.zukelai.base;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    public ProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initProgress();
    }

    private void initProgress() {
        progress = new ProgressDialog(getActivity());
        progress.setCancelable(false);
        progress.setMessage("加载中，请稍后");
    }

    /**
     * As an inner class, each task reaches the fragment's dialog, so onCreate must run before
     * execute or progress is still null.
     */
    protected abstract class NetWorkTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            progress.dismiss();
            super.onPostExecute(s);
        }
    }


    /**
     * The empty body writes nothing into outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
