// Stand-in for Huawei Mobile Services, not the real service: the player of a signed-in account.
// There is no game server to sign the player, so getPlayerSign is null.
package com.huawei.hms.jos.games;

public class Player {
    private final String playerId;
    private final String displayName;
    private final String signTs = String.valueOf(System.currentTimeMillis());

    public Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPlayerSign() {
        return null;
    }

    public String getSignTs() {
        return signTs;
    }
}
