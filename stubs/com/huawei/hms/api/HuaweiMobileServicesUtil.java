// Stand-in for Huawei Mobile Services, not the real service: holds the Application that HMS
// works for.
package com.huawei.hms.api;

import android.app.Application;

public class HuaweiMobileServicesUtil {
    private static Application application;

    public static void setApplication(Application application) {
        HuaweiMobileServicesUtil.application = application;
    }
}
