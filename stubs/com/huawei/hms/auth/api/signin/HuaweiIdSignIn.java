// Stand-in for Huawei Mobile Services, not the real service: the sign-in screen and the account
// signed in last, kept for each Application.
package com.huawei.hms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.hwid.HuaweiIdSignInOptions;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;

import java.util.Map;
import java.util.WeakHashMap;

public class HuaweiIdSignIn {
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.SIGN_IN";
    private static final String EXTRA_ACCOUNT = "signInHuaweiId";
    private static final Map<Context, SignInHuaweiId> signedIn = new WeakHashMap<>();

    /**
     * The options are ignored here; in HMS they set what the sign-in asks for, such as an ID
     * token.
     */
    public static HuaweiIdSignInClient getClient(Activity activity, HuaweiIdSignInOptions options) {
        return new HuaweiIdSignInClient();
    }

    public static Task<SignInHuaweiId> getSignedInAccountFromIntent(Intent data) {
        SignInHuaweiId account = (SignInHuaweiId) data.getSerializableExtra(EXTRA_ACCOUNT);
        if (account == null) {
            return Task.failure(new ApiException(new Status(2001, "sign in failed", null)));
        }
        return Task.success(account);
    }

    /**
     * What the sign-in screen does when the player signs in (a test plays it): the account is
     * signed in, and the screen's result Intent carries it.
     */
    public static Intent signIn(Context context, SignInHuaweiId account) {
        signedIn.put(context.getApplicationContext(), account);
        return new Intent().putExtra(EXTRA_ACCOUNT, account);
    }

    public static SignInHuaweiId getSignedInAccount(Context context) {
        return signedIn.get(context.getApplicationContext());
    }

    public static class HuaweiIdSignInClient {
        public Intent getSignInIntent() {
            return new Intent(ACTION_SIGN_IN);
        }
    }
}
