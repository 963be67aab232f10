// Stand-in for Huawei Mobile Services, not the real service: the unconsumed purchases, all on one
// page.
package com.huawei.hms.support.api.iap;

import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.Status;

import java.util.List;

public class GetPurchasesResult extends Result {
    private final List<String> itemList;
    private final List<String> inAppPurchaseDataList;
    private final List<String> inAppSignature;

    public GetPurchasesResult(Status status, List<String> itemList, List<String> inAppPurchaseDataList,
                              List<String> inAppSignature) {
        super(status);
        this.itemList = itemList;
        this.inAppPurchaseDataList = inAppPurchaseDataList;
        this.inAppSignature = inAppSignature;
    }

    public List<String> getItemList() {
        return itemList;
    }

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    public List<String> getInAppSignature() {
        return inAppSignature;
    }

    public String getContinuationToken() {
        // Always null; the real service gives a token here while more purchases remain to fetch.
        return null;
    }
}
