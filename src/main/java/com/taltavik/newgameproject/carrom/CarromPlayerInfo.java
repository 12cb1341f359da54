/*
 * Holds one carrom seat: its index, team and board link, plus the per-player chat UI of emoji and
 * template bubbles and gift and chat buttons. That UI is bound to skeleton bones named after the
 * player index. A player that is not local also gets an AI message profile and a timer. update
 * keeps the bubbles on their bones and, when the timer finishes, sends a "silent" message aimed at
 * opponents. handleTouch passes touches to the open message panels and lets players on other teams
 * reply through maybeSendMessage. The code relies on the ViewCarromGamePlay and CarromBoard
 * singletons.
 */
package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ludo.AIMessageProfile;
import com.taltavik.newgameproject.ludo.AIMessageProfileManager;
import com.taltavik.newgameproject.ludo.EmojiMessage;
import com.taltavik.newgameproject.ludo.LudoPlayer;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.ludo.TemplateMessage;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

public class CarromPlayerInfo {


    public CarromTeamInfo teamInfo;

    public CarromBoard board;

    public int playerIndex;

    public int teamId;


    /**
     * This is set only for player index 1 when a skeleton is bound. It blocks AI messaging for
     * that player in maybeSendMessage and suppresses the timer.
     */
    public boolean isLocalPlayer;


    public EmojiMessage emojiMessage;
    public TemplateMessage templateMessage;
    public Bone giftBone;
    public Bone chatButtonBone;

    public GUIObject giftGui;
    public GUIObject chatGui;
    public Timer messageTimer;

    public AIMessageProfile messageProfile;
    public Bone emojiBone;

    public Bone messageBone;

    public StrikerLimitBones strikerLimitBones;

    public CarromAIBehaviour aiBehaviour;

    public CarromPlayerInfo(int playerIndex, int teamId, Skeleton skeleton, int screenId) {
        this.playerIndex = playerIndex;
        this.teamId = teamId;
        // Bones are bound only when screenId is 2. Otherwise every message object stays null, and
        // render, handleTouch, update and maybeSendMessage return or skip early.
        if (screenId == 2) {
            bindSkeleton(playerIndex, skeleton);
        }

    }

    public CarromTeamInfo getTeamInfo() {
        return this.teamInfo;
    }

    public final void bindSkeleton(int playerIndex, Skeleton skeleton) {

        // With a null skeleton, emojiMessage stays null while templateMessage and the profile are
        // still created, so render returns false.
        if (skeleton != null) {
            emojiMessage = new EmojiMessage();
            emojiBone = skeleton.findBone("P" + playerIndex + "_emoji");
            giftBone = skeleton.findBone("P" + playerIndex + "_gift");
            messageBone = skeleton.findBone("P" + playerIndex + "_msg");
            // The chat bone is always P1's, but the chat button is created only for player 1.
            chatButtonBone = skeleton.findBone("P1_chatButton");
            giftGui = GUIObject.createButton(playerIndex, giftBone.n(), giftBone.o(), BitmapCacher.giftIcon);
            if (playerIndex == 1) {
                chatGui = GUIObject.createButton(playerIndex, chatButtonBone.n(), chatButtonBone.o(), BitmapCacher.chatIcon);
                isLocalPlayer = true;
            }
        }
        templateMessage = new TemplateMessage();

        // A first-ever match, with no games played or won, uses the "highlyVocal" profile. Later
        // matches pick a profile by player count and count its use.
        if ((PlayerDataCarromGame.getMatchesPlayed() == 0) && (PlayerDataCarromGame.getMatchesWon() == 0)) {
            messageProfile = AIMessageProfileManager.getProfileByName("highlyVocal");
        } else {
            ViewCarromGamePlay gamePlay = ViewCarromGamePlay.getInstance();
            messageProfile = AIMessageProfileManager.getProfileForMatch(gamePlay.playerCount);
            if (messageProfile != null) {
                messageProfile.usageCount++;
            }
        }
        // The timer exists only when a profile exists, so the profile read in update is non-null
        // whenever the timer is.
        if (!isLocalPlayer && messageProfile != null) {
            messageTimer = new Timer(messageProfile.getMessageInterval());
            messageTimer.start();
        }
    }

    public final void maybeSendMessage(String messageType, CarromPlayerInfo target) {

        // While two or more template replies are pending globally, no new message is queued.
        if (TemplateMessage.pendingCount >= 2) {
            return;
        }

        if (templateMessage == null || emojiMessage == null)
            return;
        if (messageType == null)
            return;
        if (isLocalPlayer)
            return;

        if (messageProfile == null)
            return;

        // This roll decides whether to send at all. Example: with a chance of 40, a roll of 39
        // continues and a roll of 40 drops the message.
        if (PlatformService.randomIntInRange(0, 101) >= messageProfile.getMessageChance()) {
            return;
        }

        // A template reply is queued when the emoji roll fails or any emoji message is already
        // active. Otherwise an emoji aimed at the target is queued.
        if (PlatformService.randomIntInRange(0, 101) >= LudoPlayer.emojiProbability || EmojiMessage.activeMessageCount != 0) {
            templateMessage.queueReply(messageType);
        } else
            emojiMessage.queueEmojiForCarrom(messageType, target);


    }


    public boolean trySendEmojiTo(CarromPlayerInfo player) {

        // Returns false while the emoji is showing or idle; otherwise it returns whether the emoji
        // attached to the player.
        if (emojiMessage.isShowing() || emojiMessage.isIdle()) {
            return false;
        }

        return emojiMessage.attachToCarromPlayer(player);
    }

    /**
     * The message objects are released but not nulled, while both GUI fields are nulled.
     */
    public void deallocate() {
        if (emojiMessage != null) {
            emojiMessage.deallocate();
        }
        if (templateMessage != null) {
            templateMessage.deallocate();
        }
        if (giftGui != null) {
            giftGui.deallocate();
        }
        giftGui = null;

        if (chatGui != null) {
            chatGui.deallocate();
        }
        chatGui = null;
    }

    public boolean trySendTemplate() {
        if (templateMessage.isShowingMessage() || templateMessage.isIdle()) {
            return false;
        }

        return templateMessage.startEnter();
    }

    public boolean render(PolygonSpriteBatch batch) {
        // giftGui is created together with emojiMessage in bindSkeleton, so a non-null
        // emojiMessage implies the gift button exists.
        if (emojiMessage == null) return false;

        giftGui.paint(batch);
        if (null != chatGui) chatGui.paint(batch);
        // If the emoji bubble reports true, the template bubble is not rendered in that frame.
        if (emojiMessage.render(batch)) {
            return true;
        }

        if (templateMessage.render(batch)) {
            return true;
        }

        return false;
    }

    public boolean handleTouch(int x, int y) {
        if (this.emojiMessage == null || this.templateMessage == null) {
            return false;
        }
        // While the emoji panel is not idle, the touch goes to the template panel. A back-press
        // animation cancels any striker drag so the touch doesn't also move the striker.
        if (!this.emojiMessage.isIdle()) {
            boolean consumed = this.templateMessage.onTouch(x, y);
            if (board != null && templateMessage.skeleton.animationId == TemplateMessage.animBackPress) {
                board.cancelStrikerDrag();
            }

            // A consumed touch gives every player on another team a chance to reply, using the
            // current emoji name as the message type.
            if (consumed) {
                ViewCarromGamePlay gamePlay = ViewCarromGamePlay.getInstance();
                ArrayList players = gamePlay.director.playerInfos;
                for (int j = 0; j < players.size(); j++) {
                    if (((CarromPlayerInfo) players.get(j)).teamId != teamId) {
                        ((CarromPlayerInfo) players.get(j)).maybeSendMessage(emojiMessage.getCurrentEmojiName(), this);
                    }
                }
                return true;
            }
        }

        if (!this.templateMessage.isIdle()) {
            // This mirrors the branch above for the emoji panel, but it returns the consumed flag
            // whether or not anything was hit.
            boolean consumed = this.emojiMessage.handleTouch(x, y);
            if (board != null && emojiMessage.skeleton.animationId == EmojiMessage.PANEL_BACK_PRESS) {
                board.cancelStrikerDrag();
            }
            if (consumed) {
                ViewCarromGamePlay gamePlay = ViewCarromGamePlay.getInstance();
                ArrayList players = gamePlay.director.playerInfos;
                for (int j = 0; j < players.size(); j++) {
                    if (((CarromPlayerInfo) players.get(j)).teamId != teamId) {
                        ((CarromPlayerInfo) players.get(j)).maybeSendMessage(emojiMessage.getCurrentEmojiName(), this);
                    }
                }
            }
            return consumed;
        }

        return false;
    }

    public void hideMessages() {
        if (this.templateMessage != null) {
            // Both bubbles are switched to their looping blank animation rather than being
            // released.
            this.templateMessage.skeleton.setAnimationLooping(TemplateMessage.animBlank, true);
        }
        if (this.emojiMessage != null) {
            this.emojiMessage.skeleton.setAnimationLooping(EmojiMessage.BLANK, true);
        }
    }

    public void setBoard(CarromBoard board) {
        this.board = board;

    }

    public boolean showMessageForAction(String event, CarromPlayerInfo... players)
    {
        Debug.log("[AI_MESSAGE] showMessageForAction " + event);
        if (messageProfile == null) return false;
        // A null players array always falls back to a template message. Otherwise the emoji
        // targets an entry picked at random from players.
        if (PlatformService.randomIntInRange(0, 101) >= LudoPlayer.emojiProbability || EmojiMessage.activeMessageCount != 0 || players == null ) {
            return templateMessage.showMessage(event, messageProfile.getMessage(event));
        } else {
            return emojiMessage.showAiEmoji(event, messageProfile.getMessage(event), players[PlatformService.randomIntInRange(0, players.length)]);
        }
    }

    public void update() {
        if (templateMessage != null) {
            // Bubbles follow their bones only while showing; otherwise they update with a null
            // bone.
            if (templateMessage.isShowingMessage()) {
                templateMessage.update(messageBone);
            } else {
                templateMessage.update(null);
            }
        }
        if (emojiMessage != null) {
            if (emojiMessage.isShowing()) {
                emojiMessage.updateEmoji(emojiBone);
            } else {
                emojiMessage.updateEmoji(null);
            }
        }
        // The buttons are pinned to fixed coordinates, shifted by cameraOffsetY on every frame.
        if(giftGui != null)
            giftGui.setPosition(160, 1223 - GameManager.cameraOffsetY);
        if (null != chatGui)
            chatGui.setPosition(70, 1223 - GameManager.cameraOffsetY);

        if (messageTimer != null && messageTimer.hasFinished()) {
            // When the timer has finished and the board's elapsed seconds have reached its
            // duration, a "silent" message goes to all players on other teams. If there are no
            // opponents, nothing is sent.
            if (CarromBoard.getInstance().getElapsedSeconds() >= messageTimer.getDuration()) {
                ViewCarromGamePlay gamePlay = ViewCarromGamePlay.getInstance();
                ArrayList opponents = new ArrayList();
                for (int i = 0; i < gamePlay.director.playerInfos.size(); i++) {
                    CarromPlayerInfo player = (CarromPlayerInfo) gamePlay.director.playerInfos.get(i);
                    if (player.teamId != teamId) {
                        opponents.add(player);
                    }
                }
                if (opponents.size() > 0) {
                    CarromPlayerInfo[] opponentsArray = new CarromPlayerInfo[opponents.size()];
                    for (int i = 0; i < opponentsArray.length; i++) {
                        opponentsArray[i] = (CarromPlayerInfo) opponents.get(i);
                    }
                    showMessageForAction("silent", opponentsArray);
                }
            }
            // A fresh interval is taken from the profile whenever the timer has finished, even if
            // the elapsed-time check above did not pass.
            messageTimer.setDuration(messageProfile.getMessageInterval());
        }
    }
}
