/*
 * Receives the results of login, billing checks, purchases and order scans: a map of fields on
 * success, or a code and message on failure.
 */
package com.huawei.pay;

import java.util.Map;

/**
 * Implemented by the game: the outcome of login, billing checks and purchases.
 */
public interface DBTHuaweiPayCallback {

    void onSuccess(Map<String, String> result);

    void onFail(int code, String msg);

    /**
     * A local order that was started but has no unconsumed Huawei purchase.
     */
    void onFail(String orderNum, int code, String msg);
}
