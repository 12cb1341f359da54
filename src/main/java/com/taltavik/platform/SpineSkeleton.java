/*
 * Wraps a skeleton and its animation state so that animations can be played by integer id, with
 * their loops counted, and so that animation events become camera effects, touches, confetti, slow
 * motion and sounds. The constructor builds the skeleton, the state data and the animation state,
 * and registers a listener: its callback c sends events to handleEvent, and its callback d feeds
 * handleLoop. Each call to update or updateWithDelay advances the state, applies it, hands any
 * pending completion to the listener and now and then refreshes sound volumes. playingSounds is
 * shared by the play, stop and volume paths, and it exists only when the resources carry sound
 * groups. An animation must be set before the time getters and setters are used.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.ConfettiGenerator;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ViewOptimization;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenCarromWinner;
import com.taltavik.newgameproject.views.ViewGameplay;

public class SpineSkeleton
{
    public static boolean debugEnabled;


    /**
     * Shared by every instance for the static draw helpers. Each constructor reads it again from
     * GameGDX.instance.
     */
    public static SkeletonRenderer renderer = GameGDX.instance.skeletonRenderer;

    public TextureAtlas atlas;
    public Skeleton skeleton;

    public AnimationStateData stateData;
    public AnimationState animationState;


    /**
     * These two values multiply into the fixed frame step in advanceTime. Both start at 1.
     */
    public float timeScale, speedMultiplier;
    public AnimationEventListener listener;
    /**
     * When spawnEnabled is false, events with value 783 or 786 are dropped before any camera
     * effect plays.
     */
    public boolean spawnEnabled;
    /**
     * When autoUpdate is true, update calls skeleton.K() before it advances the animation.
     */
    public boolean autoUpdate;
    public SkeletonJson json;

    /**
     * animationId is the id last passed to playAnimation, and handleLoop ignores completions for
     * any other animation. A loopCount of -1 plays the animation without end. loopIteration counts
     * the runs that have completed.
     */
    public int animationId;
    public int loopCount;
    public int loopIteration;
    /**
     * Set by handleLoop when the last loop ends. The next update clears it and only then calls the
     * listener, so completion is reported after the pose is applied.
     */
    public boolean completePending;
    public boolean paused = false;
    public boolean disposed = false;

    public int updateCounter = 0;
    public boolean playSoundEnabled = true;
    /**
     * Set only by setListener, when the listener is an Entity. It supplies the volume, the
     * visibility bounds and the sound index kept by useConsistentSound.
     */
    public Entity entity;


    /**
     * Maps each sound id to the playback id of its latest instance.
     */
    public DictionaryKeyValue playingSounds;


    /**
     * Keyed by the event value. Holds the SpineEventData that decides between slow motion, playing
     * a sound and stopping a sound.
     */
    public DictionaryKeyValue eventDataMap;

    /**
     * Key 1 holds an int[][] of sound ids that onAnimationInterrupted stops.
     */
    public DictionaryKeyValue soundGroups;
    public String listenerName;
    public String skeletonPath;
    public SkeletonResources resources;
    public boolean finished;
    public static void prepare()
    {

    }

    public static void drawAtOrigin(PolygonSpriteBatch batch, Skeleton skele)
    {
        drawSkeleton(batch, skele, Point.ZERO, false);
    }

    public static void drawAt(PolygonSpriteBatch batch, Skeleton skele, Point aPosition)
    {
        drawSkeleton(batch, skele, aPosition, false);
    }

    /**
     * Every static draw helper passes through here, so the ViewOptimization.skipRendering flag
     * skips all skeleton drawing at once.
     */
    public static void drawSkeleton(PolygonSpriteBatch batch, Skeleton skeleton, Point position, boolean invertY)
    {
        if (ViewOptimization.skipRendering)
            return;
        renderer.c(batch, skeleton, position, invertY);
    }


    public static void drawAtOriginFlag(PolygonSpriteBatch batch, Skeleton skele, boolean invertY)
    {
        drawSkeleton(batch, skele, Point.ZERO, invertY);
    }

    // ANIMATION MIXING

    public void setMixBetween(Animation from, Animation to, float duration)
    {
        stateData.c(from, to, duration);
    }

    public void setMixByName(String from, String to, float duration)
    {
        stateData.b().b(from);
        // Any exception from the named mix is printed and not rethrown, so a bad name does not
        // stop the caller.
        try
        {
            stateData.d(from, to, duration);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    // ANIMATION TIME

    /*
     * Sets the elapsed time, in seconds, for this animation.
     */
    public void setAnimationTime(float time)
    {
        // Only track 0 is used.
        AnimationState.TrackEntry entry = animationState.m(0);

        // A null entry raises the exception, so playAnimation must have run before the time can be
        // set.
        if(entry == null)
        {
            throw new RuntimeException("Set animation needs to be called before setting time");
        }
        else
        {
            setEntryTime(time, entry);
        }


    }

    public final void setEntryTime(float time, AnimationState.TrackEntry entry)
    {
        entry.e(time);
    }

    /**
     * Set the new animation time scale for playback
     * @param scale  new timeScale.
     */
    public void setTimeScale(float scale)
    {
        // The absolute value is stored, so a negative scale plays forward: -2 becomes 2.
        timeScale = Math.abs(scale);
    }

    /**
     * Only an entry whose command is START_SLOW_MOTION starts slow motion. It then returns true,
     * so handleEvent ends before the listener is told. An event value of 0 is never looked up.
     */
    public final boolean handleSlowMotionEvent(float eventVal)
    {
        if(eventDataMap!=null && eventVal != 0 && eventDataMap.containsKey(eventVal))
        {
            SpineEventData eventData = (SpineEventData) eventDataMap.get(eventVal);
            if(eventData.command == SpineEventData.Command.START_SLOW_MOTION)
            {
                ViewGameplay.startSlowMotion(eventData.slowMotionScale, eventData.slowMotionDuration, eventData.slowMotionDelay);
                return true;
            }
        }
        return false;
    }

    public void stopAllSounds()
    {
        if(playingSounds == null)
        {
            return;
        }
        // Each entry with a playback id is passed to SoundManager.seekSound and then removed
        // through the iterator, so the map is not changed behind the loop. Entries with a null
        // value stay.
        Iterator keyIt = playingSounds.keys();
        while( keyIt.hasNext() )
        {
            final Integer key = (Integer) keyIt.next();
            Long value = (Long) playingSounds.get( key );
            if(value!=null)
            {
                SoundManager.seekSound(key,value);
                keyIt.remove();
            }
        }
    }



    public void update()
    {
        // With ViewOptimization.skipUpdate set, no skeleton advances or reports events.
        if(ViewOptimization.skipUpdate)
            return;
        if (autoUpdate)
            skeleton.K();

        // The animation advances before it is applied, so the pose shows this frame's time.
        advanceTime();
        applyAnimation();
        if (Debug.enabled)
        {
            DebugScreenDisplay.skeletonUpdateCount++;
            DebugScreenDisplay.addSkeletonListener(listener);
        }

        if (completePending)
        {
            completePending = false;
            if (listener != null)
                listener.animationStateCompleteOfSkeleton(animationId);
        }
        // Sound volumes are refreshed every 30 updates.
        if(++updateCounter > 30)
        {
            updateSoundVolumes();
            updateCounter=0;
        }
    }

    /**
     * Advances once every delay+1 calls, and each advance is still one fixed step, so playback
     * slows. With delay 2, delayCounter goes 0→1→2, and the third call resets it and advances.
     * skeleton.K() runs on every call, whatever autoUpdate and skipUpdate hold.
     */
    public void updateWithDelay(int delay)
    {
        skeleton.K();
        if(this.delayCounter >= delay)
        {
            this.delayCounter = 0;
            advanceTime();
            applyAnimation();

            if (Debug.enabled)
            {
                DebugScreenDisplay.skeletonUpdateCount++;
                DebugScreenDisplay.addSkeletonListener(listener);
            }

            if (completePending)
            {
                completePending = false;
                if (listener != null)
                    listener.animationStateCompleteOfSkeleton(animationId);
            }

            // Sound volumes are refreshed every 30 updates.
            if(++updateCounter > 30)
            {
                updateSoundVolumes();
                updateCounter=0;
            }
        }
        else
        {
            this.delayCounter++;
        }
    }
    public int delayCounter;

    /**
     * Runs only when there is an entity. Entries whose instance has stopped are dropped, and each
     * one still playing is set to entity.volume.
     */
    public final void updateSoundVolumes()
    {
        if(playingSounds != null && entity != null)
        {
            Iterator keyIt = playingSounds.keys();
            while( keyIt.hasNext() )
            {
                final Integer key = (Integer) keyIt.next();
                final int soundID = key;
                final long id =  (Long)playingSounds.get( key );
                Sound sound = SoundManager.findSound(soundID);
                final float vol = entity.volume;
               if(!sound.isPlaying(id))
                {
                    keyIt.remove();
                }
                else
               {
                   sound.setVolume(id, vol);
               }

            }
        }
    }

    /**
     * Advances change in Skeleton state by time of frame, updates current state.
     */
    public void advanceTime()
    {
        // The step is a fixed 1/60 s rather than real frame time. For example, timeScale 1 and
        // speedMultiplier 2 give 1/30 s per call.
        animationState.t( timeScale *(1/60f)*speedMultiplier );


    }
    /**
     * Repeats current animation and restarts its playtime for a set number of loops or indefinitely.
     */
    public void handleLoop(int animation, int track)
    {
        // Called from the listener's callback d. Endless loops (-1) and other animations are
        // ignored. With loopCount 3, the first and second completions restart the animation on
        // track 0 with looping off, and the third sets completePending and finished. With
        // loopCount 1, the first completion ends it at once. Completions after the last one match
        // neither branch.
        if( loopCount != -1 && animation == animationId )
        {
            if( ++loopIteration < loopCount )
            {
                animationState.o( 0, animationId,false, skeleton );

            }
            else if( loopIteration == loopCount )
            {
                completePending = true;
                this.finished = true;

            }
        }
    }
    /**
     * Invokes relevant logic for listened events.
     */
    public void handleEvent(int track, com.esotericsoftware.spine.Event event)
    {
        // Value 783 or 786 goes to the camera path, 784 or 785 is dropped, and 787 sends its
        // comma-split string to Game.sendTouchFromStrings. All of these return before the steps
        // below.
        final float eventVal = event.a();
        if(eventVal == 783 || eventVal == 786)
        {
            if(!spawnEnabled)
            {
                return;
            }
            if(entity != null)
            {
                // With an entity, camera effects play only while its bounds are inside
                // PolygonMap.visibleRect. Without an entity, they always play.
                if(entity.areObjectBoundsInsideRect(PolygonMap.visibleRect))
                {
                    handleCameraEvent(event);
                }
            }
            else
            {
                handleCameraEvent(event);
            }
            return;

        }
        else if(eventVal == 784 || eventVal == 785)
        {
            return;
        }
        else if(eventVal==787)
        {
            String[] data = Utility.splitString(event.c(), ",");
            Game.sendTouchFromStrings(data);
            return;

        }

        // Confetti is chosen by event.b(). The side confetti plays for 200, and the generator is
        // switched on for 201 only if it is enabled.
        if (event.b() == 200) {
            ScreenCarromWinner.playSideConfetti();
        } else if (event.b() == 201 && ConfettiGenerator.isEnabled()) {
            ConfettiGenerator.getInstance().setActive(true);
        }


        // A sound event still goes on to the slow-motion check and the listener.
        if (soundGroups != null && playingSounds != null && event.a()!=0)
        {
            playEventSound(event.b(), event.a(), event.c());
        }


        // Slow Motion Event handling
        if ( handleSlowMotionEvent(eventVal)  ) return;

        if(listener != null)
            listener.animationEventOfSkeleton(event.b(), eventVal, event.c());

    }
    /**
     * Applies Skeleton changes to current animation state.
     */
    public void applyAnimation()
    {
        animationState.c(skeleton);
    }

    /**
     * Releases only the resources and is kept apart from dispose, which also frees the atlas. A
     * failure is printed and not rethrown.
     */
    public void deallocate()
    {
        try {
            if(resources!=null)
                resources.dispose();
            resources = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Afterwards the skeleton, state and atlas fields are null, so the instance must not be
     * updated or drawn again.
     */
    public void dispose() {
        if (resources != null) {
            resources.dispose();
        }
        if (atlas != null) {
            atlas.dispose();
        }
        animationState = null;
        stateData = null;
        skeleton = null;
        json = null;
        atlas = null;
    }
    /**
     * Plays the camera effect named by the event's string value.
     * @param event  contains info related to the event factoring into the visual effect.
     */
    public final void handleCameraEvent(com.esotericsoftware.spine.Event event)
    {
        String eventDebugInfo = null;
        // The debug string is built only when Debug.enabled is set; otherwise null is passed.
        if (Debug.enabled)
        {
            eventDebugInfo = entity +  ", anim: " + PlatformService.idToString(animationId);
        }
        playCameraEffect(event.c(), eventDebugInfo);


    }

    /**
     * Sets and plays sound events.
     */
    public final void playEventSound(int eventId, float eventVal, String strValue)
    {
        // Nothing plays or stops when playSoundEnabled is false.
        if(playSoundEnabled==false)
            return;
        SpineEventData eventData = (SpineEventData) eventDataMap.get(eventVal);
        if(eventData != null && eventData.command == SpineEventData.Command.PLAY_SOUND && playingSounds != null)
        {
            // With a playChance of 0.25, the sound goes on only when the random float is at most
            // 0.25. A chance of exactly 1 skips the roll.
            if(eventData.playChance != 1.0f && PlatformService.randomFloatInRange(0f,1f) > eventData.playChance)
            {
                //we haven't got the chance
                return;
            }
            int randomlyPickedSoundIndex;

            // When set, the entity keeps reusing one randomly picked sound instead of picking a new one each time.
            if(eventData.useConsistentSound)
            {
                if(entity!= null && entity.randomlyPickedSoundIndex == -1)
                {
                    entity.randomlyPickedSoundIndex = PlatformService.randomIndex(eventData.soundIds.length);
                }
                // Without an entity a new index is picked each time. An index picked for a longer sound
                // list wraps to 0, so index 3 with two sounds becomes 0.
                randomlyPickedSoundIndex = entity != null ? entity.randomlyPickedSoundIndex : PlatformService.randomIndex(eventData.soundIds.length);
                if(randomlyPickedSoundIndex >= eventData.soundIds.length)
                {
                    randomlyPickedSoundIndex = 0;
                }
            }
            else
            {
                randomlyPickedSoundIndex = PlatformService.randomIndex(eventData.soundIds.length);
            }

            final int soundID = eventData.soundIds[randomlyPickedSoundIndex] ;
            final int mode = eventData.playMode;
            long id = -1;
            // Mode 1 plays once at eventData.volume, without the entity's volume. Any mode other
            // than 1 or -1 leaves id at -1, and nothing is recorded.
            if(mode == 1)
            {
                id = SoundManager.playSoundIfAudible(soundID, eventData.volume, false, "ONCE SPINE SOUND from " + this.entity + ", path: ");
            }
            else if(mode == -1) //Handle looped sound separately
            {
                //check if the sound is already playing

                final Long lastID = (Long)playingSounds.get(soundID);
                // A looped sound is not started again while the instance recorded for the same
                // sound id is still playing.
                if(lastID != null && SoundManager.isSoundPlaying(soundID,lastID))
                {
                    return;
                }

                float volume = eventData.volume;
                if (entity != null) {
                    // For example, a volume of 0.8 with an entity volume of 0.5 starts the loop at
                    // 0.4.
                    volume *= entity.volume;
                }
                id = SoundManager.playSoundIfAudible(soundID, volume, true, null);


            }
            // Only a sound that started is recorded. A newer playback id replaces the older one
            // for the same sound id.
            if(id != -1)
                playingSounds.put(soundID, id);

        }
        else if(eventData != null && eventData.command == SpineEventData.Command.STOP_SOUND && playingSounds != null)
        {
            //check if soundID exists in playing sound list.... if yes, stop that
            for(int i = 0; i < eventData.soundIds.length; i++)
            {
                Long id = (Long)playingSounds.get(eventData.soundIds[i]);
                if(id != null)
                {
                    SoundManager.seekSound(eventData.soundIds[i],id);
                    playingSounds.remove(eventData.soundIds[i]);
                }
            }
        }
    }
    /**
     * Gets current animation name.
     * @return  current animation name.
     */
    public String getAnimationName()
    {
        return PlatformService.idToString(animationId);
    }

    /**
     * Gets the elapsed time, in seconds, for this animation.
     */
    public float getAnimationTime()
    {
        // Throws, like the setter, when no animation has been set on track 0.
        AnimationState.TrackEntry entry = animationState.m(0);
        if(entry == null)
        {
            throw new RuntimeException("Set animation needs to be called before getting time");
        }
        return entry.b();
    }
    /**
     * Returns the event list.
     * @return  the event list.
     */
    public ArrayList getEventList() {
        return eventList;
    }

    public ArrayList eventList;
    /**
     * Gets the duration of this animation, in seconds.
     */
    public float getAnimationDuration()
    {
        AnimationState.TrackEntry entry = animationState.m(0);
        if(entry == null)
        {
            throw new RuntimeException("Set animation needs to be called before getting time");
        }
        return entry.c();
    }

    /**
     * Returns current time scale.
     * @return  skeleton's current time scale.
     */
    public float getTimeScale() {
        return timeScale;
    }

    /**
     * Stops every sound id listed under key 1 of soundGroups that is still recorded, and then
     * tells the listener. playAnimation passes the outgoing id first and the incoming id second.
     */
    public final void onAnimationInterrupted(int newAnimationId, int track)
    {
        if (soundGroups != null && playingSounds != null)
        {
            int soundsToStop[][] = (int[][]) soundGroups.get(1);

            for (int i = 0; i < soundsToStop.length; i++)
            {
                for (int j = 0; j < soundsToStop[i].length; j++)
                {
                    Long id = (Long) playingSounds.get(soundsToStop[i][j]);
                    if (id != null)
                    {
                        SoundManager.seekSound(soundsToStop[i][j], id);
                        playingSounds.remove(soundsToStop[i][j]);
                    }
                }
            }
        }
        if (listener != null)
        {
            listener.animationInterruptedOfSkeleton(newAnimationId, track);
        }
    }
    /**
     * Activates various screen shake effects for Camera.
     * @param cameraEffect  name of screenshake effect to be used.
     * @param eventDebugInfo  Used by debug to track information about the specific effect used.
     */
    public final void playCameraEffect(String cameraEffect, String eventDebugInfo)
    {
        // A single name gets a "2" suffix in alternate mode, so "shake" becomes "shake2" before it
        // is turned into an id. From a comma-separated list, one name is picked at random with no
        // suffix.
        String[] messageArray = Utility.splitString(cameraEffect, ",");
        if (messageArray.length == 1)
        {
            int effect = PlatformService.stringToId(PlatformService.isAlternateMode() ? (messageArray[0] + "2") : messageArray[0]);

            CameraController.playEffect(effect, eventDebugInfo);

        } else
        {
            int effect = PlatformService.stringToId(messageArray[PlatformService.randomIndex(messageArray.length)]);

            CameraController.playEffect(effect, eventDebugInfo);
        }
    }



    /**
     * Logs, at level 32, the path of each recorded sound that is still playing.
     */
    public void logLoopedSounds()
    {
        if(playingSounds == null)
        {
            return;
        }
        Iterator keyIt = playingSounds.keys();
        while( keyIt.hasNext() )
        {
            final Integer soundID = (Integer) keyIt.next();
            final Sound sound = SoundManager.findSound(soundID);
            Long value = (Long) playingSounds.get( soundID );
            if(value!=null && sound != null && sound.isPlaying(value))
            {
                Debug.logWithLevel("LOOPED SPINE SOUND from " + this.entity + ", path: " + sound.path, (short) 32);
            }
        }
    }

    /**
     * Assigns animation that is to be played, along with the number of loops for the animation.
     * @param animId  animation identifier from anim list that is to be played.
     * @param loopCount  number of loops for the animation, -1 means an infinite number of loops.
     */
    public void playAnimation(int animId, int loopCount)
    {
        // Interruption, with its sound stops, fires only when the id changes. Replaying the same
        // id resets only the loop counters.
        if (animationId != animId)
            onAnimationInterrupted(animationId, animId);
        this.animationId = animId;
        this.loopCount = loopCount;
        loopIteration = 0;

        try {
            completePending = false;
            // A loopCount of -1 plays looping. Any other count plays one run at a time, and
            // handleLoop counts the runs.
            animationState.o( 0, animationId ,loopCount == -1, skeleton);

        } catch (IllegalArgumentException e) {
            // The fields are already updated when this happens. The failure is logged and rethrown
            // with the skeleton path.
            Debug.log("ANIM: " + PlatformService.idToString(animId) + " NOT FOUND IN entity: " + entity+" , skeleton path: " + skeletonPath );
            throw new IllegalArgumentException("Animation not found: " + PlatformService.idToString(animId) + " , skeleton path: " + skeletonPath );
        }
    }

    public void setAnimationLooping(int animId, boolean looping)
    {
        // Looping false means a single run (loopCount 1).
        playAnimation(animId, looping ? -1 : 1);
    }




    public void setAnimationByName(String animName, int loopCount)
    {
        playAnimation(PlatformService.stringToId(animName), loopCount);
    }

    public void setAnimationByNameLooping(String animName, boolean looping)
    {
        setAnimationLooping(PlatformService.stringToId(animName), looping);
    }

    public void setSpeedMultiplier(float multiplier)
    {
        speedMultiplier = multiplier;
    }

    /**
     * Passing null keeps the earlier listenerName and entity.
     */
    public void setListener(AnimationEventListener listener)
    {
        this.listener = listener;
        if(listener != null)
        {
            listenerName = listener.getClass().getSimpleName();
            if(listener instanceof Entity)
            {
                entity = (Entity)listener;
            }

        }
    }

    public void attachListener(AnimationEventListener listener)
    {
        setListener(listener);
    }

    public SpineSkeleton(AnimationEventListener listener, TextureAtlas atlas, SkeletonData skeletonData) {
        renderer = GameGDX.instance.skeletonRenderer;
        this.atlas = atlas;

        skeleton = new Skeleton(skeletonData);
        skeleton.u(true);
        stateData = new AnimationStateData(skeleton.i());
        animationState = new AnimationState(stateData);


        // Callback c sends each event to handleEvent with entry.d() as the track, and callback d
        // passes the entry's animation id to handleLoop with -99 as the track. The other callbacks
        // do nothing.
        animationState.a(new AnimationState.AnimationStateListener() {
            @Override
            public void a(AnimationState.TrackEntry entry) {
            }
            @Override
            public void b(AnimationState.TrackEntry entry) {

            }
            @Override
            public void c(AnimationState.TrackEntry entry, com.esotericsoftware.spine.Event event) {

                handleEvent(entry.d(),event);

            }

            @Override
            public void d(AnimationState.TrackEntry entry) {
                handleLoop(entry.a().b, -99);
            }

            @Override
            public void e(AnimationState.TrackEntry entry) {

            }

            @Override
            public void f(AnimationState.TrackEntry entry) {

            }
        });


        // Defaults: normal speed, spawning on and auto update on.
        timeScale = 1;
        speedMultiplier = 1f;
        setListener(listener);
        spawnEnabled = true;
        autoUpdate = true;

    }
    public SpineSkeleton(AnimationEventListener listener, SkeletonResources skeletonResources, boolean stopIfHeavyLoad) {
        this(listener, skeletonResources);
        float maxRAMToStopMemoryDemanding = Game.lowRamThresholdGb;
    }

    /**
     * playingSounds is created only when soundGroups is present, sized to it. Without it, event
     * sounds and sound stops do nothing.
     */
    public SpineSkeleton(AnimationEventListener listener, SkeletonResources skeletonResources) {
        this(listener, skeletonResources.atlas, skeletonResources.skeletonData);
        skeletonPath = skeletonResources.path;
        soundGroups = skeletonResources.soundGroups;
        eventDataMap = skeletonResources.eventDataMap;
        resources = skeletonResources;
        if(soundGroups != null)
            playingSounds = new DictionaryKeyValue<Integer, Long>(soundGroups.size());
    }



}
