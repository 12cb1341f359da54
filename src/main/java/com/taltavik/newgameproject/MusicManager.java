package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.taltavik.newgameproject.player.PlayerProfile;

/**
 * Plays one background music at a time. Tracks are chosen by id (1 is the menu music) or given as
 * a file path; nothing plays while the player has music switched off.
 */
public class MusicManager {
    public static final String[] TRACK_PATHS = {null, "audio/carrom/music/menuMusic.ogg"};

    public static Music music;
    public static String loadedPath;
    public static int selectedTrack = -1;
    public static float volume = 1.0f;
    public static boolean looping = true;

    public static void selectTrack(int trackId) {
        selectedTrack = trackId;
    }

    public static void playMusic(int trackId) {
        selectTrack(trackId);
        playMusic();
    }

    /**
     * Plays (or resumes) the selected track, or the last file given by path.
     */
    public static void playMusic() {
        if (!PlayerProfile.isMusicEnabled()) {
            return;
        }
        String path = loadedPath;
        if (selectedTrack > 0) {
            path = TRACK_PATHS[selectedTrack];
        }
        if (path == null) {
            return;
        }
        start(path);
    }

    /**
     * Plays the file at the given volume; loops -1 repeats it forever, 1 plays it once.
     */
    public static void playMusic(float volume, String path, int loops) {
        MusicManager.volume = volume;
        looping = loops != 1;
        selectedTrack = -1;
        if (!PlayerProfile.isMusicEnabled()) {
            deallocate();
            loadedPath = path;
            return;
        }
        start(path);
    }

    private static void start(String path) {
        try {
            if (music == null || !path.equals(loadedPath)) {
                deallocate();
                music = Gdx.audio.newMusic(Gdx.files.internal(path));
                loadedPath = path;
            }
            music.setVolume(volume);
            music.setLooping(looping);
            if (!music.isPlaying()) {
                music.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isPlaying() {
        return music != null && music.isPlaying();
    }

    public static void pauseMusic() {
        if (music != null) {
            music.pause();
        }
    }

    public static void stopMusic() {
        if (music != null) {
            music.stop();
        }
    }

    /**
     * Stops the music if the given track is the selected one, and clears the selection.
     */
    public static void stop(int trackId) {
        if (selectedTrack == trackId) {
            stopMusic();
            selectedTrack = -1;
        }
    }

    /**
     * Follows the player's music switch: plays when on, stops when off.
     */
    public static void refreshMusic() {
        if (PlayerProfile.isMusicEnabled()) {
            playMusic();
        } else {
            stopMusic();
        }
    }

    public static void deallocate() {
        if (music != null) {
            music.stop();
            music.dispose();
        }
        music = null;
        loadedPath = null;
    }
}
