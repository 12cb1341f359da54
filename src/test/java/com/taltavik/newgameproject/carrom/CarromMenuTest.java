/*
 * Drives the real game frame by frame through the harness to the Carrom menu (view 535) and acts
 * on it as a user would, with taps at the centres of named Spine bounding boxes, key presses and
 * raw pointer events, then reads back the menu's fields, the wallet, the profile and Storage. Each
 * test first waits for the menu; openMenu writes the skill shots flag and rebuilds the view, so
 * what a test leaves in Storage or the wallet carries into later views. hudTextAtBones swaps the
 * game's HUD font for a recording subclass for one frame, and centreOf turns a named box into a
 * tap point that CarromModesTest uses too.
 */
package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenPuckSelect;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.CarromMenuTabScreen;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;
import com.taltavik.testsupport.GameHarness;
import org.junit.Test;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The desktop start up to the Carrom menu, the menu's HUD, tabs and settings as a user meets them, and what is saved. */
public class CarromMenuTest {
    private final GameHarness game = GameHarness.get();

    @Test
    public void startShowsTheMenuWithTheWalletsCoinsAndATabTapSwitchesTheTab() throws Exception {
        // The wait names what it waits for, so a start that never reaches the menu fails with
        // "Carrom menu" in its message.
        game.framesUntil(() -> GameManager.currentView != null && GameManager.currentView.viewId == 535, 600, "Carrom menu");
        // viewsSeen holds the view ids in the order they were shown, so index 0 is the first view
        // of the start.
        assertEquals("the start shows the splash first", 516, (int) game.viewsSeen.get(0));

        // The HUD draws the wallet's coins at its coins bone and its gems at the gems bone, and follows the wallet.
        game.frames(12);
        // Index 1 is the coins balance and index 0 the gems balance, as the asserts against the
        // "coins" and "gems" bone text below show.
        float coins = game.call(() -> PlayerWallet.getBalance(1));
        float gems = game.call(() -> PlayerWallet.getBalance(0));
        game.run(() -> {
            PlayerWallet.addCurrency(1500, 1);
            PlayerWallet.addCurrency(25, 0);
        });
        // Both credits are already in the wallet when hudTextAtBones draws its one frame, so the
        // text it records must include them.
        Map<String, String> drawn = hudTextAtBones();
        // For example, a balance of 2000 plus 1500 must be drawn as "3,500".
        assertEquals(grouped(coins + 1500), drawn.get("coins"));
        assertEquals(grouped(gems + 25), drawn.get("gems"));

        // A returning player (the skill shots tutorial done) opens the menu again: the balance comes back from storage.
        ViewCarromMenu first = menu();
        openMenu(game, true);
        assertNotSame(first, menu());
        // The new instance still shows the credit, so the balance it reads holds the 1500 added to
        // the old one.
        assertEquals(grouped(coins + 1500), hudTextAtBones().get("coins"));

        // A tap on the lucky box tab, where the dock skeleton has its box, selects tab 1 and slides its page in.
        float[] tab = game.call(() -> centreOf(menu().mainCollision, "lucky_box"));
        game.tap(tab[0], tab[1]);
        assertEquals(1, (int) game.call(() -> menu().selectedTab));
        assertEquals(ViewCarromMenu.selectLuckyBoxState, (int) game.call(() -> menu().mainSkeleton.animationId));
        game.frames(90);
        // After 90 frames the lucky box page has slid to offset 0 and the home page out to -1,
        // each within 0.05.
        assertEquals(0f, game.call(() -> ((CarromMenuTabScreen) menu().menuScreens.get(1)).offset), 0.05f);
        assertEquals(-1f, game.call(() -> ((CarromMenuTabScreen) menu().menuScreens.get(0)).offset), 0.05f);

        float[] home = game.call(() -> centreOf(menu().mainCollision, "home_box"));
        // The tap lands 40 px right of home_box's centre, still inside the box, as the switch back
        // to tab 0 shows.
        game.tap(home[0] + 40, home[1]);
        assertEquals(0, (int) game.call(() -> menu().selectedTab));

        // On the home tab the emoji and pucks buttons take a tap as their click and open their screens.
        for (boolean emoji : new boolean[]{true, false}) {
            // Emoji goes first, then pucks; each button is tapped at its own x and y.
            GUIObjectAnimated button = game.call(() -> emoji ? menu().emojiButton : menu().puckButton);
            game.tap(button.x, button.y);
            // The screen the tap opened must be the top of activeScreens.
            assertSame(game.call(() -> emoji ? menu().emojiScreen : menu().puckSelectScreen), game.call(() -> menu().activeScreens.peek()));
            // Key 131 closes it, leaving activeScreens empty, so the pucks button is tapped with
            // nothing open over the home tab.
            game.key(131);
            assertEquals(0, (int) game.call(() -> menu().activeScreens.size()));
        }
    }

    @Test
    public void firstRunTutorialTakesTheTapsAndSettingsTogglesPersist() {
        game.framesUntil(() -> GameManager.currentView != null && GameManager.currentView.viewId == 535, 600, "Carrom menu");

        // Until skill shots was clicked, the game mode page's tutorial takes every tap: a tab tap changes nothing.
        openMenu(game, false);
        assertTrue(game.call(() -> menu().gameModeScreen.isPopupShowing()));
        float[] tab = game.call(() -> centreOf(menu().mainCollision, "luckyshots_box"));
        game.tap(tab[0], tab[1]);
        assertEquals(0, (int) game.call(() -> menu().selectedTab));

        // The setting button opens the panel once its press animation ends; each toggle flips once and is stored.
        openMenu(game, true);
        // The current settings are read first and the asserts expect their negation, so the test
        // holds however an earlier run left them.
        boolean sound = game.call(PlayerProfile::isSoundEnabled);
        boolean music = game.call(PlayerProfile::isMusicEnabled);
        float[] setting = game.call(() -> centreOf(menu().topCollision, "setting_box"));
        game.tap(setting[0], setting[1]);
        game.framesUntil(() -> menu().settingsSkeleton.animationId == ViewCarromMenu.idlePanelState, 120, "settings panel open");

        float[] soundBox = game.call(() -> centreOf(menu().settingsCollision, "sound_box"));
        // The second tap comes right after the first; the assert that sound is flipped shows only
        // one of the two was taken.
        game.tap(soundBox[0], soundBox[1]);
        game.tap(soundBox[0], soundBox[1]);
        game.framesUntil(() -> menu().settingsSkeleton.animationId == ViewCarromMenu.idlePanelState, 120, "sound toggled");
        assertEquals(!sound, game.call(PlayerProfile::isSoundEnabled));
        // The stored value is the boolean's string form, "true" or "false", under SOUND_ENABLED.
        assertEquals("" + !sound, game.call(() -> Storage.getString("SOUND_ENABLED", "")));

        float[] musicBox = game.call(() -> centreOf(menu().settingsCollision, "music_box"));
        game.tap(musicBox[0], musicBox[1]);
        game.framesUntil(() -> menu().settingsSkeleton.animationId == ViewCarromMenu.idlePanelState, 120, "music toggled");
        assertEquals(!music, game.call(PlayerProfile::isMusicEnabled));
        assertEquals("" + !music, game.call(() -> Storage.getString("MUSIC_ENABLED", "")));

        // The same setting box closes the panel again.
        game.tap(setting[0], setting[1]);
        game.framesUntil(() -> menu().settingsSkeleton.animationId == ViewCarromMenu.blankState, 120, "settings panel closed");
        // Once the panel has played its blank state, its collision no longer holds the sound box's
        // point, so taps there reach nothing in the panel.
        assertFalse(game.call(() -> menu().settingsCollision.isPointInside(soundBox[0], soundBox[1])));
    }

    @Test
    public void aWalletCreditIsInThePreferencesFileOnceTheGameGoesToTheBackground() {
        game.framesUntil(() -> GameManager.currentView != null && GameManager.currentView.viewId == 535, 600, "Carrom menu");
        // The credit, the pause and the resume run in one call, so the file below is read only
        // after pause has run.
        float coins = game.call(() -> {
            PlayerWallet.addCurrency(150, 1);
            GameGDX.instance.pause();
            GameGDX.instance.resume();
            return PlayerWallet.getBalance(1);
        });
        // A fresh HeadlessPreferences over the harness's directory reads what is on disk, not
        // Storage's copy in memory.
        Preferences file = new HeadlessPreferences("com.taltavik.CarromParty", game.preferencesDirectory);
        // The stored string must parse to exactly the balance (delta 0); a missing key reads "0"
        // and fails unless the balance is 0.
        assertEquals(coins, Float.parseFloat(file.getString("RC", "0")), 0f);
        // The 150 is taken back so later tests see the balance they would have had.
        game.run(() -> PlayerWallet.addCurrency(-150, 1));
    }

    @Test
    public void theBundlesPreloadedInTheLastRunAreKnownAgainAtTheNextStart() {
        game.run(() -> {
            Gdx.files.local("assets_bundles_extracted").mkdirs();
            // The stored format is name,version pairs joined by "|": "maps_a,1|maps_b,2" loads as
            // maps_a to "1" and maps_b to "2".
            Storage.putString("preloaded_assets_bundles", "maps_a,1|maps_b,2");
            AssetsBundleManager.loadBundleState();
            assertEquals("1", AssetsBundleManager.preloadedBundles.get("maps_a"));
            assertEquals("2", AssetsBundleManager.preloadedBundles.get("maps_b"));
            // The key and the folder are removed and the state is loaded again, so later tests
            // start without these two bundles.
            Storage.remove("preloaded_assets_bundles");
            Gdx.files.local("assets_bundles_extracted").deleteDirectory();
            AssetsBundleManager.loadBundleState();
        });
    }

    @Test
    public void aQuickFlickOverThePuckListScrollsItAndPressesNoPuck() {
        game.framesUntil(() -> GameManager.currentView != null && GameManager.currentView.viewId == 535, 600, "Carrom menu");
        openMenu(game, true);
        GUIObjectAnimated puckButton = game.call(() -> menu().puckButton);
        game.tap(puckButton.x, puckButton.y);
        // Sixty frames let the puck screen appear before its buttons are measured.
        game.frames(60);
        ScreenPuckSelect pucks = game.call(() -> menu().puckSelectScreen);
        float[] at = game.call(() -> {
            for (ScreenPuckSelect.PuckSelectButton button : pucks.buttons) {
                float[] centre = centreOf(button.collision, button.collision.getBounds().getBoundingBoxes().get(0).getName());
                // The press goes 300 px above the centre, so the centre must sit more than 300 px
                // below the top bone for the press to land inside the list, and 20 px above the
                // bottom bone.
                if (centre[1] > pucks.topBone.getWorldY() + 300 && centre[1] < pucks.bottomBone.getWorldY() - 20) return centre;
            }
            throw new AssertionError("no puck in the tap band");
        });

        // One 300 px move down in a single event: the release over a puck ends a drag, not a tap.
        game.run(() -> GameManager.instance.onPointerPressed(0, (int) at[0], (int) at[1] - 300));
        game.run(() -> GameManager.instance.onPointerDragged(0, (int) at[0], (int) at[1]));
        game.run(() -> GameManager.instance.onPointerReleased(0, (int) at[0], (int) at[1]));
        game.frames(1);
        // No button's skeleton may be playing its press animation after the drag.
        for (ScreenPuckSelect.PuckSelectButton button : pucks.buttons) {
            assertNotEquals(button.pressAnim, (int) game.call(() -> button.skeleton.animationId));
        }
        // Key 131 closes the puck screen, so later tests find the menu with nothing open.
        game.key(131);
    }

    private ViewCarromMenu menu() {
        // The cast holds only while the menu is the current view; on any other view it throws
        // ClassCastException.
        return (ViewCarromMenu) GameManager.currentView;
    }

    /** Stores whether the skill shots tutorial was done, as its level does, and builds the menu anew through the game. */
    static void openMenu(GameHarness game, boolean skillShotsClicked) {
        game.run(() -> {
            Storage.putString("SKILL_SHOTS_CLICKED", "" + skillShotsClicked);
            Game.changeView(535);
        });
        // Twelve frames let the new view take over before its id is checked.
        game.frames(12);
        assertEquals(535, game.viewId());
    }

    /** The text the menu's own paint draws at the HUD's coins and gems bones during one frame. */
    private Map<String, String> hudTextAtBones() throws Exception {
        Map<String, String> drawn = new HashMap<>();
        GameFont hudFont = game.call(() -> Game.carromHudFont);
        // The recorder is built through game.call with the HUD font's own path, so it draws the
        // same glyphs as the font it stands in for.
        GameFont recorder = game.call(() -> new GameFont("fonts/carrom/hudFont/fonts") {
            @Override
            public void drawString(PolygonSpriteBatch batch, String text, float x, float y, float textScale) {
                for (String name : new String[]{"coins", "gems"}) {
                    Bone bone = name.equals("coins") ? menu().coinsBone : menu().gemsBone;
                    // bone.n() and bone.o() are compared to the draw position with exact float
                    // equality, so only text drawn at exactly those values is recorded.
                    if (bone.n() == x && bone.o() == y) drawn.put(name, text);
                }
                // The text is still drawn, so the frame renders as it would with the real font.
                super.drawString(batch, text, x, y, textScale);
            }
        });
        game.run(() -> Game.carromHudFont = recorder);
        try {
            game.frames(1);
        } finally {
            game.run(() -> Game.carromHudFont = hudFont);
        }
        return drawn;
    }

    private static String grouped(float amount) {
        // The amount is truncated, then grouped with US commas: 2500.9 gives "2,500".
        return String.format(Locale.US, "%,d", (int) amount);
    }

    /**
     * Returns the mean of the box polygon's vertices, which CarromModesTest also uses for its
     * taps; a name with no box throws an AssertionError.
     */
    static float[] centreOf(CollisionSpine collision, String boxName) {
        for (BoundingBoxAttachment box : collision.getBounds().getBoundingBoxes()) {
            if (!box.getName().equals(boxName)) continue;
            FloatArray polygon = collision.getBounds().getPolygon(box);
            float x = 0, y = 0;
            // The polygon holds x,y pairs, so size counts two floats per vertex and the sums are
            // divided by size/2; a 10 by 10 square from (0,0) gives sums 20 and 20 over 8 floats,
            // so (5, 5).
            for (int i = 0; i < polygon.size; i += 2) {
                x += polygon.items[i];
                y += polygon.items[i + 1];
            }
            return new float[]{x * 2 / polygon.size, y * 2 / polygon.size};
        }
        throw new AssertionError("no box " + boxName);
    }
}
