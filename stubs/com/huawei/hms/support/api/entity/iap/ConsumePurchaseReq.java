// Stand-in for Huawei Mobile Services, not the real service: a request to consume a purchase.
package com.huawei.hms.support.api.entity.iap;

public class ConsumePurchaseReq {
    public String purchaseToken;
    public String developerChallenge;
}
