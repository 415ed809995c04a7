/*
 * Defines the four bottom tabs of the main page in display order. Each tab pairs a name string
 * resource, an icon drawable and the fragment class to show. Ordinals serve as the "model" index,
 * so reordering the constants changes which tab each model value opens.
 */
package com.beldabex.zukelai.activity;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.fragment.ClassifyFragment;
import com.beldabex.zukelai.fragment.HomeFragment;
import com.beldabex.zukelai.fragment.MeFragment;
import com.beldabex.zukelai.fragment.ShopingCartFragment;

/**
 * 主页底部的四个选项卡，顺序即为"model"对应的下标
 */
public enum MainTab {

    HOME(R.string.main_tab_name_home, R.drawable.tab_icon_home, HomeFragment.class),

    CLASSIFY(R.string.main_tab_name_classify, R.drawable.tab_icon_classify, ClassifyFragment.class),

    SHOPING_CART(R.string.main_tab_name_shoping_cart, R.drawable.tab_icon_shopping_cart, ShopingCartFragment.class),

    ME(R.string.main_tab_name_me, R.drawable.tab_icon_me, MeFragment.class);

    private int resName;
    private int resIcon;
    private Class<?> clz;

    MainTab(int resName, int resIcon, Class<?> clz) {
        this.resName = resName;
        this.resIcon = resIcon;
        this.clz = clz;
    }

    public int getResName() {
        return resName;
    }

    public int getResIcon() {
        return resIcon;
    }

    public Class<?> getClz() {
        return clz;
    }
}
