/*
 * Receives the certification result: whether the player is an adult, or a failure code and
 * message.
 */
package com.huawei.pay;

/**
 * Implemented by the game: the outcome of the real-name certification.
 */
public interface DBTHuaweiCertificationCallback {

    void onSuccess(boolean isAdult);

    void onFailed(int code, String msg);
}
