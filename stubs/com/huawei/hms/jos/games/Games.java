// Stand-in for Huawei Mobile Services, not the real service: the players client gives the player
// of the account handed in.
package com.huawei.hms.jos.games;

import android.app.Activity;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;

public class Games {

    public static PlayersClient getPlayersClient(Activity activity, SignInHuaweiId account) {
        return new PlayersClient(account);
    }

    public static class PlayersClient {
        private final SignInHuaweiId account;

        private PlayersClient(SignInHuaweiId account) {
            this.account = account;
        }

        public Task<Player> getCurrentPlayer() {
            if (account == null) {
                return Task.failure(new ApiException(new Status(7018, "not signed in", null)));
            }
            return Task.success(new Player(account.getOpenId(), account.getDisplayName()));
        }
    }
}
