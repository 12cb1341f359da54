package com.taltavik.platform;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A sound effect (libGDX Sound) and the instances playing from it. libGDX cannot tell whether an
 * instance still plays, so an instance counts as playing until its length has passed (looping
 * ones until stopped); the length comes from the platform when it knows it.
 */
public class Sound {
    public static java.util.ArrayList<Sound> allSounds = new java.util.ArrayList<Sound>();
    public static HashMap<Integer, Sound> loadedById = new HashMap<Integer, Sound>();
    public static final int DEFAULT_LENGTH_MS = 1000;

    public String path;
    public int options;
    public com.badlogic.gdx.audio.Sound sound;
    public int lengthMs;
    /**
     * Playing instance id to the time it ends (Long.MAX_VALUE while looping).
     */
    public HashMap<Long, Long> playing = new HashMap<Long, Long>();

    public Sound(String path, int options) {
        this.path = path;
        this.options = options;
        sound = Gdx.audio.newSound(LoadResources.file(path));
        int length = PlatformService.platformUtilities != null ? PlatformService.platformUtilities.getSoundLength(path) : -1;
        lengthMs = length > 0 ? length : DEFAULT_LENGTH_MS;
        synchronized (allSounds) {
            allSounds.add(this);
        }
    }

    public static void init() {
        synchronized (allSounds) {
            allSounds.clear();
        }
        loadedById.clear();
    }

    /**
     * Loads a sound for the engine; the id is the path's stringToId, or -1 when it cannot load.
     */
    public static int loadSound(String path) {
        String key = path.replace('\\', '/');
        if (key.startsWith("/"))
            key = key.substring(1);
        int id = PlatformService.stringToId(key);
        if (loadedById.containsKey(id))
            return id;
        try {
            loadedById.put(id, new Sound(key, -1));
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Once a frame: instances past their end stop counting as playing.
     */
    public static void update() {
        long now = System.currentTimeMillis();
        synchronized (allSounds) {
            for (int i = 0; i < allSounds.size(); i++) {
                Iterator<Map.Entry<Long, Long>> it = allSounds.get(i).playing.entrySet().iterator();
                while (it.hasNext()) {
                    if (it.next().getValue() <= now)
                        it.remove();
                }
            }
        }
    }

    public static void disposeAll() {
        synchronized (allSounds) {
            for (int i = 0; i < allSounds.size(); i++)
                allSounds.get(i).sound.dispose();
            allSounds.clear();
        }
        loadedById.clear();
    }

    public long play(float volume, boolean loop, String type) {
        return playWithAttributes(volume, 0, 1, loop, type);
    }

    /**
     * Pitch 0 means normal speed. The type tag of the caller is not used by the player.
     */
    public long playWithAttributes(float volume, float pan, float pitch, boolean loop, String type) {
        if (pitch <= 0)
            pitch = 1;
        long id = loop ? sound.loop(volume, pitch, pan) : sound.play(volume, pitch, pan);
        if (id != -1)
            playing.put(id, loop ? Long.MAX_VALUE : System.currentTimeMillis() + (long) (lengthMs / pitch));
        return id;
    }

    public boolean isPlaying(long id) {
        Long end = playing.get(id);
        return end != null && end > System.currentTimeMillis();
    }

    public void setVolume(long id, float volume) {
        sound.setVolume(id, volume);
    }

    public void setLooping(boolean looping) {
        for (Map.Entry<Long, Long> instance : playing.entrySet()) {
            sound.setLooping(instance.getKey(), looping);
            instance.setValue(looping ? Long.MAX_VALUE : System.currentTimeMillis() + lengthMs);
        }
    }

    public void pause() {
        sound.pause();
    }

    public void resume() {
        sound.resume();
    }

    /**
     * Sound effects cannot jump within an instance; seeking to 0 rewinds by stopping, so the next
     * play starts from the beginning.
     */
    public void seek(long position) {
        if (position == 0)
            stop();
    }

    public void stop() {
        sound.stop();
        playing.clear();
    }

    public void dispose() {
        sound.dispose();
        playing.clear();
        loadedById.values().remove(this);
        synchronized (allSounds) {
            allSounds.remove(this);
        }
    }
}
