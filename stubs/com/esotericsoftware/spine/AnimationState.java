/*
 * Plain stand-in for the Spine runtime (com.esotericsoftware.spine), which no registry serves in the
 * variant this game calls. Plays one animation per track: advances its time, loops it or holds its
 * last pose, poses the bones it keys, and tells the listeners of its start, events and completions.
 * Members are named as the game calls them, letters included.
 */
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;

public class AnimationState
{
    final AnimationStateData data;
    final Array<TrackEntry> tracks = new Array<>();
    final Array<AnimationStateListener> listeners = new Array<>();

    public AnimationState(AnimationStateData data)
    {
        this.data = data;
    }

    /** addListener */
    public void a(AnimationStateListener listener)
    {
        listeners.add(listener);
    }

    /** getCurrent: the entry playing on the track, or null. */
    public TrackEntry m(int trackIndex)
    {
        return trackIndex < tracks.size ? tracks.get(trackIndex) : null;
    }

    /**
     * setAnimation: plays the animation whose id (Animation.b) is animationId on the track, from
     * its start. An id the skeleton has no animation for is an IllegalArgumentException.
     */
    public TrackEntry o(int trackIndex, int animationId, boolean loop, Skeleton skeleton)
    {
        Animation animation = skeleton.data.findAnimation(animationId);
        if (animation == null)
            throw new IllegalArgumentException("Animation not found: " + animationId + " in skeleton " + skeleton.data.name);
        while (tracks.size <= trackIndex)
            tracks.add(null);
        TrackEntry old = tracks.get(trackIndex);
        TrackEntry entry = new TrackEntry(trackIndex, animation, loop);
        tracks.set(trackIndex, entry);
        if (old != null)
        {
            for (AnimationStateListener listener : listeners.toArray(AnimationStateListener.class))
                listener.b(old);
            for (AnimationStateListener listener : listeners.toArray(AnimationStateListener.class))
                listener.e(old);
        }
        for (AnimationStateListener listener : listeners.toArray(AnimationStateListener.class))
            listener.a(entry);
        return entry;
    }

    /** update: advances every track by delta seconds and fires the events and completions passed. */
    public void t(float delta)
    {
        for (int i = 0; i < tracks.size; i++)
        {
            TrackEntry entry = tracks.get(i);
            if (entry == null)
                continue;
            float from = entry.trackTime;
            entry.trackTime += delta;
            advance(entry, from, entry.trackTime);
        }
    }

    /**
     * Fires, in time order, the events keyed in (from, to] (from included on the first update and
     * at each loop's start) and a completion each time the animation's end is reached. Stops when a
     * listener replaces the entry.
     */
    void advance(TrackEntry entry, float from, float to)
    {
        Animation animation = entry.animation;
        float duration = animation.duration;
        boolean includeStart = !entry.started;
        entry.started = true;
        if (!entry.loop || duration <= 0)
        {
            if (!fireEvents(entry, from, Math.min(to, duration), includeStart))
                return;
            if (!entry.completed && to >= duration)
            {
                entry.completed = true;
                fireComplete(entry);
            }
            return;
        }
        int cycle = (int) (from / duration);
        float local = from - cycle * duration;
        float remaining = to - from;
        while (true)
        {
            float end = local + remaining;
            if (end < duration)
            {
                fireEvents(entry, local, end, includeStart);
                return;
            }
            if (!fireEvents(entry, local, duration, includeStart))
                return;
            if (!fireComplete(entry))
                return;
            remaining -= duration - local;
            local = 0;
            includeStart = true;
        }
    }

    boolean fireEvents(TrackEntry entry, float from, float to, boolean includeStart)
    {
        for (Event event : entry.animation.events)
        {
            if (event.time > to)
                break;
            if (event.time < from || (event.time == from && !includeStart))
                continue;
            for (AnimationStateListener listener : listeners.toArray(AnimationStateListener.class))
                listener.c(entry, event);
            if (m(entry.trackIndex) != entry)
                return false;
        }
        return true;
    }

    boolean fireComplete(TrackEntry entry)
    {
        for (AnimationStateListener listener : listeners.toArray(AnimationStateListener.class))
            listener.d(entry);
        return m(entry.trackIndex) == entry;
    }

    /** apply: poses the skeleton's bones for every track's current time. */
    public void c(Skeleton skeleton)
    {
        for (TrackEntry entry : tracks)
        {
            if (entry == null)
                continue;
            entry.animation.apply(skeleton, entry.getAnimationTime());
        }
    }

    public static class TrackEntry
    {
        final int trackIndex;
        final Animation animation;
        final boolean loop;
        float trackTime;
        boolean started, completed;

        TrackEntry(int trackIndex, Animation animation, boolean loop)
        {
            this.trackIndex = trackIndex;
            this.animation = animation;
            this.loop = loop;
        }

        /** getAnimation */
        public Animation a()
        {
            return animation;
        }

        /** getTrackTime: seconds since the entry started, loops included. */
        public float b()
        {
            return trackTime;
        }

        /** getAnimationEnd: the animation's duration. */
        public float c()
        {
            return animation.duration;
        }

        /** getTrackIndex */
        public int d()
        {
            return trackIndex;
        }

        /** setTrackTime */
        public void e(float trackTime)
        {
            this.trackTime = trackTime;
            if (!loop && trackTime < animation.duration)
                completed = false;
        }

        public boolean getLoop()
        {
            return loop;
        }

        /** Time within the animation: wrapped when looping, held at the end otherwise. */
        public float getAnimationTime()
        {
            float duration = animation.duration;
            if (duration <= 0)
                return 0;
            if (loop)
                return trackTime % duration;
            return Math.min(trackTime, duration);
        }

        public String toString()
        {
            return animation.name;
        }
    }

    /** a start, b interrupt, c event, d complete, e end, f dispose. */
    public interface AnimationStateListener
    {
        void a(TrackEntry entry);

        void b(TrackEntry entry);

        void c(TrackEntry entry, Event event);

        void d(TrackEntry entry);

        void e(TrackEntry entry);

        void f(TrackEntry entry);
    }
}
