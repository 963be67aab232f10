// Stand-in for Huawei Mobile Services, not the real service: the update check answers with the
// update that a test put there for the Application, if any, and the update screen shows it.
package com.huawei.hms.jos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.util.Map;
import java.util.WeakHashMap;

public class JosApps {
    public static final String ACTION_UPDATE = "com.huawei.updatesdk.UPDATE";
    private static final String EXTRA_UPDATE = "updatesdk_update_info";
    private static final Map<Context, ApkUpgradeInfo> updates = new WeakHashMap<>();

    public static AppUpdateClient getAppUpdateClient(Activity activity) {
        return new AppUpdateClient();
    }

    public static JosAppsClient getJosAppsClient(Activity activity, Object appParams) {
        return new JosAppsClient();
    }

    /**
     * Publishes an update of the app (a test's call).
     */
    public static void putUpdate(Context context, ApkUpgradeInfo info) {
        updates.put(context.getApplicationContext(), info);
    }

    public static class AppUpdateClient {
        public void checkAppUpdate(Context context, CheckUpdateCallBack callBack) {
            ApkUpgradeInfo info = updates.get(context.getApplicationContext());
            Intent answer = new Intent().putExtra("status", info == null ? 0 : 1)
                    .putExtra("failcause", 0).putExtra("failreason", "");
            if (info != null) {
                answer.putExtra(EXTRA_UPDATE, info);
            }
            callBack.onUpdateInfo(answer);
        }

        public void showUpdateDialog(Activity activity, ApkUpgradeInfo info, boolean showIcon) {
            activity.startActivity(new Intent(ACTION_UPDATE).putExtra(EXTRA_UPDATE, info));
        }
    }

    public static class JosAppsClient {
        /**
         * Does nothing here, while HMS's JosAppsClient.init starts the game service's setup.
         */
        public void init() {
        }
    }
}
