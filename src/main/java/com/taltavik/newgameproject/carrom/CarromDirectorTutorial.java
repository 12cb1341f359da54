/*
 * Guides a new player through one strike: drag the slider to place the striker, drag the striker
 * to shoot, then pot the single token. The constructor pushes a loading screen. onStart builds a
 * one-player turn and two skeletons that share one resource: the main one carries the prompts and
 * the "playNow_box" collision, and the overlay carries text. onHide starts the level once loading
 * ends. The state field then moves from start, to slider release, to striker drag, to striker
 * release, to waiting for a pot, to potted, driven by the pointer handlers, updateGameLogic and
 * onEntityRemoved. onFocusChanged resets an attempt that has not potted. The end of the exit
 * animation completes the tutorial.
 */
package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.carrom.gameobjects.CarromToken;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.screens.ScreenCarromMatchMakingAndLoading;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CarromDirectorTutorial extends CarromDirector implements GUIObjectEventListener, AnimationEventListener {

    public ScreenCarromMatchMakingAndLoading loadingScreen;
    public CarromPlayerInfo player;
    public SpineSkeleton mainSkeleton, overlaySkeleton;

    /**
     * Animation names are converted to ids once; the handlers compare these ids against each
     * skeleton's animationId.
     */
    public int dragTheSliderAnim = PlatformService.stringToId("dragTheSlider");
    public int congoEnterAnim = PlatformService.stringToId("congo_enter");
    public int congoExitAnim = PlatformService.stringToId("congo_exit");
    public int congoIdleAnim = PlatformService.stringToId("congo_idle");
    public int congoPlayNowPressAnim = PlatformService.stringToId("congo_playNowPress");

    public int dragTheStrikerAnim = PlatformService.stringToId("dragTheStriker");
    public static int dragTheStrikerRightAnim = PlatformService.stringToId("dragTheStriker_right");
    public int dragTheStrikerTextAnim = PlatformService.stringToId("dragTheStriker_text");
    public static int dragTheStrikerInGameAnim = PlatformService.stringToId("dragTheStriker_inGame");
    public int youMissedTextAnim = PlatformService.stringToId("youMissed_text");
    public static int blankAnim = PlatformService.stringToId("blank");

    /**
     * The states are numbered in the order the tutorial moves through them. getStateName labels
     * each one except stateTokenPotted, which shows as "__".
     */
    public static int stateStart = 1;
    public static int stateWaitSliderRelease = 2;
    public static int stateDragStriker = 3;
    public static int stateWaitStrikerRelease = 4;
    public static int stateWaitTokenPot = 5;
    public static int stateTokenPotted = 6;

    public int state;
    public CollisionSpine buttonCollision;
    // -999 means no touch is currently being tracked
    public int activeTouchId = -999;
    /**
     * Start position of the first token, captured in startLevel so onFocusChanged can put the
     * token back.
     */
    public Point tokenPosition;
    /**
     * Token whose removal ends the tutorial shot; only onFocusChanged uses this reference.
     */
    public CarromToken pottingToken;

    public CarromDirectorTutorial(ViewCarromGamePlay gamePlayView){
        super(gamePlayView, 5);

        loadingScreen = new ScreenCarromMatchMakingAndLoading(430, gamePlayView, this, 1);
        pushScreen(loadingScreen);
    }

    @Override
    public void onGamePaused() {

    }

    @Override
    public void onPointerDragged(int id, int x, int y) {
        // Only the touch id claimed in onPointerPressed is forwarded.
        if(id != activeTouchId) return;

        super.onPointerDragged(id, x, y);
    }

    @Override
    public void onPointerPressed(int id, int x, int y) {
        // A press is ignored while another touch is tracked or the striker is moving. Otherwise
        // its id is claimed before any branch, even one that does nothing, and stays claimed until
        // the same id is released.
        if(activeTouchId != -999) return;
        if(board != null && board.striker != null && board.striker.isMoving()) return;

        activeTouchId = id;
        // An open screen gets the press. With none open, the state decides what happens.
        if (screenStack.size() > 0) {
            super.onPointerPressed(id, x, y);
        }else if(state == stateStart){
            // In stateStart only a press inside playNow_box reveals the striker and slider and
            // moves both to x. It also refreshes the slider's animation and collision, so the base
            // drag begins under the finger.
            if(buttonCollision.getCollidingBoxName(x, y).equals("playNow_box")){
                board.striker.hide = false;
                board.strikerSlider.hidden = false;
                board.strikerSlider.moveTo(x);
                board.strikerSlider.animation.update();
                board.strikerSlider.collision.update();
                board.striker.setX(x);
                state = stateWaitSliderRelease;
                mainSkeleton.setAnimationLooping(blankAnim, true);
                super.onPointerPressed(id, x, y);
            }
        } else if(state == stateDragStriker){
            // In the striker-drag state, a press inside the same box blanks both prompts and hands
            // the drag to the base director.
            if(buttonCollision.getCollidingBoxName(x, y).equals("playNow_box")){
                state = stateWaitStrikerRelease;
                mainSkeleton.setAnimationLooping(blankAnim, true);
                overlaySkeleton.setAnimationLooping(blankAnim, true);
                super.onPointerPressed(id, x, y);
            }
        } else if(state == stateWaitStrikerRelease){
            super.onPointerPressed(id, x, y);
        }
    }

    @Override
    public boolean onPointerReleased(int id, int x, int y) {
        if(id != activeTouchId) return false;
        // A release while the striker moves returns before the claim is cleared, so the same id
        // stays tracked.
        if(board != null && board.striker != null && board.striker.isMoving()) return false;
        // The claim is released before handling, so the next press can claim a new id.
        activeTouchId = -999;

        if (screenStack.size() > 0) {
            if(super.onPointerReleased(id, x, y)) return true;
        } else {

            // Only once the idle loop is playing (after the enter animation completes) does a tap
            // on playNow_box start the exit; the exit's completion ends the tutorial.
            if(state == stateTokenPotted && mainSkeleton.animationId == congoIdleAnim){

                if(buttonCollision.getCollidingBoxName(x, y).equals("playNow_box")){
                    mainSkeleton.setAnimationLooping(congoExitAnim, false);
                }

            }

            // Releasing the slider moves to stateDragStriker and anchors the drag prompt at the
            // striker. The overlay text changes only when the missed text is not showing.
            if(state == stateWaitSliderRelease){
                state = stateDragStriker;
                mainSkeleton.setAnimationLooping(dragTheStrikerAnim, true);
                mainSkeleton.skeleton.z(board.striker.position.x);
                mainSkeleton.skeleton.A(board.striker.position.y);
                mainSkeleton.update();

                if(overlaySkeleton.animationId != youMissedTextAnim) {
                    overlaySkeleton.setAnimationLooping(dragTheStrikerTextAnim, true);
                    overlaySkeleton.skeleton.z(GameManager.screenWidth / 2);
                    overlaySkeleton.skeleton.A(GameManager.screenHeight / 2);
                    overlaySkeleton.update();
                }

                return super.onPointerReleased(id, x, y);
            } else if(state == stateWaitStrikerRelease){
                // If the base director consumes the release, the state stays at
                // stateWaitStrikerRelease and false is returned. Otherwise the tutorial drops back
                // to stateDragStriker and shows the drag prompts again.
                if(super.onPointerReleased(id, x, y)) return false;
                state = stateDragStriker;
                mainSkeleton.setAnimationLooping(dragTheStrikerAnim, true);
                mainSkeleton.skeleton.z(board.striker.position.x);
                mainSkeleton.skeleton.A(board.striker.position.y);
                mainSkeleton.update();

                if(overlaySkeleton.animationId != youMissedTextAnim) {
                    overlaySkeleton.setAnimationLooping(dragTheStrikerTextAnim, true);
                    overlaySkeleton.skeleton.z(GameManager.screenWidth / 2);
                    overlaySkeleton.skeleton.A(GameManager.screenHeight / 2);
                    overlaySkeleton.update();
                }
            }
        }


        return false;
    }
    @Override
    public void updateGameLogic() {
        super.updateGameLogic();
        if (screenStack.size() > 0){
            if ((Screen) screenStack.peek() == loadingScreen)return;
            if(GameGDX.isInBackground()) return;
        }

        // Once the turn has ended after the striker release, the tutorial waits for the token to
        // be potted and blanks both prompts.
        if(state == stateWaitStrikerRelease && !board.turnActive){
            state = stateWaitTokenPot;
            mainSkeleton.setAnimationLooping(blankAnim, true);
            overlaySkeleton.setAnimationLooping(blankAnim, true);
        }

        // Both skeletons and the button collision update every frame after the guard, so the
        // collision boxes follow the main skeleton's position and animation.
        mainSkeleton.update();
        overlaySkeleton.update();
        buttonCollision.update();
    }

    @Override
    public void onScreenInput(int type, int id, String[] options) {
        // Screen input of type 1 with id 0 completes the tutorial and changes view; any other
        // input is ignored.
        if(type == 1 && id == 0){
            PlayerDataCarromGame.completeTutorial();
            Game.changeView(535);
        }
    }

    public String getStateName(int state){
        if(state == stateStart) return "PLAYER_ACTION_START";
        if(state == stateWaitSliderRelease) return "PLAYER_ACTION_WAIT_FOR_DRAG_SLIDER_RELEASE";
        if(state == stateDragStriker) return "PLAYER_DRAG_THE_STRIKER";
        if(state == stateWaitStrikerRelease) return "PLAYER_ACTION_WAIT_FOR_DRAG_STRIKER_RELEASE";
        if(state == stateWaitTokenPot) return "PLAYER_WAIT_FOR_TOKEN_POT";

        return "__";
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animID) {
        // The enter animation is played once and then switches to the idle loop. The end of the
        // exit animation marks the tutorial complete, sets the gameplay settings and level 0, and
        // changes view.
        if(animID == congoEnterAnim){
            mainSkeleton.setAnimationLooping(congoIdleAnim, true);
        } else if(animID == congoExitAnim){

            PlayerDataCarromGame.completeTutorial();
            ViewCarromGamePlay.settings[0] = 2;
            ViewCarromGamePlay.settings[1] = 0;
            ViewCarromGamePlay.settings[2] = 0;
            LevelInfo.setCurrentLevel(0);
            Game.changeView(534);
        }
    }

    @Override
    public void animationEventOfSkeleton(int animID, float p1, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i2) {

    }

    @Override
    public String getSkeletonAnimationName(SpineSkeleton skeletonAnimation) {
        // The board layout is always the one named "tutorial".
        return "tutorial";
    }

    @Override
    public void deallocate() {
        super.deallocate();
        if(loadingScreen != null) loadingScreen.deallocate();

        if(mainSkeleton != null) mainSkeleton.deallocate();
        if(overlaySkeleton != null) overlaySkeleton.deallocate();

        loadingScreen = null;
        mainSkeleton = null;
        overlaySkeleton = null;
    }

    @Override
    public void createBoard() {
        BitmapCacher.loadCarromBoardSkeletons("Images/GameObjects/Carrom/levels_skeleton");
        board = new CarromBoard(this);
        board.rebuildBoard(false);
    }

    @Override
    public boolean onGUIObjectPressed(GUIObject b) {
        return false;
    }

    @Override
    public boolean onGUIObjectReleased(GUIObject bt) {
        return false;
    }

    @Override
    public void onStart() {
        // board.bottomLimit is read here, so createBoard must have run first. The collision is
        // built from the main skeleton, so playNow_box follows that skeleton.
        CarromTeamInfo team = new CarromTeamInfo(383, 1);
        team.addPlayer(new CarromPlayerInfo(1, 1, null, sessionMode));
        player = (CarromPlayerInfo) team.getPlayers().get(0);
        player.strikerLimitBones = board.bottomLimit;
        turnInfo = new TurnInfo();
        turnInfo.playerInfo = player;

        SkeletonResources mainRes = new SkeletonResources("Images/GUI/Carrom/tutorialUi_skeleton",1.1f);
        mainSkeleton = new SpineSkeleton(this, mainRes);
        mainSkeleton.skeleton.z(GameManager.screenWidth/2);
        mainSkeleton.skeleton.A(GameManager.screenHeight/2);
        mainSkeleton.update();
        buttonCollision = new CollisionSpine(mainSkeleton.skeleton);
        buttonCollision.update();

        overlaySkeleton = new SpineSkeleton(this, mainRes);
        overlaySkeleton.setAnimationLooping(blankAnim, true);
        overlaySkeleton.skeleton.z(GameManager.screenWidth/2);
        overlaySkeleton.skeleton.A(GameManager.screenHeight/2);
        overlaySkeleton.update();
    }

    @Override
    public void onBackPressed() {
        // With no screen open, back does nothing, so it cannot leave the tutorial during play.
        if(screenStack.size() != 0) super.onBackPressed();
    }

    /**
     * The loading screen has gone: the tutorial starts.
     */
    @Override
    public void onHide() {
        // startLevel therefore runs only once the loading screen has been hidden, and not inside
        // onStart.
        startLevel();
    }

    @Override
    public void startLevel(){
        super.startLevel();
        board.startTurn(player);
        state = stateStart;
        mainSkeleton.skeleton.z(GameManager.screenWidth/2);
        mainSkeleton.skeleton.A(GameManager.screenHeight/2);
        mainSkeleton.setAnimationLooping(dragTheSliderAnim, true);
        mainSkeleton.update();

        // The striker and slider stay hidden until the first press inside playNow_box shows them.
        board.striker.hide = true;
        board.strikerSlider.hidden = true;

        tokenPosition = new Point();
        // Only the first token in board.entities is recorded, both its position and its reference.
        for(int i = 0; i < board.entities.size();i++){
            Entity e = (Entity) board.entities.get(i);
            if(CarromToken.isToken(e)){
                tokenPosition.copyFrom(e.position);
                pottingToken = (CarromToken) e;
                break;
            }
        }
        sendLevelStartAnalytics(gamePlayView, false);
    }

    @Override
    public void onEntityRemoved(Entity entity) {
        // A token removal counts only in stateWaitTokenPot; removals in any other state are
        // ignored. The potted effect plays at the token, the overlay blanks, and the
        // congratulation enter plays once.
        if(CarromToken.isToken(entity)){
            if(state == stateWaitTokenPot){
                VFX.createVFX(VFX.TOKEN_POTTED, entity.position.x, entity.position.y, 1, entity);
                state = stateTokenPotted;
                overlaySkeleton.setAnimationLooping(blankAnim, true);
                mainSkeleton.setAnimationLooping(congoEnterAnim, false);
                mainSkeleton.skeleton.z(GameManager.screenWidth / 2);
                mainSkeleton.skeleton.A(GameManager.screenHeight / 2);
                mainSkeleton.update();
            }
        }
    }

    @Override
    public void onFocusChanged(boolean focusGained) {
        // A focus change while still waiting for a pot restarts the attempt: striker reset, slider
        // prompt restored, new turn, token moved back to its recorded start, and striker and
        // slider hidden again. In other states it does nothing.
        if(state == stateWaitTokenPot){
            state = stateStart;
            board.striker.resetForTurn(player);

            mainSkeleton.skeleton.z(GameManager.screenWidth/2);
            mainSkeleton.skeleton.A(GameManager.screenHeight/2);
            mainSkeleton.setAnimationLooping(dragTheSliderAnim, true);
            mainSkeleton.update();
            overlaySkeleton.setAnimationLooping(blankAnim, true);

            board.startTurn(player);

            pottingToken.resetToPosition(tokenPosition);

            board.striker.hide = true;
            board.strikerSlider.hidden = true;

        }
    }

    @Override
    public void renderHud(PolygonSpriteBatch g) {
        super.renderHud(g);

        // While the loading screen is on top, only the scene is drawn. Otherwise the order is main
        // skeleton, button collision, overlay, board HUD entities, then the scene on top.
        if(screenStack.size() > 0){
            if ((Screen) screenStack.peek() == loadingScreen) {
                renderScene(g);
                return;
            }
        }

        SpineSkeleton.drawAt(g, mainSkeleton.skeleton, Point.ZERO);
        buttonCollision.paint(g, Point.ZERO);
        SpineSkeleton.drawAt(g, overlaySkeleton.skeleton, Point.ZERO);
        board.paintHudEntities(g);

        renderScene(g);

        // Debug builds add the names of both current animations, the state label, and a point at
        // the main skeleton's position.
        if (Debug.enabled) {
            Bitmap.drawString(g, PlatformService.idToString(mainSkeleton.animationId), GameManager.screenWidth * 0.2f, GameManager.screenHeight * 0.9f);
            Bitmap.drawString(g, PlatformService.idToString(overlaySkeleton.animationId), GameManager.screenWidth * 0.2f, GameManager.screenHeight * 0.94f);
            Bitmap.drawString(g, getStateName(state), GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.87f);
            Bitmap.drawPoint(g, mainSkeleton.skeleton.n(), mainSkeleton.skeleton.o());
        }
    }
}
