// Stand-in for Huawei Mobile Services, not the real service: a signed-in Huawei account.
package com.huawei.hms.support.api.hwid;

import java.io.Serializable;

public class SignInHuaweiId implements Serializable {
    private final String openId;
    private final String displayName;

    public SignInHuaweiId(String openId, String displayName) {
        this.openId = openId;
        this.displayName = displayName;
    }

    public String getOpenId() {
        return openId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
