package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.localserver.LocalServer;
import com.taltavik.multispine.ri_spine.BoneRI;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.carrom.ViewCarromMenu;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.ViewCloudSyncConflict;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.testsupport.GameHarness;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The Android start under Robolectric: the real AndroidLauncher brings the extensions
 * up against the local replacement server, and the game it hosts (GameGDX) is driven frame by
 * frame here, since the GL thread never renders on the JVM.
 */
@RunWith(AndroidStartRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = {"com.badlogic.gdx.backends.android"})
public class AndroidStartTest {
    private LocalServer server;
    private ActivityController<AndroidLauncher> controller;

    @Before
    public void startServer() throws Exception {
        server = new LocalServer();
        server.start(0);
        System.setProperty(ExtensionConstants.SERVER_URL_PROPERTY, server.getUrl());
    }

    @After
    public void endStartAndServer() throws Exception {
        endStart();
        server.stop();
    }

    /**
     * Each test is a cold start, but they share one process: this start's remote-config poller
     * (paused while consent is pending) ends here, so that the next start's onCreate does not
     * interrupt it into finishing the next start's remote config.
     */
    private void endStart() throws Exception {
        if (ExtensionManager.remoteConfigExecutor != null) {
            RemoteConfigManager.initialized = true;
            AppInitializeConfig.getInstance().remoteConfigTimeoutMs = 0;
            ExtensionManager.setRcTimerPaused(false);
            ExtensionManager.remoteConfigExecutor.shutdown();
            assertTrue(ExtensionManager.remoteConfigExecutor.awaitTermination(5, TimeUnit.SECONDS));
        }
    }

    /** The device is online; the player's consent is stored or not; the launcher starts. */
    private void launch(boolean consentStored) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        if (consentStored) {
            app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                    .putString("ri_gdpr_consent", "accepted").commit();
        }
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
    }

    /** What the GL thread would do first: GameGDX.create(), with libGDX's natives and a GL stand-in. */
    private void createGame() throws Exception {
        GdxNativesLoader.load();
        Gdx.gl = Gdx.gl20 = GameHarness.standInGL();
        controller.get().getApplicationListener().create();
    }

    /** Frames (and the main looper) until the condition holds. */
    private void renderUntil(BooleanSupplier condition, long timeoutMs, String what) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail(what + " not reached in " + timeoutMs + " ms");
            GameGDX.instance.render();
            shadowOf(controller.get().getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Launch with consent stored, create the game and render until the splash has remote config. */
    private void startWithConsent() throws Exception {
        Game.remoteConfigFetched = false;
        launch(true);
        createGame();
        renderUntil(() -> Game.remoteConfigFetched && RemoteConfigManager.isInitialized(), 20000, "remote config");
    }

    @Test
    public void startWithConsentBringsRemoteConfigOnlineFromTheServer() throws Exception {
        startWithConsent();
        assertEquals(RemoteConfigManager.RemoteConfigState.online, RemoteConfigManager.resolveState());
        assertFalse(server.getRequests("/BackendManager/BackendManager.php").isEmpty());
        assertFalse(ExtensionManager.isRcTimerPaused());
    }

    @Test
    public void startWithoutConsentWaitsUntilThePlayerAccepts() throws Exception {
        Game.remoteConfigFetched = false;
        launch(false);
        createGame();
        long end = System.currentTimeMillis() + 3000;
        renderUntil(() -> System.currentTimeMillis() > end, 5000, "three seconds");
        assertFalse(RemoteConfigManager.isInitialized());
        assertTrue(ExtensionManager.isRcTimerPaused());
        assertTrue(server.getRequests("/BackendManager/BackendManager.php").isEmpty());

        AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(question.isShowing());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        renderUntil(() -> Game.remoteConfigFetched && RemoteConfigManager.isInitialized(), 20000, "remote config after consent");
        assertEquals(RemoteConfigManager.RemoteConfigState.online, RemoteConfigManager.resolveState());
    }

    @Test
    public void remoteConfigDefaultsComeFromTheXmlResource() {
        launch(false);
        // Keys only the xml (res/xml/remote_config_defaults.xml) gives.
        assertEquals("CoinPack1", RemoteConfigManager.getString2("coinPackProductId", null));
        assertEquals("remove_ads", RemoteConfigManager.getString2("removeAdsProductId", null));
    }

    @Test
    public void theStorePageOnADeviceWithoutAStoreAppLeavesTheGameRunning() {
        launch(false);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PlatformService.openStorePage();
        shadowOf(controller.get().getMainLooper()).idle();
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void analyticsEventsReachTheCollectorWhenTheAppGoesToTheBackground() throws Exception {
        startWithConsent();
        renderUntil(() -> RIAnalyticsAgent.isInitialized() && RIAnalyticsAgent.getCachedData() != null
                && RIAnalyticsAgent.getCachedData().contains("ri_session_start"), 10000, "events cached");
        controller.pause();
        renderUntil(() -> server.getReceivedEventNames().contains("ri_session_start"), 10000, "events at the collector");
        assertTrue(server.getReceivedEventNames().contains("ri_remote_config_callback"));
        // An event's parameters carry the day of play counted from the first launch: day 1 on a first start.
        for (JSONObject event : server.getReceivedEvents())
            if (event.optString("eventName").equals("ri_session_start"))
                assertEquals("1", event.getJSONObject("params").optString("day_num"));
    }

    @Test
    public void rewardedVideoFromTheWaterfallRewardsThePlayer() throws Exception {
        startWithConsent();
        renderUntil(() -> AdManager.isAdLoaded("video1"), 10000, "video1 loaded");
        List<String> seen = new ArrayList<>();
        Game.showRewardedAd("coins", new AdEventListener() {
            public void onAdShown() { seen.add("shown"); }
            public void onAdFailed() { seen.add("failed"); }
            public void onAdRewarded() { seen.add("rewarded"); }
            public void onAdClosed() { seen.add("closed"); }
        }, "test");
        // Game.onReturnFromAdEvent tells the listener, then marks the ad as no longer showing.
        renderUntil(() -> seen.contains("closed") && !Game.adIsShowing, 10000, "back from the ad");
        assertEquals(List.of("rewarded", "closed"), seen);
    }

    /**
     * Cloud sync on (the app-init answer): one player's two devices, each with its own coins in
     * the game's store. The second device's start meets the first one's data on the server and
     * keeps its own ("device"); the first device's next start then takes that cloud copy into the
     * running game.
     */
    @Test
    public void aSecondDeviceOfThePlayerKeepsItsOwnDataOrTakesTheCloudCopy() throws Exception {
        JSONObject config = new JSONObject();
        server.stop();
        server = new LocalServer(config, null, null);
        server.start(0);
        System.setProperty(ExtensionConstants.SERVER_URL_PROPERTY, server.getUrl());
        config.put("appInitializeConfig", new JSONObject().put("cloud_sync_config", new JSONObject()
                .put("enabled", true).put("cloudSyncURL", server.getUrl() + "/cloudSync/indexV5.php")));

        startDevice("device-a", 1111);
        renderUntil(() -> server.getCloudData("player-1") != null, 10000, "first device's data on the server");
        startDevice("device-b", 2222);
        choose("button1");
        renderUntil(() -> String.valueOf(CloudSyncManager.lastResponse).contains("\"ok\""), 10000, "device data kept");
        assertEquals("2222", Storage.getString("RC", null));

        startDevice("device-a", 3333);
        choose("button2");
        renderUntil(() -> GameManager.currentView instanceof ViewCarromMenu && PlayerWallet.getBalance(1) == 2222, 20000, "cloud's coins");
    }

    /** A start as the device, with the player's id and the coins in the game's store. */
    private void startDevice(String deviceId, int coins) throws Exception {
        endStart();
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        app.getSharedPreferences("com.taltavik.CarromParty", Context.MODE_PRIVATE).edit()
                .putString("UUID", "player-1").putString("RC", "" + coins).commit();
        startWithConsent();
    }

    /** A tap on the conflict screen's button (bone) once the screen idles. */
    private void choose(String button) throws Exception {
        renderUntil(() -> ExtensionGDX.gameView instanceof ViewCloudSyncConflict && ((ViewCloudSyncConflict) ExtensionGDX.gameView)
                .skeleton.getCurrentAnimation() == ((ViewCloudSyncConflict) ExtensionGDX.gameView).panelIdleEvent, 10000, "conflict screen");
        BoneRI bone = ((ViewCloudSyncConflict) ExtensionGDX.gameView).skeleton.skeleton.findBone(button);
        GameManager.instance.onPointerPressed(0, (int) bone.getX(), (int) bone.getY());
        GameManager.instance.onPointerReleased(0, (int) bone.getX(), (int) bone.getY());
    }

    @Test
    public void purchaseIsAnsweredUnpaidAndGrantsNothing() throws Exception {
        startWithConsent();
        InformationCenter.init();
        float coins = PlayerWallet.getBalance(1);
        InformationCenter.purchaseProduct("CoinPack1", 100, 2, 1);
        renderUntil(() -> InformationCenter.instance.pendingProductId == null, 10000, "purchase answered");
        assertEquals(coins, PlayerWallet.getBalance(1), 0f);
        assertFalse(IAPManager.isAdsRemoved());
    }
}
