// Stand-in for Huawei Mobile Services, not the real service: the answer to whether billing is supported.
package com.huawei.hms.support.api.iap;

import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.Status;

public class IsBillingSupportedResult extends Result {
    public IsBillingSupportedResult(Status status) {
        super(status);
    }
}
