// Stand-in for Huawei Mobile Services, not the real service: the cashier, as its status's
// resolution. The cashier reads the order from its Intent, so there is no payment data.
package com.huawei.hms.support.api.iap;

import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.Status;

public class GetBuyIntentResult extends Result {
    public GetBuyIntentResult(Status status) {
        super(status);
    }

    public String getPaymentData() {
        return null;
    }

    public String getPaymentSignature() {
        return null;
    }
}
