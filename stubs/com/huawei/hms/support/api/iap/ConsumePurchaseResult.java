// Stand-in for Huawei Mobile Services, not the real service: the answer to consuming a purchase.
package com.huawei.hms.support.api.iap;

import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.Status;

public class ConsumePurchaseResult extends Result {
    public ConsumePurchaseResult(Status status) {
        super(status);
    }
}
