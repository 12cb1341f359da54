package com.taltavik.newgameproject.ludo;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

import java.util.HashMap;

/**
 * Picks the token a computer player moves. "dumb" moves a random token; "easy" takes a capture when it has one;
 * "medium" (and any other profile name) also prefers reaching home, then a move that does not end within
 * unsafeRange tiles ahead of an opponent token, then the token furthest along.
 */
public class AILogic {

    public final LudoPlayer player;
    public final String profileName;
    public final Config config;

    public AILogic(LudoPlayer player, String profileName) {
        this.player = player;
        this.profileName = profileName == null ? "medium" : profileName;
        this.config = new Config();
        config.values.put("unsafeRange", 6);
    }

    public void chooseMove(int roll) {
        ArrayList movable = new ArrayList();
        for (int i = 0; i < player.tokens.size(); i++) {
            LudoToken token = (LudoToken) player.tokens.get(i);
            if (token.canMoveBy(roll))
                movable.add(token);
        }
        if (movable.size() == 0)
            return;
        LudoToken choice = null;
        if (!profileName.equals("dumb")) {
            for (int i = 0; i < movable.size() && choice == null; i++) {
                if (((LudoToken) movable.get(i)).tokenToKill != null)
                    choice = (LudoToken) movable.get(i);
            }
        }
        if (choice == null && !profileName.equals("dumb") && !profileName.equals("easy")) {
            for (int i = 0; i < movable.size() && choice == null; i++) {
                if (((LudoToken) movable.get(i)).getReturnEvent() == roll)
                    choice = (LudoToken) movable.get(i);
            }
            for (int i = 0; i < movable.size() && choice == null; i++) {
                LudoToken token = (LudoToken) movable.get(i);
                if (!isUnsafe(token.getTargetTile(roll)))
                    choice = token;
            }
            if (choice == null) {
                for (int i = 0; i < movable.size(); i++) {
                    LudoToken token = (LudoToken) movable.get(i);
                    if (choice == null || token.getProgress() > choice.getProgress())
                        choice = token;
                }
            }
        }
        if (choice == null)
            choice = (LudoToken) movable.get(PlatformService.randomIndex(movable.size()));
        choice.performMove();
    }

    /** A tile is unsafe when an opponent token stands within unsafeRange tiles behind it. */
    public boolean isUnsafe(LudoTile tile) {
        if (tile == null || tile.isSafe)
            return false;
        ArrayList behind = LudoGamePlayView.instance.getTilesInRange(null, tile, (int) config.getValue("unsafeRange"), -1);
        for (int i = 0; i < behind.size(); i++) {
            LudoTile t = (LudoTile) behind.get(i);
            for (int k = 0; k < t.tokensOnTile.size(); k++) {
                if (((LudoToken) t.tokensOnTile.get(k)).ID != player.playerId)
                    return true;
            }
        }
        return false;
    }

    public static class Config {
        public final HashMap<String, Integer> values = new HashMap<>();

        public Integer getValue(String key) {
            return values.get(key);
        }
    }
}
