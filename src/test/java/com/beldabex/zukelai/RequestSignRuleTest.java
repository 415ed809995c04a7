/*
 * Checks, under Robolectric, how outgoing form requests are signed and how the token and password
 * are RSA-encrypted and decrypted. The request tests save a token and uid in shared preferences,
 * build a request through the shared OkHttp client manager, and read the form fields back with
 * sentFields. They then recompute the MD5 of Util.sort over those fields plus the plain token and
 * compare it with the sent "sign". Values saved in preferences are read at postRequest time, so
 * they must be saved before that call.
 */
package com.beldabex.zukelai;

import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.utils.Md5Utils;
import com.beldabex.zukelai.utils.RSAUtils;
import com.beldabex.zukelai.utils.SharedPreferencesUtil;
import com.beldabex.zukelai.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * 请求签名与token/密码的RSA加解密规则
 */
@RunWith(RobolectricTestRunner.class)
public class RequestSignRuleTest {

    /**
     * Copies every name/value pair of the request body into a map, assuming postRequest built a
     * FormBody; a repeated name would keep its last value. It removes the call from the manager
     * before returning the fields.
     */
    private static Map<String, String> sentFields(Call call) {
        FormBody body = (FormBody) call.request().body();
        Map<String, String> fields = new HashMap<String, String>();
        for (int i = 0; i < body.size(); i++) {
            fields.put(body.name(i), body.value(i));
        }
        ZKLApplication.getOkHttpClientManager().removeCall(call);
        return fields;
    }

    @Test
    public void sortOrdersByKeyAndSkipsEmptyValues() {
        // Null and empty values ("gender", "orderId") are dropped from the sorted string, and keys
        // come out in ascending order. Because of that, the unordered HashMap and the
        // LinkedHashMap in a different order give the same text.
        Map<String, String> hash = new HashMap<String, String>();
        hash.put("uid", "7");
        hash.put("app_id", "YOUR_APP_ID");
        hash.put("gender", null);
        hash.put("orderId", "");
        hash.put("device_id", "d1");
        Map<String, String> linked = new LinkedHashMap<String, String>();
        linked.put("device_id", "d1");
        linked.put("uid", "7");
        linked.put("app_id", "YOUR_APP_ID");
        assertEquals("app_id=YOUR_APP_ID&device_id=d1&uid=7", Util.sort(hash));
        assertEquals(Util.sort(hash), Util.sort(linked));
        // Pins md5 to 32-character lowercase hex output, the form the sign comparisons below rely
        // on.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5("abc"));
    }

    @Test
    public void postRequestSignsTheDecryptedTokenButDoesNotSendIt() {
        // The token is stored RSA-encrypted, but the signature must be built from the plain
        // "tok-123".
        SharedPreferencesUtil.saveString("token", RSAUtils.encrypt("tok-123", RSAUtils.PublicKey, "UTF-8"));
        SharedPreferencesUtil.saveString("uid", "42");
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("orderId", "1001");

        Map<String, String> sent = sentFields(ZKLApplication.getOkHttpClientManager()
                .postRequest("http://m.shop.example/apis/payment/orderPay.action", map));

        assertFalse(sent.containsKey("token"));
        assertEquals("1001", sent.get("orderId"));
        assertEquals("42", sent.get("uid"));
        assertEquals(Util.getDeviceId(), sent.get("device_id"));
        assertEquals("YOUR_APP_ID", sent.get("app_id"));
        assertNotNull(sent.get("timestamp"));
        // 服务端可由收到的字段加上token重算签名
        Map<String, String> signed = new HashMap<String, String>(sent);
        String sign = signed.remove("sign");
        signed.put("token", "tok-123");
        assertEquals(Md5Utils.md5(Util.sort(signed)), sign);
        signed.put("token", "other");
        assertNotEquals(Md5Utils.md5(Util.sort(signed)), sign);
    }

    @Test
    public void postRequestWithoutLoginSignsOnlyWhatIsSent() {
        // With no token or uid saved, neither field is sent, and the sign covers exactly the
        // fields in the body.
        SharedPreferencesUtil.saveString("token", null);
        SharedPreferencesUtil.saveString("uid", null);

        Map<String, String> sent = sentFields(ZKLApplication.getOkHttpClientManager()
                .postRequest("http://m.shop.example/apis/member/BabyList.action", new HashMap<String, String>()));

        assertFalse(sent.containsKey("token"));
        assertFalse(sent.containsKey("uid"));
        String sign = sent.remove("sign");
        assertEquals(Md5Utils.md5(Util.sort(sent)), sign);
    }

    @Test
    public void storedTokenAndPasswordRoundTrip() {
        String token = "0f8e2d6c9b1a4e7f8d3c2b1a0e9f8d7c";
        // The stored form differs from the plain token and decrypts back to it with the private
        // key.
        String stored = RSAUtils.encrypt(token, RSAUtils.PublicKey, "UTF-8");
        SharedPreferencesUtil.saveString("token", stored);
        assertNotEquals(token, stored);
        assertEquals(token, RSAUtils.decrypt(SharedPreferencesUtil.getString("token", null), RSAUtils.privateKey, "UTF-8"));

        String password = "abc123密码";
        String first = RSAUtils.encrypt(password, RSAUtils.PublicKey, "UTF-8");
        String second = RSAUtils.encrypt(password, RSAUtils.PublicKey, "UTF-8");
        // Two encryptions of the same password differ, so encryption is randomized, yet both
        // decrypt to the original, including the non-ASCII characters.
        assertNotEquals(first, second);
        assertEquals(password, RSAUtils.decrypt(first, RSAUtils.privateKey, "UTF-8"));
        assertEquals(password, RSAUtils.decrypt(second, RSAUtils.privateKey, "UTF-8"));

        // Builds "token-0" through "token-39", 310 characters, to check that a long text also
        // survives the round trip.
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            longText.append("token-").append(i);
        }
        String encrypted = RSAUtils.encrypt(longText.toString(), RSAUtils.PublicKey, "UTF-8");
        assertEquals(longText.toString(), RSAUtils.decrypt(encrypted, RSAUtils.privateKey, "UTF-8"));
    }

    @Test
    public void decryptOfMissingOrBadTokenGivesNull() {
        // decrypt returns null, rather than throwing, for a null, empty or malformed ciphertext;
        // encrypt likewise returns null for an unusable key.
        assertNull(RSAUtils.decrypt(null, RSAUtils.privateKey, "UTF-8"));
        assertNull(RSAUtils.decrypt("", RSAUtils.privateKey, "UTF-8"));
        assertNull(RSAUtils.decrypt("not-a-token", RSAUtils.privateKey, "UTF-8"));
        assertNull(RSAUtils.encrypt("123456", "bad-key", "UTF-8"));
    }
}
