/*
 * Runs the carrom matchmaking screen: it plays a search animation that fills in the opponent, then
 * loads the game session behind a looping loading animation. The constructor builds both
 * skeletons, the background and the countdown timer, and decides skipSearch from the director's
 * gameType, the session mode and any stored AIData. onEnter either marks the match as found at
 * once (prepareOpponents) or starts the search, and onAnimationComplete chains the search
 * animation into its stop animation and then into matchFound. Once matchFound is set, each update
 * calls finishLoading, which needs three calls to reach the end and then clears the current
 * screen. Opponent data passes through static holders: ViewCarromGamePlay.aiData and
 * PlayerDataCarromGame.aiData are consumed, and the seat 2 slot of MatchMakingAIDataInfo is
 * written.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.carrom.CarromAIProfilesInfo;
import com.taltavik.newgameproject.carrom.CarromDirector;
import com.taltavik.newgameproject.carrom.CarromLocation;
import com.taltavik.newgameproject.carrom.CarromSessionData;
import com.taltavik.newgameproject.carrom.ViewCarromGamePlay;
import com.taltavik.newgameproject.ludo.AIData;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.ludo.RemoteConfigReader;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenViewLoadingHelper;
import com.taltavik.newgameproject.ludo.settings.MatchMakingAIDataInfo;
import com.taltavik.newgameproject.matchmaking.MatchMakingEntryAmountLogic;
import com.taltavik.newgameproject.matchmaking.MatchMakingInfo;
import com.taltavik.newgameproject.matchmaking.MatchMakingLogic;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.utilities.Utility;

public class ScreenCarromMatchMakingAndLoading extends Screen {
   /**
    * Both ids are compared against animation ids, so they must come from the same stringToId
    * mapping that setAnimationLooping and onAnimationComplete use.
    */
   public static final int backPressId = PlatformService.stringToId("backPress");
   public static final int blankId = PlatformService.stringToId("blank");
   public GameView view;
   public CarromDirector director;
   public int playerCount;
   public SpineSkeleton skeleton;
   public CollisionSpine collision;
   public Bitmap background;
   public Bone entryAmountBone;
   public Bone timerBone;
   public Bone[] playerNameBones;
   public Bone[] playerLevelBones;
   public int seatCount;
   public GameFont nameFont;
   public GameFont amountFont;
   /**
    * The search and stop animation ids are built from names in onEnter. onAnimationComplete
    * compares against them to move from the search animation to the stop animation, and then to
    * matchFound.
    */
   public int searchAnimId;
   public int searchStopId;
   public Timer matchTimer;
   /**
    * Once true, update stops ticking the timer and calls finishLoading instead, pointerPressed
    * ignores taps, and paint starts updating and drawing the loading skeleton.
    */
   public boolean matchFound;
   /**
    * These step flags for finishLoading are never reset, so the screen goes through loading once.
    */
   public boolean initialized;
   public boolean finished;
   public SpineSkeleton loadingSkeleton;
   /**
    * Decided in the constructor. When true, onEnter skips the search animation and paint skips the
    * names, levels, entry amount and timer.
    */
   public boolean skipSearch;
   /**
    * This AIData is taken from ViewCarromGamePlay.aiData, and that static is cleared right after,
    * so no later screen picks it up again.
    */
   public final AIData pendingAIData;
   public final Bone hudBone;
   /**
    * Read once from hudBone in the constructor. paint derives each frame's value from this fixed
    * base rather than from the bone's current state, so the offset never accumulates.
    */
   public float hudBaseY;
   public Bone entryAmountPanelBone;

   public ScreenCarromMatchMakingAndLoading(int id, GameView view, CarromDirector director, int playerCount) {
      super(id, view);
      this.playerCount = playerCount;
      this.director = director;
      this.screenName = "ScreenMatchMaking";
      SkeletonResources resources;
      // Both branches use the same matchmakingScreenScale from the config map; only the image
      // folder changes with low memory.
      if (Game.isLowMemory()) {
         resources = new SkeletonResources("Images/GUI/matchMaking_skeleton/lowRes", Float.parseFloat((String)BitmapCacher.configMap.get("matchmakingScreenScale")));
      } else {
         resources = new SkeletonResources("Images/GUI/matchMaking_skeleton", Float.parseFloat((String)BitmapCacher.configMap.get("matchmakingScreenScale")));
      }
      this.skeleton = new SpineSkeleton(this, resources);
      this.skeleton.skeleton.setPosition((float)GameManager.screenWidth / 2.0F, (float)GameManager.screenHeight / 2.0F);
      this.skeleton.update();
      this.skeleton.update();
      this.collision = new CollisionSpine(this.skeleton.skeleton);
      this.bindBones();
      // The background image is looked up by the location's animName, for example animName "beach"
      // loads "Images/GUI/Carrom/LocationSelect/beach.png". Without a location, a fixed image is
      // used.
      if (CarromSessionData.currentLocation != null) {
         this.background = new Bitmap("Images/GUI/Carrom/LocationSelect/" + CarromSessionData.currentLocation.animName + ".png");
      } else {
         this.background = new Bitmap("Images/GUI/Carrom/bg.png");
      }

      this.nameFont = Game.carromHudFont;
      this.amountFont = Game.carromBlackFont;
      // The ten-second duration is only shown as a countdown in paint. Nothing here ends the
      // search when it runs out.
      this.matchTimer = new Timer(10.0F);
      this.matchTimer.start();
      SkeletonResources loadingResources = new SkeletonResources("Images/GUI/Carrom/loading", ScreenViewLoadingHelper.scaleFactor);
      SpineSkeleton loading = new SpineSkeleton(this, loadingResources);
      this.loadingSkeleton = loading;
      // This first animation choice is replaced further down once skipSearch is known. The later
      // choice depends on skipSearch, not on gameType.
      if (director.gameType == 3) {
         loading.setAnimationByNameLooping("idle", true);
      } else {
         loading.setAnimationByNameLooping("smallLoading", true);
      }

      this.loadingSkeleton.skeleton.setPosition((float)GameManager.screenWidth / 2.0F, (float)GameManager.screenHeight / 2.0F);
      this.loadingSkeleton.update();
      this.loadingSkeleton.update();
      this.skipSearch = false;
      // AIData is copied from the static and the static is cleared. prepareOpponents uses
      // pendingAIData only when no session mode or PlayerDataCarromGame entry applies first.
      this.pendingAIData = ViewCarromGamePlay.aiData;
      ViewCarromGamePlay.aiData = null;
      director = this.director;
      int mode = director.gameType;
      // The search is skipped when gameType is 2, 3 or 5, when sessionMode is 1 or 3, or when
      // an opponent is already set. Otherwise the opponent is created by the search animation's
      // event 2.
      if (mode == 2 || mode == 3 || mode == 5) {
         this.skipSearch = true;
      } else {
         mode = CarromDirector.sessionMode;
         if (mode != 1 && mode != 3) {
            if (PlayerDataCarromGame.aiData != null) {
               this.skipSearch = true;
            } else if (this.pendingAIData != null) {
               this.skipSearch = true;
            }
         } else {
            this.skipSearch = true;
         }
      }

      // When skipping, the looping "idle" animation is used; during a search, "smallLoading" is
      // used.
      if (this.skipSearch) {
         this.loadingSkeleton.setAnimationByNameLooping("idle", true);
      } else {
         this.loadingSkeleton.setAnimationByNameLooping("smallLoading", true);
      }

      this.loadingSkeleton.skeleton.setPosition((float)GameManager.screenWidth / 2.0F, (float)GameManager.screenHeight / 2.0F);
      this.loadingSkeleton.update();
      this.loadingSkeleton.update();
      this.loadingSkeleton.update();
      this.loadingSkeleton.update();
      // The loading skeleton must contain a bone named hudBone, because the next line reads from
      // it at once and paint uses it every matched frame.
      this.hudBone = this.loadingSkeleton.skeleton.findBone("hudBone");
      this.hudBaseY = this.hudBone.q();
      // The AI profiles are loaded here, before onEnter or the search animation event can call
      // assignProfile, which looks up profiles by name.
      RemoteConfigReader.loadCarromAIProfiles();
   }

   /**
    * These bones are looked up once. paint reads entryAmountBone and timerBone every frame, so
    * both must exist in the matchmaking skeleton whenever a search is shown.
    */
   private void bindBones() {
      this.entryAmountBone = this.skeleton.skeleton.findBone("entryAmount");
      this.timerBone = this.skeleton.skeleton.findBone("timer");
      this.entryAmountPanelBone = this.skeleton.skeleton.findBone("entryAmountPanel");
   }

   @Override
   public void pause() {
   }

   @Override
   public void pointerDragged(int pointerId, int x, int y) {
   }

   /**
    * Taps count only while searching. A hit on back_box plays backPress once, and the view changes
    * only in onAnimationComplete, after that animation ends.
    */
   @Override
   public void pointerPressed(int pointerId, int x, int y) {
      if (!this.matchFound) {
         String boxName = this.collision.getCollidingBoxName((float)x, (float)y);
         if (boxName.equals("back_box")) {
            this.skeleton.setAnimationLooping(backPressId, false);
         }
      }

   }

   @Override
   public void pointerReleased(int pointerId, int x, int y) {
   }

   @Override
   public void resume() {
   }

   /**
    * While searching, the skeleton is re-centred every frame so it follows any change in screen
    * size. The city attachment is set from the location, for example "city/beach". After a match,
    * all per-frame work moves to finishLoading and paint.
    */
   @Override
   public void update() {
      if (this.matchFound) {
         this.finishLoading();
      } else {
         this.matchTimer.update();
         this.skeleton.skeleton.setPosition((float)GameManager.screenWidth / 2.0F, (float)GameManager.screenHeight / 2.0F);
         if (CarromSessionData.currentLocation != null) {
            Skeleton spine = this.skeleton.skeleton;
            StringBuilder attachment = new StringBuilder();
            attachment.append("city/");
            attachment.append(CarromSessionData.currentLocation.animName);
            spine.setAttachment("city", attachment.toString());
         }

         this.skeleton.update();
         this.collision.update();
      }

   }

   @Override
   public void onMessage(String text) {
   }

   @Override
   public void onDialogResult(int dialogId, int buttonIndex, String[] values) {
   }

   /**
    * A failure in disposing the main skeleton is printed and does not stop the rest.
    * loadingSkeleton and background stay referenced after disposal, and deallocate later handles
    * those references.
    */
   public void releaseResources() {
      this.view = null;
      SpineSkeleton spineSkeleton = this.skeleton;
      if (spineSkeleton != null) {
         try {
            spineSkeleton.dispose();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      this.skeleton = null;
      spineSkeleton = this.loadingSkeleton;
      if (spineSkeleton != null) {
         spineSkeleton.dispose();
      }

      Bitmap bitmap = this.background;
      if (bitmap != null) {
         bitmap.dispose();
      }

   }

   /**
    * Fills opponent slot 2 when the search is skipped, checking in order: session mode 1 (named
    * "Player2", no profile), session mode 3 ("Computer" with a profile), stored
    * PlayerDataCarromGame data (copied, then the static is cleared), and then pendingAIData
    * (copied, with a profile). Each branch clears MatchMakingAIDataInfo itself, because onEnter
    * clears it only on the search path. If no branch applies, for example gameType 5 with no
    * stored data, the slot is left unchanged.
    */
   public final void prepareOpponents() {
      int sessionMode = CarromDirector.sessionMode;
      AIData data;
      if (sessionMode == 1) {
         data = new AIData("Player2", "P1");
         MatchMakingAIDataInfo.clear();
         MatchMakingAIDataInfo.setAIData(2, data);
      } else if (sessionMode == 3) {
         data = new AIData("Computer", "P1");
         MatchMakingAIDataInfo.clear();
         MatchMakingAIDataInfo.setAIData(2, data);
         this.assignProfile(data);
      } else if (PlayerDataCarromGame.aiData != null) {
         data = new AIData(PlayerDataCarromGame.aiData);
         PlayerDataCarromGame.setAIData(null);
         MatchMakingAIDataInfo.clear();
         MatchMakingAIDataInfo.setAIData(2, data);
      } else if (this.pendingAIData != null) {
         MatchMakingAIDataInfo.clear();
         data = new AIData(this.pendingAIData);
         MatchMakingAIDataInfo.setAIData(2, data);
         this.assignProfile(data);
      }

   }

   // Runs one step per update: start loading, then load the session, then leave the screen.
   public final void finishLoading() {
      try {
         // The first call only starts the loading thread and returns, so the heavy work below runs
         // on a later update, after the loading skeleton has been drawn.
         if (!this.initialized) {
            PlatformService.startLoadingThread();
            this.initialized = true;
            return;
         }

         // The second call runs the loads and the director's start-up in this order, sets
         // finished, and returns. Only session modes 3 and 1 count toward sessionCounter.
         if (!this.finished) {
            RemoteConfigReader.loadMiscValues();
            RemoteConfigReader.loadAll();
            RemoteConfigReader.loadAiMessageProfiles();
            Game.loadCarromSessionCount();
            this.director.loadSharedResources();
            this.director.initialize();
            this.director.onStart();
            MusicManager.stopMusic();
            this.finished = true;
            int sessionMode = CarromDirector.sessionMode;
            if (sessionMode == 3 || sessionMode == 1) {
               ++Game.sessionCounter;
            }

            // A failed wallet refresh is printed and does not stop loading. Pending wallet changes
            // are applied only when no internet connection is reported.
            try {
               OfflineLevelWallet.refresh(true);
            } catch (Exception e) {
               e.printStackTrace();
            }

            if (!Utility.isInternetConnected()) {
               OfflineLevelWallet.applyPending();
            }

            PlatformService.exitLoadingThread();
            return;
         }
      } catch (Exception e) {
         System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
         Thread loadingThread = GameGDX.instance.loadingThread;
         if (loadingThread != null) {
            if (loadingThread.getId() == Thread.currentThread().getId()) {
               PlatformService.exitLoadingThread();
            }
         } else {
            PlatformService.exitLoadingThread();
         }

         if (Debug.enabled) {
            e.printStackTrace();
         }
         return;
      }

      // This point is reached only on the third call, once both flags are set. Resources are
      // released before the director is hidden and the screen is cleared.
      this.releaseResources();
      this.director.onHide();
      gameView.setCurrentScreen(null, false);
   }

   /**
    * A non-empty forced profile name always wins. Otherwise the name comes from the seat 2
    * matchmaking info, and when the current location has entry-amount info with a non-null
    * opponent name, both names go to lowerDifficulty, whose result is used. getForceAIProfileName
    * must not return null, because equals is called on it.
    */
   public final void assignProfile(AIData data) {
      String forcedProfile = PlayerDataCarromGame.getForceAIProfileName();
      if (forcedProfile.equals("")) {
         String profileName = MatchMakingLogic.getMatchInfo(2).nextOpponentName();
         CarromLocation location = CarromSessionData.currentLocation;
         if (location != null) {
            MatchMakingInfo info = MatchMakingEntryAmountLogic.getEntryAmountInfo(2, location.getEntryFee());
            if (info != null) {
               String entryProfile = info.nextOpponentName();
               if (entryProfile != null) {
                  profileName = MatchMakingLogic.lowerDifficulty(profileName, entryProfile);
               }
            }
         }

         data.setProfile(CarromAIProfilesInfo.getProfile(profileName));
      } else {
         data.setProfile(CarromAIProfilesInfo.getProfile(forcedProfile));
      }

   }

   @Override
   public void deallocate() {
      SpineSkeleton spineSkeleton = this.skeleton;
      if (spineSkeleton != null) {
         spineSkeleton.deallocate();
      }

      this.skeleton = null;
      spineSkeleton = this.loadingSkeleton;
      if (spineSkeleton != null) {
         spineSkeleton.deallocate();
      }

      this.loadingSkeleton = null;
      Bitmap bitmap = this.background;
      if (bitmap != null) {
         bitmap.dispose();
      }

      this.background = null;
      this.view = null;
      this.director = null;
   }

   /**
    * Only event 2 during a real search creates an opponent, and the event id doubles as the slot
    * number, so this handler fills slot 2 only. Until it fires, paint shows "?" and "???" for that
    * seat.
    */
   @Override
   public void onAnimationEvent(int eventId, float value, String eventName) {
      if (eventId == 2) {
         if (!this.skipSearch) {
            AIData data = new AIData();
            MatchMakingAIDataInfo.setAIData(eventId, data);
            this.assignProfile(data);
         }
      }

   }

   @Override
   public void onAnimationComplete(int animationId) {
      // The back animation leaves through Game.changeView only if the search has not finished
      // while the animation played.
      if (animationId == backPressId) {
         if (!this.matchFound) {
            Game.changeView(536);
         }
      } else if (animationId == this.searchAnimId) {
         this.skeleton.setAnimationLooping(this.searchStopId, false);
      } else if (animationId == this.searchStopId) {
         this.matchFound = true;
      }

   }

   @Override
   public void onEnter() {
      // The timer is restarted here, so the countdown runs from entering rather than from
      // construction. The slot data is cleared only for a search, because prepareOpponents clears
      // it on the skip path.
      this.matchTimer.start();
      if (!this.skipSearch) {
         MatchMakingAIDataInfo.clear();
      }

      // Bones are looked up per seat by number, for example playerCount 4 finds P1_name to P4_name
      // and P1_userLevel to P4_userLevel. A missing bone is stored as null.
      this.seatCount = this.playerCount;
      this.playerNameBones = new Bone[this.seatCount];
      this.playerLevelBones = new Bone[this.seatCount];

      for(int seat = 0; seat < this.seatCount; ++seat) {
         Bone[] nameBones = this.playerNameBones;
         Skeleton spine = this.skeleton.skeleton;
         StringBuilder boneName = new StringBuilder();
         boneName.append("P");
         int playerNumber = seat + 1;
         boneName.append(playerNumber);
         boneName.append("_name");
         nameBones[seat] = spine.findBone(boneName.toString());
      }

      for(int seat = 0; seat < this.seatCount; ++seat) {
         Bone[] levelBones = this.playerLevelBones;
         Skeleton spine = this.skeleton.skeleton;
         StringBuilder boneName = new StringBuilder();
         boneName.append("P");
         int playerNumber = seat + 1;
         boneName.append(playerNumber);
         boneName.append("_userLevel");
         levelBones[seat] = spine.findBone(boneName.toString());
      }

      // The random variant is appended to the name, for example seatCount 2 and variant 3 gives
      // "2P_search3". stopVariant is used only when there are more than two seats.
      int searchVariant = PlatformService.randomIntInRange(1, 4);
      int stopVariant = PlatformService.randomIntInRange(1, 5);
      StringBuilder animName = new StringBuilder();
      animName.append(this.seatCount);
      animName.append("P_search");
      animName.append(searchVariant);
      this.searchAnimId = PlatformService.stringToId(animName.toString());
      // When skipping, a blank looping animation replaces the search, and matchFound is set at
      // once, so the next update starts finishLoading.
      if (this.skipSearch) {
         this.skeleton.setAnimationLooping(blankId, true);
         this.matchFound = true;
         this.prepareOpponents();
      } else {
         int seats = this.seatCount;
         // With two seats, the stop animation depends on the reward: maxReward 5 gives
         // "2P_search_stop_gems" and maxReward 0 gives "2P_search_stop". With four seats and
         // stopVariant 2, it is "4P_search_stop2". This path reads currentLocation, so it must be
         // set when a two-seat search runs.
         if (seats == 2) {
            if (CarromSessionData.currentLocation.maxReward > 0) {
               animName = new StringBuilder();
               animName.append(seats);
               animName.append("P_search_stop_gems");
               this.searchStopId = PlatformService.stringToId(animName.toString());
            } else {
               animName = new StringBuilder();
               animName.append(seats);
               animName.append("P_search_stop");
               this.searchStopId = PlatformService.stringToId(animName.toString());
            }
         } else {
            animName = new StringBuilder();
            animName.append(seats);
            animName.append("P_search_stop");
            animName.append(stopVariant);
            this.searchStopId = PlatformService.stringToId(animName.toString());
         }

         // The search animation plays once. Its completion starts the stop animation, and the stop
         // animation's completion sets matchFound.
         this.skeleton.setAnimationLooping(this.searchAnimId, false);
      }

      this.skeleton.update();
      this.skeleton.update();
   }

   @Override
   public void onExit() {
   }

   @Override
   public void pointerMoved(int width, int height) {
   }

   @Override
   public void refresh() {
   }

   @Override
   public void keyPressed(int keyCode) {
   }

   @Override
   public void keyReleased(int keyCode) {
   }

   @Override
   public void onBackPressed() {
   }

   @Override
   public void paint(PolygonSpriteBatch batch) {
      if (this.skeleton != null) {
         // After a match, skeleton updates happen here instead of in update. The HUD value is the
         // base minus 1.2 times cameraOffsetY, for example base 100 and offset 10 gives 88.
         if (this.matchFound) {
            this.skeleton.update();
            this.hudBone.A(this.hudBaseY - GameManager.cameraOffsetY * 1.2F);
            this.loadingSkeleton.update();
         }

         Bitmap bitmap = this.background;
         // The background is centred, for example screenWidth 1280 and bitmap width 1400 gives x =
         // 640 - 700 = -60.
         Bitmap.drawBitmap(batch, bitmap, (float)GameManager.screenWidth / 2.0F - bitmap.getWidth() / 2, GameManager.screenHeight / 2 - this.background.getHeight() / 2);
         SpineSkeleton.drawAtOrigin(batch, this.skeleton.skeleton);
         if (!this.skipSearch) {
            this.skeleton.skeleton.setAttachment("P1_avatar", PlayerDataCarromGame.getAvatar());

            // Seat index 0 is the local player, so opponents start at index 1, which is player
            // number 2. A seat without data shows "?" as its level and keeps its current avatar.
            for(int seat = 1; seat < this.seatCount; ++seat) {
               int playerNumber = seat + 1;
               AIData data = MatchMakingAIDataInfo.getAIData(playerNumber);
               String levelText;
               if (data != null) {
                  levelText = "" + data.level;
                  this.skeleton.skeleton.setAttachment("P" + playerNumber + "_avatar", data.getAvatar());
               } else {
                  levelText = "?";
               }

               BitmapCacher.drawText(batch, this.playerLevelBones[seat], levelText);
            }

            BitmapCacher.drawScore(batch, this.playerLevelBones[0]);
            // The entry text is "~" followed by the formatted minReward. When maxReward is
            // positive, "|" and the raw maxReward are added, for example "~<minReward>|5".
            StringBuilder text = new StringBuilder();
            text.append("~");
            text.append(com.taltavik.gamemanager.Utility.formatNumber(CarromSessionData.currentLocation.minReward));
            String amountText = text.toString();
            String entryText = amountText;
            if (CarromSessionData.currentLocation.maxReward > 0) {
               StringBuilder gemsText = new StringBuilder();
               gemsText.append(amountText);
               gemsText.append("|");
               gemsText.append(CarromSessionData.currentLocation.maxReward);
               entryText = gemsText.toString();
            }

            this.amountFont.drawString(batch, entryText, this.entryAmountBone.n(), this.entryAmountBone.o(), this.entryAmountBone.h());
            text = new StringBuilder();
            text.append("");
            // The remaining seconds are truncated to an int, for example duration 10 and elapsed
            // 3.7 show 6. After ten seconds the value can go to zero or below, because nothing
            // stops the search here.
            text.append((int)(this.matchTimer.getDuration() - this.matchTimer.getElapsedTime()));
            this.nameFont.drawString(batch, text.toString(), this.timerBone.n(), this.timerBone.o(), this.timerBone.h());
            this.nameFont.drawString(batch, PlayerDataCarromGame.getPlayerName(), this.playerNameBones[0].n(), this.playerNameBones[0].o(), this.playerNameBones[0].h());

            for(int seat = 1; seat < this.seatCount; ++seat) {
               AIData data = MatchMakingAIDataInfo.getAIData(seat + 1);
               String name;
               if (data != null) {
                  name = data.getName();
               } else {
                  name = "???";
               }

               this.nameFont.drawString(batch, name, this.playerNameBones[seat].n(), this.playerNameBones[seat].o(), this.playerNameBones[seat].h());
            }

            // When settings[1] is 1, a "Freestyle Carrom" label is drawn centred at 97% of the
            // screen height.
            if (ViewCarromGamePlay.settings[1] == 1) {
               this.nameFont.drawString(batch, "Freestyle Carrom", GameManager.screenWidth / 2, (float)GameManager.screenHeight * 0.97F, 1.0F);
            }
         }

         // The loading skeleton is drawn last, over the matchmaking skeleton, and only after a
         // match.
         if (this.matchFound) {
            SpineSkeleton.drawAtOrigin(batch, this.loadingSkeleton.skeleton);
         }

      }
   }

   @Override
   public void paintOverlay(PolygonSpriteBatch batch) {
   }
}
