/*
 * Draws the carrom match HUD from a Spine skeleton and routes taps on its player boxes. The
 * constructor picks a looping layout animation from player count, game mode and gem mode, looks up
 * named bones and slots, and sets the avatar and coin skin attachments. reposition then centers
 * the skeleton and refreshes the collision boxes. Each render draws the skeleton, then either team
 * token counts (modes 2 and 3) or queen and point scores (mode 1), followed by the reward amounts,
 * a turn timer ring for the current team, and player names and ranks. setOpponent supplies the
 * aiData that the opponent's name, rank and avatar come from.
 */
package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ludo.AIData;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.ludo.settings.MatchMakingAIDataInfo;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CarromBasicHUD implements AnimationEventListener
{
    /**
     * Animation ids used by selectHudLayout, one per mode and player count. The gem variants exist
     * for two players only.
     */
    public static final int
            noQueen1v1Id = PlatformService.stringToId("1v1_noQueen"),
            points1v1Id = PlatformService.stringToId("1v1_points"),
            queen1v1Id = PlatformService.stringToId("1v1_queen"),

            noQueen1v1GemsId = PlatformService.stringToId("1v1_noQueen_gems"),
            points1v1GemsId = PlatformService.stringToId("1v1_points_gems"),
            queen1v1GemsId = PlatformService.stringToId("1v1_queen_gems"),

            noQueen2v2Id = PlatformService.stringToId("2v2_noQueen"),
            points2v2Id = PlatformService.stringToId("2v2_points"),
            queen2v2Id = PlatformService.stringToId("2v2_queen");

    /**
     * Opponent data from setOpponent; while it is null, drawPlayers skips the opponent's name and
     * rank.
     */
    public AIData aiData;
    /**
     * Attachment name for team 1's token when its team id is 383. It is replaced by the equipped
     * dice skin unless that skin name contains default.
     */
    public String coinSkin = "blackCoin";

    public SpineSkeleton skeleton;
    public CollisionSpine collision;

    public CarromDirectorBasic director;

    /**
     * Timer ring color, recomputed from angle on every drawTimer call.
     */
    public int alpha, colorR, colorG, colorB;
    /**
     * Eased ring angle, kept across frames; resetAngle returns it to 360.
     */
    public float angle;
    public Bitmap timerBitmap;
    /**
     * Set once at construction from whether the current location has a positive maxReward. It
     * selects the gem layout and decides whether the gem total is drawn.
     */
    public boolean isGemMode;

    public int gameMode;
    public int playerCount;

    public GameFont font;

    /**
     * Named bones looked up once in the constructor and used as anchors for text and icons.
     */
    public Bone
            p1NameBone,p2NameBone,p3NameBone,p4NameBone,
            p1RankBone,p2RankBone,p3RankBone,p4RankBone,
            team1QueenCountBone,team2QueenCountBone,team1TokenCountBone,team2TokenCountBone,
            score1Bone,score2Bone,objective1Bone,objective2Bone,
            totalCoinBone,totalGemsBone,
            p1BarBone,p2BarBone,
            p1ImgBone,p2ImgBone,p3ImgBone,p4ImgBone,
            plate1Bone,plate2Bone;

    /**
     * Slots whose token attachment drawTeamCoins swaps on each call.
     */
    public Slot
            team1TokenSlot,team2TokenSlot;



    public CarromBasicHUD(SkeletonResources spineResource,CarromDirectorBasic carromDirector,int gameMode,int playerCount)
    {
        skeleton = new SpineSkeleton(this, spineResource);
        collision = new CollisionSpine(skeleton.skeleton);
        this.director = carromDirector;
        timerBitmap = new Bitmap("Images/GUI/Carrom/timerFill.png");
        // isGemMode must be known before selectHudLayout runs, since the layout choice depends on
        // it.
        isGemMode = CarromSessionData.currentLocation != null && CarromSessionData.currentLocation.maxReward > 0;
        // Uses the parameters, because the gameMode and playerCount fields are assigned only after
        // this call.
        selectHudLayout(gameMode, playerCount);
        this.gameMode = gameMode;
        this.playerCount = playerCount;
        font = Game.carromHudFont;

        p1NameBone = skeleton.skeleton.findBone("P1_name");
        p2NameBone = skeleton.skeleton.findBone("P2_name");
        p3NameBone = skeleton.skeleton.findBone("P3_name");
        p4NameBone = skeleton.skeleton.findBone("P4_name");


        p1RankBone = skeleton.skeleton.findBone("P1_rank");
        p2RankBone = skeleton.skeleton.findBone("P2_rank");
        p3RankBone = skeleton.skeleton.findBone("P3_rank");
        p4RankBone = skeleton.skeleton.findBone("P4_rank");

        team1QueenCountBone = skeleton.skeleton.findBone("team1_queenCount");
        team2QueenCountBone = skeleton.skeleton.findBone("team2_queenCount");

        team1TokenCountBone = skeleton.skeleton.findBone("team1_tokenCount");
        team2TokenCountBone = skeleton.skeleton.findBone("team2_tokenCount");
        team1TokenSlot = skeleton.skeleton.findSlot("team1_token");
        team2TokenSlot = skeleton.skeleton.findSlot("team2_token");


        score1Bone = skeleton.skeleton.findBone("score1");
        score2Bone = skeleton.skeleton.findBone("score2");

        objective1Bone = skeleton.skeleton.findBone("objective1");
        objective2Bone = skeleton.skeleton.findBone("objective2");

        totalCoinBone = skeleton.skeleton.findBone("totalCoin");
        totalGemsBone = skeleton.skeleton.findBone("totalGems");

        p1BarBone = skeleton.skeleton.findBone("P1_bar");
        p2BarBone = skeleton.skeleton.findBone("P2_bar");

        p1ImgBone = skeleton.skeleton.findBone("P1_img");
        p2ImgBone = skeleton.skeleton.findBone("P2_img");
        p3ImgBone = skeleton.skeleton.findBone("P3_img");
        p4ImgBone = skeleton.skeleton.findBone("P4_img");

        plate1Bone = skeleton.skeleton.findBone("plate1");
        plate2Bone = skeleton.skeleton.findBone("plate2");

        String value = PlayerDataCarromGame.getAvatar();
        // When gameType is 1 in session mode 1 or 3, the fixed P1 avatar replaces the saved
        // one.
        if(carromDirector.gameType == 1 && (CarromDirector.sessionMode == 1 || CarromDirector.sessionMode == 3))
        {
            value = "avatar/P1";
        }
        skeleton.skeleton.setAttachment("P1_avatars", value);


        // The match ignores case, so any equipped name containing default in any casing falls back
        // to blackCoin.
        if(PlayerDataCarromGame.getEquippedDiceSkin().toLowerCase().contains("default"))
            coinSkin = "blackCoin";
        else
            coinSkin = PlayerDataCarromGame.getEquippedDiceSkin();

        // Outside session mode 2 the coin and rank attachments are hidden, matching drawPlayers,
        // which draws ranks only when sessionMode is 2.
        if (CarromDirector.sessionMode != 2)
        {
            skeleton.skeleton.setAttachment("coins", null);
            skeleton.skeleton.setAttachment("rank", null);
            skeleton.skeleton.setAttachment("rank2", null);
            skeleton.skeleton.setAttachment("rank3", null);
            skeleton.skeleton.setAttachment("rank4", null);
        }


        skeleton.update();
        skeleton.update();
    }

    /**
     * Splits the angle at 180 so each half of the ring's sweep uses its own red, green and blue
     * mapping through Utility.mapValue. Alpha is always 255.
     */
    public final void setColorsFromAngle(float angle) {

        // Determine color based on current angle
        if (angle >= 180f) {
            colorR = (int) Utility.mapValue(360, 0, angle, 180, 255);
            colorG = (int) Utility.mapValue(360, 255, angle, 180, 255);
            colorB = (int) Utility.mapValue(360, 0, angle, 180, 0);
        } else {
            colorR = (int) Utility.mapValue(180, 255, angle, 0, 255);
            colorG = (int) Utility.mapValue(180, 255, angle, 0, 0);
            colorB = (int) Utility.mapValue(180, 0, angle, 0, 0);
        }

        alpha = 255;  // Fixed alpha (fully opaque)
    }


    public void drawTimer(PolygonSpriteBatch spriteBatch, Bitmap chargeBar, Bone bone, Timer timer) {
        // Remaining fraction of the turn times 360: a fresh timer gives 360, half elapsed gives
        // 180, expiry gives 0. Example: duration 10 and elapsed 2.5 give 0.75 * 360 = 270.
        float rotationAngle = (1 - timer.getElapsedTime() / timer.getDuration()) * 360;

        // Eases toward the target instead of jumping, so the ring sweeps smoothly. Because angle
        // persists, resetAngle puts it back at 360 so a new turn does not ease from the old value.
        this.angle = Utility.lerp(angle, rotationAngle, 0.1f);
        setColorsFromAngle(this.angle);

        this.alpha = 255;


        try
        {
            // Centers the bitmap on the bone by subtracting half its width and height.
            Bitmap.drawRotated(spriteBatch,
                    chargeBar,
                    (int) (bone.n() - chargeBar.getWidth() / 2.0f),
                    (int) (bone.o() - chargeBar.getHeight() / 2.0f),
                    this.angle,
                    90,
                    bone.h(), bone.i(),
                    this.colorR, this.colorG, this.colorB, this.alpha);
        } catch (Exception e)
        {
            // Drawing errors are printed and swallowed, so one failed ring draw does not abort the
            // rest of render.
            e.printStackTrace();
            Debug.log("");
        }
    }

    /**
     * Called per frame. team1 and team2 feed the score text, and turnInfo supplies the current
     * player, the turn's entities and the turn timer.
     */
    public void render(PolygonSpriteBatch spriteBatch, CarromTeamInfo team1, CarromTeamInfo team2, TurnInfo turnInfo)
    {
        // Drawn at Point.ZERO because reposition has already placed the skeleton in screen
        // coordinates.
        SpineSkeleton.drawAt(spriteBatch, skeleton.skeleton, Point.ZERO);
        collision.paint(spriteBatch, Point.ZERO);


        // Modes 2 and 3 show token counts and mode 1 shows scores against targetScore. Both show
        // minReward as coins and, in gem mode, maxReward as gems; these are drawn only when a
        // current location exists.
        if(gameMode == 2 || gameMode == 3) {

            drawTeamCoins(spriteBatch, team1, team2, turnInfo);

            CarromLocation currentLocation = CarromSessionData.currentLocation;

            if(currentLocation != null) {
                String coinText = "" + Utility.formatNumber(currentLocation.minReward);
                font.drawStringAtBone(spriteBatch, coinText, totalCoinBone);

                if(isGemMode)
                {
                    String gemText = "" + CarromSessionData.currentLocation.maxReward;
                    font.drawStringAtBone(spriteBatch, gemText, totalGemsBone);
                }
            }
        } else if (gameMode == 1) {

            drawQueenStatus(spriteBatch,team1,team2,turnInfo);

            CarromLocation currentLocation = CarromSessionData.currentLocation;

            if(currentLocation != null)
            {
                String coinText = "" + Utility.formatNumber(currentLocation.minReward);
                font.drawStringAtBone(spriteBatch, coinText, totalCoinBone);

                if(isGemMode)
                {
                    String gemText = "" + CarromSessionData.currentLocation.maxReward;
                    font.drawStringAtBone(spriteBatch, gemText, totalGemsBone);
                }
            }
        }

        // The timer and player panels are drawn in every mode; isOnline is true only in session
        // mode 2.
        drawTurnTimer(spriteBatch, turnInfo);
        drawPlayers(spriteBatch, CarromDirector.sessionMode == 2);
    }

    /**
     * Two-player layouts center the rank icon on each image bone. Four-player layouts draw icons
     * for all four slots at the bone position without centering, and draw text only for P1 and the
     * aiData opponent.
     */
    public final void drawPlayers(PolygonSpriteBatch spriteBatch,Boolean isOnline) 
    {
        if (playerCount == 2)
        {
            // P1's name comes from saved player data, chosen by game type and session mode.
            font.drawString(spriteBatch, PlayerDataCarromGame.getDisplayName(director.gameType, CarromDirector.sessionMode), p1NameBone.n(), p1NameBone.o(),p1NameBone.h());

            if(isOnline)
            {
                Bitmap.drawBitmap(spriteBatch, BitmapCacher.rankIcon, p1ImgBone.n() - BitmapCacher.rankIcon.getWidth() / 2, p1ImgBone.o() - BitmapCacher.rankIcon.getHeight() / 2);
                font.drawStringAtBone(spriteBatch, "" + PlayerDataCarromGame.resolveRankIndex(director.gameType, CarromDirector.sessionMode), p1RankBone);
            }

            if(aiData != null)
            {
                font.drawStringAtBone(spriteBatch, aiData.getName(), p2NameBone);

                if(isOnline)
                {
                    Bitmap.drawBitmap(spriteBatch, BitmapCacher.rankIcon, p2ImgBone.n() - BitmapCacher.rankIcon.getWidth()/2, p2ImgBone.o() - BitmapCacher.rankIcon.getHeight()/2);
                    font.drawStringAtBone(spriteBatch, "" + aiData.getRank(), p2RankBone);
                }
            }
        }
        else if (playerCount == 4)
        {
            Bitmap.drawBitmap(spriteBatch, BitmapCacher.rankIcon, p1ImgBone.n(), p1ImgBone.o());
            Bitmap.drawBitmap(spriteBatch, BitmapCacher.rankIcon, p2ImgBone.n(), p2ImgBone.o());
            Bitmap.drawBitmap(spriteBatch, BitmapCacher.rankIcon, p3ImgBone.n(), p3ImgBone.o());
            Bitmap.drawBitmap(spriteBatch, BitmapCacher.rankIcon, p4ImgBone.n(), p4ImgBone.o());


            font.drawStringAtBone(spriteBatch, PlayerDataCarromGame.getDisplayName(director.gameType, CarromDirector.sessionMode), p1NameBone);

            if(isOnline)
            {
                font.drawStringAtBone(spriteBatch, "" + PlayerDataCarromGame.resolveRankIndex(director.gameType, CarromDirector.sessionMode), p1RankBone);
            }

            if(aiData != null)
            {
                font.drawStringAtBone(spriteBatch, aiData.getName(), p2NameBone);

                if(isOnline)
                {
                    font.drawStringAtBone(spriteBatch, "" + aiData.getRank(), p2RankBone);
                }
            }
        }
    }

    /**
     * Releases the skeleton and nulls it; render and reposition dereference skeleton, so they must
     * not run afterwards.
     */
    public void deallocate()
    {
        if(skeleton!=null) skeleton.deallocate();
        skeleton=null;
    }

    public final void drawTurnTimer(PolygonSpriteBatch spriteBatch, TurnInfo turnInfo)
    {
        // Team 1 uses the P1 bar and team 2 the P2 bar; any other team id draws no ring.
        int id = turnInfo.playerInfo.teamId;
        if (id == 1)
        {
            drawTimer(spriteBatch, this.timerBitmap, p1BarBone, turnInfo.getTurnTimer());
        }
        else if (id== 2)
        {
            drawTimer(spriteBatch, this.timerBitmap, p2BarBone, turnInfo.getTurnTimer());
        }
    }

    /**
     * Each team's count is its bonus plus the turn's entities matching the team's id. Example:
     * team id 383, bonus 4 and two entities with ID 383 in turnInfo.entities give 6.
     */
    public final void drawTeamCoins(PolygonSpriteBatch spriteBatch, CarromTeamInfo team1, CarromTeamInfo team2, TurnInfo turnInfo) {

        int team1Coins = 0;
        int team2Coins = 0;
        int pocketedWhite = 0;
        int pocketedBlack = 0;

        // Tallies turnInfo.entities by ID 380 and 383 before drawing; other IDs are ignored.
        ArrayList<Entity> entities = turnInfo.entities;

        for (int i = 0; i < entities.size(); i++)
        {
            Entity entity = entities.get(i);
            switch (entity.ID){
                case 380:
                    pocketedWhite ++;
                    break;
                case 383:
                    pocketedBlack ++;
                    break;
            }
        }

        // Drawing Team 1 score
        int coins = 0;
        int queens = 0;

        // Queen count is one if the team is active, plus one if the current player belongs to this
        // team and the turn has its special entity, so it ranges from 0 to 2.
        if (team1.isActive())
            queens++;
        if (turnInfo.playerInfo.getTeamInfo() == team1)
            queens += turnInfo.hasSpecialEntity() ? 1 : 0;

        // The team id selects both the counted entity ID and the token attachment. An id other
        // than 383 or 380 leaves the count and the slot untouched.
        team1Coins = team1.getTeamId();

        if (team1Coins == 383)
        {
            coins = team1.getBonus() + pocketedBlack;
            // Team 1's 383 token uses coinSkin, while team 2's uses the fixed name blackCoin.
            team1TokenSlot.setAttachment(skeleton.skeleton.getAttachment(team1TokenSlot.getData().getIndex(), coinSkin));
        }
        else if (team1Coins == 380)
        {
            coins = team1.getBonus() + pocketedWhite;

            team1TokenSlot.setAttachment(skeleton.skeleton.getAttachment(team1TokenSlot.getData().getIndex(), "whiteCoin"));
        }
        // Mode 3 draws no queen counts.
        if (gameMode != 3)
        {
            font.drawStringAtBone(spriteBatch, queens + "", team1QueenCountBone);
        }

        font.drawStringAtBone(spriteBatch, coins + "", team1TokenCountBone);

        queens = 0;

        team2Coins = team2.getTeamId();
        if(team2.isActive()) queens++;
        if (turnInfo.playerInfo.getTeamInfo() == team2)
            queens += turnInfo.hasSpecialEntity() ? 1 : 0;

        if (team2Coins == 383)
        {
            coins = team2.getBonus() + pocketedBlack;
            team2TokenSlot.setAttachment(skeleton.skeleton.getAttachment(team2TokenSlot.getData().getIndex(), "blackCoin"));
        }
        else if (team2Coins == 380) {
            coins = team2.getBonus() + pocketedWhite;

            team2TokenSlot.setAttachment(skeleton.skeleton.getAttachment(team2TokenSlot.getData().getIndex(), "whiteCoin"));

        }
        if (gameMode != 3)
        {
            font.drawStringAtBone(spriteBatch, queens + "", team2QueenCountBone);
        }

        font.drawStringAtBone(spriteBatch, coins + "", team2TokenCountBone);
    }

    /**
     * Point-mode scoring. Each team's queen slot is cleared on every call and shown as redCoin
     * when the team is active, or when it is on turn and the turn holds entity 384.
     */
    public final void drawQueenStatus(PolygonSpriteBatch spriteBatch, CarromTeamInfo team1, CarromTeamInfo team2, TurnInfo turnInfo) {

        int redCoinsTeam1 = 0;
        int redCoinsTeam2 = 0;

        int score1 =0;
        int score2 =0;


        // Drawing Team 1 score
        skeleton.skeleton.setAttachment("team1_queen", null);

        if (turnInfo.playerInfo.getTeamInfo() == team1) {
            if (!turnInfo.hasEntityWithId(384)) {
                // Without entity 384 this turn, turnInfo.turnIndex is added to team 1's displayed
                // score. Example: points 12, turnIndex 3 and targetScore 29 draw 15/29.
                redCoinsTeam1 = turnInfo.turnIndex;
            } else {
                skeleton.skeleton.setAttachment("team1_queen", "redCoin");
            }
        }
        if (team1.isActive()) {
            skeleton.skeleton.setAttachment("team1_queen", "redCoin");
        }
        skeleton.skeleton.setAttachment("team2_queen", null);
        if (turnInfo.playerInfo.getTeamInfo() == team2) {
            if (turnInfo.hasEntityWithId(384)) {
                skeleton.skeleton.setAttachment("team2_queen", "redCoin");
            } else {
                redCoinsTeam2 = turnInfo.turnIndex;
            }
        }
        if (team2.isActive()) {
            skeleton.skeleton.setAttachment("team2_queen", "redCoin");
        }

        // The score text reads current over target, built from team points plus any turn addition.
        score1 = team1.getPoints();
        score2 = team2.getPoints();

        font.drawStringAtBone(spriteBatch, (redCoinsTeam1+score1) + "/" + director.targetScore, score1Bone);
        font.drawStringAtBone(spriteBatch, (redCoinsTeam2+score2) + "/" + director.targetScore, score2Bone);
    }

    /**
     * Only session mode 2 makes the player boxes tappable. It returns true when the tap opened P1
     * stats (true) or P2 stats (false), and false otherwise.
     */
    public boolean handleTouch(float touchX, float touchY)
    {
        if(CarromDirector.sessionMode == 2)
        {
            String buttonName = collision.getCollidingBoxName(touchX, touchY);
            if (buttonName.equals("P1_box"))
            {
                director.showPlayerStats(true);
                return true;
            }
            if(buttonName.equals("P2_box"))
            {
                director.showPlayerStats(false);
                return true;
            }
        }

        return false;
    }

    /**
     * Puts the ring back at a full circle with matching colors, so the next drawTimer eases from
     * 360.
     */
    public void resetAngle()
    {
        angle = 360;
        setColorsFromAngle(360);
    }

    /**
     * Loads aiData by playerId. Session modes 1 and 3 use the fixed P2 or P6 avatars; any other
     * mode uses the AI's own avatar.
     */
    public void setOpponent(int playerId)
    {
        aiData = MatchMakingAIDataInfo.getAIData(playerId);

        if(CarromDirector.sessionMode == 1)
        {
            skeleton.skeleton.setAttachment("P2_avatars", "avatar/P2");
        }
        else if (CarromDirector.sessionMode == 3)
        {
            skeleton.skeleton.setAttachment("P2_avatars", "avatar/P6");
        }
        else {skeleton.skeleton.setAttachment("P2_avatars", aiData.getAvatar());}
    }

    /**
     * Maps mode 3, 1 and 2 to the no-queen, points and queen layouts; in two-player games, gem
     * mode picks the gem variant. Other combinations set no animation.
     */
    public final void selectHudLayout(int gameMode, int playerCount)
    {
        if(playerCount == 2)
        {
            if(gameMode == 3)
            {
                if(isGemMode)
                {
                    skeleton.setAnimationLooping(noQueen1v1GemsId, true);
                }
                else
                {
                    skeleton.setAnimationLooping(noQueen1v1Id, true);
                }
            }
            else if (gameMode == 1)
            {
                if(isGemMode)
                {
                    skeleton.setAnimationLooping(points1v1GemsId, true);
                }
                else
                {
                    skeleton.setAnimationLooping(points1v1Id, true);
                }
            }
            else if (gameMode == 2)
            {
                if(isGemMode)
                {
                    skeleton.setAnimationLooping(queen1v1GemsId, true);
                }
                else
                {
                    skeleton.setAnimationLooping(queen1v1Id, true);
                }
            }
        }
        else if (playerCount == 4) {
            if (gameMode == 3)
            {
                skeleton.setAnimationLooping(noQueen2v2Id, true);
            }
            else if (gameMode == 1)
            {
                skeleton.setAnimationLooping(points2v2Id, true);
            }
            else if (gameMode == 2)
            {
                skeleton.setAnimationLooping(queen2v2Id, true);
            }

        }
    }

    /**
     * Places the skeleton at half of screenWidth, and at half of screenHeight plus
     * cameraOffsetY. The collision boxes are updated after the skeleton so touch areas follow the
     * moved bones.
     */
    public void reposition()
    {
        skeleton.skeleton.setX(GameManager.screenWidth/2);
        skeleton.skeleton.setY(GameManager.screenHeight/2+GameManager.cameraOffsetY);
        skeleton.update();
        collision.update();

        // Outside session mode 2 the coins attachment is cleared again here, as well as in the
        // constructor.
        if(CarromDirector.sessionMode != 2)
        {
            skeleton.skeleton.setAttachment("coins", null);
        }

    }


    // Spine Overriden Methods
    @Override public void animationStateCompleteOfSkeleton(int i) {}
    @Override public void animationEventOfSkeleton(int i, float f, String s) {}
    @Override public void animationInterruptedOfSkeleton(int i, int i1) {}

}
