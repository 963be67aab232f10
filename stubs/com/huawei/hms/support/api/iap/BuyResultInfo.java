// Stand-in for Huawei Mobile Services, not the real service: what the cashier returned.
package com.huawei.hms.support.api.iap;

import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.Status;

/**
 * Returns the status, purchase data and signature exactly as constructed.
 */
public class BuyResultInfo extends Result {
    private final String inAppPurchaseData;
    private final String inAppDataSignature;

    public BuyResultInfo(Status status, String inAppPurchaseData, String inAppDataSignature) {
        super(status);
        this.inAppPurchaseData = inAppPurchaseData;
        this.inAppDataSignature = inAppDataSignature;
    }

    public String getInAppPurchaseData() {
        return inAppPurchaseData;
    }

    public String getInAppDataSignature() {
        return inAppDataSignature;
    }
}
