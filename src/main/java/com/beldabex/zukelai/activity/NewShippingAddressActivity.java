/*
 * Lets the user create or edit a shipping address: recipient name, phone, a province/city/district
 * picked from three linked wheels in a bottom dialog, a detailed address and a default flag. When
 * initIntent finds an AddressBean, initData prefills the form and saving posts to the update
 * endpoint; otherwise the delete button is hidden and saving posts to the add endpoint. Each time
 * the picker opens, region data is re-read from a JSON asset into maps keyed by province and city
 * name. Wheel changes cascade province to city to district, and each step refreshes the area label
 * and mCurrentZipCode, which is sent as district_id. Results go back with result code 10 and a
 * "code" extra: 0 deleted, 1 saved, -1 back.
 */
package com.beldabex.zukelai.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.bean.AddressBean;
import com.beldabex.zukelai.bean.City;
import com.beldabex.zukelai.bean.District;
import com.beldabex.zukelai.bean.Province;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.utils.Util;
import com.beldabex.zukelai.view.OnWheelChangedListener;
import com.beldabex.zukelai.view.WheelView;
import com.beldabex.zukelai.view.adapters.ArrayWheelAdapter;
import com.beldabex.zukelai.view.adapters.WheelViewAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnWheelChangedListener so that the three wheels created in showAddress report their
 * item changes to onChanged.
 */
public class NewShippingAddressActivity extends ZKLBaseActivity implements OnWheelChangedListener{

    private EditText mEt_recipients;//收件人
    private EditText mEt_phone;//收件人电话
    private LinearLayout mLl_setAddress;//设置收件地址
    private TextView mTv_address;//省-市-区
    private EditText mEt_detailedAddress;//收货地址
    private RelativeLayout mRl_setDefault;//设置default
    private ImageView mIv_ibdefault;//默认指示图片
    private Button mBt_deleteAddress;//删除地址
    private Button mBt_saveAddress;//保存地址

    /**
     * Province name to its city names. The next map is city name to its district names, and a city
     * with no districts gets an empty array, not null. Both are filled by initProvinceDatas and
     * keyed by name, so a later duplicate name replaces the earlier entry.
     */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    //地区的list
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
    protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();

    private WheelView mViewProvince;

    private WheelView mViewCity;

    private WheelView mViewDistrict;

    protected String mCurrentProviceName;

    protected String mCurrentCityName;

    protected String mCurrentDistrictName = "";

    /**
     * Holds the region id that saveAdress sends as district_id. It comes from the selected
     * District's value, or from the parent city's value when no district name matches.
     */
    protected String mCurrentZipCode = "";

    /**
     * Province names in asset order; an index here is the same index on the province wheel.
     */
    protected String[] mProvinceDatas;

    /**
     * City name to District entries carrying the district id and the parent city's id. A city
     * without districts gets one placeholder entry with null text, value 0 and the city's id.
     */
    Map<String, List<District>> maps =new HashMap<String, List<District>>();

    /**
     * 使用相关
     */
    private AddressBean addressBean;
    private Dialog dialog;
    /**
     * Names used only to position the wheels when the picker opens; initAddData fills them before
     * initAddress reads them.
     */
    private String ProviceName,CityName,DistrictName;
    //判断是不是默认
    private boolean isDefault = false;

    /**
     * True until the first initAddData call. That first call takes names from the bean or from
     * fixed defaults; later calls reuse the last wheel selection, so reopening the picker restores
     * it.
     */
    private boolean isFirst = true;

    /**
     * Area text that initAddressData splits into province, city and district.
     */
    private String add;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_new_shipping_address);
    }

    @Override
    protected void initData() {
        // The icon starts in the off state; the edit branch below replaces it when the stored
        // address is the default one.
        if (!isDefault){
            //反正不管怎么样都设置没有才有用
            mIv_ibdefault.setImageDrawable(UIUtils.getDrawable(R.drawable.icon_off));
        }
        if (addressBean!=null){
            //说明传进来了数据
            mEt_recipients.setText(addressBean.consignee);
            mEt_phone.setText( addressBean.phone);
            // Strips the area prefix so the detail field holds only the street part, e.g. address
            // "AreaStreet 1" with area_name "Area" leaves "Street 1". This changes the bean
            // itself.
            addressBean.address= addressBean.address.replace(addressBean.area_name,"");
            mEt_detailedAddress.setText(addressBean.address);
            mTv_address.setText(addressBean.area_name);
            // Only the string "1" counts as default; any other value, such as "0", clears the
            // flag.
            if (addressBean.is_default.equals("1")){
                //设置is_default=1
                isDefault = true;
                mIv_ibdefault.setImageDrawable(UIUtils.getDrawable(R.drawable.icon_on));
            }else {
                isDefault = false;
                mIv_ibdefault.setImageDrawable(UIUtils.getDrawable(R.drawable.icon_off));
            }
            LogUtils.d("CESHI", addressBean.area);
            // Seeds the region id from the stored area, so saving without reopening the picker
            // resends the original region.
            mCurrentZipCode = addressBean.area;
        }else {
            //进来页面不需要删除btn
            mBt_deleteAddress.setVisibility(View.GONE);
            // With the delete button gone, the save button's left margin is zeroed so that it sits
            // flush.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mBt_saveAddress.getLayoutParams();
            lp.leftMargin = 0;
            mBt_saveAddress.setLayoutParams(lp);
        }
    }

    @Override
    protected Object setTitle() {
        return R.string.prompt_new_address;
    }

    @Override
    protected void initParams() {
        mEt_recipients = (EditText) findViewById(R.id.recipients);
        mEt_phone = (EditText) findViewById(R.id.recipients_phone);
        mLl_setAddress = (LinearLayout) findViewById(R.id.setaddress);
        mTv_address = (TextView) findViewById(R.id.address);
        mEt_detailedAddress = (EditText) findViewById(R.id.detailedaddress);
        mRl_setDefault = (RelativeLayout) findViewById(R.id.setdefault);
        mIv_ibdefault = (ImageView) findViewById(R.id.ibdefault);
        mBt_deleteAddress = (Button) findViewById(R.id.delete_address);
        mBt_saveAddress = (Button) findViewById(R.id.save_address);
    }

    @Override
    protected void initListener() {
        //设置收件地址
        mLl_setAddress.setOnClickListener(this);
        //设置默认图标
        mRl_setDefault.setOnClickListener(this);
        //删除按钮
        mBt_deleteAddress.setOnClickListener(this);
        //保存按钮
        mBt_saveAddress.setOnClickListener(this);
    }

    @Override
    protected void initIntent() {
        // A null extra means a new address is being created; initData and saveAdress branch on
        // this.
        addressBean = (AddressBean) getIntent().getSerializableExtra("address");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //设置收件地址
            case R.id.setaddress:
                showAddress();
                break;
            //设置默认图标
            case R.id.setdefault:
                // The flag is flipped before setDefault so the icon shows the new state;
                // saveAdress sends it as is_default.
                isDefault = !isDefault;
                setDefault();
                break;
            //删除按钮
            case R.id.delete_address:
                deleteAddress();
                break;
            //保存按钮
            case R.id.save_address:
                saveAdress();
                break;
            // Reports code -1 with result code 10 before going back. The block has no break, so
            // control reaches default, which only breaks.
            case R.id.toolbar_back:{
                Intent intent = new Intent();
                intent.putExtra("code", -1);
                setResult(10, intent);
                onBackPressed();
            }
            default:
                break;
        }
    }

    private void deleteAddress() {
        /**
         *  删除逻辑的concat
         */
        delAddress();

    }

    /**
     * Needs a non-null addressBean; the delete button is hidden when there is none, so this runs
     * only while editing. The shared map is cleared first because saveAdress also fills it.
     */
    private void delAddress() {
        map.clear();
        map.put("address_id", Integer.toString(addressBean.id));
        ZKLApplication.getOkHttpClientManager().postRequest("https://m.shop.example/apis/area/del.action", map).enqueue(new ZKLCallback(this,mBt_deleteAddress,progress) {
            @Override
            protected void requestSucess(String json) {
                LogUtils.d("CESHI", json);
                // UI work on success is posted through runInMainThread, and the activity then
                // finishes with code 0.
                UIUtils.runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast("删除成功");
                        Intent intent = new Intent();
                        intent.putExtra("code", 0);
                        setResult(10,intent);
                        onBackPressed();
                    }
                });
            }
        });
    }


    /**
     *  设置区域的paremeter
     */
    private void setArea() {
        String address = "";
        // A province that equals its city is not repeated: province "A", city "A", district "B"
        // gives "AB", while "P", "C", "D" gives "PCD".
        if (mCurrentProviceName.equals(mCurrentCityName)){
            address = mCurrentCityName+ mCurrentDistrictName;
        }else {
            address = mCurrentProviceName + mCurrentCityName
                    + mCurrentDistrictName;
        }

        mTv_address.setText(address);
    }

    /**
     * Checks run in this order: name, phone present, phone format, detail address, area. The first
     * failure shows a toast and returns before any request is made.
     */
    private void saveAdress () {
        String name = mEt_recipients.getText().toString().trim();
        if (TextUtils.isEmpty(name)){
            ToastUtil.toast("收件人姓名不能为空");
            return;
        }
        String phone = mEt_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)){
            ToastUtil.toast("收件人手机号码不能为空");
            return;
        }

        if (!Util.isMobile(phone)){
            ToastUtil.toast("请输入正确的手机号码");
            return;
        }

        String deAddress = mEt_detailedAddress.getText().toString().trim();
        if (TextUtils.isEmpty(deAddress)){
            ToastUtil.toast("收件地址不能为空");
            return;
        }

        // For a new address the label is set only by setArea from the picker, so a non-empty label
        // means the picker has produced a region id.
        String address = mTv_address.getText().toString().trim();
        if (TextUtils.isEmpty(address)){
            ToastUtil.toast("收件区域不能为空");
            return;
        }
        /**
         *  post数据
         */
        map.clear();

        // receiver_id is added only when editing, and the request then goes to the update
        // endpoint.
        if (addressBean!=null){
            map.put("receiver_id", Integer.toString(addressBean.id));
            LogUtils.d("CESHI", Integer.toString(addressBean.id));
        }
        if (isDefault){
            map.put("is_default", "1");
        }else {
            map.put("is_default", "0");
        }

        // The region id goes under district_id even when it is a city id, as for a city without
        // districts.
        map.put("district_id", mCurrentZipCode);
        map.put("receiver_address", mEt_detailedAddress.getText().toString().trim());
        map.put("receiver_phone", phone);
        map.put("receiver_name", name);
        if (addressBean!=null){
            //是否是更新，那就是要update这个接口了
            updateAddress(map);
        }else {
            //添加
            addAddress(map);
        }
    }

    /**
     * On success posts UI work to the main thread and returns code 1 with result code 10.
     */
    private void updateAddress(Map<String, String> map) {
        ZKLApplication.getOkHttpClientManager().postRequest("https://m.shop.example/apis/area/update.action", map).enqueue(new ZKLCallback(this,mBt_saveAddress,progress) {
            @Override
            protected void requestSucess(String json) {

                UIUtils.runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.putExtra("code", 1);
                        ToastUtil.toast("地址更新成功");
                        setResult(10, intent);
                        onBackPressed();
                    }
                });


            }
        });
    }

    /**
     * Same flow as updateAddress against the add endpoint, with its own success toast.
     */
    private void addAddress(Map<String, String> map) {
        ZKLApplication.getOkHttpClientManager().postRequest("https://m.shop.example/apis/area/add.action", map).enqueue(new ZKLCallback(this,mBt_saveAddress,progress) {
            @Override
            protected void requestSucess(String json) {
                UIUtils.runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.putExtra("code", 1);
                        ToastUtil.toast("地址新建成功");
                        setResult(10, intent);
                        onBackPressed();
                    }
                });
            }
        });
    }

    /**
     * 设置默认按钮
     */
    private void setDefault() {
        // Only syncs the icon with isDefault; the flag itself is changed by the caller.
        if (isDefault){
            mIv_ibdefault.setImageDrawable(UIUtils.getDrawable(R.drawable.icon_on));
        }else {
            mIv_ibdefault.setImageDrawable(UIUtils.getDrawable(R.drawable.icon_off));
        }
    }

    /**
     * 显示收件地区
     */
    private void showAddress() {
        // A new dialog and new wheels are built on each open. setUpViews must run before
        // setUpListener and setUpData, because both use the wheel fields it assigns.
        dialog = new Dialog(this, R.style.AppTheme_NoActionBar);
        View view = UIUtils.inflate(R.layout.wheelview_layout);
        setUpViews(view);
        setUpListener();
        setUpData();

        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        dialog.setCanceledOnTouchOutside(true); // 外部点击取消
        WindowManager m = getWindowManager();
        m.getDefaultDisplay();

        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // A full-width, content-height window, shown at the bottom of the screen by the gravity
        // set above.
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(p);
        dialog.show();
    }

    /**
     * Moves the wheels to the indexes of ProviceName, CityName and DistrictName. A name that is
     * not found leaves its index at 0. For provinces ["A","B","C"] and ProviceName "B", p becomes
     * 1. The province loop has no break, so the last match wins; the city and district loops stop
     * at the first match.
     */
    private void initAddress() {
        int p = 0, c = 0, d = 0;
        String[] citys = mCitisDatasMap.get(ProviceName);
        String[] district = mDistrictDatasMap.get(CityName);
        LogUtils.d("CEHSI", ProviceName + CityName + DistrictName);
        for (int i = 0; i < mProvinceDatas.length; i++) {
            if (TextUtils.equals(ProviceName, mProvinceDatas[i])) {
                p = i;
            }
        }

        if (citys != null) {
            for (int i = 0; i < citys.length; i++) {
                if (TextUtils.equals(CityName, citys[i])) {
                    c = i;
                    break;
                }
            }
        }

        if (district != null) {
            for (int i = 0; i < district.length; i++) {
                if (TextUtils.equals(DistrictName, district[i])) {
                    d = i;
                    break;
                }
            }
        }
        mViewProvince.setCurrentItem(p);
        // The city and district adapters are rebuilt from the stored names, not from the current
        // wheel position, so the lists match the indexes found above.
        ArrayWheelAdapter<String> cAadapter = new ArrayWheelAdapter<String>(
                NewShippingAddressActivity.this, citys);
        mViewCity.setViewAdapter(cAadapter);
        mViewCity.setCurrentItem(c);
        WheelViewAdapter districtAadapter = new ArrayWheelAdapter<String>(NewShippingAddressActivity.this, district);
        mViewDistrict.setViewAdapter(districtAadapter);
        mViewDistrict.setCurrentItem(d);
    }

    /**
     * Splits the area text by suffix markers. A name with "省" ends the province at the first "省",
     * one with "自治区" ends it at the first "区", and the three listed municipalities end it at the
     * first "市" and use it as the city as well. For example, "甲省乙市丙区" gives province "甲省", and
     * getCity yields city "乙市" and district "丙区". If no marker matches, the fields stay unchanged.
     */
    private void initAddressData() {
        String arreaName = add;
        if (arreaName.contains("省")) {
            mCurrentProviceName = arreaName.substring(0, arreaName.indexOf("省") + 1);
            getCity("省", arreaName);
        } else if (arreaName.contains("自治区")) {
            mCurrentProviceName = arreaName.substring(0, arreaName.indexOf("区") + 1);
            getCity("区", arreaName);
        } else if (arreaName.contains("上海市") || arreaName.contains("北京市") || arreaName.contains("天津市")) {
            mCurrentProviceName = arreaName.substring(0, arreaName.indexOf("市") + 1);
            mCurrentCityName = mCurrentProviceName;
            getArea(arreaName.indexOf("市") + 1, arreaName);
        }
    }

    /**
     * Takes the city from just after the province marker s up to the next marker character. Checks
     * run in order and the first match wins, so text containing both "地区" and "市" is cut at "区".
     * The "林区" and "自治县" cases clear the district.
     */
    private void getCity(String s, String arreaName) {
        if (arreaName.contains("地区")) {
            mCurrentCityName = arreaName.substring(arreaName.indexOf(s) + 1,
                    arreaName.indexOf("区", arreaName.indexOf(s) + 1) + 1);
            getArea(arreaName.indexOf("区", arreaName.indexOf(s) + 1) + 1, arreaName);
        } else if (arreaName.contains("盟")) {
            mCurrentCityName = arreaName.substring(arreaName.indexOf(s) + 1,
                    arreaName.indexOf("盟", arreaName.indexOf(s) + 1) + 1);
            getArea(arreaName.indexOf("盟", arreaName.indexOf(s) + 1) + 1, arreaName);
        } else if (arreaName.contains("自治州")) {
            mCurrentCityName = arreaName.substring(arreaName.indexOf(s) + 1,
                    arreaName.indexOf("州", arreaName.indexOf(s) + 1) + 1);
            getArea(arreaName.indexOf("州", arreaName.indexOf(s) + 1) + 1, arreaName);
        } else if (arreaName.contains("林区")) {
            mCurrentCityName = arreaName.substring(arreaName.indexOf(s) + 1,
                    arreaName.indexOf("区", arreaName.indexOf(s) + 1) + 1);
            mCurrentDistrictName = "";
        } else if (arreaName.contains("自治县")) {
            mCurrentCityName = arreaName.substring(arreaName.indexOf(s) + 1,
                    arreaName.indexOf("县", arreaName.indexOf(s) + 1) + 1);
            mCurrentDistrictName = "";
        } else if (arreaName.contains("市")) {
            mCurrentCityName = arreaName.substring(arreaName.indexOf(s) + 1,
                    arreaName.indexOf("市", arreaName.indexOf(s) + 1) + 1);
            getArea(arreaName.indexOf("市", arreaName.indexOf(s) + 1) + 1, arreaName);
        } else if (arreaName.contains("县") || arreaName.indexOf("县") <= arreaName.indexOf(s)+4) {
            mCurrentCityName = arreaName.substring(arreaName.indexOf(s) + 1,
                    arreaName.indexOf("县", arreaName.indexOf(s) + 1) + 1);
            mCurrentDistrictName = "";
        }
    }

    /**
     * Takes the rest of the text from index as the district: "甲市乙区" with index 2 gives "乙区"; an
     * index at or past the end gives "".
     */
    private void getArea(int index, String arreaName) {
        if (arreaName.length() > index) {
            mCurrentDistrictName = arreaName.substring(index);
        } else {
            mCurrentDistrictName = "";
        }
    }

    private void setUpViews(View view) {
        mViewProvince = (WheelView) view.findViewById(R.id.id_province);
        mViewCity = (WheelView) view.findViewById(R.id.id_city);
        mViewDistrict = (WheelView) view.findViewById(R.id.id_district);
    }

    private void setUpListener() {
        // All three wheels report to this activity's onChanged.
        mViewProvince.addChangingListener(this);
        mViewCity.addChangingListener(this);
        mViewDistrict.addChangingListener(this);
    }

    private void setUpData() {
        //先将所有的地区信息放到了list中然后等待使用
        initProvinceDatas();
        WheelViewAdapter provinceAadapter = new ArrayWheelAdapter<String>(UIUtils.getContext(), mProvinceDatas);
        mViewProvince.setViewAdapter(provinceAadapter);
        // 强制现实出几个
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        mViewDistrict.setVisibleItems(7);
        // updateCities first fills the city and district wheels from position 0 of the fresh
        // province adapter; initAddress then moves all three wheels to the stored names.
        updateCities();
        initAddress();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Cascade: a province change runs updateCities, then updateAreas, then updataDistrictName;
        // a city change starts at updateAreas; a district change runs only updataDistrictName.
        // Each path ends in setArea, so the label tracks the wheels.
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            updateAreas();
        } else if (wheel == mViewDistrict) {
            updataDistrictName();
        }
    }

    private void updateAreas() {
        int pCurrent = mViewCity.getCurrentItem();
        // Reads the city under the current province by wheel index, so mCurrentProviceName must
        // already match the province wheel.
        mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
        String[] areas = mDistrictDatasMap.get(mCurrentCityName);
        // A missing entry becomes one blank row. Cities loaded from the asset map to an empty
        // array instead, which gives an empty district wheel.
        if (areas == null) {
            areas = new String[]{""};
        }
        WheelViewAdapter areaAadapter = new ArrayWheelAdapter<String>(this, areas);
        mViewDistrict.setViewAdapter(areaAadapter);
        // The district wheel resets to the first row whenever the city changes.
        mViewDistrict.setCurrentItem(0);
        setArea();
        updataDistrictName();
    }

    private void updateCities() {
        int pCurrent = mViewProvince.getCurrentItem();
        mCurrentProviceName = mProvinceDatas[pCurrent];
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        // A province with no city entry gets one blank row so the city wheel still has an adapter.
        if (cities == null) {
            cities = new String[]{""};
        }
        ArrayWheelAdapter<String> cAadapter = new ArrayWheelAdapter<String>(this, cities);
        mViewCity.setViewAdapter(cAadapter);
        // The city wheel resets to the first row whenever the province changes, and updateAreas
        // then cascades down.
        mViewCity.setCurrentItem(0);
        setArea();
        updateAreas();
    }

    private void updataDistrictName () {
        int pCurrent = mViewDistrict.getCurrentItem();
        // A city with no districts has an empty array, so the district name becomes "".
        if (mDistrictDatasMap.get(mCurrentCityName).length!=0){
            mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[pCurrent];
        }else {
            mCurrentDistrictName = "";
        }
        List<District> ll = maps.get(mCurrentCityName);
        // Scans the city's District list. A name match sets the district id and stops; each
        // mismatch sets the parent city id. With city id 50 and districts X=51, Y=52, selecting Y
        // first sets 50, then 52, and stops. The null-text placeholder never equals "", so a
        // district-less city sends its own id.
        for (int i = 0;i<ll.size();i++){
            if (TextUtils.equals(ll.get(i).getText(), mCurrentDistrictName)){
                mCurrentZipCode = Integer.toString(ll.get(i).getValue());
                break;
            }else {
                mCurrentZipCode = Integer.toString(ll.get(i).parentValue);
            }
        }
        setArea();
    }

    protected void initProvinceDatas() {
        StringBuffer stringBuffer = new StringBuffer();
        AssetManager asset =this.getAssets();
        try {
            // Lines are joined without newlines, which is fine for JSON, then parsed by Gson into
            // Province, City and District trees.
            InputStream input = asset.open("id.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            String line;
            while ((line = reader.readLine())!=null){
                stringBuffer.append(line);
            }
            reader.close();
            Gson gson = new Gson();
            List<Province> list = gson.fromJson(stringBuffer.toString(), new TypeToken<List<Province>>(){}.getType());

            // Must run before the lines below overwrite the mCurrent names with the first entries;
            // on later opens it copies the previous selection from them.
            initAddData(list);

            List<String> proList = new ArrayList<String>();
            // Defaults the selection to the first province, city and district. This needs the
            // first city to have at least one district.
            if (list != null && !list.isEmpty()) {
                mCurrentProviceName = list.get(0).getText();
                List<City> cityModels = list.get(0).getChildren();
                if (cityModels != null && !cityModels.isEmpty()) {
                    mCurrentCityName = cityModels.get(0).getText();
                    List<District> ds = cityModels.get(0).getChildren();
                    mCurrentDistrictName = ds.get(0).getText();
                    mCurrentZipCode = ds.get(0).getValue() + "";
                }
            }
            mProvinceDatas = new String[list.size()];
            for (int i = 0; i< list.size(); i++) {
                // 遍历所有省的数据
                mProvinceDatas[i]= list.get(i).getText();

                List<City> child = list.get(i).getChildren();

                String[] cityNames = new String[child.size()];
                for (int j=0;j<child.size();j++) {
                    // 遍历省下面的所有市的数据
                    cityNames[j]= child.get(j).getText();

                    List<District> ardata = child.get(j).getChildren();
                    String[] districtNameArray = new String[ardata.size()];
                    District[] distrinctArray = new District[ardata.size()];
                    List<District> lists = new ArrayList<District>();
                    for(int k=0;k<ardata.size();k++){
                        // A District is built from the district's name and id plus its parent
                        // city's name and id; parentValue later supplies the fallback region id.
                        District districtModel = new District(ardata.get(k).getText(),ardata.get(k).getValue(),child.get(j).getText(),child.get(j).getValue());
                        District district = new District(ardata.get(k).getText(),ardata.get(k).getValue(),child.get(j).getText(),child.get(j).getValue());
                        lists.add(district);
                        distrinctArray[k]=districtModel;
                        districtNameArray[k] =districtModel.getText();
                    }
                    // A district-less city still gets one list entry, so updataDistrictName can
                    // fall back to the city's id.
                    if (lists.size()==0&&ardata.size()==0){
                        // 没有区县的市用市本身的编号占位
                        District district = new District(null,0,child.get(j).getText(),child.get(j).getValue());
                        lists.add(district);
                    }
                    // Keyed by city name, like mDistrictDatasMap below, so cities with the same
                    // name in different provinces share the last entry written.
                    maps.put(child.get(j).getText(),lists);
                    mDistrictDatasMap.put(cityNames[j], districtNameArray);
                }

                mCitisDatasMap.put(list.get(i).getText(), cityNames);
            }

        } catch (IOException e) {
            // An asset read error is only printed; the maps keep whatever was filled before the
            // failure.
            e.printStackTrace();
        }
    }

    /**
     * 首次初始化地址的相关filed
     */
    private void initAddData(List<Province>list) {
        // On the first call while editing, the bean's province, city and district ids are parsed
        // with Integer.parseInt and matched to names; a non-numeric id throws
        // NumberFormatException, and an id not found leaves that name null, so initAddress uses
        // index 0. A new address starts from the fixed municipality and district names below.
        if (isFirst){
            if (addressBean!=null){
                for (Province p : list){

                    if (p.getValue() == Integer.parseInt(addressBean.receiver_province_id)){
                        ProviceName = p.getText();
                        for (City c : p.children){
                            if (c.getValue() == Integer.parseInt(addressBean.receiver_city_id)){
                                CityName = c.getText();
                                for (District d : c.children){
                                    if (d.getValue() == Integer.parseInt(addressBean.receiver_district_id)){
                                        DistrictName = d.getText();
                                    }
                                }
                            }
                        }
                    }
                }
            }else {
                //没有传值过来说明一直都是北京市
                DistrictName = "东城区";
                CityName = "北京市";
                ProviceName = "北京市";
            }
            // After the first call, later calls take the branch that copies the current wheel
            // selection.
            isFirst = !isFirst;
        }else {
            DistrictName = mCurrentDistrictName;
            CityName = mCurrentCityName;
            ProviceName = mCurrentProviceName;
        }

    }
}
