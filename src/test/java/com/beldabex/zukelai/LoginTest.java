/*
 * Drives login through TestSupport.login and checks what ends up in shared preferences. On
 * success, the stored token decrypts to the server's token for uid 1001, and the uid and phone are
 * stored beside it. With a wrong password the login screen stays open, shows an error toast and
 * stores no uid.
 */
package com.beldabex.zukelai;

import com.beldabex.zukelai.activity.LoginActivity;
import com.beldabex.zukelai.utils.RSAUtils;
import com.beldabex.zukelai.utils.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * 登录：成功保存加密的 token、uid、手机号；密码错误提示 LR0008
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public final TestRule mCloseActivities = TestSupport.closeActivities();

    @Test
    public void loginStoresSession() {
        TestSupport.login();
        // The token is stored RSA-encrypted, so it is decrypted with the private key before it is
        // compared with the server state.
        String token = RSAUtils.decrypt(SharedPreferencesUtil.getString("token", null), RSAUtils.privateKey, "UTF-8");
        assertEquals(TestSupport.server().state().token("1001"), token);
        assertEquals("1001", SharedPreferencesUtil.getString("uid", null));
        assertEquals(TestSupport.PHONE, SharedPreferencesUtil.getString("phone", null));
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity activity = TestSupport.login(TestSupport.PHONE, "654321");
        assertFalse(activity.isFinishing());
        assertEquals("用户名或密码错误！", ShadowToast.getTextOfLatestToast());
        assertNull(SharedPreferencesUtil.getString("uid", null));
    }
}
