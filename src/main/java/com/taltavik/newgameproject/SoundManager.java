/*
 * Keeps a static registry that maps caller-chosen integer sound ids to loaded Sound objects. It
 * uses two dictionaries: soundIds maps each caller id to an id derived from the normalized file
 * path, and sounds maps that path id to one Sound. The loader methods register fixed groups of
 * files through loadSoundWithOptions. The play, loop, pause, seek and query methods resolve a
 * caller id through both maps and act on the Sound they find. Most methods return early while
 * sounds is null, and the play-style methods also refuse when sound is disabled in the player
 * profile. disposeSounds empties both maps, so sounds must be loaded again before they can play.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

public class SoundManager {

    /**
     * Path-derived id to Sound, with one entry per distinct normalized file path.
     */
    public static DictionaryKeyValue sounds;
    /**
     * Caller id to path-derived id; several caller ids can point at the same file and share one
     * Sound.
     */
    public static DictionaryKeyValue soundIds;

    /**
     * Replaces both maps with empty ones, so nothing loaded earlier can be reached through this
     * class afterwards.
     */
    public static void initialize() {
        sounds = new DictionaryKeyValue();
        soundIds = new DictionaryKeyValue();
    }

    public static Sound loadSound(int SoundID, String filePathOrName) {
        // Passes -1 as the options value handed to the Sound constructor.
        return loadSoundWithOptions(SoundID, filePathOrName, -1);
    }

    public static Sound loadSoundWithOptions(int SoundID, String filePathOrName, int options) {
        // Creates the maps lazily, so loading also works when initialize was never called.
        if (sounds == null)
            sounds = new DictionaryKeyValue();
        if (soundIds == null)
            soundIds = new DictionaryKeyValue();
        // Normalizes the path so that different spellings map to one key, e.g.
        // "\audio\gui\gameover" becomes "/audio/gui/gameover", then "audio/gui/gameover", then
        // "audio/gui/gameover.ogg".
        String keyValue = filePathOrName.replace('\\', '/');
        if (keyValue.startsWith("/"))
            keyValue = keyValue.substring(1);
        if (keyValue.endsWith("/"))
            keyValue = keyValue.substring(0, keyValue.length() - 1);
        // This tests contains, not endsWith, so a name such as "a.ogg.bak" is left without a
        // suffix appended.
        if (!keyValue.contains(".ogg")) {
            keyValue += ".ogg";
        }
        int SoundNameID = PlatformService.stringToId(keyValue);
        // The caller id is mapped before any load is attempted, so the mapping stays in place even
        // when the load below fails.
        soundIds.put(SoundID, SoundNameID);

        // the same file is loaded only once and shared by all ids mapped to it
        if (sounds.containsKey(SoundNameID))
            return (Sound) sounds.get(SoundNameID);

        Sound sound = null;
        // A failed load returns null and caches nothing, so a later load of the same path tries
        // again. GdxRuntimeException is always printed; other exceptions are printed only when
        // Game.isRated is false.
        try {
            sound = new Sound(keyValue, options);
            sounds.put(SoundNameID, sound);

        } catch (GdxRuntimeException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            if (!Game.isRated) {
                ex.printStackTrace();
            }
        }
        return sound;
    }


    /**
     * Guards the null map before delegating to getSound, which has no such check of its own.
     */
    public static Sound findSound(int SoundID) {
        if (sounds == null)
            return null;
        return getSound(SoundID);
    }

    public static Sound getSound(int SoundID) {
        // Two-step lookup: caller id to path id through soundIds, then path id to Sound through
        // sounds.
        return (Sound) sounds.get(soundIds.get(SoundID));
    }

    /**
     * Returns false when the maps are not set up or no Sound is found for the caller id; otherwise
     * it asks that Sound about the given instance id.
     */
    public static boolean isSoundPlaying(int SoundID, long soundInstanceID) {
        if (sounds == null)
            return false;
        Sound sound = getSound(SoundID);
        if (sound != null)
            return sound.isPlaying(soundInstanceID);
        return false;
    }

    public static void loadGameOverSound() {
        loadSound(151, "audio/gui/gameover.ogg");
    }

    /**
     * Ids 157, 337, 153 and 152 are also registered by loadMinimalSounds. Because of the
     * shared-file check, loading both groups reads each of those files only once.
     */
    public static void loadCarromAndLudoSounds() {
        SoundManager.loadSound(157, "audio/carrom/click.ogg");

        loadSound(337, "audio/ludo/sfx/tokenOpen.ogg");
        loadSound(335, "audio/ludo/sfx/tokenKill.ogg");
        loadSound(336, "audio/ludo/sfx/tokenAtStar.ogg");
        loadSound(339, "audio/ludo/sfx/tokenEnd.ogg");
        loadSound(153, "audio/ludo/sfx/purchaseComplete.ogg");
        loadSound(152, "audio/ludo/sfx/notEnoughCoins.ogg");
        loadSound(340, "audio/ludo/sfx/timer.ogg");
        loadSound(341, "audio/ludo/sfx/turnArrived.ogg");
        loadSound(338, "audio/ludo/sfx/gameStart.ogg");

        SoundManager.loadSound(1341, "audio/carrom/gameplay/strikerBoardHit1.ogg");
        SoundManager.loadSound(1342, "audio/carrom/gameplay/strikerBoardHit2.ogg");
        SoundManager.loadSound(1343, "audio/carrom/gameplay/strikerMove.ogg");
        SoundManager.loadSound(1344, "audio/carrom/gameplay/strikerPlayerPositionMove.ogg");
        SoundManager.loadSound(1345, "audio/carrom/gameplay/strikerReady.ogg");

        SoundManager.loadSound(1349, "audio/carrom/gameplay/wrongTokenPotted.ogg");
        SoundManager.loadSound(1350, "audio/carrom/gameplay/tokenPotted.ogg");
        SoundManager.loadSound(1363, "audio/carrom/gameplay/tokenPotted1.ogg");
        SoundManager.loadSound(1364, "audio/carrom/gameplay/tokenPotted2.ogg");

        SoundManager.loadSound(1351, "audio/carrom/gameplay/queenCovered.ogg");
        SoundManager.loadSound(1352, "audio/carrom/gameplay/tokenBoardHit.ogg");
        SoundManager.loadSound(1353, "audio/carrom/gameplay/tokenBoardHit2.ogg");
        SoundManager.loadSound(1354, "audio/carrom/gameplay/tokenBoardHit3.ogg");

        SoundManager.loadSound(1355, "audio/carrom/gameplay/foul.ogg");
        SoundManager.loadSound(1356, "audio/carrom/gameplay/tokenMove.ogg");
        SoundManager.loadSound(1346, "audio/carrom/gameplay/strikerTokenHit.ogg");
        SoundManager.loadSound(1357, "audio/carrom/gameplay/strikerTokenHit2.ogg");
        SoundManager.loadSound(1358, "audio/carrom/gameplay/strikerTokenHit3.ogg");

        SoundManager.loadSound(1348, "audio/carrom/gameplay/tokenTokenHit.ogg");
        SoundManager.loadSound(1359, "audio/carrom/gameplay/tokenTokenHit2.ogg");
        SoundManager.loadSound(1360, "audio/carrom/gameplay/tokenTokenHit3.ogg");

        SoundManager.loadSound(1347, "audio/carrom/gameplay/tokenScored.ogg");
        SoundManager.loadSound(1361, "audio/carrom/gameplay/powerupSpawned.ogg");

        loadSound(1362, "audio/carrom/queenPotted.ogg");


        loadSound(925, "audio/ludo/sfx/firework.ogg");
        loadSound(160, "audio/carrom/timer.ogg");
        loadSound(161, "audio/carrom/back.ogg");
    }

    public static void loadMinimalSounds() {
        SoundManager.loadSound(157, "audio/carrom/click.ogg");
        SoundManager.loadSound(337, "audio/ludo/sfx/tokenOpen.ogg");

        SoundManager.loadSound(153, "audio/ludo/sfx/purchaseComplete.ogg");
        SoundManager.loadSound(152, "audio/ludo/sfx/notEnoughCoins.ogg");

    }


    public static void loadNoSounds() {

    }

    public static void loadVictorySounds() {
        SoundManager.loadSound(367, "audio/gui/incrementing.ogg");
        SoundManager.loadSound(Constants.SOUND.VICTORY, "audio/victory.ogg");
    }

    public static void loadBulletHitSound() {
        SoundManager.loadSound(229, "audio/surrounding/bulletHit.ogg");
    }

    public static void loadEmptySounds() {
    }

    public static void loadExplosionSound() {
        SoundManager.loadSound(VFX.SMALL_BLAST, "audio/explosion/smallExplosion.ogg");
    }

    public static void loadCharacterSounds() {
        // The characters' sound files are listed nowhere in this program.
    }

    /**
     * The gameplay's game-over, victory, bullet-hit and explosion sounds.
     */
    public static void loadGameplaySounds() {
        loadGameOverSound();
        loadVictorySounds();
        loadBulletHitSound();
        loadExplosionSound();
    }

    public static void loadCommentarySounds() {
        // The commentary's sound files are listed nowhere in this program.
    }

    /**
     * Walks the path-keyed map, so a Sound shared by several caller ids is stopped once.
     */
    public static void stopAllSounds() {
        if (sounds == null) {
            return;
        }
        Object[] enemyList = sounds.getAllValues();
        for (Object o : enemyList) {
            ((Sound) o).stop();
        }
    }

    public static long playSound(int soundID, float volume, boolean loop) {
        return playSoundWithOptions(soundID, volume, loop, null);
    }

    public static long playSoundWithOptions(int soundID, float volume, boolean loop, String type) {
        // Checks run in order: screen and maps first, then the profile setting, then the lookup.
        // Each refusal returns -1; otherwise the method returns whatever Sound.play returns.
        Screen currentScreen = ViewGameplay.currentScreen;
        // sounds are not played while the screen with id 400 is shown
        boolean isTransitionScreen = currentScreen != null && currentScreen.screenId == 400;
        if (sounds == null || isTransitionScreen) {
            return -1;
        }
        if (!PlayerProfile.isSoundEnabled()) {
            return -1;
        }
        Sound sound = getSound(soundID);
        if (sound != null) {
            return sound.play(volume, loop, type);
        }
        return -1;
    }

    public static void setSoundLooping(int soundID, final boolean looping) {
        Screen currentScreen = ViewGameplay.currentScreen;
        boolean isTransitionScreen = currentScreen != null && currentScreen.screenId == 400;
        if (sounds == null || isTransitionScreen) {
            return;
        }

        if (!PlayerProfile.isSoundEnabled()) {
            return;
        }

        final Sound sound = getSound(soundID);
        if (sound != null) {
            // The looping change is deferred through GameGDX.postRunnable and is not applied
            // inside this call. The captured Sound and flag are final so the anonymous Runnable
            // can use them.
            GameGDX.postRunnable(new Runnable() {
                @Override
                public void run() {
                    sound.setLooping(looping);
                }
            });
        }
    }

    public static void playSoundLooped(int soundID, boolean loop) {
        // Plays at volume 1 with pan 0 and pitch 0.
        playSoundWithAttributes(soundID, loop, 1, 0, 0);
    }

    public static void playSoundWithAttributes(int soundID, final boolean loop, final float volume, final float pan, final float pitch) {
        Screen currentScreen = ViewGameplay.currentScreen;
        boolean isTransitionScreen = currentScreen != null && currentScreen.screenId == 400;
        if (sounds == null || isTransitionScreen) {
            return;
        }
        if (!PlayerProfile.isSoundEnabled()) {
            return;
        }
        final Sound sound = getSound(soundID);
        if (sound != null) {
            // Playback is deferred the same way, so unlike playSoundWithOptions no instance id
            // comes back to the caller.
            GameGDX.postRunnable(new Runnable() {
                @Override
                public void run() {
                    sound.playWithAttributes(volume, pan, pitch, loop, null);
                }
            });
        }
    }

    public static long playSoundIfAudible(int soundID, float volume, boolean loop, String type) {
        // Skips only silent one-shot sounds. For example, volume 0 with loop false returns -1
        // without any lookup, while volume 0 with loop true still starts the sound.
        if (volume == 0 && !loop) {
            return -1;
        }
        return playSoundWithOptions(soundID, volume, loop, type);
    }

    /**
     * Disposes each Sound, clears both maps and then calls Sound.disposeAll, only printing its
     * exceptions. The maps stay non-null, so later loads refill them.
     */
    public static void disposeSounds() {
        if (sounds == null) {
            return;
        }
        Object[] enemyList = sounds.getAllValues();
        for (int i = 0; i < enemyList.length; i++) {
            ((Sound) enemyList[i]).dispose();
        }
        sounds.clear();
        soundIds.clear();
        try {
            Sound.disposeAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike stopAllSounds and pauseAllSounds, this loop skips null entries.
     */
    public static void resumeAllSounds() {
        if (sounds == null) {
            return;
        }
        Object[] enemyList = sounds.getAllValues();
        for (Object o : enemyList) {
            Sound sound = (Sound) o;
            if (sound != null) {
                sound.resume();
            }
        }
    }

    /**
     * Pauses the Sound shared by every caller id that maps to the same file.
     */
    public static void pauseSound(int SoundID) {

        if (sounds == null) {
            return;
        }

        Sound sound = getSound(SoundID);
        if (sound != null) {
            sound.pause();
        }
    }

    /**
     * Seeks the shared Sound for this caller id; any other ids mapped to the same file see the
     * same change.
     */
    public static void seekSound(int SoundID, long seek) {

        if (sounds == null) {
            return;
        }

        Sound sound = getSound(SoundID);
        if (sound != null) {
            sound.seek(seek);
        }
    }

    /**
     * Pauses each loaded Sound once, walking the path-keyed map.
     */
    public static void pauseAllSounds() {

        if (sounds == null) {
            return;
        }

        Object[] soundsToPause = sounds.getAllValues();

        for (int i = 0; i < soundsToPause.length; i++) {

            ((Sound) soundsToPause[i]).pause();

        }
    }

    /**
     * Pairs an id with an end time; toString gives " ID = 5 endTime 2.5" when idTime is 5 and
     * endTimeTime is 2.5.
     */
    public static class SoundTime {
        public int idTime;
        public double endTimeTime;

        @Override
        public String toString() {
            return " ID = " + idTime + " endTime " + endTimeTime;
        }
    }
}
