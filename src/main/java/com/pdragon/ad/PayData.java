/*
 * Holds the number of one local order, as read back from the order database.
 */
package com.pdragon.ad;

/**
 * A local order. Its orderNum is sent to Huawei as the purchase's developerPayload.
 */
public class PayData {

    public String orderNum;
}
