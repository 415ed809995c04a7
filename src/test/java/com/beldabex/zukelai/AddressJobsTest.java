/*
 * Robolectric tests for the shipping-address screens, run against the shared test server state.
 * Each test seeds or counts the user's addresses through `State`, drives the list
 * (`ShoppingAddressActivity`) and the editor (`NewShippingAddressActivity`), and then checks both
 * the UI and the server state. The editor's result is passed back to the list by hand through
 * `receiveResult`, which makes the list reload. Loading is asynchronous, so the helpers poll with
 * `TestSupport.waitUntil` rather than asserting at once. `setUp` and `tearDown` snapshot and
 * restore the address list, so tests don't leak addresses into each other.
 */
package com.beldabex.zukelai;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldabex.zukelai.activity.NewShippingAddressActivity;
import com.beldabex.zukelai.activity.SettingActivity;
import com.beldabex.zukelai.activity.ShoppingAddressActivity;
import com.beldabex.zukelai.bean.AddressBean;
import com.beldabex.zukelai.server.State;
import com.beldabex.zukelai.view.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 收货地址（jobs.md J17）：设置里的地址列表、新建（省市区滚轮）、编辑与设为默认、删除、下单时选择地址，以及表单的检查
 */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {

    /**
     * Rule supplied by `TestSupport` and applied around every test in this class.
     */
    @Rule
    public final TestRule mCloseActivities = TestSupport.closeActivities();
    /**
     * User id the seeded addresses belong to; `count()` and the assertions read
     * `mState.addresses(UID)` for this id.
     */
    private static final String UID = "1001";

    private State mState;
    /**
     * Snapshot of the address objects, taken before the test. The same objects stay in the
     * server's list and may be mutated, so their `isDefault` flags are kept separately in the
     * parallel list below.
     */
    private final List<State.Address> mSaved = new ArrayList<>();
    /**
     * `isDefault` of each entry in `mSaved`, at the same index.
     */
    private final List<Boolean> mSavedDefaults = new ArrayList<>();

    @Before
    public void setUp() {
        mState = TestSupport.server().state();
        // Holds the state's monitor, so the copy is not interleaved with other threads that
        // synchronize on it.
        synchronized (mState) {
            for (State.Address a : mState.addresses) {
                mSaved.add(a);
                mSavedDefaults.add(a.isDefault);
            }
        }
        // Login comes after the snapshot, so anything it adds to the state is not part of the
        // baseline restored later.
        TestSupport.login();
    }

    /** 替身的状态是所有测试共用的：还原成本测试开始前的地址 */
    @After
    public void tearDown() {
        // Puts the list back and re-applies the saved default flags. Saving or deleting in a test
        // can flip `isDefault` on addresses that existed before it.
        synchronized (mState) {
            mState.addresses.clear();
            mState.addresses.addAll(mSaved);
            for (int i = 0; i < mSaved.size(); i++) {
                mSaved.get(i).isDefault = mSavedDefaults.get(i);
            }
        }
    }

    @Test
    public void addAddressWithRegionFromWheelsFromSettings() {
        // Baseline count. The new address should become row `before` (the last row), and the
        // remaining-slot counter should drop by one.
        int before = mState.addresses(UID).size();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.shippingaddress).performClick();
        // The settings click only records the started intent; building the list from it runs the
        // real screen, and `open` waits until `before` rows are shown.
        ShoppingAddressActivity list = open(shadowOf(setting).getNextStartedActivity(), before);
        // In normal (non-select) mode the create area is shown;
        // `selectModeReturnsAddressToCheckout` checks it is GONE in select mode.
        assertEquals(View.VISIBLE, list.findViewById(R.id.craddress).getVisibility());

        list.findViewById(R.id.createaddress).performClick();
        ShadowActivity.IntentForResult create = shadowOf(list).getNextStartedActivityForResult();
        // The create intent carries no existing address, so the editor is in "new" mode and hides
        // its delete button.
        final NewShippingAddressActivity editor = Robolectric.buildActivity(NewShippingAddressActivity.class, create.intent).setup().get();
        assertEquals(View.GONE, editor.findViewById(R.id.delete_address).getVisibility());
        type(editor, R.id.recipients, "张三");
        type(editor, R.id.recipients_phone, "13912345678");
        type(editor, R.id.detailedaddress, "朝阳路1号");
        editor.findViewById(R.id.setaddress).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Opening the region dialog fills the address field with the first province, city and
        // district before any wheel is moved.
        assertEquals("北京市东城区", text(editor, R.id.address));
        // 滚到 河北省 / 保定市 / 莲池区：市、区县滚轮跟着省、市换
        ((WheelView) dialog.findViewById(R.id.id_province)).setCurrentItem(2);
        // Moving only the province resets the city and district wheels to their first entries, so
        // the text shows that province's first city and district.
        assertEquals("河北省石家庄市长安区", text(editor, R.id.address));
        ((WheelView) dialog.findViewById(R.id.id_city)).setCurrentItem(1);
        ((WheelView) dialog.findViewById(R.id.id_district)).setCurrentItem(1);
        // After the city and district wheels move to index 1, the field holds the concatenated
        // province, city and district names. This is also the `areaName` later stored on the
        // server.
        assertEquals("河北省保定市莲池区", text(editor, R.id.address));
        dialog.dismiss();
        editor.findViewById(R.id.save_address).performClick();
        // Saving is asynchronous; the editor finishes only after the server replies, so the toast
        // and the state are checked after that.
        waitFinished(editor);
        assertEquals("地址新建成功", ShadowToast.getTextOfLatestToast());

        List<State.Address> saved = mState.addresses(UID);
        // The new address is expected at the end of the user's list.
        State.Address a = saved.get(saved.size() - 1);
        assertEquals(before + 1, saved.size());
        assertEquals("张三", a.consignee);
        assertEquals("13912345678", a.mobile);
        // The district id stored is the one behind the wheel selection, not the displayed text.
        assertEquals("130606", a.districtId);
        assertEquals("河北省保定市莲池区", a.areaName);
        assertEquals("朝阳路1号", a.address);

        // 回到列表即重新载入
        shadowOf(list).receiveResult(create.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The list reloads after receiving the result; waiting for `before + 1` rows avoids
        // reading the stale adapter.
        waitCount(list, before + 1);
        View row = row(list, before);
        assertEquals("张三", text(row, R.id.name));
        // The row shows the area name followed directly by the street.
        assertEquals("河北省保定市莲池区朝阳路1号", text(row, R.id.address));
        // Remaining slots are `MAX_ADDRESSES` minus the rows now present (`before + 1`).
        assertEquals(String.valueOf(State.MAX_ADDRESSES - before - 1), text(list, R.id.save_number));
    }

    @Test
    public void editAddressAndMakeItDefault() {
        // Two seeded addresses, with `home` as the default. Making `work` the default must clear
        // `home`, so at most one stays default.
        State.Address home = add("李四", "110101", "东直门1号", true);
        State.Address work = add("王五", "440305", "科技园2号", false);
        ShoppingAddressActivity list = open(new Intent(RuntimeEnvironment.getApplication(), ShoppingAddressActivity.class), count());
        // Tapping a row in normal mode opens the editor for result with that address loaded.
        ShadowActivity.IntentForResult edit = tapRow(list, work);
        final NewShippingAddressActivity editor = Robolectric.buildActivity(NewShippingAddressActivity.class, edit.intent).setup().get();
        assertEquals("王五", text(editor, R.id.recipients));
        assertEquals("科技园2号", text(editor, R.id.detailedaddress));
        assertEquals("广东省深圳市南山区", text(editor, R.id.address));
        // 滚轮从保存的地区开始
        editor.findViewById(R.id.setaddress).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The wheels start on the saved district's province, city and district indices, not on the
        // first entries.
        assertEquals(4, ((WheelView) dialog.findViewById(R.id.id_province)).getCurrentItem());
        assertEquals(1, ((WheelView) dialog.findViewById(R.id.id_city)).getCurrentItem());
        assertEquals(1, ((WheelView) dialog.findViewById(R.id.id_district)).getCurrentItem());
        dialog.dismiss();

        type(editor, R.id.recipients, "王五六");
        editor.findViewById(R.id.setdefault).performClick();
        editor.findViewById(R.id.save_address).performClick();
        waitFinished(editor);
        assertEquals("地址更新成功", ShadowToast.getTextOfLatestToast());
        // `work` is the same object that was stored in the state, so the server's update is
        // visible on it directly.
        assertEquals("王五六", work.consignee);
        assertEquals("440305", work.districtId);
        assertTrue(work.isDefault);
        assertFalse(home.isDefault);

        shadowOf(list).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The default marker (`R.id.defalut`) moves only after the reload, so the test polls until
        // `work`'s row shows it.
        waitUntil("默认标记移到新的默认地址", list, work, View.VISIBLE);
        // The old default's marker is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, row(list, position(list, home)).findViewById(R.id.defalut).getVisibility());
    }

    @Test
    public void deleteDefaultAddressPromotesAnother() {
        State.Address home = add("李四", "110101", "东直门1号", true);
        State.Address work = add("王五", "440305", "科技园2号", false);
        int before = count();
        ShoppingAddressActivity list = open(new Intent(RuntimeEnvironment.getApplication(), ShoppingAddressActivity.class), before);
        ShadowActivity.IntentForResult edit = tapRow(list, home);
        final NewShippingAddressActivity editor = Robolectric.buildActivity(NewShippingAddressActivity.class, edit.intent).setup().get();
        // Deleting needs no confirmation here; the click alone starts the request and the editor
        // finishes when it completes.
        editor.findViewById(R.id.delete_address).performClick();
        waitFinished(editor);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(mState.address(UID, home.id));
        // Removing the default address makes the remaining seeded address the default on the
        // server.
        assertTrue(work.isDefault);

        shadowOf(list).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitCount(list, before - 1);
    }

    @Test
    public void selectModeReturnsAddressToCheckout() {
        add("李四", "110101", "东直门1号", true);
        State.Address work = add("王五", "440305", "科技园2号", false);
        // CreateOrderActivity 的地址一栏发出的 Intent
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoppingAddressActivity.class);
        // Extra `model` = 10 puts the list in select mode; the same value comes back as the result
        // code.
        intent.putExtra("model", 10);
        ShoppingAddressActivity list = open(intent, count());
        assertEquals(View.GONE, list.findViewById(R.id.craddress).getVisibility());
        ListView lv = (ListView) list.findViewById(R.id.shippingaddress_content);
        // Passing a null view and id 0 is enough; only the position is used to pick the address.
        lv.performItemClick(null, position(list, work), 0);
        assertTrue(list.isFinishing());
        assertEquals(10, shadowOf(list).getResultCode());
        // The returned bean carries the address id, a summary made of area name plus street, and
        // the district id as `area`.
        AddressBean bean = (AddressBean) shadowOf(list).getResultIntent().getSerializableExtra("address");
        assertEquals(work.id, bean.id);
        assertEquals("广东省深圳市南山区科技园2号", bean.summary);
        assertEquals("440305", bean.area);
    }

    @Test
    public void fullListDisablesCreate() {
        // Streets are numbered by the current count, so each row differs and `position` could tell
        // them apart.
        while (count() < State.MAX_ADDRESSES) {
            add("李四", "310104", "淮海路" + count() + "号", false);
        }
        ShoppingAddressActivity list = open(new Intent(RuntimeEnvironment.getApplication(), ShoppingAddressActivity.class), State.MAX_ADDRESSES);
        // With the list full the remaining counter is "0" and the create button is no longer
        // clickable.
        assertEquals("0", text(list, R.id.save_number));
        assertFalse(list.findViewById(R.id.createaddress).isClickable());
    }

    @Test
    public void emptyNameAndBadPhoneAreRefused() {
        int before = count();
        // Bare intent with no address: the editor is in "new" mode, as in the first test.
        final NewShippingAddressActivity editor = Robolectric.buildActivity(NewShippingAddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewShippingAddressActivity.class)).setup().get();
        type(editor, R.id.recipients_phone, "13912345678");
        type(editor, R.id.detailedaddress, "朝阳路1号");
        // Name left empty: refused with a toast before any request is sent.
        editor.findViewById(R.id.save_address).performClick();
        assertEquals("收件人姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(editor, R.id.recipients, "张三");
        // Ten digits is one short of a mobile number, so the phone check refuses it.
        type(editor, R.id.recipients_phone, "1391234567");
        editor.findViewById(R.id.save_address).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // Neither refusal closes the editor.
        assertFalse(editor.isFinishing());
        // 发出了保存的话按钮要等应答才恢复可点：等到可点再数地址
        TestSupport.waitUntil("没有在途的保存", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.findViewById(R.id.save_address).isEnabled();
            }
        });
        // Both attempts were refused, so the server has the same number of addresses as before.
        assertEquals(before, count());
    }

    private int count() {
        // Count of `UID`'s addresses as the server holds them, not as the list shows them.
        return mState.addresses(UID).size();
    }

    /**
     * Seeds an address straight into the state with a fixed valid mobile. The `assertTrue` fails
     * the test if `saveAddress` refuses it, for example when the list is full.
     */
    private State.Address add(String name, String district, String street, boolean isDefault) {
        State.Address a = new State.Address();
        a.uid = UID;
        a.consignee = name;
        a.mobile = "13912345678";
        a.districtId = district;
        a.address = street;
        a.isDefault = isDefault;
        assertTrue(mState.saveAddress(a));
        return a;
    }

    /**
     * Builds and resumes the list, then blocks until it shows `count` rows.
     */
    private ShoppingAddressActivity open(Intent intent, int count) {
        ShoppingAddressActivity list = Robolectric.buildActivity(ShoppingAddressActivity.class, intent).setup().get();
        waitCount(list, count);
        return list;
    }

    /**
     * Both the adapter size and the "saved" counter label must equal `count`; the adapter alone
     * could match before the label has been refreshed.
     */
    private void waitCount(final ShoppingAddressActivity list, final int count) {
        TestSupport.waitUntil("列表载入 " + count + " 个地址", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView lv = (ListView) list.findViewById(R.id.shippingaddress_content);
                return lv.getAdapter() != null && lv.getAdapter().getCount() == count
                        && text(list, R.id.savedaddress).equals(String.valueOf(count));
            }
        });
    }

    /**
     * Polls until `a` is found in the list and its default marker has the given visibility. A
     * missing row (`-1`) keeps waiting instead of failing.
     */
    private void waitUntil(String what, final ShoppingAddressActivity list, final State.Address a, final int visibility) {
        TestSupport.waitUntil(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int i = position(list, a);
                return i >= 0 && row(list, i).findViewById(R.id.defalut).getVisibility() == visibility;
            }
        });
    }

    /**
     * Polls until the editor calls `finish()` after the server answers a save or delete.
     */
    private static void waitFinished(final NewShippingAddressActivity editor) {
        TestSupport.waitUntil("保存或删除后返回", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.isFinishing();
            }
        });
    }

    /** 地址在列表里的位置（按界面上显示的内容找），没有为 -1 */
    private int position(ShoppingAddressActivity list, State.Address a) {
        // The first row whose name matches and whose address text ends with the street wins; the
        // area prefix differs by district, so only the suffix is compared.
        ListView lv = (ListView) list.findViewById(R.id.shippingaddress_content);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = row(list, i);
            if (text(row, R.id.name).equals(a.consignee) && text(row, R.id.address).endsWith(a.address)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the editor intent the tap started, so the caller can build the editor and later feed
     * its result back.
     */
    private ShadowActivity.IntentForResult tapRow(ShoppingAddressActivity list, State.Address a) {
        ListView lv = (ListView) list.findViewById(R.id.shippingaddress_content);
        lv.performItemClick(null, position(list, a), 0);
        return shadowOf(list).getNextStartedActivityForResult();
    }

    /**
     * Builds a fresh row view through the adapter with no view to recycle, so reading it does not
     * touch the rows on screen.
     */
    private static View row(ShoppingAddressActivity list, int position) {
        ListView lv = (ListView) list.findViewById(R.id.shippingaddress_content);
        return lv.getAdapter().getView(position, null, lv);
    }

    /**
     * Reads a `TextView`'s text under a row view; used for list rows.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Same lookup on an activity's own layout.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets an `EditText` directly; no key events are sent.
     */
    private static void type(android.app.Activity activity, int id, String s) {
        ((EditText) activity.findViewById(id)).setText(s);
    }
}
