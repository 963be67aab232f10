// Stand-in for Huawei Mobile Services, not the real service: a request for the cashier.
package com.huawei.hms.support.api.entity.iap;

public class GetBuyIntentWithPriceReq {
    public String productId;
    public String productName;
    public String amount;
    public String developerPayload;
    public int priceType;
    public String sdkChannel;
    public String serviceCatalog;
    public String country;
    public String currency;
}
