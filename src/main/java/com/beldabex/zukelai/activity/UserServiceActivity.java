/*
 * Shows the user's services as two UserServiceFragment pages in a ViewPager, created with "type" 0
 * and 1, with a two-button RadioGroup kept in step with the pager. initParams builds the fragment
 * list, initListener links the buttons and pages in both directions, and initData attaches the
 * adapter and checks the first button. Checking a button moves the pager, and selecting a page
 * checks its button and calls that fragment's getData. The loop ends because RadioGroup.check does
 * nothing when the button is already checked.
 */
package com.beldabex.zukelai.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.adapter.ServiceFragmentAdapter;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.fragment.UserServiceFragment;
import com.beldabex.zukelai.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class UserServiceActivity extends ZKLBaseActivity {
    /**
     * Static and set from the runtime class name in the constructor; used only as the log tag for
     * button changes.
     */
    private static String CLASS_NAME;
    private RadioGroup radioGroup;
    private ViewPager viewPager;
    /**
     * List index is the page index: 0 holds the type-0 fragment for service_jion, 1 the type-1
     * fragment for service_history.
     */
    private List<Fragment> fragmentList=new ArrayList<>();
    private ServiceFragmentAdapter serviceFragmentAdapter;

    public UserServiceActivity() {
        CLASS_NAME = getClass().getName();
    }

    @Override
    protected Object setTitle() {
        return "我的服务";
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_user_service);
    }

    @Override
    protected void initIntent() {

    }

    @Override
    protected void initParams() {
        radioGroup= (RadioGroup) findViewById(R.id.service_radio);
        viewPager=(ViewPager) findViewById(R.id.user_service_viewpager);
        // The list must be filled here, before initData hands it to the adapter.
        initFragments();
        LogUtils.d("CESHI","size =="+fragmentList.size());
    }

    /**
     * Each fragment receives its "type" through its own Bundle in newInstance, which is what tells
     * the two pages apart.
     */
    private void initFragments() {
        Bundle bundle=new Bundle();
        bundle.putInt("type",0);
        Bundle bundle2=new Bundle();
        bundle2.putInt("type",1);
        fragmentList.add(UserServiceFragment.newInstance(bundle));
        fragmentList.add(UserServiceFragment.newInstance(bundle2));
    }

    @Override
    protected void initListener() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId)
                {
                    case R.id.service_jion:
                        LogUtils.d(CLASS_NAME,"service_jion");
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.service_history:
                        LogUtils.d(CLASS_NAME,"service_history");
                        viewPager.setCurrentItem(1);
                        break;
                }
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The cast holds because initFragments adds only UserServiceFragment instances.
                // getData runs on every selection, so going back to a page loads it again.
                UserServiceFragment userServiceFragment=(UserServiceFragment)fragmentList.get(position);
                userServiceFragment.getData();
                switch (position)
                {
                    case 0:
                        radioGroup.check(R.id.service_jion);
                        break;
                    case 1:
                        radioGroup.check(R.id.service_history);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData() {
        // The adapter is built once around the shared fragmentList and the support
        // FragmentManager.
        if(serviceFragmentAdapter ==null)
        {
            serviceFragmentAdapter =new ServiceFragmentAdapter(fragmentList,getSupportFragmentManager());
        }
        viewPager.setAdapter(serviceFragmentAdapter);
        // Checking the first button after the adapter is set fires the group listener, which moves
        // the pager to page 0.
        radioGroup.check(R.id.service_jion);

    }
}
