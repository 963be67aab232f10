// Stand-in for Huawei Mobile Services, not the real service: whether the player is certified,
// -1 not yet, 0 as an adult, 1 as a minor.
package com.huawei.hms.support.api.game;

import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.Status;

public class PlayerCertificationInfo extends Result {
    private final int hasAdault;

    public PlayerCertificationInfo(Status status, int hasAdault) {
        super(status);
        this.hasAdault = hasAdault;
    }

    public int hasAdault() {
        return hasAdault;
    }
}
