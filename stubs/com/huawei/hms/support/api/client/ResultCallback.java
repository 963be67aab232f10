// Stand-in for Huawei Mobile Services, not the real service: receives a pending result.
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
