/*
 * Wraps Huawei Mobile Services sign-in, in-app purchase, the game float window and real-name
 * checks for one game activity. initHWSdk first runs an app update check, and only when that check
 * finds no update does it build and connect apiClient, which the float-window and certification
 * calls need. Sign-in, cashier, terms and certification screens are opened with
 * startActivityForResult, so the host activity must forward its results to onActivityResult, which
 * routes them by request code back into the purchase or certification flow. Paid and recovered
 * orders are signature-checked and reported through the consume callback. Consumption on the
 * server happens only when consumePurchaseByHuaweiSDK is called with the token from that report.
 */
package com.huawei.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.auth.api.signin.HuaweiIdSignIn;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.Player;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.iap.ConsumePurchaseReq;
import com.huawei.hms.support.api.entity.iap.GetBuyIntentWithPriceReq;
import com.huawei.hms.support.api.entity.iap.GetPurchaseReq;
import com.huawei.hms.support.api.game.CertificateIntentResult;
import com.huawei.hms.support.api.game.HuaweiGame;
import com.huawei.hms.support.api.game.PlayerCertificationInfo;
import com.huawei.hms.support.api.game.ShowFloatWindowResult;
import com.huawei.hms.support.api.hwid.HuaweiIdSignInOptions;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.huawei.hms.support.api.iap.BuyResultInfo;
import com.huawei.hms.support.api.iap.ConsumePurchaseResult;
import com.huawei.hms.support.api.iap.GetBuyIntentResult;
import com.huawei.hms.support.api.iap.GetPurchasesResult;
import com.huawei.hms.support.api.iap.IsBillingSupportedResult;
import com.huawei.hms.support.api.iap.json.Iap;
import com.huawei.hms.support.api.iap.json.IapApiException;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.pdragon.ad.PayData;
import com.pdragon.ad.PaySqliteHelper;
import com.pdragon.common.UserApp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds the state of a single session. Its callbacks and stored product fields are
 * overwritten by each new request, so overlapping purchases share them.
 */
@Keep
public class DBTHuaweiPayHelper {

    /**
     * Lifecycle states for payActivityChange. resume passes PayResume and pause passes PayPause,
     * and these are the only states with actions. stop passes PayStop, which reaches the default
     * branch and does nothing.
     */
    private static final int PayStop = -1;

    private static final int PayExit = -2;

    private static final int PayResume = 1;

    private static final int PayPause = 0;


    /**
     * Null until the update check reports no pending update. The float-window and certification
     * calls need it connected; when it is not, they only call connect again.
     */
    public HuaweiApiClient apiClient;


    /**
     * Result code for login failure
     */
    private final static int RETURN_CODE_NOT_LOGIN = 60050;

    /**
     * Result code for an existed order
     */
    private final static int RETURN_CODE_ALREADY_OWNED = 60051;

    /**
     * 账号未登录
     */
    public final static int REQ_CODE_NOT_LOGIN = 4001;
    /**
     * 请求收银台，华为内部
     */
    public final static int REQ_CODE_GO_PAY = 4002;
    /**
     * 请求支付协议，华为内部
     */
    public final static int REQ_CODE_GO_XIEYI = 4003;
    /**
     * 请求实名认证，华为内部
     */
    public final static int REQ_CODE_VERIFY = 4004;

    /**
     * 账号登录流程
     */
    public final static int REQ_CODE_LOGINING = 8888;

    public final static int DEFAULT_VALUE = -1;

    /**
     * Class name of the activity given to initHWSdk. resume, pause and stop ignore activities of
     * any other class, and all three return early before initHWSdk has run.
     */
    public String gameActName;

    /**
     * Static, so it can run before any instance exists, and it does not depend on initHWSdk.
     */
    public static void initInApplication(Application application) {
        HuaweiMobileServicesUtil.setApplication(application);
    }

    /**
     * Account from the last successful sign-in. currentPlayerInfo builds its players client from
     * it, so it must be set before that call.
     */
    private SignInHuaweiId huaweiIdInfo;
    /**
     * The login callback gets the player map or a status code. The consume callback gets every
     * order result, both from the cashier and from purchases recovered by getPurchases.
     */
    private DBTHuaweiPayCallback mLoginCallback;
    private DBTHuaweiPayCallback mConsumeCallback;
    private String mPublicKey;
    /**
     * Arguments of the last getBuyIntentWithPrice call. They are kept so that returning from the
     * login or terms screen can issue the same purchase again.
     */
    private String mProductId;
    private String mProductName;
    private String mAmount;
    private String mDeveloperPayload;
    /**
     * developerPayload values collected by getPurchases. setPurchasesResult compares them against
     * locally recorded failed orders.
     */
    private List<String> purchasesOrderList ;

    /**
     * Set by startCertification and used by every later step of the certification flow, including
     * the result of the verify screen.
     */
    private DBTHuaweiCertificationCallback certificationCallback;

    /**
     * checkUpdateFlag turns true once no update is found and apiClient is being built, and
     * lifecycle reconnects wait for it. isWaitToRetry keeps at most one delayed getPurchases retry
     * pending.
     */
    private boolean checkUpdateFlag = false;
    private boolean isWaitToRetry = false;
    /**
     * 初始化华为SDK
     * @param activity
     * @param publicKey
     * @param consumeCallback
     */
    public void initHWSdk(Activity activity, String publicKey, DBTHuaweiPayCallback consumeCallback) {
        // The key is used later to verify purchase signatures. The activity class name limits
        // which activity the lifecycle methods act on.
        mPublicKey = publicKey;
        mConsumeCallback = consumeCallback;
        gameActName = activity.getClass().getName();
        // Sign-in and purchases do not wait for this check. However, apiClient exists only after
        // the check reports no update.
        checkUpdate(activity);
    }

    /**
     * 华为内部更新，并且在没有更新时会初始化华为apiclient
     * @param activity
     */
    private void checkUpdate(Activity activity) {
        // The result arrives asynchronously in UpdateCallBack.onUpdateInfo, and nothing here waits
        // for it.
        JosApps.getAppUpdateClient(activity).checkAppUpdate(activity, new UpdateCallBack(activity));
    }

    /**
     * Holds the activity that started the check, so the no-update branch can initialise the apps
     * client and build apiClient against it.
     */
    private class UpdateCallBack implements CheckUpdateCallBack {
        private Activity mContext;
        private UpdateCallBack(Activity context){
            mContext = context;
        }

        @Override
        public void onUpdateInfo(Intent intent) {
            // A null intent is ignored entirely. In that case apiClient is never built and
            // checkUpdateFlag stays false.
            if (intent != null) {
                int status = intent.getIntExtra("status", -1);
                int rtnCode = intent.getIntExtra("failcause", -1);
                String rtnMessage = intent.getStringExtra("failreason");
                Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                // Only an ApkUpgradeInfo payload counts as an available update. Any other or
                // missing value, including a check that came back with a failcause, is treated as
                // no update and lets setup continue.
                if (info instanceof ApkUpgradeInfo) {
                    // 检查到有更新
                    log("There is a new update");
                    // When the update dialog is shown, apiClient is not created. Float-window and
                    // certification features then stay inactive for this instance.
                    checkUpdatePop(mContext,false,(ApkUpgradeInfo)info);
                } else {
                    // Set before the client is built, so later lifecycle callbacks know a
                    // reconnect is allowed.
                    checkUpdateFlag = true;
                    JosApps.getJosAppsClient(mContext, null).init();
                    log("初始化完成");
                    log("UpdateCallBack----no update");
                    // 华为登录接入
                    log("开始连接华为....");
                    // The client carries only the game API. Connection outcomes are only logged,
                    // so callers learn of a failed connection only when a later call finds it not
                    // connected.
                    apiClient = new HuaweiApiClient.Builder(mContext)
                            .addApi(HuaweiGame.GAME_API)
                            .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                                @Override
                                public void onConnected() {
                                    log("连接成功....");
                                }

                                @Override
                                public void onConnectionSuspended(int cause) {
                                    log("连接失败cause：" + cause);
                                }
                            })
                            .addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                                @Override
                                public void onConnectionFailed(ConnectionResult connectionResult) {
                                    if(connectionResult!=null) {
                                        log("连接失败onConnectionFailed：" + connectionResult.getErrorMessage());
                                    }else{
                                        log("连接失败onConnectionFailed");
                                    }
                                }
                            }).build();
                    // Connecting is asynchronous. If the first resume arrives before it completes,
                    // payActivityChange calls connect again instead of showing the window.
                    apiClient.connect(mContext);
                }
                log("onUpdateInfo status: " + status + ", rtnCode: " + rtnCode
                        + ", rtnMessage: " + rtnMessage);
            }
        }

        /**
         * These remaining update callbacks only log, and none of them builds apiClient.
         */
        @Override
        public void onMarketInstallInfo(Intent intent) {
            log("onMarketInstallInfo");
        }

        @Override
        public void onMarketStoreError(int responseCode) {
            log("onMarketStoreError");
        }

        @Override
        public void onUpdateStoreError(int responseCode) {
            log("onUpdateStoreError");
        }
    }

    /**
     * showIcon is passed through unchanged, and the only caller passes false.
     */
    private void checkUpdatePop(final Activity activity, boolean showIcon, final ApkUpgradeInfo info){
        JosApps.getAppUpdateClient(activity).showUpdateDialog(activity, info, showIcon);
    }

    /**
     * Shows the float window when the tracked activity resumes. See payActivityChange for what
     * happens when there is no connection.
     */
    public void resume(final Activity activity){
        if(TextUtils.isEmpty(gameActName)) return;

        if(gameActName.equals(activity.getClass().getName())){
            payActivityChange(activity , PayResume);
        }

    }

    /**
     * Hides the float window when the tracked activity pauses.
     */
    public void pause(final Activity activity){
        if(TextUtils.isEmpty(gameActName)) return;

        if(gameActName.equals(activity.getClass().getName())){
            payActivityChange(activity , PayPause);
        }
    }

    /**
     * Passes PayStop, which payActivityChange handles only by logging.
     */
    public void stop(final Activity activity){
        if(TextUtils.isEmpty(gameActName)) return;

        if(gameActName.equals(activity.getClass().getName())){
            payActivityChange(activity , PayStop);
        }
    }

    /**
     * Both handled states follow one rule. When connected, act on the float window. When not
     * connected but the update check has finished, reconnect instead, so the window appears only
     * on a later resume.
     */
    private void payActivityChange(final Activity activity , int actState){
        log("payActivityChange---state:"+actState);
        switch (actState) {
            case PayResume:
                log("payActivityChange---PayResume");
                if(apiClient!=null && apiClient.isConnected()){
                    log("payActivityChange---PayResume---showFloatWindow");
                    HuaweiGame.HuaweiGameApi.showFloatWindow(apiClient, activity).setResultCallback(
                            new ResultCallback<ShowFloatWindowResult>() {
                                @Override
                                public void onResult(ShowFloatWindowResult showFloatWindowResult) {
                                    // The status code is read but neither logged nor passed on, so
                                    // a failure to show the window goes unreported.
                                    showFloatWindowResult.getStatus().getStatusCode();
                                }
                            }
                    );
                } else if(apiClient!=null && checkUpdateFlag){
                    log("payActivityChange---PayResume---connect");
                    apiClient.connect(activity);
                }
                break;
            case PayPause:
                log("payActivityChange---PayPouse");
                if(apiClient!=null && apiClient.isConnected()){
                    log("payActivityChange---hideFloatWindow");
                    HuaweiGame.HuaweiGameApi.hideFloatWindow(apiClient, activity);
                } else if(apiClient!=null && checkUpdateFlag){
                    log("payActivityChange---connect");
                    apiClient.connect(activity);
                }
                break;
            default:
                break;
        }
    }
    /**
     * 登录Activity
     * @param activity
     */
    public void loginHWSDK(final Activity activity, DBTHuaweiPayCallback loginCallback) {
        // Overwritten on each call, so only the most recent caller is notified of the sign-in
        // outcome.
        mLoginCallback = loginCallback;
        log("开始登陆....");
        // Uses the default games sign-in options. The result comes back through onActivityResult
        // under REQ_CODE_LOGINING.
        Intent intent = HuaweiIdSignIn.getClient(activity, HuaweiIdSignInOptions.DEFAULT_GAMES_SIGN_IN).getSignInIntent();
        activity.startActivityForResult(intent, REQ_CODE_LOGINING);
    }

    /**
     * onActivityResult 的所有接入
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(final Activity activity , int requestCode, int resultCode, Intent data){
        // Routes by request code, and the host must forward every result here. Codes other than
        // the five handled ones produce only this log.
        log("onActivityResult requestCode: " + requestCode);
        if (requestCode == REQ_CODE_LOGINING) {
            // A missing intent is reported to the login callback as code -1.
            if (data != null) {
                Task<SignInHuaweiId> signInHuaweiIdTask = HuaweiIdSignIn.getSignedInAccountFromIntent(data);
                // The account is stored first because currentPlayerInfo builds its client from it.
                // The login callback fires only when the player query finishes, while the purchase
                // query runs alongside it.
                if (signInHuaweiIdTask.isSuccessful()) {
                    setHuaweiIdInfo(signInHuaweiIdTask.getResult());
                    log("sign in success, user info: " + signInHuaweiIdTask.getResult().toString());
                    //登录成功后开启请求玩家信息
                    currentPlayerInfo(activity);
                    getPurchases(activity);//开始请求未完成订单
                } else {
                    // The task exception is cast to ApiException, and its status code becomes the
                    // onFail code.
                    log("登录失败  sign in failed, status: " + ((ApiException) signInHuaweiIdTask.getException()).getStatusCode());
                    if(mLoginCallback!=null){
                        mLoginCallback.onFail(((ApiException) signInHuaweiIdTask.getException()).getStatusCode(),"支付SDK错误");
                    }
                }
            }else{
                if(mLoginCallback!=null){
                    mLoginCallback.onFail(-1,"支付SDK错误");
                }
            }
        }
        else if (requestCode == REQ_CODE_GO_PAY){ //处理收银台界面返回的数据
            if(data!=null){
                // Return code 0 means the cashier reported a completed payment. Any other code
                // runs getPurchases, which reports unconsumed orders and compares them with
                // locally recorded failed orders.
                BuyResultInfo buyResultInfo = Iap.getIapClient(activity).getBuyResultInfoFromIntent(data);
                log("支付结果getReturnCode: " + buyResultInfo.getReturnCode());
                if (buyResultInfo.getReturnCode() == 0) {
                    //验签
                    String buyData = buyResultInfo.getInAppPurchaseData();
                    log("支付成功的结果InAppPurchaseData：" + buyData);
                    String signature = buyResultInfo.getInAppDataSignature();
                    log("支付成功的结果InAppDataSignature：" + signature);
                    // Signature checking and reporting happen in consumePurchase. Nothing is
                    // consumed on the server at this point.
                    consumePurchase(activity, buyData,signature);
                }else{
                    getPurchases(activity);
                }
            }else {
                if(mConsumeCallback!=null){
                    mConsumeCallback.onFail(-1, "支付结果回调错误");
                }
            }
        }
        else if(requestCode == REQ_CODE_GO_XIEYI || requestCode == REQ_CODE_NOT_LOGIN){//重新跳转支付
            // returnCode defaults to -1, so a missing intent or a missing extra counts as failure.
            int returnCode = -1;
            if(data!=null){
                returnCode = data.getIntExtra("returnCode",-1);
            }
            // Code 0 re-issues the purchase with the stored product fields. This branch also
            // receives login resolutions started by isBillingSupported, which then re-issue
            // whatever purchase was stored last. Without a consume callback, neither outcome does
            // anything.
            if (returnCode == 0) {
                if(mConsumeCallback!=null){
                    log("重新跳转支付");
                    getBuyIntentWithPrice(activity, mProductId , mProductName , mAmount ,mDeveloperPayload);
                }
            }else{
                if(mConsumeCallback!=null){
                    mConsumeCallback.onFail(-1, "支付结果回调错误---requestCode:"+requestCode);
                }
            }
        }
        else if(requestCode == REQ_CODE_VERIFY){//实名认证返回
            log("实名认证 resultCode:"+resultCode);
            // Result code 1 from the verify screen re-queries the certification state rather than
            // relying on the screen. Any other code reports failure with code 0.
            if(1==resultCode){
                checkRealNameAuthentication(activity);
            }else if(certificationCallback!=null){
                certificationCallback.onFailed(0,"verify failed");
            }
        }
    }


    /**
     * 判断是否实名认证
     * @param activity
     * @param callback
     */
    public void startCertification(final Activity activity, DBTHuaweiCertificationCallback callback){
        log("startCertification");
        // Stores the callback that every later certification step reports to, then starts with a
        // state query.
        certificationCallback = callback;
        checkRealNameAuthentication(activity);
    }

    private void checkRealNameAuthentication(final Activity mContext){
        log("doRealNameAuthentication");
        // When apiClient exists but is not connected, this only starts a connection and reports
        // nothing, so the caller has to start again later. When apiClient is null, nothing happens
        // at all.
        if (apiClient!=null && apiClient.isConnected()) {
            HuaweiGame.HuaweiGameApi.getPlayerCertificationInfo(apiClient)
                    .setResultCallback(new ResultCallback<PlayerCertificationInfo>() {
                        @Override
                        public void onResult(PlayerCertificationInfo result) {
                            if (result == null){
                                if(certificationCallback!=null){
                                    certificationCallback.onFailed(0,"doRealNameAuthentication --- result is null");
                                }
                                return;
                            }
                            Status status = result.getStatus();
                            if (status == null){
                                if(certificationCallback!=null){
                                    certificationCallback.onFailed(0,"doRealNameAuthentication --- status is null");
                                }
                                return;
                            }
                            // Worked mapping: status 0 with hasAdault -1 opens the certification
                            // screen. Status 0 with hasAdault 0 reports onSuccess(true). Status 0
                            // with any other value reports onSuccess(false). Any non-zero status
                            // reports failure.
                            int retCode = status.getStatusCode();
                            int isAuth = result.hasAdault();
                            if (retCode == 0) {
                                if(isAuth==-1){
                                    doRealNameAuthentication(mContext);
                                }else{
                                    if(certificationCallback!=null){
                                        certificationCallback.onSuccess(isAuth == 0 ? true : false);
                                    }
                                }
                            } else if(certificationCallback!=null){
                                certificationCallback.onFailed(0,"实名认证失败");
                            }
                        }
                    });
        }else{
            if (apiClient!=null) {
                apiClient.connect(mContext);
            }
        }
    }

    /**
     * Fetches the certification intent and opens it under REQ_CODE_VERIFY. onActivityResult then
     * leads back to checkRealNameAuthentication.
     */
    private void doRealNameAuthentication(final Activity mContext){
        log("checkIsChild");
        if (apiClient!=null && apiClient.isConnected()) {
            HuaweiGame.HuaweiGameApi.getPlayerCertificationIntent(apiClient)
                    .setResultCallback(new ResultCallback<CertificateIntentResult>() {
                        @Override
                        public void onResult(CertificateIntentResult result) {
                            if (result == null){
                                if(certificationCallback!=null){
                                    certificationCallback.onFailed(0,"checkIsChild --- result is null");
                                }
                                return;
                            }
                            if(result.getStatus()==null){
                                if(certificationCallback!=null){
                                    certificationCallback.onFailed(0,"checkIsChild --- status is null");
                                }
                            }else{
                                int retCode = result.getStatus().getStatusCode();
                                // Status 0 opens the certification screen, and any status other
                                // than 0 or 1 reports failure. Status 1 returns to the state
                                // query, so the two methods call each other again for as long as
                                // the query keeps answering -1 and this call keeps returning 1.
                                if (retCode == 0) {
                                    log("GetCtfIntent success, Start intent");
                                    Intent certificationIntent = result.getCertificationIntent();
                                    mContext.startActivityForResult(certificationIntent, REQ_CODE_VERIFY);
                                } else if (retCode == 1) {
                                    checkRealNameAuthentication(mContext);
                                } else if(certificationCallback!=null){
                                    certificationCallback.onFailed(0,"checkIsChild --- retCode is " + retCode);
                                }
                            }
                        }
                    });
        }else{
            if (apiClient!=null) {
                apiClient.connect(mContext);
            }
        }
    }

    /**
     * Handles one purchase record, whether it comes fresh from the cashier or is recovered by
     * getPurchases. getString throws if purchaseToken, developerPayload or orderId is absent. That
     * JSONException is only printed, so no callback fires for such a record.
     */
    private void consumePurchase(final Activity activity , String buyData,String signature ){
        try {
            JSONObject jsonObject = new JSONObject(buyData);
            String purchaseToken = jsonObject.getString("purchaseToken");
            log("消耗类商品未进行消耗结果purchaseToken: " + purchaseToken);
            String developerPayload = jsonObject.getString("developerPayload");
            log("消耗类商品未进行消耗结果developerPayload: " + developerPayload);
            String orderID = jsonObject.getString("orderId");
            log("消耗类商品未进行消耗结果huaweiOrderId: " + orderID);

            // The raw purchase JSON is verified against its signature with the key from initHWSdk.
            // Only a record that passes is reported as a success.
            boolean checkSuc = DBTHuaweiSignUtil.doCheck(buyData, signature, mPublicKey);
            if (checkSuc) {
                log("支付成功的结果验签成功");
                // In the reported map, developerPayload becomes dbtOrderNo and orderId becomes
                // platOrderNo.
                consumePurchase(developerPayload,orderID, buyData,purchaseToken);
            } else {
                log("支付成功的结果验签失败");
                mConsumeCallback.onFail(-1, "验签失败");
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    public SignInHuaweiId getHuaweiIdInfo() {
        return huaweiIdInfo;
    }

    public void setHuaweiIdInfo(SignInHuaweiId huaweiIdInfo) {
        this.huaweiIdInfo = huaweiIdInfo;
    }

    /**
     * Reports the sign-in to mLoginCallback with the keys "playerId" and "displayName". If the
     * query fails, the ApiException status code is passed on, or -1 for other exceptions.
     */
    private void currentPlayerInfo(final Activity activity) {
        log("开启请求玩家信息");
        // Uses the account stored by setHuaweiIdInfo. Sign-in success is reported only from this
        // query, so a failing player query turns a successful sign-in into onFail.
        Task<Player> playerTask = Games.getPlayersClient(activity, getHuaweiIdInfo()).getCurrentPlayer();
        playerTask.addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                log("请求成功，获取玩家信息");
                log("getPlayerInfo Success, player info: getPlayerId- " + player.getPlayerId()
                        + " getDisplayName " + player.getDisplayName() + " getPlayerSign "
                        + player.getPlayerSign() + " getSignTs " + player.getSignTs());
                if(mLoginCallback!=null){
                    // Only playerId and displayName go into the map. The player sign and timestamp
                    // are logged but not passed on.
                    Map<String, String> resultMap = new HashMap<String, String>();
                    resultMap.put("playerId", player.getPlayerId());
                    resultMap.put("displayName", player.getDisplayName());
                    mLoginCallback.onSuccess(resultMap);
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                log("获取玩家信息失败");
                if (e instanceof ApiException) {
                    log("getPlayerInfo failed, status: " + ((ApiException) e).getStatusCode());
                }
                if(mLoginCallback!=null){
                    int statusCode = e instanceof ApiException ? ((ApiException) e).getStatusCode() : -1;
                    mLoginCallback.onFail(statusCode,"获取玩家信息失败");
                }
            }
        });


    }

    public void isBillingSupported(final Activity activity, final DBTHuaweiPayCallback callback) {
        log("是否支持支付");
        // On success, the callback gets an empty map when the return code is 0 and onFail with the
        // return code otherwise. Status 60050 starts the login resolution under
        // REQ_CODE_NOT_LOGIN. Status 60054, which the code logs as IAP unavailable where the user
        // is served, goes to onFail. Any other status or exception type produces no callback.
        Task task = Iap.getIapClient(activity).isBillingSupported();
        task.addOnSuccessListener(new OnSuccessListener<IsBillingSupportedResult>() {
            @Override
            public void onSuccess(IsBillingSupportedResult result) {
                if(result!=null){
                    log("isBillingSupported: " + result.getReturnCode());
                    if(result.getReturnCode()==0){
                        callback.onSuccess(new HashMap<String, String>());
                    }else{
                        callback.onFail(result.getReturnCode(),"该设备不支持支付");
                    }
                }else{
                    log("isBillingSupported == null");
                    callback.onFail(-1,"该设备不支持支付");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    if (status.getStatusCode() == RETURN_CODE_NOT_LOGIN) {
                        log("未登录");
                        if (status.hasResolution()) {
                            try {
                                status.startResolutionForResult(activity, REQ_CODE_NOT_LOGIN);
                            } catch (IntentSender.SendIntentException exp) {
                                // Both login failure paths here report the not-logged-in code
                                // itself, not -1.
                                callback.onFail(RETURN_CODE_NOT_LOGIN,"拉起华为帐号登录报错");
                                exp.printStackTrace();
                            }
                        } else {
                            callback.onFail(RETURN_CODE_NOT_LOGIN,"拉起华为帐号登录状态不对");
                        }
                    }
                    else if(status.getStatusCode() == 60054){
                        log( "当前服务地不支持IAP");
                        callback.onFail(status.getStatusCode(),"当前服务地不支持IAP");
                    }
                }
            }
        });
    }


    /**
     * Stores its arguments first, so that onActivityResult can call this again with the same
     * values after the login or terms screen.
     */
    public void getBuyIntentWithPrice(final Activity activity ,String productId , String productName , String amount ,String developerPayload) {
        mProductId = productId;
        mProductName = productName;
        mAmount = amount;
        mDeveloperPayload = developerPayload;

        log("开始调用华为支付sdk");
        GetBuyIntentWithPriceReq req = new GetBuyIntentWithPriceReq();
        req.productId = productId;
        req.productName = productName;
        req.amount = amount;
        req.developerPayload = developerPayload;
        // Apart from the four arguments, every request field is fixed: price type 0, constant
        // channel and catalog values, country CN and currency CNY.
        req.priceType = 0;
        req.sdkChannel = "1";
        req.serviceCatalog = "X6";
        req.country = "CN";
        req.currency = "CNY";
        Iap.getIapClient(activity).getBuyIntentWithPrice(req).addOnSuccessListener(new OnSuccessListener<GetBuyIntentResult>() {
            @Override
            public void onSuccess(GetBuyIntentResult result) {
                log("华为支付sdk onSuccess");
                if (result == null) {
                    log("华为支付sdk result==null");
                    mConsumeCallback.onFail(-1 , "华为/拉起支付收银台报错");
                }else {
                    // The returned status carries the cashier as its resolution. Payment data and
                    // signature are only logged here, and the actual purchase record comes back
                    // later under REQ_CODE_GO_PAY.
                    Status status = result.getStatus();
                    log("getBuyIntentWithPrice" + status.getStatusCode() + status.getStatusMessage() + status.getErrorString());
                    String data = result.getPaymentData();
                    log("支付拉起收银台之前的结果GetBuyIntentResult PaymentData：" + data);
                    String sig = result.getPaymentSignature();
                    log("支付拉起收银台之前的结果GetBuyIntentResult PaymentSignature：" + sig);

                    try {
                        // Any exception while starting the cashier is reported with the status
                        // code of the result.
                        status.startResolutionForResult(activity, REQ_CODE_GO_PAY);
                    } catch (Exception e) {
                        mConsumeCallback.onFail(status.getStatusCode() , "华为/拉起支付收银台报错");
                        e.printStackTrace();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                log("华为支付sdk fail");
                // Failure mapping: 60050 opens login under REQ_CODE_NOT_LOGIN. 60051, already
                // owned, runs getPurchases so the outstanding order gets reported. 60055, logged
                // as payment terms not agreed, opens that screen under REQ_CODE_GO_XIEYI. Other
                // IAP statuses and any other exception go to onFail.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();

                    if (status.getStatusCode() == RETURN_CODE_NOT_LOGIN) {
                        log("未登录");
                        if (status.hasResolution()) {
                            try {
                                log("未登录status.hasResolution() == true");
                                status.startResolutionForResult(activity , REQ_CODE_NOT_LOGIN);
                            } catch (IntentSender.SendIntentException exp) {
                                exp.printStackTrace();
                                mConsumeCallback.onFail(-1 , "拉起华为帐号登录页面报错");
                            }
                        }else {
                            log("未登录status.hasResolution() == false");
                            mConsumeCallback.onFail(-1 , "未登录status.hasResolution() == false");
                        }
                    } else if (status.getStatusCode() == RETURN_CODE_ALREADY_OWNED) {
                        log("已拥有该商品");
                        // Reporting the owned item relies on getPurchases finding it unconsumed
                        // and passing it through consumePurchase.
                        getPurchases(activity);

                    }else if(status.getStatusCode() == 60055){
                        log("未同意支付条款");
                        if (status.hasResolution()) {
                            try {
                                log("未同意支付条款status.hasResolution() == true");
                                status.startResolutionForResult(activity, REQ_CODE_GO_XIEYI);
                            } catch (IntentSender.SendIntentException exp) {
                                exp.printStackTrace();
                                mConsumeCallback.onFail(status.getStatusCode() , "拉起华为支付条款页面报错");
                            }
                        }else {
                            log("未同意支付条款status.hasResolution() == false");
                            mConsumeCallback.onFail(status.getStatusCode() , "未同意支付条款status.hasResolution() == false");
                        }
                    }
                    else {
                        log("getBuyIntentWithPrice错误码：" + status.getStatusCode());
                        mConsumeCallback.onFail(status.getStatusCode(), "getBuyIntentWithPrice错误");
                    }
                }else {
                    mConsumeCallback.onFail(-1, "getBuyIntentWithPrice错误");
                }
            }
        });
    }

    /**
     * Shared across calls and holds the page cursor while paging. It is reset from the final
     * response, so a later query starts from the first page once paging has finished.
     */
    private String continuationToken = "";


    /**
     * Queries unconsumed purchases page by page. Each record on a page goes through the signature
     * check and success report, and its developerPayload is collected. When no continuation token
     * remains, the collected payloads are compared with local failed orders. A failed query is
     * retried after one second. A successful response whose return code is not 0 ends the run with
     * no report.
     */
    private void getPurchases(final Activity activity ) {
        log("开始查询订单---isWaitToRetry:"+isWaitToRetry);
        // Recreated on each call, including each paged follow-up, so on a multi-page run only the
        // last page's payloads reach setPurchasesResult.
        purchasesOrderList = new ArrayList<>();
        GetPurchaseReq req = new GetPurchaseReq();
        req.priceType = 0;

        if (!TextUtils.isEmpty(continuationToken)){
            req.continuationToken = continuationToken;
        }

        // Builds the client from the application context. The callbacks below still use the
        // activity for reporting, paging and retries.
        Task<GetPurchasesResult> task = Iap.getIapClient(activity.getApplication()).getPurchases(req);
        task.addOnSuccessListener(new OnSuccessListener<GetPurchasesResult>() {
            @Override
            public void onSuccess(GetPurchasesResult result) {
                if (result != null && result.getReturnCode() == 0) {
                    log("getPurchases onSuccess:" + result.getItemList().toString());
                    List<String> purchasesList = result.getInAppPurchaseDataList();
                    List<String> signatureList = result.getInAppSignature();
                    // signatureList is indexed in step with purchasesList, so both must have the
                    // same length and order. A record whose payload cannot be parsed is not
                    // collected, but it is still passed to consumePurchase, which fails to parse
                    // it the same way and reports nothing.
                    for (int i = 0; i< purchasesList.size();i++) {
                        try {
                            JSONObject jo = new JSONObject(purchasesList.get(i));
                            String developerPayload = jo.getString("developerPayload");
                            purchasesOrderList.add(developerPayload);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        consumePurchase(activity , purchasesList.get(i),signatureList.get(i));

                    }
                    // 如果拉取不完订单，则判断再分页去查询
                    continuationToken = result.getContinuationToken();
                    // Example: a page with records A and B and a token T reports both records,
                    // stores T, and the next call asks for the page after T. An empty or null
                    // token ends paging.
                    if (!TextUtils.isEmpty(continuationToken)) {
                        // 分页查询
                        log("开始分页继续查询");
                        getPurchases(activity);
                    }else{
                        setPurchasesResult(activity);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                log("getPurchases----onFailure");
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;

                    int returnCode = apiException.getStatus().getStatusCode();
                    log("getPurchases faile code:" + returnCode);
                }
                // Only one retry is scheduled at a time, and a failure that arrives while one is
                // pending is dropped. Retries keep repeating every second for as long as the query
                // fails.
                if(isWaitToRetry)return;
                isWaitToRetry = true;
                // new Handler() binds to the looper of the thread running this callback, so that
                // thread must have one.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        isWaitToRetry = false;
                        getPurchases(activity);
                    }
                }, 1000);
            }
        });
    }


    /**
     * Example: if the local database holds failed orders A, B and C and the collected payloads
     * contain B, then A and C are each reported as paid but not consumed. When no payloads were
     * collected, every local failed order is reported.
     */
    private void setPurchasesResult(Context context){
        log("对比本地数据库未完成订单和华为未消耗订单，设置结果");
        log("purchasesOrderList.size()："+purchasesOrderList.size());
        List<PayData> dbResult = PaySqliteHelper.getInstance(context).queryFailureAllOrderUseToRestoreServer();
        // The query result is copied, so removing entries through the iterator leaves dbResult
        // unchanged.
        List<PayData> payDatasList = new ArrayList<>();
        payDatasList.addAll(dbResult);
        log("dbResult.size()："+dbResult.size());
        if(payDatasList.size()>0){
            if(purchasesOrderList.size()>0){
                Iterator<PayData> iterator = payDatasList.iterator();
                while(iterator.hasNext()){
                    PayData temp = iterator.next();
                    // Matching compares the local orderNum with a purchase's developerPayload, so
                    // payloads must carry the local order number to be excluded.
                    if(purchasesOrderList.contains(temp.orderNum)){
                        iterator.remove();
                    }
                }
            }
            log("需要置为失败的订单---payDataList.size()："+payDatasList.size());
            if(payDatasList.size()>0){
                for(PayData temp  : payDatasList){
                    mConsumeCallback.onFail(temp.orderNum , -1, "发起支付，但未消耗");
                }
            }
        }
    }

    /**
     * Builds the success map for one verified purchase. The four identifiers are always present.
     * productId, productName, price and currency are added only if the JSON parses and contains
     * productId; otherwise the error is logged and the map goes out with the identifiers alone.
     */
    private void consumePurchase(String dbtOrderNo, String platOrderNo, String receipt, String token){
        HashMap<String, String> result = new HashMap<>();
        result.put("dbtOrderNo" , dbtOrderNo);
        result.put("platOrderNo" , platOrderNo);
        result.put("receipt" , receipt);
        result.put("token" , token);
        try{
            JSONObject oneJson = new JSONObject(receipt);
            String productId = oneJson.getString("productId");
            String productName = "";
            if(oneJson.has("productName")){
                productName = oneJson.getString("productName");
            }
            // Defaults apply when the keys are absent: an empty name, CNY currency and price 0.
            String currencycode = "CNY";
            if(oneJson.has("currency")){
                currencycode = oneJson.getString("currency");
            }
            // price is read as a long in hundredths and divided by 100 with integer division, so
            // 650 becomes "6" and 99 becomes "0".
            long moneyCent = 0;
            if(oneJson.has("price")){
                moneyCent = oneJson.getLong("price");
            }
            result.put("productId",productId);
            result.put("productName",productName);
            result.put("price",String.valueOf(moneyCent/100));
            result.put("currency",currencycode);
        }catch (Exception e){
            log("消耗商品为支付统计解析InAppPurchaseData报错："+e.getMessage());
        }
        if(mConsumeCallback != null) {
            mConsumeCallback.onSuccess(result);
        }
    }

    /**
     * The only method here that consumes a purchase on the server, using a token such as the one
     * in the success map. The outcome is only logged, so the caller is not told whether
     * consumption succeeded.
     */
    public void consumePurchaseByHuaweiSDK(final Activity activity , String token){
        log("通知华为消耗商品");
        ConsumePurchaseReq req = new ConsumePurchaseReq();
        req.purchaseToken = token;
        req.developerChallenge = "";
        Task<ConsumePurchaseResult> task =
                Iap.getIapClient(activity).consumePurchase(req);

        task.addOnSuccessListener(new OnSuccessListener<ConsumePurchaseResult>() {
                                      @Override
                                      public void onSuccess(ConsumePurchaseResult consumePurchaseResult) {
                                          if (consumePurchaseResult != null) {
                                              log("consumePurchase code " + consumePurchaseResult.getReturnCode());
                                              if (consumePurchaseResult.getReturnCode() == 0) {
                                                  log("消耗成功 code " + consumePurchaseResult.getReturnCode());
                                              }
                                          }
                                      }
                                  })
                .addOnFailureListener(new OnFailureListener() {
                                          @Override
                                          public void onFailure(Exception e) {
                                              if (e instanceof IapApiException) {
                                                  IapApiException iapApiException = (IapApiException) e;
                                                  Status status = iapApiException.getStatus();
                                                  log("消耗失败consumePurchase错误码：" + status.getStatusCode());
                                              }
                                          }
                                      }
                );
    }



    /**
     * Protected and not final, so a subclass may override it. As written, every message goes to
     * the debug log under one fixed tag.
     */
    protected void log(String msg){
        UserApp.LogD("DBT-PayManager",msg);
    }
}
