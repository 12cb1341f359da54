package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * One of a player's four Ludo tokens. At base currentTile is null and the token sits on its yard bone. On the board
 * it walks its player's path (the view builds it: the shared track from the player's entry tile, then the player's
 * home column; the last tile is home). canMoveBy(roll) remembers the roll, performMove() walks it tile by tile.
 */
public class LudoToken extends GameObject {

    /** Tiles a token steps onto when it leaves the base (the entry tile is the first). */
    public static int DEFAULT_STEP = 1;
    public static final float STEP_TIME = 0.15f;
    public static final float TOUCH_RADIUS = 40;
    public static final int idleAnimId = PlatformService.stringToId("idle");
    public static final int selectAnimId = PlatformService.stringToId("select");

    public static SkeletonResources[] tokenResources = new SkeletonResources[7];

    public final LudoPlayer player;
    public final TokenInfo info = new TokenInfo();
    public final Bone baseBone;
    public ArrayList path;
    public int pathIndex = -1;
    public LudoTile currentTile;
    public LudoTile baseTile;
    public LudoToken tokenToKill;

    public int pendingRoll = -1;
    public int stepsLeft;
    public boolean selectable;
    public final Timer stepTimer = new Timer(STEP_TIME);

    public LudoToken(LudoPlayer player, Bone baseBone) {
        super(player.playerId);
        this.player = player;
        this.baseBone = baseBone;
        int colour = player.playerId;
        if (tokenResources[colour] == null) {
            tokenResources[colour] = new SkeletonResources("Images/GameObjects/ludo/token_" + player.colour.name,
                    Float.parseFloat((String) BitmapCacher.configMap.get("diceScale")));
        }
        animation = new SkeletonAnimation(this, tokenResources[colour]);
        animation.setAnimation(idleAnimId, true, -1);
        position.x = baseBone.getWorldX();
        position.y = baseBone.getWorldY();
    }

    /**
     * Quick mode: the token starts on its entry tile instead of the base.
     */
    public void placeOnBoard() {
        pathIndex = DEFAULT_STEP - 1;
    }

    /** Gives the token its path and puts it on its tile, or on a free yard spot when at base. */
    public void setPath(ArrayList path) {
        this.path = path;
        if (isAtBase()) {
            baseTile = player.findEmptyStartTile();
            if (baseTile != null)
                baseTile.tokensOnTile.add(this);
        } else {
            currentTile = getTileAt(pathIndex);
            currentTile.tokensOnTile.add(this);
            info.exposed = !currentTile.isSafe;
        }
        updateState();
    }

    public boolean isAtBase() {
        return pathIndex < 0;
    }

    public LudoTile getTileAt(int index) {
        if (path == null || index < 0 || index >= path.size())
            return null;
        return (LudoTile) path.get(index);
    }

    /** The tile this token would land on with the roll, or null when the roll cannot be played. */
    public LudoTile getTargetTile(int roll) {
        if (info.isHome || info.isFinished || path == null)
            return null;
        if (isAtBase())
            return roll == 6 ? getTileAt(DEFAULT_STEP - 1) : null;
        return getTileAt(pathIndex + roll);
    }

    public boolean canMoveBy(int roll) {
        LudoTile target = getTargetTile(roll);
        selectable = target != null;
        pendingRoll = selectable ? roll : -1;
        tokenToKill = selectable ? findTokenToKill(target) : null;
        return selectable;
    }

    public boolean isMovable() {
        return selectable && pendingRoll != -1 && stepsLeft == 0;
    }

    /** An opponent token alone on a tile that is not safe is captured by landing there. */
    public LudoToken findTokenToKill(LudoTile target) {
        if (target == null || target.isSafe || target.equals(getTileAt(path.size() - 1)))
            return null;
        LudoToken found = null;
        for (int i = 0; i < target.tokensOnTile.size(); i++) {
            LudoToken other = (LudoToken) target.tokensOnTile.get(i);
            if (other.ID != ID) {
                if (found != null)
                    return null;
                found = other;
            }
        }
        return found;
    }

    /** The roll (1-6) that would capture an opponent token, or -1. */
    public int getKillEvent() {
        for (int roll = 1; roll <= 6; roll++) {
            LudoTile target = getTargetTile(roll);
            if (target != null && findTokenToKill(target) != null)
                return roll;
        }
        return -1;
    }

    /** The roll (1-6) that would take this token home, or -1. */
    public int getReturnEvent() {
        if (isAtBase() || path == null)
            return -1;
        int roll = path.size() - 1 - pathIndex;
        return roll >= 1 && roll <= 6 ? roll : -1;
    }

    /** Progress along the path, added to the player's score. */
    public int getProgress() {
        return pathIndex + 1;
    }

    public void performMove() {
        if (!isMovable())
            return;
        LudoGamePlayView.instance.onTokenMoveStarted(this);
        for (int i = 0; i < player.tokens.size(); i++)
            ((LudoToken) player.tokens.get(i)).selectable = false;
        leaveTile();
        if (isAtBase()) {
            pathIndex = DEFAULT_STEP - 1;
            stepsLeft = 0;
            SoundManager.setSoundLooping(337, false);
            arriveOnTile();
        } else {
            stepsLeft = pendingRoll;
            stepTimer.start();
        }
        pendingRoll = -1;
    }

    public void leaveTile() {
        if (currentTile != null)
            currentTile.tokensOnTile.remove(this);
        if (baseTile != null) {
            baseTile.tokensOnTile.remove(this);
            baseTile = null;
        }
        currentTile = null;
    }

    public void arriveOnTile() {
        currentTile = getTileAt(pathIndex);
        LudoToken victim = findTokenToKill(currentTile);
        currentTile.tokensOnTile.add(this);
        info.killed = false;
        info.exposed = !currentTile.isSafe;
        if (victim != null) {
            victim.sendToBase();
            player.onTokenKilled(victim);
            SoundManager.setSoundLooping(335, false);
        }
        if (pathIndex == path.size() - 1) {
            info.isHome = true;
            info.isFinished = true;
            SoundManager.setSoundLooping(339, false);
        } else if (currentTile.isSafe) {
            SoundManager.setSoundLooping(336, false);
        }
        LudoGamePlayView.instance.onTokenMoveFinished(this, victim != null);
    }

    public void sendToBase() {
        leaveTile();
        pathIndex = -1;
        stepsLeft = 0;
        info.killed = true;
        info.exposed = false;
        baseTile = player.findEmptyStartTile();
        if (baseTile != null)
            baseTile.tokensOnTile.add(this);
    }

    @Override
    public boolean pointerPressed(int x, int y) {
        if (isMovable() && player.isHuman && LudoGamePlayView.instance.isCurrentPlayer(player)
                && Math.abs(x - position.x) < TOUCH_RADIUS && Math.abs(y - position.y) < TOUCH_RADIUS) {
            performMove();
            return true;
        }
        return false;
    }

    @Override
    public void update() {
        if (stepsLeft > 0 && stepTimer.hasFinished()) {
            pathIndex++;
            stepsLeft--;
            if (stepsLeft == 0) {
                stepTimer.stop();
                arriveOnTile();
            } else {
                stepTimer.start();
            }
        }
        updateState();
    }

    /** Places the token on its tile (or base bone) and runs its animation. */
    public void updateState() {
        LudoTile tile = getTileAt(pathIndex);
        if (tile != null) {
            tile.updatePosition();
            position.x = tile.x;
            position.y = tile.y;
        } else if (baseTile != null) {
            baseTile.updatePosition();
            position.x = baseTile.x;
            position.y = baseTile.y;
        } else {
            position.x = baseBone.getWorldX();
            position.y = baseBone.getWorldY();
        }
        animation.spineSkeleton.skeleton.setPosition(position.x, position.y);
        animation.update();
    }

    /** Clears the move choice offered for the last roll. */
    public void resetState() {
        selectable = false;
        pendingRoll = -1;
        tokenToKill = null;
    }

    public void reset() {
        leaveTile();
        resetState();
        pathIndex = -1;
        stepsLeft = 0;
        stepTimer.stop();
        info.isHome = false;
        info.isFinished = false;
        info.killed = false;
        info.rank = -1;
        baseTile = player.findEmptyStartTile();
        if (baseTile != null)
            baseTile.tokensOnTile.add(this);
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPoint) {
        SpineSkeleton.drawAtOrigin(batch, animation.spineSkeleton.skeleton);
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationStateComplete(int state) {
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {
    }

    @Override
    public void resetGameObject() {
        reset();
    }
}
