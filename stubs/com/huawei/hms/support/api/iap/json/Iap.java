// Stand-in for Huawei Mobile Services, not the real service: billing that answers unpaid. It keeps
// each Application's paid, unconsumed purchases, none at first; only a test's own call, playing
// the cashier, pays, and the purchase data is signed with this stand-in's own key.
package com.huawei.hms.support.api.iap.json;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.auth.api.signin.HuaweiIdSignIn;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.iap.ConsumePurchaseReq;
import com.huawei.hms.support.api.entity.iap.GetBuyIntentWithPriceReq;
import com.huawei.hms.support.api.entity.iap.GetPurchaseReq;
import com.huawei.hms.support.api.iap.BuyResultInfo;
import com.huawei.hms.support.api.iap.ConsumePurchaseResult;
import com.huawei.hms.support.api.iap.GetBuyIntentResult;
import com.huawei.hms.support.api.iap.GetPurchasesResult;
import com.huawei.hms.support.api.iap.IsBillingSupportedResult;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class Iap {
    public static final String ACTION_CASHIER = "com.huawei.hms.iap.CASHIER";
    /**
     * Purchases live only in this process's memory, one map per Application, and are gone once it
     * ends, whereas Huawei Mobile Services keeps unconsumed purchases on its servers across
     * restarts and reinstalls.
     */
    private static final Map<Context, Map<String, String[]>> purchases = new WeakHashMap<>();
    private static final KeyPair KEY;

    static {
        try {
            // A new RSA key pair is made in each process, so a signature checks only against
            // getPublicKey() from the same run; Huawei Mobile Services signs with one fixed key
            // per app.
            KEY = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static IapClient getIapClient(Context context) {
        Context application = context.getApplicationContext();
        if (!purchases.containsKey(application)) {
            purchases.put(application, new LinkedHashMap<String, String[]>());
        }
        return new IapClient(application, purchases.get(application));
    }

    /**
     * The public half of the key that signs purchase data, Base64 X.509.
     */
    public static String getPublicKey() {
        return Base64.encodeToString(KEY.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    public static class IapClient {
        private final Context application;
        /** purchaseToken to {purchase data, signature, productId}. */
        private final Map<String, String[]> kept;

        private IapClient(Context application, Map<String, String[]> kept) {
            this.application = application;
            this.kept = kept;
        }

        private <T> Task<T> notSignedIn() {
            Intent signIn = new Intent(HuaweiIdSignIn.ACTION_SIGN_IN);
            return Task.failure(new IapApiException(new Status(60050, "not signed in", signIn)));
        }

        private boolean signedIn() {
            return HuaweiIdSignIn.getSignedInAccount(application) != null;
        }

        public Task<IsBillingSupportedResult> isBillingSupported() {
            return signedIn() ? Task.success(new IsBillingSupportedResult(new Status(0))) : this.<IsBillingSupportedResult>notSignedIn();
        }

        public Task<GetBuyIntentResult> getBuyIntentWithPrice(GetBuyIntentWithPriceReq req) {
            if (!signedIn()) {
                return notSignedIn();
            }
            for (String[] purchase : kept.values()) {
                if (purchase[2].equals(req.productId)) {
                    return Task.failure(new IapApiException(new Status(60051, "product owned", null)));
                }
            }
            Intent cashier = new Intent(ACTION_CASHIER).putExtra("productId", req.productId)
                    .putExtra("productName", req.productName).putExtra("amount", req.amount)
                    .putExtra("currency", req.currency).putExtra("developerPayload", req.developerPayload);
            return Task.success(new GetBuyIntentResult(new Status(0, "success", cashier)));
        }

        /**
         * What the cashier does when the player pays (a test plays it): the purchase is made from
         * the request that the cashier's Intent carries, signed and kept, and the cashier's result
         * Intent carries it.
         */
        public Intent pay(Intent cashier) throws Exception {
            String token = UUID.randomUUID().toString();
            String productId = cashier.getStringExtra("productId");
            String data = new JSONObject().put("productId", productId)
                    .put("productName", cashier.getStringExtra("productName"))
                    .put("price", new BigDecimal(cashier.getStringExtra("amount")).movePointRight(2).longValue())
                    .put("currency", cashier.getStringExtra("currency"))
                    .put("developerPayload", cashier.getStringExtra("developerPayload"))
                    .put("orderId", UUID.randomUUID().toString()).put("purchaseToken", token).toString();
            Signature signer = Signature.getInstance("SHA256WithRSA");
            signer.initSign(KEY.getPrivate());
            signer.update(data.getBytes("UTF-8"));
            String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
            kept.put(token, new String[]{data, signature, productId});
            return new Intent().putExtra("returnCode", 0).putExtra("inAppPurchaseData", data)
                    .putExtra("inAppDataSignature", signature);
        }

        public BuyResultInfo getBuyResultInfoFromIntent(Intent data) {
            return new BuyResultInfo(new Status(data.getIntExtra("returnCode", -1)),
                    data.getStringExtra("inAppPurchaseData"), data.getStringExtra("inAppDataSignature"));
        }

        public Task<GetPurchasesResult> getPurchases(GetPurchaseReq req) {
            if (!signedIn()) {
                return notSignedIn();
            }
            List<String> items = new ArrayList<>();
            List<String> data = new ArrayList<>();
            List<String> signatures = new ArrayList<>();
            for (String[] purchase : kept.values()) {
                data.add(purchase[0]);
                signatures.add(purchase[1]);
                items.add(purchase[2]);
            }
            return Task.success(new GetPurchasesResult(new Status(0), items, data, signatures));
        }

        public Task<ConsumePurchaseResult> consumePurchase(ConsumePurchaseReq req) {
            if (kept.remove(req.purchaseToken) == null) {
                return Task.failure(new IapApiException(new Status(60052, "not owned", null)));
            }
            return Task.success(new ConsumePurchaseResult(new Status(0)));
        }
    }
}
