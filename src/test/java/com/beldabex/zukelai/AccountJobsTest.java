/*
 * Robolectric tests that drive the account screens through their buttons and fields against a test
 * server. Its State records users, SMS codes, captchas, tokens, score entries and whether each
 * path was requested over TLS. Each test builds a screen, uses started to catch the intent that
 * screen fires, and builds the next screen from that intent. SMS codes are read from State once
 * codeSent sees the resend countdown. Effects of server replies are mostly checked by polling with
 * TestSupport.waitUntil rather than asserting right after a click.
 */
package com.beldabex.zukelai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldabex.zukelai.activity.ChangePasswordActivity;
import com.beldabex.zukelai.activity.ChangePasswordActivity2;
import com.beldabex.zukelai.activity.FindCodeActivity;
import com.beldabex.zukelai.activity.FindNewPWDActivity;
import com.beldabex.zukelai.activity.LoginActivity;
import com.beldabex.zukelai.activity.ModifiedMobilePhoneNumber;
import com.beldabex.zukelai.activity.ModifiedMobilePhoneNumber2;
import com.beldabex.zukelai.activity.ModifiedMobilePhoneNumber3;
import com.beldabex.zukelai.activity.RegistActivity1;
import com.beldabex.zukelai.activity.RegistActivity2;
import com.beldabex.zukelai.activity.RegistActivity3;
import com.beldabex.zukelai.activity.SettingActivity;
import com.beldabex.zukelai.activity.SettingPassWordActivity;
import com.beldabex.zukelai.bean.Member;
import com.beldabex.zukelai.server.State;
import com.beldabex.zukelai.utils.RSAUtils;
import com.beldabex.zukelai.utils.SharedPreferencesUtil;
import com.beldabex.zukelai.utils.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 账户：注册三步、找回密码、修改密码、换绑手机、设置密码并绑定手机、退出登录，以及验证码的规则
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Rule
    public final TestRule mCloseActivities = TestSupport.closeActivities();

    /**
     * The server's data is read directly to get codes and captchas and to check results that the
     * UI does not show.
     */
    private final State state = TestSupport.server().state();

    @Test
    public void registerInThreeStepsThenLogIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.to_regist).performClick();
        // Each step is built from the intent the previous step started, so extras such as the
        // phone number pass along just as the app sends them.
        RegistActivity1 step1 = build(RegistActivity1.class, started(login, RegistActivity1.class));
        type(step1, R.id.phone, "15012345678");
        ((CheckBox) step1.findViewById(R.id.agreement)).setChecked(true);
        step1.findViewById(R.id.next).performClick();
        Intent intent = started(step1, RegistActivity2.class);
        assertEquals("15012345678", intent.getStringExtra("phone"));

        RegistActivity2 step2 = build(RegistActivity2.class, intent);
        String code = codeSent(step2, R.id.send_mobliecode, "15012345678");
        type(step2, R.id.mobilecode, code);
        type(step2, R.id.pwd, "mama2024");
        step2.findViewById(R.id.regist_finish).performClick();
        RegistActivity3 step3 = build(RegistActivity3.class, started(step2, RegistActivity3.class));
        step3.findViewById(R.id.loginnow).performClick();
        started(step3, LoginActivity.class);
        // The test server must have recorded the registration request as made over TLS.
        assertEquals(true, state.overTls.get("/apis/register/register.action"));

        // Tests treat a finishing login screen as accepted credentials and a login screen that
        // stays open as refused ones.
        assertTrue(TestSupport.login("15012345678", "mama2024").isFinishing());
        // The saved uid must match the id the server gave the new user.
        assertEquals(state.userByMobile("15012345678").uid, SharedPreferencesUtil.getString("uid", null));
    }

    @Test
    public void registrationRefusals() {
        RegistActivity1 step1 = Robolectric.buildActivity(RegistActivity1.class).setup().get();
        // The seven-digit number is refused even though the agreement is still unchecked, which
        // shows the phone check runs first.
        type(step1, R.id.phone, "1501234");
        step1.findViewById(R.id.next).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(step1, R.id.phone, "15087654321");
        step1.findViewById(R.id.next).performClick();
        assertEquals("用户协议未选择", ShadowToast.getTextOfLatestToast());
        // 已注册的手机号：LR0001，停在第一步
        ((CheckBox) step1.findViewById(R.id.agreement)).setChecked(true);
        type(step1, R.id.phone, TestSupport.PHONE);
        step1.findViewById(R.id.next).performClick();
        toast("已注册！");
        // A refused step stays where it is: no next activity was started.
        assertNull(shadowOf(step1).getNextStartedActivity());

        // Step two is built directly with the phone extra, skipping step one.
        Intent intent = new Intent().putExtra("phone", "15087654321");
        RegistActivity2 step2 = build(RegistActivity2.class, intent);
        String code = codeSent(step2, R.id.send_mobliecode, "15087654321");
        // A 5-character password fails the length rule even with a valid code.
        type(step2, R.id.pwd, "12345");
        type(step2, R.id.mobilecode, code);
        step2.findViewById(R.id.regist_finish).performClick();
        assertEquals("请输入6-20长度的字符串", ShadowToast.getTextOfLatestToast());
        type(step2, R.id.pwd, "123456");
        type(step2, R.id.mobilecode, "");
        step2.findViewById(R.id.regist_finish).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // 错误的短信验证码：LR0010，没有建会员
        type(step2, R.id.mobilecode, code.equals("000000") ? "111111" : "000000");
        step2.findViewById(R.id.regist_finish).performClick();
        toast("验证码错误！"); // UserDefinedCallback 的原文是“信验证码错误！”
        // No member was created for the number.
        assertNull(state.userByMobile("15087654321"));
        assertNull(shadowOf(step2).getNextStartedActivity());
    }

    @Test
    public void smsCodesAreLimitedToFourADay() {
        Intent intent = new Intent().putExtra("phone", "13900139002");
        // Opening the screen sends a code by itself, since codeSent is called without a click.
        // SMS_PER_DAY builds use up the daily quota.
        for (int i = 1; i <= State.SMS_PER_DAY; i++) {
            codeSent(build(FindCodeActivity.class, intent), R.id.send_mobliecode, "13900139002");
        }
        String fourth = state.smsCode("13900139002");
        // One more send over the limit is refused with a toast, and the last code stays unchanged.
        build(FindCodeActivity.class, intent);
        toast("每天获取验证码次数不得大于4次");
        assertEquals(fourth, state.smsCode("13900139002"));
    }

    @Test
    public void findPasswordThenLogInWithNewOne() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The typed account becomes the number the recovery code is sent to.
        type(login, R.id.login_account, "13600136005");
        login.findViewById(R.id.forget_password).performClick();
        FindCodeActivity find = build(FindCodeActivity.class, started(login, FindCodeActivity.class));
        type(find, R.id.mobilecode, codeSent(find, R.id.send_mobliecode, "13600136005"));
        find.findViewById(R.id.next).performClick();
        FindNewPWDActivity newPwd = build(FindNewPWDActivity.class, started(find, FindNewPWDActivity.class));
        type(newPwd, R.id.new_password, "tang2024");
        type(newPwd, R.id.re_new_password, "tang2024");
        newPwd.findViewById(R.id.complete).performClick();
        started(newPwd, LoginActivity.class);
        assertEquals("密码设置成功，请重新登录", ShadowToast.getTextOfLatestToast());

        // The old password is refused and the new one is accepted.
        assertFalse(TestSupport.login("13600136005", "qwe456").isFinishing());
        assertTrue(TestSupport.login("13600136005", "tang2024").isFinishing());
    }

    @Test
    public void changePasswordThenOldOneFails() {
        TestSupport.login("13900139002", "abc123");
        SettingActivity setting = setting("13900139002", "******");
        setting.findViewById(R.id.modify_password).performClick();
        ChangePasswordActivity change = build(ChangePasswordActivity.class, started(setting, ChangePasswordActivity.class));
        // A wrong original password keeps the page open and shows a toast.
        type(change, R.id.original_password, "wrong1");
        type(change, R.id.new_password, "dou2024");
        type(change, R.id.re_new_password, "dou2024");
        change.findViewById(R.id.complete).performClick();
        toast("原始密码不正确");

        // Only the original-password field is retyped; the new-password fields keep their text.
        type(change, R.id.original_password, "abc123");
        change.findViewById(R.id.complete).performClick();
        build(ChangePasswordActivity2.class, started(change, ChangePasswordActivity2.class));
        // After a password change, the locally stored token and uid are both cleared.
        assertNull(SharedPreferencesUtil.getString("token", null));
        assertNull(SharedPreferencesUtil.getString("uid", null));

        assertFalse(TestSupport.login("13900139002", "abc123").isFinishing());
        assertTrue(TestSupport.login("13900139002", "dou2024").isFinishing());
    }

    @Test
    public void changePhoneThenLogInWithNewPhone() {
        TestSupport.login("13700137003", "zxc789");
        SettingActivity setting = setting("13700137003", "******");
        setting.findViewById(R.id.rl_change_phone).performClick();
        ModifiedMobilePhoneNumber old = build(ModifiedMobilePhoneNumber.class,
                started(setting, ModifiedMobilePhoneNumber.class));
        type(old, R.id.mobilecode, codeSent(old, R.id.send_mobliecode, "13700137003"));
        old.findViewById(R.id.regist_finish).performClick();
        ModifiedMobilePhoneNumber2 now = build(ModifiedMobilePhoneNumber2.class,
                started(old, ModifiedMobilePhoneNumber2.class));
        type(now, R.id.mobile, "13700137999");
        // The new number is typed before sending. codeSent then waits for this same button's
        // countdown and reads that number's code.
        now.findViewById(R.id.send_mobliecode).performClick();
        type(now, R.id.mobilecode, codeSent(now, R.id.send_mobliecode, "13700137999"));
        now.findViewById(R.id.regist_finish).performClick();
        final TextView bound = (TextView) build(ModifiedMobilePhoneNumber3.class,
                started(now, ModifiedMobilePhoneNumber3.class)).findViewById(R.id.new_phone);
        // The member-info reply arrives later, so the test waits until the masked label ends in
        // the new number's last four digits.
        TestSupport.waitUntil("已绑定手机", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bound.getText().toString().endsWith("7999");
            }
        });
        // Every request in the flow, including the final member-info fetch, must have gone over
        // TLS.
        for (String path : new String[]{"sendMsg", "mobileOne", "sendMsgNewMobile", "mobileTwo", "getMemberInfo"}) {
            assertEquals(path, true, state.overTls.get("/apis/member/" + path + ".action"));
        }

        assertTrue(TestSupport.login("13700137999", "zxc789").isFinishing());
        // The old number no longer logs in, and the server reports that the user does not exist.
        assertFalse(TestSupport.login("13700137003", "zxc789").isFinishing());
        toast("用户不存在");
    }

    @Test
    public void setPasswordAndBindPhoneFromSettings() {
        // 没有手机和密码的账户（第三方登录）已登录
        SharedPreferencesUtil.saveString("token", RSAUtils.encrypt(state.issueToken("1004"), RSAUtils.PublicKey, "UTF-8"));
        SharedPreferencesUtil.saveString("uid", "1004");
        SettingActivity setting = setting(null, "");
        // With an empty password, the change-password row is hidden.
        assertEquals(View.GONE, setting.findViewById(R.id.modify_password).getVisibility());
        setting.findViewById(R.id.rl_change_phone).performClick();
        Intent intent = started(setting, SettingPassWordActivity.class);
        // On this account, the change-phone row opens SettingPassWordActivity with model 2.
        assertEquals(2, intent.getIntExtra("model", 0));
        // The test waits for the captcha image before typing anything.
        SettingPassWordActivity first = captchaShown(build(SettingPassWordActivity.class, intent));
        first.findViewById(R.id.setting_user_agreement).performClick();
        WebView agreement = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.user_agreement);
        // The agreement dialog loads the page bundled in the app's assets.
        assertEquals("file:///android_asset/useragreement.html", shadowOf(agreement).getLastLoadedUrl());
        ShadowDialog.getLatestDialog().dismiss();
        type(first, R.id.setting_phone, "13500135004");
        // The captcha answer for this device id is read from State.
        type(first, R.id.setting_identifying_code, state.captcha(Util.getDeviceId()));
        first.findViewById(R.id.send_setting_mobliecode).performClick();
        String code = codeSent(first, R.id.send_setting_mobliecode, "13500135004");
        // 收到短信后退出又重新进入：用新的图片验证码和收到的短信验证码完成（本页没有发过短信，§e 26）
        first.onBackPressed();
        // A new instance with the same intent fetches a new captcha, so the answer is read again
        // from State.
        SettingPassWordActivity activity = captchaShown(build(SettingPassWordActivity.class, intent));
        type(activity, R.id.setting_phone, "13500135004");
        type(activity, R.id.setting_identifying_code, state.captcha(Util.getDeviceId()));
        type(activity, R.id.setting_mobilecode, code);
        type(activity, R.id.setting_pwd, "bind2024");
        ((CheckBox) activity.findViewById(R.id.setting_agreement)).setChecked(true);
        activity.findViewById(R.id.setting_success).performClick();
        // Success is signalled by a dialog containing a credits label, which appears after the
        // reply; the test polls for it.
        TestSupport.waitUntil("积分对话框", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.credits) != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("恭喜您获得100积分", ((TextView) dialog.findViewById(R.id.credits)).getText().toString());
        dialog.findViewById(R.id.save_information_finish).performClick();
        // Closing the credits dialog also finishes the activity.
        assertTrue(activity.isFinishing());

        assertEquals("13500135004", state.user("1004").mobile);
        // The newest score entry must be the 100-point award for uid 1004.
        State.ScoreEntry last = state.scores.get(state.scores.size() - 1);
        assertEquals("1004", last.uid);
        assertEquals(100, last.amount);
        assertTrue(TestSupport.login("13500135004", "bind2024").isFinishing());
    }

    @Test
    public void logOutClearsSession() {
        TestSupport.login();
        final SettingActivity setting = setting(TestSupport.PHONE, "******");
        setting.findViewById(R.id.exit).performClick();
        // Confirms in the exit dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit2).performClick();
        TestSupport.waitUntil("退出登录", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return setting.isFinishing();
            }
        });
        // The screen finishes with result code 1 and isLogin 0 in the result intent.
        assertEquals(1, shadowOf(setting).getResultCode());
        assertEquals(0, shadowOf(setting).getResultIntent().getIntExtra("isLogin", -1));
        assertNull(SharedPreferencesUtil.getString("token", null));
        assertNull(SharedPreferencesUtil.getString("uid", null));
        assertNull(SharedPreferencesUtil.getString("phone", null));
        // Besides the local token, uid and phone being cleared, the server holds no token for uid
        // 1001.
        assertNull(state.token("1001"));
    }

    /** 从“我的”进入设置：带上会员信息 */
    private static SettingActivity setting(String mobile, String password) {
        // A null mobile with an empty password models an account that has neither.
        Member member = new Member();
        member.mobile = mobile;
        member.password = password;
        return build(SettingActivity.class, new Intent().putExtra("data", member));
    }

    /** 等图片验证码显示出来 */
    private static SettingPassWordActivity captchaShown(final SettingPassWordActivity activity) {
        TestSupport.waitUntil("图片验证码", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only a non-null drawable is checked; the image content is not inspected.
                return ((ImageView) activity.findViewById(R.id.setting_verificationcode)).getDrawable() != null;
            }
        });
        return activity;
    }

    private static <T extends Activity> T build(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** 等界面打开下一个页面，核对是哪个页面 */
    private static Intent started(final Activity from, Class<?> cls) {
        // The one-element array lets the anonymous Callable pass out the intent it found, since it
        // can capture only final locals.
        final Intent[] next = new Intent[1];
        TestSupport.waitUntil("打开" + cls.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent from Robolectric's queue, so each
                // started activity is matched only once.
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        // Fails if the screen opened a different activity than the one expected.
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** 等发送按钮开始“X秒后重发”的倒计时，再像用户看手机一样读发到该号码的短信验证码 */
    private String codeSent(Activity activity, int buttonId, String mobile) {
        final TextView button = (TextView) activity.findViewById(buttonId);
        TestSupport.waitUntil("短信验证码 " + mobile, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A button still showing its first label keeps the polling going; only the
                // countdown suffix counts.
                return button.getText().toString().endsWith("秒后重发");
            }
        });
        // Reading after the countdown ties the code to the send that just happened; mobile must be
        // the number the screen sent to.
        return state.smsCode(mobile);
    }

    /** 等出现含该文字的提示 */
    private static void toast(final String text) {
        TestSupport.waitUntil("提示 " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String latest = ShadowToast.getTextOfLatestToast();
                // Only the latest toast is checked, using contains, so extra text around the
                // message is allowed but an older toast does not count.
                return latest != null && latest.contains(text);
            }
        });
    }
}
