package com.huawei.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.huawei.hms.auth.api.signin.HuaweiIdSignIn;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.support.api.game.HuaweiGame;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.huawei.hms.support.api.iap.json.Iap;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.pdragon.ad.PaySqliteHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DBTHuaweiPayHelperTest {
    /**
     * One account, open id "p1", shared by most tests; login reports it as playerId "p1" and
     * displayName "Ann".
     */
    private static final SignInHuaweiId ANN = new SignInHuaweiId("p1", "Ann");

    /** Every callback, in order: a map, a fail code, a failed order number, an adult flag. */
    private final List<Object> calls = new ArrayList<>();
    /**
     * One object answers both callback interfaces, so the pay and certification results go into
     * the same list.
     */
    private final Callbacks callbacks = new Callbacks();
    private Activity activity;
    private DBTHuaweiPayHelper helper;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new DBTHuaweiPayHelper();
        helper.initHWSdk(activity, Iap.getPublicKey(), callbacks);
        // The order database is one per process, so it outlives each test's Application.
        PaySqliteHelper.getInstance(activity).getWritableDatabase().delete("pay_order", null, null);
    }

    @Test
    public void initConnectsWhenThereIsNoUpdateAndOtherwiseShowsIt() {
        assertTrue(helper.apiClient.isConnected());
        // Publishing an update makes the next init show the update screen instead of connecting,
        // which leaves apiClient null.
        JosApps.putUpdate(activity, new ApkUpgradeInfo());
        DBTHuaweiPayHelper updating = new DBTHuaweiPayHelper();
        updating.initHWSdk(activity, Iap.getPublicKey(), callbacks);
        assertNull(updating.apiClient);
        assertEquals(JosApps.ACTION_UPDATE, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void lifecycleShowsAndHidesTheFloatWindowForTheGameActivityOnly() {
        Activity other = Robolectric.buildActivity(ListActivity.class).setup().get();
        // Resuming an activity other than the one init was given shows no float window, and
        // neither does resuming on a helper that was never initialized.
        helper.resume(other);
        new DBTHuaweiPayHelper().resume(activity);
        assertNull(floatWindow(other));
        assertNull(floatWindow(activity));
        helper.resume(activity);
        // stop leaves the window shown; only pause hides it.
        helper.stop(activity);
        assertEquals(View.VISIBLE, floatWindow(activity).getVisibility());
        helper.pause(activity);
        assertEquals(View.GONE, floatWindow(activity).getVisibility());
    }

    @Test
    public void loginReportsThePlayerOfEachSignedInAccount() {
        SignInHuaweiId bob = new SignInHuaweiId("p2", "Bob");
        login(ANN);
        login(bob);
        // getHuaweiIdInfo gives the very account object of the last sign-in, and each login
        // reported its own player, in order.
        assertSame(bob, helper.getHuaweiIdInfo());
        assertEquals(Arrays.asList(map("playerId", "p1", "displayName", "Ann"),
                map("playerId", "p2", "displayName", "Bob")), calls);
    }

    @Test
    public void loginFailsWithoutResultOrAccount() {
        helper.loginHWSDK(activity, callbacks);
        // A cancelled sign-in reports code -1.
        helper.onActivityResult(activity, DBTHuaweiPayHelper.REQ_CODE_LOGINING, Activity.RESULT_CANCELED, null);
        helper.onActivityResult(activity, DBTHuaweiPayHelper.REQ_CODE_LOGINING, Activity.RESULT_OK, new Intent());
        assertEquals(Arrays.asList(-1, 2001), calls);
    }

    @Test
    public void billingCheckSucceedsSignedInAndOtherwiseOpensSignIn() {
        helper.isBillingSupported(activity, callbacks);
        // Signed out, the billing check opens the sign-in screen under REQ_CODE_NOT_LOGIN and
        // reports nothing until a later check.
        assertEquals(HuaweiIdSignIn.ACTION_SIGN_IN, nextScreen(DBTHuaweiPayHelper.REQ_CODE_NOT_LOGIN).getAction());
        assertTrue(calls.isEmpty());
        HuaweiIdSignIn.signIn(activity, ANN);
        helper.isBillingSupported(activity, callbacks);
        // Signed in, it succeeds with an empty map.
        assertEquals(Arrays.asList(new HashMap<>()), calls);
    }

    @Test
    public void purchaseReportsTheVerifiedPurchase() throws Exception {
        // The cashier's result is taken back from buyAndPay and handed in here, so this is the
        // only place the purchase is reported.
        Intent paid = buyAndPay("order-1");
        helper.onActivityResult(activity, DBTHuaweiPayHelper.REQ_CODE_GO_PAY, Activity.RESULT_OK, paid);
        String receipt = paid.getStringExtra("inAppPurchaseData");
        JSONObject purchase = new JSONObject(receipt);
        // The order was bought at "6.50" and is reported with price "6" and currency "CNY";
        // platOrderNo and token come from the receipt JSON, and dbtOrderNo is the developerPayload
        // sent to the cashier.
        assertEquals(Arrays.asList(map("dbtOrderNo", "order-1", "platOrderNo", purchase.getString("orderId"),
                "receipt", receipt, "token", purchase.getString("purchaseToken"), "productId", "gem",
                "productName", "Gems", "price", "6", "currency", "CNY")), calls);
    }

    @Test
    public void purchaseSignedUnderAnotherKeyFails() throws Exception {
        // Calling initHWSdk again replaces the verification key with a fresh random one, so the
        // same kind of purchase now fails verification and reports -1.
        helper.initHWSdk(activity, encode(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded()), callbacks);
        helper.onActivityResult(activity, DBTHuaweiPayHelper.REQ_CODE_GO_PAY, Activity.RESULT_OK, buyAndPay("order-1"));
        assertEquals(Arrays.asList(-1), calls);
    }

    @Test
    public void purchaseSignedOutOpensSignInAndThenAsksAgain() {
        // Signed out, the purchase opens sign-in under REQ_CODE_NOT_LOGIN instead of the cashier.
        helper.getBuyIntentWithPrice(activity, "gem", "Gems", "6.50", "order-1");
        nextScreen(DBTHuaweiPayHelper.REQ_CODE_NOT_LOGIN);
        Intent signedIn = HuaweiIdSignIn.signIn(activity, ANN).putExtra("returnCode", 0);
        // A sign-in result with returnCode 0 makes the helper open the cashier for the same
        // product, carrying the order number as developerPayload, still without any callback.
        helper.onActivityResult(activity, DBTHuaweiPayHelper.REQ_CODE_NOT_LOGIN, Activity.RESULT_OK, signedIn);
        Intent cashier = nextScreen(DBTHuaweiPayHelper.REQ_CODE_GO_PAY);
        assertEquals("gem", cashier.getStringExtra("productId"));
        assertEquals("order-1", cashier.getStringExtra("developerPayload"));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void unpaidCashierRunsAScan() {
        // order-1 is recorded as failed, and no purchase of it exists.
        failedOrders("order-1");
        HuaweiIdSignIn.signIn(activity, ANN);
        helper.getBuyIntentWithPrice(activity, "gem", "Gems", "6.50", "order-1");
        // Cancelling the cashier starts a scan, which reports the failed order with no purchase
        // through onFail(orderNum, ...).
        helper.onActivityResult(activity, DBTHuaweiPayHelper.REQ_CODE_GO_PAY, Activity.RESULT_CANCELED, new Intent());
        assertEquals(Arrays.asList("order-1"), calls);
    }

    @Test
    public void doCheckAcceptsOnlyTheSignedContentUnderItsKey() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA256WithRSA");
        signer.initSign(pair.getPrivate());
        signer.update("content".getBytes("UTF-8"));
        String sign = encode(signer.sign());
        String key = encode(pair.getPublic().getEncoded());
        // Only the untouched content, under the key of the pair that signed it, passes; a changed
        // text, another key, or an unreadable key or signature all give false.
        assertTrue(DBTHuaweiSignUtil.doCheck("content", sign, key));
        assertFalse(DBTHuaweiSignUtil.doCheck("changed", sign, key));
        assertFalse(DBTHuaweiSignUtil.doCheck("content", sign, Iap.getPublicKey()));
        assertFalse(DBTHuaweiSignUtil.doCheck("content", sign, "not a key"));
        assertFalse(DBTHuaweiSignUtil.doCheck("content", "not a signature", key));
    }

    @Test
    public void scanAfterLoginReportsPaidOrdersAndFailsTheRest() throws Exception {
        // Both orders are recorded as failed, but only order-1 is paid, and its result is never
        // handed to the helper, so its purchase stays unconsumed.
        failedOrders("order-1", "order-2");
        buyAndPay("order-1");
        login(ANN);
        // After login the list holds the login map, then order-1 reported from its purchase, then
        // order-2 failed with its order number: three entries.
        assertEquals(3, calls.size());
        assertEquals("order-1", ((Map<?, ?>) calls.get(1)).get("dbtOrderNo"));
        assertEquals("order-2", calls.get(2));
    }

    @Test
    public void consumedPurchaseIsNotFoundAgain() throws Exception {
        // order-1 is not in the order table, yet login's scan still reports its unconsumed
        // purchase, as calls.get(1).
        buyAndPay("order-1");
        login(ANN);
        helper.consumePurchaseByHuaweiSDK(activity, ((Map<?, ?>) calls.get(1)).get("token").toString());
        login(ANN);
        // After consuming with that purchase's token, the second login adds only its own login
        // map: login, purchase, login, so three entries.
        assertEquals(3, calls.size());
    }

    @Test
    public void buyingAnOwnedProductRunsTheScan() throws Exception {
        buyAndPay("order-1");
        // Buying the same product while order-1's purchase is unconsumed makes the helper scan,
        // and the scan reports order-1 first.
        helper.getBuyIntentWithPrice(activity, "gem", "Gems", "6.50", "order-2");
        assertEquals("order-1", ((Map<?, ?>) calls.get(0)).get("dbtOrderNo"));
    }

    @Test
    public void failedScanIsTriedAgainOncePerWait() throws Exception {
        // Each cancelled cashier starts a scan, and both happen while signed out.
        helper.onActivityResult(activity, DBTHuaweiPayHelper.REQ_CODE_GO_PAY, Activity.RESULT_CANCELED, new Intent());
        helper.onActivityResult(activity, DBTHuaweiPayHelper.REQ_CODE_GO_PAY, Activity.RESULT_CANCELED, new Intent());
        buyAndPay("order-1");
        // Even once order-1 is paid, nothing is reported yet.
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second on the main looper the purchase is reported exactly once, although two
        // scans were started before.
        assertEquals(1, calls.size());
    }

    @Test
    public void certificationOpensTheScreenThenReportsAnAdult() {
        helper.startCertification(activity, callbacks);
        // Nothing is certified yet, so the helper opens the certification screen under
        // REQ_CODE_VERIFY.
        assertEquals(HuaweiGame.ACTION_CERTIFICATION, nextScreen(DBTHuaweiPayHelper.REQ_CODE_VERIFY).getAction());
        HuaweiGame.certify(activity, true);
        // Once the screen certifies an adult, a result code of 1 makes the helper report true.
        helper.onActivityResult(activity, DBTHuaweiPayHelper.REQ_CODE_VERIFY, 1, null);
        assertEquals(Arrays.asList(true), calls);
    }

    @Test
    public void certificationReportsMinorsAndFailuresAndNeedsTheConnection() {
        // A helper that was never initialized reports nothing here.
        new DBTHuaweiPayHelper().startCertification(activity, callbacks);
        // With the Intent refused with 7002, the first start reports code 0 and the message
        // "checkIsChild --- retCode is 7002".
        HuaweiGame.refuseCertificationIntent(activity, 7002);
        helper.startCertification(activity, callbacks);
        HuaweiGame.certify(activity, false);
        // The player is now certified as a minor, so this start reports false rather than another
        // refusal.
        helper.startCertification(activity, callbacks);
        // A cancelled certification screen reports code 0 with "verify failed".
        helper.onActivityResult(activity, DBTHuaweiPayHelper.REQ_CODE_VERIFY, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("0 checkIsChild --- retCode is 7002", false, "0 verify failed"), calls);
    }

    /**
     * Signs in through the helper: opens sign-in under REQ_CODE_LOGINING and returns the screen's
     * result carrying the account.
     */
    private void login(SignInHuaweiId account) {
        helper.loginHWSDK(activity, callbacks);
        assertEquals(HuaweiIdSignIn.ACTION_SIGN_IN, nextScreen(DBTHuaweiPayHelper.REQ_CODE_LOGINING).getAction());
        helper.onActivityResult(activity, DBTHuaweiPayHelper.REQ_CODE_LOGINING, Activity.RESULT_OK,
                HuaweiIdSignIn.signIn(activity, account));
    }

    /** Signs in, buys gem for 6.50 with the payload and pays at the cashier; the result is returned, not forwarded. */
    private Intent buyAndPay(String developerPayload) throws Exception {
        // Signing in first makes the helper open the cashier rather than the sign-in screen.
        HuaweiIdSignIn.signIn(activity, ANN);
        helper.getBuyIntentWithPrice(activity, "gem", "Gems", "6.50", developerPayload);
        return Iap.getIapClient(activity).pay(nextScreen(DBTHuaweiPayHelper.REQ_CODE_GO_PAY));
    }

    private Intent nextScreen(int requestCode) {
        // Takes the next screen started for a result; with none started it is null and the next
        // line throws NullPointerException, and each screen can be taken only once.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, screen.requestCode);
        return screen.intent;
    }

    /**
     * Writes each order number with status failure; a repeated number is refused by the primary
     * key and silently skipped.
     */
    private void failedOrders(String... orderNums) {
        SQLiteDatabase db = PaySqliteHelper.getInstance(activity).getWritableDatabase();
        for (String orderNum : orderNums) {
            ContentValues order = new ContentValues();
            order.put("order_num", orderNum);
            order.put("status", "failure");
            db.insert("pay_order", null, order);
        }
    }

    private static View floatWindow(Activity activity) {
        return activity.getWindow().getDecorView().findViewWithTag(HuaweiGame.FLOAT_WINDOW);
    }

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Builds a map from alternating keys and values, so map("a", "1") gives {a=1}; an odd count of
     * arguments throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Records each callback as a distinct type so the assertions can tell them apart: a map, an
     * Integer code, a String order number, a Boolean adult flag.
     */
    private class Callbacks implements DBTHuaweiPayCallback, DBTHuaweiCertificationCallback {
        public void onSuccess(Map<String, String> result) {
            calls.add(result);
        }

        public void onFail(int code, String msg) {
            calls.add(code);
        }

        public void onFail(String orderNum, int code, String msg) {
            calls.add(orderNum);
        }

        public void onSuccess(boolean isAdult) {
            calls.add(isAdult);
        }

        public void onFailed(int code, String msg) {
            // The code and message are joined into one String, so onFailed(0, "verify failed") is
            // recorded as "0 verify failed", unlike the bare order number from onFail(orderNum,
            // ...).
            calls.add(code + " " + msg);
        }
    }
}
