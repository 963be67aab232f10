// Stand-in for Huawei Mobile Services, not the real service: a request for the unconsumed
// purchases.
package com.huawei.hms.support.api.entity.iap;

public class GetPurchaseReq {
    public int priceType;
    public String continuationToken;
}
