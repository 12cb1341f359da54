/*
 * Runs a popup that lets the player link or unlink a Facebook or Google account, with each view
 * drawn through named animations on one Animator. onEnter picks the LogIn or LogOut view from the
 * stored user ids. applyScreenState maps the current ScreenState to enter, idle, exit and press
 * animation ids and to text keys, and touches on the idle animation start press animations.
 * onButtonPressed receives those animation ids and either moves to the next view or starts a login
 * or sign-out request through LoginManager. Request callbacks only write signInStep or
 * signOutStep, and update turns those steps, or a 15 second timeout, into the success or failure
 * views on a later frame.
 */
package com.taltavik.newgameproject.screens;

import util.GameUtils;
import util.ProviderSet;

import ui.ButtonGroup;

import login.CloudSyncConfig;
import login.LoginCallback;
import login.LoginManager;
import login.SignOutCallback;

import menu.MenuScreen;

import analytics.Analytics;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.Colors;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.Display;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.Strings;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.platform.Animator;
import com.taltavik.platform.Bitmap;

import java.util.HashMap;

import json.JsonObject;

import logging.Logger;

import economy.Wallet;

/**
 * The active flag gates update, update2, draw, message and touch input, so those do nothing
 * between onExit and the next onEnter.
 */
public class SaveYourProgressPopUp extends GameScreen {
    /**
     * Animation ids resolved once from animation names by GameUtils.stringId. Each group below
     * (combined login, single-provider login, logout, successful, fail, log-out fail,
     * are-you-sure, disconnected) supplies enter, idle, exit, close-press and one or two press ids
     * for applyScreenState and selectLoginButtons.
     */
    public static int loginEnterId  = GameUtils.stringId("login_enter");
    public static int loginIdleId  = GameUtils.stringId("login_idle");
    public static int loginExitId  = GameUtils.stringId("login_exit");
    public static int loginClosePressId  = GameUtils.stringId("login_close_press");
    public static int loginGooglePressId  = GameUtils.stringId("login_google_press");
    public static int loginFbPressId  = GameUtils.stringId("login_fb_press");
    public static int loginFbEnterId  = GameUtils.stringId("login_fb_enter");
    public static int loginFbIdleId  = GameUtils.stringId("login_fb_idle");
    public static int loginFbExitId  = GameUtils.stringId("login_fb_exit");
    public static int loginFbClosePressId  = GameUtils.stringId("login_fb_close_press");
    public static int loginFbLoginPressId  = GameUtils.stringId("login_fb_login_press");
    public static int loginGoogleEnterId  = GameUtils.stringId("login_google_enter");
    public static int loginGoogleIdleId  = GameUtils.stringId("login_google_idle");
    public static int loginGoogleExitId  = GameUtils.stringId("login_google_exit");
    public static int loginGoogleClosePressId  = GameUtils.stringId("login_google_close_press");
    public static int loginGoogleLoginPressId  = GameUtils.stringId("login_google_login_press");
    public static int logoutGoogleEnterId  = GameUtils.stringId("logout_google_enter");
    public static int logoutGoogleIdleId  = GameUtils.stringId("logout_google_idle");
    public static int logoutGoogleExitId  = GameUtils.stringId("logout_google_exit");
    public static int logoutGoogleClosePressId  = GameUtils.stringId("logout_google_close_press");
    public static int logoutGoogleLogoutPressId  = GameUtils.stringId("logout_google_logout_press");
    public static int logoutFbEnterId  = GameUtils.stringId("logout_fb_enter");
    public static int logoutFbIdleId  = GameUtils.stringId("logout_fb_idle");
    public static int logoutFbExitId  = GameUtils.stringId("logout_fb_exit");
    public static int logoutFbClosePressId  = GameUtils.stringId("logout_fb_close_press");
    public static int logoutFbLogoutPressId  = GameUtils.stringId("logout_fb_logout_press");
    public static int successfulEnterId  = GameUtils.stringId("successful_enter");
    public static int successfulIdleId  = GameUtils.stringId("successful_idle");
    public static int successfulExitId  = GameUtils.stringId("successful_exit");
    public static int successfulClosePressId  = GameUtils.stringId("successful_close_press");
    public static int successfulContinuePressId  = GameUtils.stringId("successful_continue_press");
    public static int failEnterId  = GameUtils.stringId("fail_enter");
    public static int failIdleId  = GameUtils.stringId("fail_idle");
    public static int failExitId  = GameUtils.stringId("fail_exit");
    public static int failClosePressId  = GameUtils.stringId("fail_close_press");
    public static int failTryAgainPressId  = GameUtils.stringId("fail_try_again_press");
    public static int logOutFailEnterId  = GameUtils.stringId("log_out_fail_enter");
    public static int logOutFailIdleId  = GameUtils.stringId("log_out_fail_idle");
    public static int logOutFailExitId  = GameUtils.stringId("log_out_fail_exit");
    public static int logOutFailClosePressId  = GameUtils.stringId("log_out_fail_close_press");
    public static int logOutFailTryAgainPressId  = GameUtils.stringId("log_out_fail_try_again_press");
    public static int areYouSureEnterId  = GameUtils.stringId("areyousure_enter");
    public static int areYouSureIdleId  = GameUtils.stringId("areyousure_idle");
    public static int areYouSureExitId  = GameUtils.stringId("areyousure_exit");
    public static int areYouSureClosePressId  = GameUtils.stringId("areyousure_close_press");
    public static int areYouSureYesPressId  = GameUtils.stringId("areyousure_yes_press");
    public static int areYouSureNoPressId  = GameUtils.stringId("areyousure_no_press");
    public static int disconnectedEnterId  = GameUtils.stringId("disconnected_enter");
    public static int disconnectedIdleId  = GameUtils.stringId("disconnected_idle");
    public static int disconnectedExitId  = GameUtils.stringId("disconnected_exit");
    public static int disconnectedClosePressId  = GameUtils.stringId("disconnected_close_press");
    public static int disconnectedContinuePressId  = GameUtils.stringId("disconnected_continue_press");
    /**
     * Login-view ids chosen by selectLoginButtons from the available providers; applyScreenState
     * copies the first four into the current fields for the LogIn state.
     */
    public int loginEnterAnim;
    public int loginIdleAnim;
    public int loginExitAnim;
    public int loginClosePressAnim;
    public int googleLoginPressAnim;
    public int fbLoginPressAnim;
    /**
     * Ids of the view being shown. applyScreenState rewrites them on each state change, and
     * onTouchUp and onButtonPressed compare against them, so the view must be applied before its
     * animation is played.
     */
    public int currentEnterAnim;
    public int currentIdleAnim;
    public int currentExitAnim;
    public int currentClosePressAnim;
    /**
     * Not reassigned for LogIn or AreYouSure, so in those views it keeps the previous view's
     * value; those views use the provider press ids or the static yes and no ids instead.
     */
    public int currentButtonPressAnim;
    public Animator animator;
    public ButtonGroup buttonGroup;
    /**
     * Attachment keys handed to the ui group on each draw; applyScreenState sets textKey to "text"
     * and subTextKey to a provider-specific key or null.
     */
    public String textKey;
    public String subTextKey;
    /**
     * Set when an exit animation starts and read when that exit id reaches onButtonPressed, to
     * choose which view enters next; each is cleared when it is used.
     */
    public boolean signInFailed;
    public boolean signOutFailed;
    public boolean logOutRequested;
    public boolean disconnectRequested;
    /**
     * Guards a pending request for 15 seconds: while it runs, touches and update2 do nothing, and
     * when it finishes update converts a still-pending step into a failure.
     */
    public CountdownTimer timer;
    /**
     * signInStep: 0 none, 1 pending, 2 succeeded, 3 failed. signOutStep: 1 pending, 8 succeeded, 9
     * failed, 7 already handled. Callbacks only store these values and update acts on them.
     */
    public int signInStep;
    public int signOutStep;
    public boolean active;
    public ScreenState screenState;
    /**
     * Provider the player picked or is signed in with; null before a choice. Null and Google both
     * select the Google assets and text keys.
     */
    public LogInType logInType;
    public GameScreen parentScreen;
    /**
     * Debug button, drawn and hit-tested only when Logger.enabled.
     */
    public Button cloudSyncButton;

    /**
     * Builds the animator, centres its ui group on the display and creates a timer; onEnter
     * replaces the timer with a fresh one on each visit.
     */
    @Override
    public void createUi() {
        Game.init();
        this.animator = new Animator(this, Game.screenContainer);
        ButtonGroup buttonGroup = new ButtonGroup(this.animator.uiGroup);
        this.buttonGroup = buttonGroup;
        this.animator.uiGroup.setX(Display.width / 2.0f);
        this.animator.uiGroup.setY(Display.height / 2.0f);
        this.animator.update();
        this.animator.update();
        this.timer = new CountdownTimer(15.0f);
        this.cloudSyncButton = Button.create(1, "Load Cloud Sync ID", (int) (Display.width * 0.5f), (int) (Display.height * 0.2f), 270, 50);
    }

    public SaveYourProgressPopUp(int id, GameManager gameManager, String name, GameScreen gameScreen) {
        super(id, gameManager, name);
        // createUi runs before parentScreen is stored, so it cannot use that field.
        createUi();
        this.parentScreen = gameScreen;
    }

    @Override 
    public void onLoad() {
    }

    @Override 
    public void onDispose() {
        // The null check lets a second dispose pass without effect.
        Animator animator = this.animator;
        if (animator != null) {
            animator.dispose();
        }
        this.animator = null;
        this.buttonGroup = null;
    }

    @Override 
    public void onEnter() {
        // The view event is sent after the screen state below is chosen, so it carries the state
        // and login type of this visit.
        trackSaveProgressClick();
        // Provider buttons must be chosen before applyScreenState, which copies loginEnterAnim and
        // the other login ids for the LogIn view.
        selectLoginButtons(getLoginProviders());
        // Each visit starts with a fresh 15 second timer, no pending sign-in and all exit flags
        // cleared, so the sign-in and exit-flag state of an earlier visit does not carry over.
        this.timer = new CountdownTimer(15.0f);
        this.signInStep = 0;
        this.textKey = null;
        this.subTextKey = null;
        this.signInFailed = false;
        this.signOutFailed = false;
        this.logOutRequested = false;
        this.disconnectRequested = false;
        String googleUserId = LoginManager.getGoogleUserId();
        // A stored Google id takes precedence over Facebook, and null or "---" counts as no
        // account. Example: Google "---" and Facebook "123" give LogOut with Facebook.
        if (googleUserId == null || googleUserId.equals("---")) {
            String facebookUserId = LoginManager.getFacebookUserId();
            if (facebookUserId == null || facebookUserId.equals("---")) {
                this.screenState = ScreenState.LogIn;
                this.logInType = null;
                applyScreenState();
            } else {
                this.screenState = ScreenState.LogOut;
                this.logInType = LogInType.Facebook;
                applyScreenState();
            }
        } else {
            this.screenState = ScreenState.LogOut;
            this.logInType = LogInType.Google;
            applyScreenState();
        }
        trackScreenView();
        // Touches stay ignored until this enter animation reaches onButtonPressed and the idle
        // loop starts.
        this.animator.play(this.currentEnterAnim, false);
        this.active = true;
    }

    /**
     * Sends the click event with level fixed to "NA" and the balance from Wallet.amount(1) as a
     * string; any exception is printed and swallowed, so analytics cannot interrupt onEnter.
     */
    public static void trackSaveProgressClick() {
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.put("level", "NA");
            jsonObject.put("currency", "" + Wallet.amount(1));
            Analytics.trackEvent("Save_Progress_Button_Clicked", jsonObject, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as the click event, sent under the impression event name.
     */
    public static void trackSaveProgressImpression() {
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.put("level", "NA");
            jsonObject.put("currency", "" + Wallet.amount(1));
            Analytics.trackEvent("Save_Progress_Button_Impression", jsonObject, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackScreenView() {
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.put("ScreenName", this.screenName);
            jsonObject.put("level", "NA");
            jsonObject.put("screenState", "" + this.screenState);
            // loginType is added only when known, so a LogIn view sends no loginType key; failures
            // are logged, not thrown.
            if (this.logInType != null) {
                jsonObject.put("loginType", "" + this.logInType);
            }
            Analytics.trackEvent("game_view_screen", jsonObject, false);
        } catch (Exception unused) {
            Logger.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    @Override 
    public void onExit() {
        // Clearing active freezes update, draw and input; onButtonPressed calls this when an exit
        // id arrives with no follow-up view.
        this.active = false;
    }

    @Override 
    public void onPause() {
    }

    @Override 
    public void onResize(int width, int height) {
    }

    @Override 
    public void onKeyDown(int keyCode) {
    }

    @Override 
    public void onKeyUp(int keyCode) {
    }

    @Override 
    public void update() {
        if (!this.active) {
            return;
        }
        // a pending sign-in or sign-out that times out counts as failed
        if (this.timer.isFinished()) {
            // This check runs before the step handling below, so a timeout becomes step 3 or 9 and
            // is shown in this same frame. When both are pending, sign-in is settled first.
            this.timer.reset();
            int pendingSignIn = this.signInStep;
            if (pendingSignIn == 1) {
                this.signInStep = 3;
            } else if (this.signOutStep == 1) {
                this.signOutStep = 9;
            }
        }
        int outStep = this.signOutStep;
        // Sign-out succeeded: the current view exits and disconnectRequested makes that exit open
        // Disconnected. Step 7 keeps this branch from running again.
        if (outStep == 8) {
            this.timer.reset();
            this.signOutStep = 7;
            this.animator.play(this.currentExitAnim, false);
            this.disconnectRequested = true;
        } else if (outStep == 9) {
            this.timer.reset();
            this.signOutStep = 7;
            this.animator.play(this.currentExitAnim, false);
            this.screenState = ScreenState.SignOutFail;
            applyScreenState();
            this.animator.play(this.currentEnterAnim, false);
            this.animator.update();
            this.animator.update();
        }
        int inStep = this.signInStep;
        // Sign-in result: 2 opens Successful and 3 opens SignInFail. Both reset the step to 0 and
        // the timer, so touches are accepted again.
        if (inStep == 2) {
            this.timer.reset();
            this.signInStep = 0;
            this.screenState = ScreenState.Successful;
            applyScreenState();
            this.animator.play(this.currentEnterAnim, false);
            this.animator.update();
            this.animator.update();
        } else if (inStep == 3) {
            this.timer.reset();
            this.signInStep = 0;
            this.screenState = ScreenState.SignInFail;
            applyScreenState();
            this.animator.play(this.currentEnterAnim, false);
        }
        // The animator and button hit areas refresh on each active frame, after any view change
        // above.
        this.animator.update();
        this.buttonGroup.refresh();
    }

    @Override 
    public void update2() {
        // When no request is pending and the idle loop is playing, this starts the close-press
        // animation, which reaches handleCloseButton through onButtonPressed.
        if (!this.active || this.timer.isRunning()) {
            return;
        }
        Animator animator = this.animator;
        if (animator.currentAnim == this.currentIdleAnim) {
            animator.play(this.currentClosePressAnim, false);
        }
    }

    @Override 
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        if (!this.active) {
            return;
        }
        // Draw order is dimmed background, animated group, then buttons. With Logger.enabled, a
        // readout of animation, state, provider, server response and sync URL is added between 0.7
        // and 0.86 of the display height.
        drawBackground(polygonSpriteBatch);
        Animator.drawGroup(polygonSpriteBatch, this.animator.uiGroup);
        this.animator.uiGroup.setAttachment(this.textKey, this.subTextKey);
        this.buttonGroup.draw(polygonSpriteBatch, Colors.DEFAULT);
        if (Logger.enabled) {
            Bitmap.drawString(polygonSpriteBatch, "anim: " + GameUtils.nameOf(this.animator.currentAnim), 0.0f, Display.height * 0.7f, 0.8f);
            Bitmap.drawString(polygonSpriteBatch, "screenState: " + this.screenState.name(), 0.0f, Display.height * 0.74f, 0.8f);
            Bitmap.drawString(polygonSpriteBatch, "logInType: " + (this.logInType == null ? "null" : this.logInType.name()), 0.0f, Display.height * 0.78f, 0.8f);
            this.cloudSyncButton.draw(polygonSpriteBatch);
            Bitmap.drawString(polygonSpriteBatch, "serverResponse: " + LoginManager.serverResponse, 0.0f, Display.height * 0.82f, 0.8f);
            Bitmap.drawString(polygonSpriteBatch, "CLOUD_SYNC_URL: " + CloudSyncConfig.url, 0.0f, Display.height * 0.86f, 0.8f);
        }
    }

    @Override 
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
    }

    @Override 
    public void message(String msg) {
        try {
            // Platform messages go to LoginManager only while the popup is shown; exceptions are
            // printed and swallowed.
            if (!this.active) {
                return;
            }
            LoginManager.processMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override 
    public void onResult(int requestCode, int resultCode, String[] results) {
    }

    @Override 
    public void onTouchDragged(int pointer, int x, int y) {
    }

    @Override 
    public void onTouchDown(int pointer, int x, int y) {
        // Debug hook: with Logger.enabled, a touch on the cloud sync button opens a text alert
        // asking for the cloud sync table id.
        if (this.active && Logger.enabled && this.cloudSyncButton.contains(x, y)) {
            GameUtils.showAlert(405, "Enter Cloud Sync Table ID");
        }
    }

    @Override 
    public void onTouchUp(int pointer, int x, int y) {
        // Input is ignored while a request is pending or while any non-idle animation plays, so
        // one press cannot start two actions.
        if (!this.active || this.timer.isRunning()) {
            return;
        }
        if (this.animator.currentAnim == this.currentIdleAnim) {
            String touchedButton = this.buttonGroup.getTouchedButton(x, y);
            // Continue, try-again and logout all play the current view's press animation. The
            // provider buttons start a login only in LogIn, and in LogOut they act as the logout
            // button.
            if (touchedButton.equals("continue_box") || touchedButton.equals("tryAgain_box")) {
                this.animator.play(this.currentButtonPressAnim, false);
            } else if (touchedButton.equals("close_box")) {
                this.animator.play(this.currentClosePressAnim, false);
            } else if (touchedButton.equals("logout")) {
                this.animator.play(this.currentButtonPressAnim, false);
            } else if (touchedButton.equals("facebook_box")) {
                ScreenState screenState = this.screenState;
                if (screenState == ScreenState.LogIn) {
                    // logInType is set at tap time, so the later request and any fail view use
                    // this provider.
                    this.logInType = LogInType.Facebook;
                    this.animator.play(this.fbLoginPressAnim, false);
                } else if (screenState == ScreenState.LogOut) {
                    this.animator.play(this.currentButtonPressAnim, false);
                }
            } else if (touchedButton.equals("google_box")) {
                ScreenState screenState2 = this.screenState;
                if (screenState2 == ScreenState.LogIn) {
                    this.logInType = LogInType.Google;
                    this.animator.play(this.googleLoginPressAnim, false);
                } else if (screenState2 == ScreenState.LogOut) {
                    this.animator.play(this.currentButtonPressAnim, false);
                }
            } else if (touchedButton.equals("yes_box")) {
                // The AreYouSure view has no press id of its own in the current fields, so yes and
                // no play the static ids directly.
                this.animator.play(areYouSureYesPressId, false);
            } else if (touchedButton.equals("no_box")) {
                this.animator.play(areYouSureNoPressId, false);
            }
        }
    }

    /**
     * Dispatches on the animation id: enter leads to the idle loop, exit to the next view or
     * closing, and the press ids to the button handlers or login requests. Branches are tested in
     * order, so if two current fields held the same id the earlier branch would win.
     */
    @Override 
    public void onButtonPressed(int animId) {
        if (animId == this.currentEnterAnim) {
            this.animator.play(this.currentIdleAnim, true);
        } else if (animId == this.currentExitAnim) {
            // After an exit, the flags are checked in this order and only the first one set is
            // used and cleared. With no flag, AreYouSure returns to LogOut (the "no" and close
            // paths) and every other view closes the popup.
            if (this.signOutFailed) {
                this.signOutFailed = false;
                this.screenState = ScreenState.LogOut;
                applyScreenState();
                this.animator.play(this.currentEnterAnim, false);
            } else if (this.signInFailed) {
                this.signInFailed = false;
                this.screenState = ScreenState.LogIn;
                this.logInType = null;
                applyScreenState();
                this.animator.play(this.currentEnterAnim, false);
            } else if (this.logOutRequested) {
                this.logOutRequested = false;
                this.screenState = ScreenState.AreYouSure;
                applyScreenState();
                this.animator.play(this.currentEnterAnim, false);
            } else if (this.disconnectRequested) {
                this.disconnectRequested = false;
                this.screenState = ScreenState.Disconnected;
                applyScreenState();
                this.animator.play(this.currentEnterAnim, false);
            } else if (this.screenState == ScreenState.AreYouSure) {
                this.screenState = ScreenState.LogOut;
                applyScreenState();
                this.animator.play(this.currentEnterAnim, false);
            } else {
                // Closing: onExit clears active, and a MenuScreen opener gets its selection
                // cleared.
                onExit();
                if (this.previousScreen instanceof MenuScreen) {
                    MenuScreen.instance.clearSelection(null);
                }
            }
        } else if (animId == this.currentClosePressAnim) {
            handleCloseButton();
        } else if (animId == this.currentButtonPressAnim) {
            handleContinueButton();
        } else if (animId == this.fbLoginPressAnim) {
            // The idle loop keeps the view up while waiting; step 1 and the running timer mark the
            // request pending and block touches until the callback or timeout. Example: Google
            // tap, then googleLoginPressAnim, then this branch sets step 1; a success callback
            // stores 2 and the next update shows Successful.
            this.animator.play(this.currentIdleAnim, true);
            this.signInStep = 1;
            this.timer.start();
            requestFacebookLogin();
        } else if (animId == this.googleLoginPressAnim) {
            this.animator.play(this.currentIdleAnim, true);
            this.signInStep = 1;
            this.timer.start();
            requestGoogleLogin();
        } else if (animId == areYouSureYesPressId) {
            handleContinueButton();
        } else if (animId == areYouSureNoPressId) {
            handleCloseButton();
        }
    }

    /**
     * Maps screenState, and for most views logInType, to the current animation ids and text keys;
     * callers play currentEnterAnim afterwards to show the view. textKey is always "text", and
     * subTextKey stays null for LogIn and LogOut.
     */
    public final void applyScreenState() {
        this.textKey = "text";
        this.subTextKey = null;
        switch (this.screenState) {
            case LogIn:
                // Copies the ids chosen by selectLoginButtons, so that method must run first, as
                // onEnter ensures.
                this.currentEnterAnim = this.loginEnterAnim;
                this.currentIdleAnim = this.loginIdleAnim;
                this.currentExitAnim = this.loginExitAnim;
                this.currentClosePressAnim = this.loginClosePressAnim;
                return;
            case LogOut:
                if (this.logInType == LogInType.Facebook) {
                    this.currentEnterAnim = logoutFbEnterId;
                    this.currentIdleAnim = logoutFbIdleId;
                    this.currentExitAnim = logoutFbExitId;
                    this.currentClosePressAnim = logoutFbClosePressId;
                    this.currentButtonPressAnim = logoutFbLogoutPressId;
                    return;
                }
                // Reached for a logInType of null or Google, so both give the Google logout view.
                this.currentEnterAnim = logoutGoogleEnterId;
                this.currentIdleAnim = logoutGoogleIdleId;
                this.currentExitAnim = logoutGoogleExitId;
                this.currentClosePressAnim = logoutGoogleClosePressId;
                this.currentButtonPressAnim = logoutGoogleLogoutPressId;
                return;
            case Successful:
                this.currentEnterAnim = successfulEnterId;
                this.currentIdleAnim = successfulIdleId;
                this.currentExitAnim = successfulExitId;
                this.currentClosePressAnim = successfulClosePressId;
                this.currentButtonPressAnim = successfulContinuePressId;
                this.subTextKey = this.logInType == LogInType.Facebook ? "facebook_successful" : "google_successful";
                return;
            case SignInFail:
                this.currentEnterAnim = failEnterId;
                this.currentIdleAnim = failIdleId;
                this.currentExitAnim = failExitId;
                this.currentClosePressAnim = failClosePressId;
                this.currentButtonPressAnim = failTryAgainPressId;
                this.subTextKey = this.logInType == LogInType.Facebook ? "facebook_fail" : "google_fail";
                return;
            case SignOutFail:
                this.currentEnterAnim = logOutFailEnterId;
                this.currentIdleAnim = logOutFailIdleId;
                this.currentExitAnim = logOutFailExitId;
                this.currentClosePressAnim = logOutFailClosePressId;
                this.currentButtonPressAnim = logOutFailTryAgainPressId;
                this.subTextKey = this.logInType == LogInType.Facebook ? "facebook_signout_fail" : "google_signout_fail";
                return;
            case AreYouSure:
                this.currentEnterAnim = areYouSureEnterId;
                this.currentIdleAnim = areYouSureIdleId;
                this.currentExitAnim = areYouSureExitId;
                this.currentClosePressAnim = areYouSureClosePressId;
                this.subTextKey = this.logInType == LogInType.Facebook ? "facebook_signout_text" : "google_signout_text";
                return;
            case Disconnected:
                this.currentEnterAnim = disconnectedEnterId;
                this.currentIdleAnim = disconnectedIdleId;
                this.currentExitAnim = disconnectedExitId;
                this.currentClosePressAnim = disconnectedClosePressId;
                this.currentButtonPressAnim = disconnectedContinuePressId;
                this.subTextKey = this.logInType == LogInType.Facebook ? "facebook_disconnect" : "google_disconnect";
                return;
            default:
                return;
        }
    }

    /**
     * Views of the popup; each has its own animation set in applyScreenState.
     */
    public enum ScreenState {
        LogIn,
        LogOut,
        Successful,
        SignInFail,
        SignOutFail,
        AreYouSure,
        Disconnected
    }

    public enum LogInType {
        Google,
        Facebook
    }

    public final ProviderSet getLoginProviders() {
        // Starts from GameConfig.loginProviders, or "fb,google" when that is unset, then adds each
        // comma-separated entry from LoginManager.savedProviders with value 1, so a saved provider
        // is offered even if the config omits it. Example: config "fb" and saved "google" give fb
        // and google.
        ProviderSet splitToProviderSet = Strings.splitToProviderSet(GameConfig.loginProviders == null ? "fb,google" : GameConfig.loginProviders, ",");
        String savedProviders = LoginManager.savedProviders();
        if (savedProviders != null) {
            String[] split = savedProviders.split(",");
            for (int i = 0; i < split.length; i++) {
                splitToProviderSet.put(split[i], 1);
            }
        }
        return splitToProviderSet;
    }

    public final void selectLoginButtons(ProviderSet providerSet) {
        // Both fb and google, or neither, give the combined login view, and one alone gives its
        // single-provider view. Only the shown provider's press id is updated, so the other keeps
        // its previous value.
        if (providerSet.contains("fb") && providerSet.contains("google")) {
            this.loginEnterAnim = loginEnterId;
            this.loginIdleAnim = loginIdleId;
            this.loginExitAnim = loginExitId;
            this.loginClosePressAnim = loginClosePressId;
            this.googleLoginPressAnim = loginGooglePressId;
            this.fbLoginPressAnim = loginFbPressId;
        } else if (providerSet.contains("fb")) {
            this.loginEnterAnim = loginFbEnterId;
            this.loginIdleAnim = loginFbIdleId;
            this.loginExitAnim = loginFbExitId;
            this.loginClosePressAnim = loginFbClosePressId;
            this.fbLoginPressAnim = loginFbLoginPressId;
        } else if (providerSet.contains("google")) {
            this.loginEnterAnim = loginGoogleEnterId;
            this.loginIdleAnim = loginGoogleIdleId;
            this.loginExitAnim = loginGoogleExitId;
            this.loginClosePressAnim = loginGoogleClosePressId;
            this.googleLoginPressAnim = loginGoogleLoginPressId;
        } else {
            this.loginEnterAnim = loginEnterId;
            this.loginIdleAnim = loginIdleId;
            this.loginExitAnim = loginExitId;
            this.loginClosePressAnim = loginClosePressId;
            this.googleLoginPressAnim = loginGooglePressId;
            this.fbLoginPressAnim = loginFbPressId;
        }
    }

    public final void handleCloseButton() {
        // The flag set for a fail view makes the exit reopen LogIn or LogOut instead of closing
        // the popup.
        this.animator.play(this.currentExitAnim, false);
        ScreenState screenState = this.screenState;
        if (screenState == ScreenState.SignInFail) {
            this.signInFailed = true;
        } else if (screenState == ScreenState.SignOutFail) {
            this.signOutFailed = true;
        }
    }

    public final LoginCallback createLoginCallback() {
        // A cancelled login stores nothing, so signInStep stays 1 until the 15 second timeout
        // turns it into a failure. Success stores 2 and failure 3, and update applies them.
        return new LoginCallback(){

            @Override
            public void onLoginResult(boolean success, boolean cancelled) {
                if (!cancelled) {
                    if (success) {
                        SaveYourProgressPopUp.setSignInStep(SaveYourProgressPopUp.this, 2);
                    } else {
                        SaveYourProgressPopUp.setSignInStep(SaveYourProgressPopUp.this, 3);
                    }
                }
            }

            @Override
            public void onProfileLoaded(HashMap hashMap, Texture texture) {
            }
        };
    }

    public final void handleContinueButton() {
        // Acts on the view's main button: LogOut exits toward AreYouSure, AreYouSure and
        // SignOutFail start a sign-out, SignInFail retries the login with logInType's provider,
        // and Successful and Disconnected simply exit, which closes the popup.
        ScreenState screenState = this.screenState;
        if (screenState == ScreenState.LogOut) {
            this.animator.play(this.currentExitAnim, false);
            this.logOutRequested = true;
        } else if (screenState == ScreenState.AreYouSure) {
            this.signOutStep = 1;
            this.timer.start();
            if (this.logInType == LogInType.Facebook) {
                signOutFacebook();
            } else {
                signOutGoogle();
            }
        } else if (screenState == ScreenState.SignInFail) {
            this.signInStep = 1;
            this.timer.start();
            if (this.logInType == LogInType.Facebook) {
                requestFacebookLogin();
            } else {
                requestGoogleLogin();
            }
        } else if (screenState == ScreenState.SignOutFail) {
            // This retry path, like the first sign-out from AreYouSure, sets signOutStep to 1 and
            // starts the timer, so a missing callback is settled as a failure.
            this.signOutStep = 1;
            this.timer.start();
            if (this.logInType == LogInType.Facebook) {
                signOutFacebook();
            } else {
                signOutGoogle();
            }
        } else {
            this.animator.play(this.currentExitAnim, false);
        }
    }

    public void drawBackground(PolygonSpriteBatch polygonSpriteBatch) {
        // Covers the display with a rectangle reaching 500 units past every edge, from -500 to
        // width + 500 and likewise for height.
        Bitmap.fillRect(polygonSpriteBatch, -500, -500, Display.width + 1000, Display.height + 1000, 0, 0, 0, 210);
    }

    public final void requestFacebookLogin() {
        // Without native login the callback is invoked at once, so signInStep is set before this
        // returns and update shows the result on the next frame; otherwise the callback goes to
        // LoginManager.
        LoginCallback createLoginCallback = createLoginCallback();
        if (!GameUtils.usesNativeLogin()) {
            createLoginCallback.onLoginResult(true, false);
        } else {
            LoginManager.loginWithFacebook(createLoginCallback);
        }
    }

    public final void requestGoogleLogin() {
        // Same pattern as requestFacebookLogin, using the Google login.
        LoginCallback createLoginCallback = createLoginCallback();
        if (!GameUtils.usesNativeLogin()) {
            createLoginCallback.onLoginResult(false, false);
        } else {
            LoginManager.loginWithGoogle(createLoginCallback);
        }
    }

    public final void signOutFacebook() {
        // Success stores step 8 and failure 9; update turns these into the Disconnected or
        // SignOutFail view.
        LoginManager.logOutFacebook(new SignOutCallback(){

            @Override
            public void onSignOutResult(boolean success) {
                SaveYourProgressPopUp.setSignOutStep(SaveYourProgressPopUp.this, success ? 8 : 9);
            }
        });
    }

    public final void signOutGoogle() {
        // Same step mapping for the Google sign-out.
        LoginManager.logOutGoogle(new SignOutCallback(){

            @Override
            public void onSignOutResult(boolean success) {
                SaveYourProgressPopUp.setSignOutStep(SaveYourProgressPopUp.this, success ? 8 : 9);
            }
        });
    }

    /**
     * Used by the anonymous callbacks, which only store the step; update reacts on its next active
     * frame.
     */
    public static void setSignInStep(SaveYourProgressPopUp saveYourProgressPopUp, int step) {
        saveYourProgressPopUp.signInStep = step;
    }

    public static void setSignOutStep(SaveYourProgressPopUp saveYourProgressPopUp, int step) {
        saveYourProgressPopUp.signOutStep = step;
    }

}
