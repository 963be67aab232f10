// Stand-in for Huawei Mobile Services, not the real service: an update of the app that the update
// check found.
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
}
