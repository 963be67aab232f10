// Stand-in for Huawei Mobile Services, not the real service: the game API. The float window is a
// plain square added to the activity, and each Application's player is certified only once a test
// plays the certification screen. The certification screen's Intent is handed out unless a test
// makes the service refuse it.
package com.huawei.hms.support.api.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;

import java.util.Map;
import java.util.WeakHashMap;

public class HuaweiGame {
    public static final String GAME_API = "HuaweiGame.API";
    public static final String FLOAT_WINDOW = "hms_float_window";
    public static final String ACTION_CERTIFICATION = "com.huawei.hms.game.CERTIFICATION";
    private static final Map<Context, Integer> certified = new WeakHashMap<>();
    private static final Map<Context, Integer> intentStatus = new WeakHashMap<>();

    /**
     * What the certification screen does (a test plays it): certifies the player as an adult or
     * as a minor.
     */
    public static void certify(Context context, boolean adult) {
        certified.put(context.getApplicationContext(), adult ? 0 : 1);
    }

    /**
     * What a failing service does (a test calls it): the certification Intent request answers
     * with this status code.
     */
    public static void refuseCertificationIntent(Context context, int statusCode) {
        intentStatus.put(context.getApplicationContext(), statusCode);
    }

    public static class HuaweiGameApi {

        public static PendingResult<ShowFloatWindowResult> showFloatWindow(HuaweiApiClient client, Activity activity) {
            floatWindow(activity).setVisibility(View.VISIBLE);
            return new PendingResult<>(new ShowFloatWindowResult(new Status(0)));
        }

        public static void hideFloatWindow(HuaweiApiClient client, Activity activity) {
            floatWindow(activity).setVisibility(View.GONE);
        }

        public static PendingResult<PlayerCertificationInfo> getPlayerCertificationInfo(HuaweiApiClient client) {
            Integer hasAdault = certified.get(client.getContext().getApplicationContext());
            return new PendingResult<>(new PlayerCertificationInfo(new Status(0), hasAdault == null ? -1 : hasAdault));
        }

        public static PendingResult<CertificateIntentResult> getPlayerCertificationIntent(HuaweiApiClient client) {
            Integer statusCode = intentStatus.get(client.getContext().getApplicationContext());
            Status status = new Status(statusCode == null ? 0 : statusCode);
            return new PendingResult<>(new CertificateIntentResult(status, new Intent(ACTION_CERTIFICATION)));
        }

        private static View floatWindow(Activity activity) {
            View window = activity.getWindow().getDecorView().findViewWithTag(FLOAT_WINDOW);
            if (window == null) {
                window = new View(activity);
                window.setTag(FLOAT_WINDOW);
                window.setBackgroundColor(Color.RED);
                activity.addContentView(window, new ViewGroup.LayoutParams(96, 96));
            }
            return window;
        }
    }
}
