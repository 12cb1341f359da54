/*
 * Loads two Spine skeletons from their resource files and checks them on the shared game's render
 * thread. One test moves and turns the dock skeleton and compares bone readings against a kept
 * first position. It then asks a CollisionSpine built from that skeleton which named box holds a
 * point. The other test counts updates of the level clear panel and matches, in order, what
 * reaches an AnimationEventListener.
 */
package com.taltavik.platform;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.testsupport.GameHarness;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The menu's dock and the level clear panel, loaded from their placeholder files as the game loads them. */
public class SpineSkeletonTest {
    /**
     * Booted once per JVM and shared; run puts each test body on the render thread between frames.
     */
    private final GameHarness game = GameHarness.get();

    @Test
    public void bonesFollowTheirParentsAndBoxesAreFoundByPoint() {
        game.run(() -> {
            SpineSkeleton dock = new SpineSkeleton(null, new SkeletonResources("Images/GUI/Carrom/Menu/dock_skeleton", 1f));
            dock.setAnimationByNameLooping("selectHome", true);
            Bone dockBone = dock.skeleton.b("dock");
            Bone home = dock.skeleton.b("home");

            dock.skeleton.v(360, 640);
            dock.update();
            dock.update();
            float homeX = home.n(), homeY = home.o();
            assertEquals(dockBone.n() - 270, homeX, 0.01f);
            assertEquals(dockBone.o(), homeY, 0.01f);

            dock.skeleton.v(400, 700);
            dock.update();
            // The second placement is 40 and 60 beyond the first (400-360, 700-640), and home must
            // shift by exactly that.
            assertEquals(homeX + 40, home.n(), 0.01f);
            assertEquals(homeY + 60, home.o(), 0.01f);

            // Turning the parent carries the child round it, at the same distance.
            dockBone.t(90);
            dock.update();
            assertEquals(dockBone.n(), home.n(), 0.01f);
            // Math.abs lets the 270 fall on either side.
            assertEquals(270, Math.abs(home.o() - dockBone.o()), 0.01f);
            dockBone.t(0);
            dock.update();

            CollisionSpine collision = new CollisionSpine(dock.skeleton);
            assertEquals("home_box", collision.getCollidingBoxName(home.n(), home.o()));
            Bone lucky = dock.skeleton.b("luckyBox");
            assertEquals("lucky_box", collision.getCollidingBoxName(lucky.n(), lucky.o()));
            assertEquals("", collision.getCollidingBoxName(home.n(), home.o() - 400));
            assertTrue(collision.isPointInside(home.n(), home.o()));

            // The boxes move with the skeleton once the collision is updated.
            dock.skeleton.v(1400, 700);
            dock.update();
            collision.update();
            // The old point, 1000 behind the new placement along the first axis (1400-400), now
            // hits nothing.
            assertEquals("", collision.getCollidingBoxName(homeX + 40, homeY + 60));
            assertEquals("home_box", collision.getCollidingBoxName(home.n(), home.o()));
        });
    }

    @Test
    public void anAnimationsEventsAndCompletionReachTheListener() {
        game.run(() -> {
            List<String> heard = new ArrayList<>();
            AnimationEventListener listener = new AnimationEventListener() {
                @Override
                public void animationStateCompleteOfSkeleton(int animationId) {
                    // Completions are recorded by name via idToString, events by the number the
                    // listener is given, so the expected strings mix both forms.
                    heard.add("complete " + PlatformService.idToString(animationId));
                }

                @Override
                public void animationEventOfSkeleton(int animationId, float time, String eventName) {
                    heard.add("event " + animationId + " " + eventName);
                }

                @Override
                public void animationInterruptedOfSkeleton(int animationId, int trackIndex) {
                }
            };
            SpineSkeleton panel = new SpineSkeleton(listener, new SkeletonResources("Images/GUI/Carrom/Levels/levelClear_skeleton", 1f));

            // 3starEnter lasts 1 s with its "task" event (int 150) at 0.6 s; two loops are asked for.
            panel.setAnimationByName("3starEnter", 2);
            // At 1/60 s an update, the harness's frame time, 30 updates reach 0.5 s, before the
            // event at 0.6 s.
            for (int frame = 0; frame < 30; frame++) panel.update();
            assertEquals(List.of(), heard);
            // 40 more make 70, about 1.17 s: past the event at 0.6 s, short of the second loop's
            // at 1.6 s.
            for (int frame = 0; frame < 40; frame++) panel.update();
            assertEquals(List.of("event 150 task"), heard);
            // 70 more make 140, about 2.33 s: the second event at 1.6 s, then one completion when
            // both loops end at 2 s.
            for (int frame = 0; frame < 70; frame++) panel.update();
            assertEquals(List.of("event 150 task", "event 150 task", "complete 3starEnter"), heard);

            // A looping animation goes on without a completion.
            heard.clear();
            panel.setAnimationByNameLooping("idle", true);
            for (int frame = 0; frame < 120; frame++) panel.update();
            assertEquals(List.of(), heard);
        });
    }
}
