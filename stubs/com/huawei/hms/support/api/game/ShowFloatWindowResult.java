// Stand-in for Huawei Mobile Services, not the real service: the answer to showing the float
// window.
package com.huawei.hms.support.api.game;

import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.Status;

public class ShowFloatWindowResult extends Result {
    public ShowFloatWindowResult(Status status) {
        super(status);
    }
}
