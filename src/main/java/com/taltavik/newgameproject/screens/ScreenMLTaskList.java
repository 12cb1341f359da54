/*
 * Shows the tasks of the meta-loop area chosen in metaLoopView as a panel with scrollable slabs,
 * and lets the player spend stars to complete them. onEnter resets the slab list, loads areaInfo
 * and starts the panel's enter animation. When that animation completes, populateSlabs builds one
 * TaskSlab per open task of the current group, and layoutSlabs stacks them with staggered reveal
 * timers. Tapping a slab's do-it box plays its click animation. When that animation ends, the slab
 * either spends stars and sets selectedSlab, which the next update hands to
 * metaLoopView.onTaskComplete, or opens the not-enough-stars popup. That popup takes over input
 * and drawing until its press or exit animation finishes.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.metaLoop.MetaLoopAreaInfo;
import com.taltavik.newgameproject.metaLoop.MetaLoopJsonInfo;
import com.taltavik.newgameproject.metaLoop.MetaLoopTaskInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewMetaLoop;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

public class ScreenMLTaskList extends Screen{
    public ViewMetaLoop metaLoopView;
    public SpineSkeleton panelSkeleton;
    public CollisionSpine panelCollision;
    public SkeletonResources tabResources;
    public MetaLoopAreaInfo areaInfo;

    /**
     * Bones of the panel skeleton. topBone and bottomBone give the starting Y for layout and the
     * scroll limits, and the text bones place the area name and percentage.
     */
    public Bone areaNameBone, areaProgressBone, barFillBone, topBone, bottomBone, percentageBone;
    public SpineSkeleton starSkeleton;
    public CollisionSpine starCollision;
    public Bone starCountBone;
    /**
     * While true, the popup owns the screen: pointerPressed is ignored, pointerReleased only
     * hit-tests popup boxes, back dismisses the popup, and paint draws only the popup over the
     * dimmed background.
     */
    public boolean showingNotEnoughStars;

    /**
     * Raw list of TaskSlab objects, null until the first onEnter; update and paint return early
     * while it is null.
     */
    public ArrayList taskSlabs;
    /**
     * Set from a slab's click-animation callback and cleared by the next update, so onTaskComplete
     * runs once per successful click.
     */
    public TaskSlab selectedSlab;

    /**
     * Copied from the panel's top and bottom bones on each updateScroll; in debug builds paint
     * draws them as red lines.
     */
    public float topLimit, bottomLimit;
    /**
     * Set by layoutSlabs to the first slab's top bone and the last slab's bottom bone; while
     * either is null, updateScroll only damps the velocity.
     */
    public Bone firstSlabTop, lastSlabBottom;
    public String notEnoughText;
    public float scrollVelocity;
    /**
     * Passed to Utility.lerp as the factor pulling scrollVelocity toward zero on every update.
     */
    public float scrollDamping = 0.1f; // Adjust for inertia
    /**
     * Sum of the truncated absolute velocities since the last press; a release after more than 10
     * counts as a drag, not a tap.
     */
    public int dragDistance;
    /**
     * Pointer that started the current gesture; -999 marks no tracked pointer (set in onEnter and
     * on release).
     */
    public int touchId;
    public int lastTouchY;
    public GUIObject addStarButton;

    public static final int notEnoughStarsEnterAnim = PlatformService.stringToId("notEnoughStars_enter");
    public static final int notEnoughStarsIdleAnim = PlatformService.stringToId("notEnoughStars_idle");
    public static final int notEnoughStarsPressAnim = PlatformService.stringToId("notEnoughStars_press");
    public static final int notEnoughStarsExitAnim= PlatformService.stringToId("notEnoughStars_exit");

    public static final int enterAnim = PlatformService.stringToId("enter");
    public static final int idleAnim = PlatformService.stringToId("idle");
    public static final int exitAnim = PlatformService.stringToId("exit");
    public static final int blankAnim = PlatformService.stringToId("blank");
    public static final int slabEnterAnim = PlatformService.stringToId("enter");
    public static final int slabExitAnim = PlatformService.stringToId("exit");
    public static final int slabIdleAnim = PlatformService.stringToId("idle");
    public static final int doItClickAnim = PlatformService.stringToId("doItClick");
    /**
     * While true, back is ignored, update keeps the tutorial pointer on the first slab's doIt
     * bone, and paint shades the screen and redraws the first slab on top; a finished do-it click
     * clears it.
     */
    public boolean highlightFirstSlab;
    /**
     * One row for one incomplete task; as an inner class it reads and writes the screen's
     * areaInfo, selectedSlab, highlightFirstSlab, notEnoughText and popup state.
     */
    public class TaskSlab implements AnimationEventListener {
        public MetaLoopTaskInfo taskInfo;
        public SpineSkeleton skeleton;
        public CollisionSpine collision;
        public Bone itemBone, nameBone, doItBone, starCountBone, topBone, bottomBone;
        public Point position;
        public Bitmap icon;

        public boolean hidden;
        public Timer moveTimer;

        public TaskSlab(MetaLoopTaskInfo taskInfo, SkeletonResources metaLoopSkeletonResources) {
            this.taskInfo = taskInfo;
            // The slab passes itself as the listener, so its own animation completions arrive in
            // animationStateCompleteOfSkeleton below.
            skeleton = new SpineSkeleton(this, metaLoopSkeletonResources);
            skeleton.setAnimationLooping(blankAnim, true);

            collision = new CollisionSpine(skeleton.skeleton);

            itemBone = skeleton.skeleton.findBone("item");
            nameBone = skeleton.skeleton.findBone("name");
            doItBone = skeleton.skeleton.findBone("doIt");
            starCountBone = skeleton.skeleton.findBone("starCount");
            topBone = skeleton.skeleton.findBone("top");
            bottomBone = skeleton.skeleton.findBone("bottom");
            // Poses the skeleton so the top and bottom bones hold values before layoutSlabs
            // derives the slab height from them.
            skeleton.update();

            position = new Point();

            // Built from the outer areaInfo, so slabs may only be created after onEnter has loaded
            // areaInfo.
            icon = new Bitmap("Images/MetaLoop/areas/" + areaInfo.folderName + "/icons/" + taskInfo.iconName);

            // Stays hidden, drawing nothing, until moveTimer fires in updateLayout; startMove
            // replaces the 0.1 duration.
            hidden = true;
            moveTimer = new Timer(0.1f);
        }

        @Override
        public void animationEventOfSkeleton(int animId, float time, String event) {

        }

        @Override
        public void animationStateCompleteOfSkeleton(int animId) {
            // After the enter animation the slab idles, which is when render draws its text and
            // icon and when the do-it box accepts taps.
            if(animId == slabEnterAnim) {
                skeleton.setAnimationLooping(slabIdleAnim, true);

            } else if(animId == doItClickAnim) {
                highlightFirstSlab = false;
                skeleton.setAnimationLooping(slabIdleAnim, true);

                int cost = taskInfo.starCost;
                // With a cost of 3 and 5 stars, 3 are spent and the slab becomes selectedSlab;
                // with 2 stars nothing is spent and the popup opens showing 3.
                if(cost <= PlayerProfile.getStars())
                {
                    PlayerProfile.useStars(cost);

                    selectedSlab = this;
                    logCompleteAnalytics();
                } else {
                    //showing not enough stars popup.
                    showingNotEnoughStars = true;

                    // The popup shows the task's full cost, not the shortfall.
                    notEnoughText = cost + "";

                    // The popup skeleton reports to the screen's onAnimationComplete, which moves
                    // it from enter to idle.
                    starSkeleton.setAnimationLooping(notEnoughStarsEnterAnim, false);
                }
            }
        }
        /**
         * Called after useStars, so metaloopCurrency reports the balance after the charge; any
         * exception is caught and only logged through Debug, so task completion goes on either
         * way.
         */
        public final void logCompleteAnalytics() {

            try {
                DictionaryKeyValue parameters = new DictionaryKeyValue();


                //current game currency
                parameters.put("currency", ""+ScoreManager.getCurrency());
                parameters.put("unlockedLevel", LevelInfo.getUnlockedLevel());

                //metaloop info
                parameters.put("metaloopCurrency", ""+PlayerProfile.getStars());
                parameters.put("metaloopArea", areaInfo.id);
                parameters.put("metaloopTask", taskInfo.id);


                AnalyticsManager.logEventDefault("MetaLoop_Complete_Task", parameters, false);

            } catch (Exception e) {
                Debug.log("Error While Creating Analytics Level clear Event");
            }
        }

        @Override
        public void animationInterruptedOfSkeleton(int animId, int nextAnimID) {

        }

        /**
         * Accepts taps only while the slab idles, so a slab still entering or already playing its
         * click cannot be triggered again.
         */
        public boolean isDoItTouched(float pScrX, float pScrY) {
            //checking if skeleton is playing idle anim and doIt button is being pressed.
            return (skeleton.animationId == slabIdleAnim && collision.getCollidingBoxName(pScrX, pScrY).equals("doItButtonBox"));
        }

        /**
         * Releases the skeleton and icon and drops every bone and task reference; the slab is
         * unusable afterwards.
         */
        public void deallocate() {
            itemBone = nameBone = doItBone = starCountBone = topBone = bottomBone = null;
            if(skeleton != null)skeleton.deallocate();
            skeleton = null;
            collision = null;
            if(icon != null)icon.dispose();
            icon = null;
            taskInfo = null;
        }

        public void playDoItClick() {
            skeleton.setAnimationLooping(doItClickAnim, false);
        }

        /**
         * Collision boxes are painted along with the skeleton. The text and icon appear only in
         * idle or during the click, not while entering.
         */
        public void render(PolygonSpriteBatch polyBatch) {
            if(hidden) return;

            SpineSkeleton.drawAt(polyBatch, skeleton.skeleton, Point.ZERO);
            collision.paint(polyBatch, Point.ZERO);

            if(skeleton.animationId == slabIdleAnim || skeleton.animationId == doItClickAnim) {
                Game.scoreFont.drawString(polyBatch, taskInfo.starCost + "", starCountBone.n(), starCountBone.o(), starCountBone.h());
                Game.scoreFont.drawString(polyBatch, "Do It", doItBone.n(), doItBone.o(), doItBone.h());
                Game.carromWhiteFont.drawString(polyBatch, taskInfo.name, nameBone.n(), nameBone.o(), nameBone.h());


                // Centres the icon on itemBone by subtracting half its width scaled by
                // itemBone.h() from n(), and half its height scaled by itemBone.i() from o().
                Bitmap.drawBitmap(polyBatch, icon, itemBone.n() - icon.getWidth()*itemBone.h()/2f,itemBone.o() - icon.getHeight()*itemBone.i()/2f,itemBone.h());
            }
        }

        /**
         * layoutSlabs gives slab i a delay of 0.1 × (i + 1) seconds, so slabs enter one after
         * another from the top.
         */
        public void startMove(float delay) {
            moveTimer.setDuration(delay);
            moveTimer.start();
        }

        /**
         * Stored in position as well, because updateLayout reapplies position to the skeleton
         * every frame.
         */
        public void setX(float x) {
            position.x = x;
            skeleton.skeleton.setX(x);
        }
        public void setY(float y) {
            position.y = y;
            skeleton.skeleton.setY(y);
        }
        /**
         * On the frame the timer fires, the enter animation starts and the slab is shown; stopping
         * the timer keeps this from repeating.
         */
        public void updateLayout() {
            if(moveTimer.update()) {
                skeleton.setAnimationLooping(slabEnterAnim, false);
                skeleton.update();
                hidden = false;
                moveTimer.stop();
            }
            // On every call the stored position is reapplied, then the skeleton and collision
            // boxes are updated so hit tests follow the pose.
            skeleton.skeleton.setX(position.x);
            skeleton.skeleton.setY(position.y);
            skeleton.update();
            collision.update();
        }
    }
    /**
     * Loads the panel and slab skeleton resources at scale 0.67 and the popup at 0.64; every slab
     * later shares tabResources.
     */
    public ScreenMLTaskList(int id, String name, ViewMetaLoop metaLoopView) {
        super(id, metaLoopView, name);
        this.metaLoopView = metaLoopView;
        SkeletonResources metaLoopSkeletonResources = new SkeletonResources("Images/MetaLoop/taskPanel_skeleton", 0.67f);

        panelSkeleton = new SpineSkeleton(this, metaLoopSkeletonResources);
        panelCollision = new CollisionSpine(panelSkeleton.skeleton);

        tabResources = new SkeletonResources("Images/MetaLoop/taskTab_skeleton", 0.67f);

        areaNameBone = panelSkeleton.skeleton.findBone("areaName");
        areaProgressBone = panelSkeleton.skeleton.findBone("areaProgress");
        barFillBone = panelSkeleton.skeleton.findBone("barFill");

        topBone = panelSkeleton.skeleton.findBone("top");
        bottomBone = panelSkeleton.skeleton.findBone("bottom");
        percentageBone = panelSkeleton.skeleton.findBone("percentage");

        //not enough stars details
        starSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/MetaLoop/notEnoughStars_skeleton", 0.64f));
        starCollision = new CollisionSpine(starSkeleton.skeleton);
        starCountBone = starSkeleton.skeleton.findBone("starCount");
        showingNotEnoughStars = false;

    }

    @Override
    public void onMessage(String messageType) {

    }

    @Override
    public void onDialogResult(int freq, int remaining, String[] msg) {

    }

    @Override
    public void update() {
        if(taskSlabs == null) return;

        updateScroll();

        // Update slab positions
        for (int i = 0; i < taskSlabs.size(); i++) {
            TaskSlab slab = (TaskSlab) taskSlabs.get(i);
            // X is pinned to the screen centre every frame; Y is set only by layoutSlabs.
            slab.setX(GameManager.screenWidth/2);
        }

        // Update slabs; slab layout update is independent of popup's animations
        for (int i = 0; i < taskSlabs.size(); i++) {
            TaskSlab slab = (TaskSlab) taskSlabs.get(i);
            // Slabs keep animating and revealing even while the not-enough-stars popup is open.
            slab.updateLayout();
        }

        // Completion is handed to the view from update, then cleared so it fires once.
        if(selectedSlab != null) {
            metaLoopView.onTaskComplete(selectedSlab.taskInfo);
            selectedSlab = null;
        }
        // Completed over total tasks: 3 of 12 gives 0.25 for barFillBone.w.
        float filledAmount = (float) areaInfo.getCompletedTaskCount() /areaInfo.getTotalTaskCount();
        barFillBone.w(filledAmount);

        panelSkeleton.skeleton.setX(GameManager.screenWidth/2);
        panelSkeleton.skeleton.setY(GameManager.screenHeight/2);
        panelSkeleton.update();
        panelCollision.update();

        // The popup skeleton is advanced only while it is shown.
        if(showingNotEnoughStars) {
            starSkeleton.skeleton.setX(GameManager.screenWidth/2);
            starSkeleton.skeleton.setY(GameManager.screenHeight/2);
            starSkeleton.update();
            starCollision.update();
        }
        // Re-aims the tutorial pointer each frame, so it follows the first slab as it moves.
        if(highlightFirstSlab && taskSlabs.size() > 0) {
            TaskSlab firstSlab = (TaskSlab)taskSlabs.get(0);
            Bone ref = firstSlab.doItBone;
            metaLoopView.setTutorialPointer(ref.n(), ref.o());
        }

    }

    @Override
    public void pause() {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

        // Handle inertia scrolling
        if (touchId == pointerId) { //physical id == touchID
            // Only the pointer recorded in pointerPressed changes the velocity, blending it
            // halfway toward the latest Y change.
            scrollVelocity = Utility.lerp(scrollVelocity, y-lastTouchY, 0.5f);
            lastTouchY = y;
            dragDistance += (int)Math.abs(scrollVelocity);
        }
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        // Presses are ignored while the popup is open, so touchId and the drag state stay
        // unchanged.
        if(showingNotEnoughStars) {
            return;
        } else {
            touchId = pointerId;
            // A new gesture starts from rest: no drag distance and no velocity.
            lastTouchY = y; // Store the initial touch position
            dragDistance = 0;
            scrollVelocity = 0;
        }
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        if(showingNotEnoughStars) {
            // Popup taps count only once it idles: playBox plays the press animation, which leads
            // to openPlay, and closeBox plays the exit animation.
            String tappedBox = starCollision.getCollidingBoxName(x, y);
            if (starSkeleton.animationId == notEnoughStarsIdleAnim && tappedBox.equals("playBox")) {
                starSkeleton.setAnimationLooping(notEnoughStarsPressAnim, false);
            } else if(starSkeleton.animationId == notEnoughStarsIdleAnim && tappedBox.equals("closeBox")) {
                starSkeleton.setAnimationLooping(notEnoughStarsExitAnim, false);
            }
            return;
        } else {

            // Releasing the tracked pointer ends the gesture; a release from any other pointer
            // skips the drag check and is treated as a tap.
            if (touchId == pointerId) {
                touchId = -999;
                if (dragDistance > 10) {
                    //no click here
                    return;
                }
            }

            if (taskSlabs == null) {
                return;
            }
            // The first slab whose do-it box is hit plays its click, and the release goes no
            // further.
            for(int i=0;i<taskSlabs.size();i++) {
                TaskSlab slab = (TaskSlab)taskSlabs.get(i);

                if(slab.isDoItTouched(x,y)) {
                    //its within
                    slab.playDoItClick();
                    return;
                }
            }


            //checking for close button
            if (panelSkeleton.animationId == idleAnim) {
                String tappedBox = panelCollision.getCollidingBoxName(x, y);
                if (tappedBox.equals("close_box")) {
                    panelSkeleton.setAnimationLooping(exitAnim, false);
                }
            }
            //EXTERNAL ADD STARS
            if(addStarButton != null && addStarButton.contains(x,y)) {
                PlayerProfile.addStars(1);
            }

        }
    }

    @Override
    public void resume() {

    }

    /**
     * Damps the velocity on every call, then zeroes it when a move in its direction would take the
     * first slab's top to topLimit or the last slab's bottom to bottomLimit.
     */
    public final void updateScroll() {
        scrollVelocity = Utility.lerp(scrollVelocity, 0, scrollDamping);
        if(firstSlabTop == null || lastSlabBottom == null) {
            return;
        }

        // Compares the o() values of the slab bones with the o() values of the panel's top and
        // bottom bones.
        float firstY = firstSlabTop.o();
        float lastY = lastSlabBottom.o();

        float scrollDiff = scrollVelocity;

        topLimit = topBone.o();
        bottomLimit = bottomBone.o();

        if((scrollVelocity >= 0 && firstY + scrollDiff >= topLimit) ||
                (scrollVelocity <= 0 && lastY + scrollDiff <= bottomLimit)) {
            scrollVelocity = 0;
            return;
        }

        if(scrollVelocity == 0) return;

        //moving slabs

        scrollSlabs(scrollVelocity);
    }


    /**
     * Finds the group of the first incomplete task in area order and appends a slab for each
     * still-incomplete task in that group; a null group list leaves taskSlabs empty.
     */
    public final void populateSlabs() {
        String currentAreaId = "";

        ArrayList taskInfos = areaInfo.getTasks();
        for(int i=0;i<taskInfos.size();i++) {
            MetaLoopTaskInfo taskInfo = (MetaLoopTaskInfo)taskInfos.get(i);
            if( taskInfo.isCompleted() == false ) {
                currentAreaId = taskInfo.groupId;
                break;
            }
        }

        ArrayList activeTaskInfos = areaInfo.getTasksInGroup(currentAreaId);
        if(activeTaskInfos == null) {
            return;
        }

        for(int i=0;i<activeTaskInfos.size();i++) {
            MetaLoopTaskInfo taskInfo = (MetaLoopTaskInfo)activeTaskInfos.get(i);
            if( taskInfo.isCompleted() == false ) {
                //not completed
                TaskSlab slab = new TaskSlab(taskInfo,tabResources);
                taskSlabs.add(slab);
            }
        }
    }

    /**
     * Uses the same group choice as populateSlabs for any area, but counts instead of building
     * slabs: a group with one done task and two open tasks gives 2.
     */
    public int countIncompleteTasks(MetaLoopAreaInfo metaLoopAreaInfo) {
        String currentAreaId = "";

        ArrayList taskInfos = metaLoopAreaInfo.getTasks();
        for(int i=0;i<taskInfos.size();i++) {
            MetaLoopTaskInfo taskInfo = (MetaLoopTaskInfo)taskInfos.get(i);
            if( taskInfo.isCompleted() == false ) {
                currentAreaId = taskInfo.groupId;
                break;
            }
        }

        ArrayList activeTaskInfos = metaLoopAreaInfo.getTasksInGroup(currentAreaId);
        if(activeTaskInfos == null) {
            return 0;
        }
        int incompleteTasks = 0;
        for(int i=0;i<activeTaskInfos.size();i++) {
            MetaLoopTaskInfo taskInfo = (MetaLoopTaskInfo)activeTaskInfos.get(i);
            if( taskInfo.isCompleted() == false ) {
                incompleteTasks ++;
            }
        }
        return incompleteTasks;
    }

    /**
     * Stacks the slabs downward from the panel's top bone. The first slab's Y is top plus half its
     * height, and each later Y is the previous slab's bottom o() plus 10 plus half the height.
     * With top 100 and a height of 80, the first Y is 140; if its bottom bone then reads 180, the
     * second Y is 230.
     */
    public final void layoutSlabs() {
        float offsetTimer = 0.1f;
        float verticalSpacing = 10f;
        float nextY = topBone.o(); // Start position

        // Layout slabs (initial setup)
        for (int i = 0; i < taskSlabs.size(); i++) {
            TaskSlab slab = (TaskSlab) taskSlabs.get(i);
            float slabHeight = slab.bottomBone.o() - slab.topBone.o(); // Assuming slabs have a defined height

            if(i == 0) {
                nextY = nextY + slabHeight / 2f;
                slab.startMove(offsetTimer);
                slab.setY(nextY);
                // Updating right after setY moves this slab's bottom bone, and the next slab is
                // placed from that bone.
                slab.updateLayout(); // Position slab after the first calculation

            } else {
                nextY  = ((TaskSlab)taskSlabs.get(i-1)).bottomBone.o()+ verticalSpacing+slabHeight/2f;
                slab.startMove(offsetTimer);
                slab.setY(nextY);
                slab.updateLayout(); // Position slab after the first calculation
            }


            if (i == 0) { // Keep track of first slab's top
                firstSlabTop = slab.topBone;
            }
            if (i == taskSlabs.size() - 1) { // Keep track of last slab's bottom
                lastSlabBottom = slab.bottomBone;
            }
            offsetTimer += 0.1f;
        }

        for (int i = 0; i < taskSlabs.size(); i++) { //invoking twice
            TaskSlab slab = (TaskSlab) taskSlabs.get(i);
            slab.updateLayout();
            slab.updateLayout();
        }
    }
    public final void scrollSlabs(float scrollDiff) {
        for (int i = 0; i < taskSlabs.size(); i++) {
            TaskSlab slab = (TaskSlab) taskSlabs.get(i);
        }
    }

    /**
     * Only the icons of the previous slab list are disposed here before the list is replaced;
     * slabs are rebuilt when the panel's enter animation completes.
     */
    @Override
    public void onEnter() {
        panelSkeleton.setAnimationLooping(enterAnim, false);
        panelSkeleton.update();
        for (int i=0;taskSlabs != null && i < taskSlabs.size(); i++) {
            TaskSlab slab = (TaskSlab) taskSlabs.get(i);
            if(slab != null && slab.icon != null)slab.icon.dispose();
        }
        firstSlabTop = null;
        lastSlabBottom = null;
        taskSlabs = new ArrayList();
        touchId = -999;
        // Must come before any slab is built, since TaskSlab reads areaInfo.folderName.
        areaInfo = MetaLoopJsonInfo.getAreaInfo(metaLoopView.selectedArea);
        addStarButton = null;
        if (Debug.enabled || Game.isDebugOverlay) {
            String text = "ADD STAR";
            addStarButton = GUIObject.createTextButton(567, text, (int) (0.25f * GameManager.screenWidth),(int)(0.05f*GameManager.screenHeight), Bitmap.font.getStringWidth(text) + 10, Bitmap.font.getLineHeight() + 10);

        }
        // The panel's item slot shows the area's icon.
        panelSkeleton.skeleton.setAttachment("item", areaInfo.iconName);
    }

    @Override
    public void onExit() {
        metaLoopView.onAreaClosed(areaInfo);
    }

    @Override
    public void pointerMoved(int id, int msg) {

    }

    public void reset() {

    }

    @Override
    public void keyPressed(int id) {

    }

    @Override
    public void keyReleased(int id) {

    }

    @Override
    public void onBackPressed() {
        // Back is ignored during the tutorial. If the popup is open, back plays its exit;
        // otherwise back closes the panel, but only while it idles.
        if(highlightFirstSlab) { //back button blocked in between tutorial
            return;
        }
        if(showingNotEnoughStars) {
            starSkeleton.setAnimationLooping(notEnoughStarsExitAnim, false);
        } else {
            if (panelSkeleton.animationId == idleAnim) {
                panelSkeleton.setAnimationLooping(exitAnim, false);
            }
        }
    }

    /**
     * Frees the shared slab resources, the panel and popup skeletons, every slab and the debug
     * button, and drops their bones; the screen cannot be used afterwards.
     */
    @Override
    public void deallocate() {
        if(tabResources != null)tabResources.dispose();
        tabResources = null;

        metaLoopView = null;
        if(panelSkeleton != null)panelSkeleton.dispose();
        panelSkeleton = null;
        panelCollision = null;

        firstSlabTop = null;
        lastSlabBottom = null;

        for (int i=0;taskSlabs != null && i < taskSlabs.size(); i++) {
            TaskSlab slab = (TaskSlab) taskSlabs.get(i);
            if(slab != null)slab.deallocate();
        }
        taskSlabs = null;
        selectedSlab = null;
        areaInfo = null;

        areaNameBone = null;
        areaProgressBone = null;
        barFillBone = null;

        topBone = null;
        bottomBone = null;
        if(addStarButton != null)addStarButton.deallocate();
        addStarButton = null;

        if(starSkeleton!= null )starSkeleton.dispose();
        starSkeleton = null;
        starCollision = null;
        starCountBone = null;

        percentageBone = null;
        showingNotEnoughStars = false;
    }

    public void prePaint(PolygonSpriteBatch polyBatch) {

    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch) {
        // Draws the view's background, then dims it with black at alpha 180 over a rectangle
        // reaching 500 pixels past each screen edge.
        metaLoopView.paintBackground(polyBatch);

        //blend
        Bitmap.fillRect(polyBatch,-500, -500, GameManager.screenWidth+1000, GameManager.screenHeight+1000, 0, 0, 0, 180);

        if (taskSlabs == null) {
            return;
        }
        // The popup replaces the panel entirely; nothing else is drawn while it shows.
        if(showingNotEnoughStars) {
            SpineSkeleton.drawAtOrigin(polyBatch, starSkeleton.skeleton);
            starCollision.paint(polyBatch, Point.ZERO);
            Game.smallFont.drawString(polyBatch, notEnoughText, starCountBone.n(), starCountBone.o(), starCountBone.h());
            return;
        }

        SpineSkeleton.drawAtOrigin(polyBatch, panelSkeleton.skeleton);
        panelCollision.paint(polyBatch, Point.ZERO);
        Game.captionFont.drawString(polyBatch, areaInfo.name, areaNameBone.n(), areaNameBone.o(), areaNameBone.h());

        //PERCENTAGE
        int percentage = (int)((float)(areaInfo.getCompletedTaskCount()*100) / areaInfo.getTotalTaskCount());
        Game.scoreFont.drawString(polyBatch, percentage+"%", percentageBone.n(), percentageBone.o(), percentageBone.h());
        // Render slabs (only if the popup is active)
        if(panelSkeleton.animationId == idleAnim) {
            for (int i = 0; i < taskSlabs.size(); i++) {
                TaskSlab slab = (TaskSlab) taskSlabs.get(i);
                slab.render(polyBatch);
                if (Debug.enabled) {
                    Bitmap.drawString(polyBatch, (i + 1) + "", slab.position.x, slab.position.y);
                }
            }
        }
        // Draw boundary lines for debugging
        if(Debug.enabled) {
            if(firstSlabTop != null && lastSlabBottom != null) {
                Bitmap.drawPoint(polyBatch, firstSlabTop.n(),firstSlabTop.o());
                Bitmap.drawPoint(polyBatch, lastSlabBottom.n(),lastSlabBottom.o());
                Bitmap.fillRect(polyBatch, 0, topLimit, GameManager.screenWidth, 2, 255, 0, 0, 255);
                Bitmap.fillRect(polyBatch, 0, bottomLimit, GameManager.screenWidth, 2, 255, 0, 0, 255);
            }
        }

        // The overlay is drawn under the tutorial layer, then drawn again after the shade and
        // first slab so it stays on top.
        metaLoopView.paintOverlay(polyBatch);

        if(addStarButton != null) {
            addStarButton.paint(polyBatch);
        }
        if(highlightFirstSlab && panelSkeleton.animationId == idleAnim) {
            if(taskSlabs != null && taskSlabs.size() > 0) {
                //show slabs here
                TaskSlab firstSlab = (TaskSlab)taskSlabs.get(0);
                if(firstSlab.skeleton.animationId == slabIdleAnim || firstSlab.skeleton.animationId == doItClickAnim) {
                    metaLoopView.paintTutorialShade(polyBatch);
                }
                firstSlab.render(polyBatch);
            }
            metaLoopView.paintOverlay(polyBatch);
        }
    }

    /**
     * Receives completions from the panel and popup skeletons; slabs handle their own. Popup press
     * hides the popup and opens play, and popup exit only hides it. Panel enter starts idle and
     * builds the slabs; panel exit sets the view's current screen to null.
     */
    @Override
    public void onAnimationComplete(int animId) {
        if(showingNotEnoughStars) {
            if (animId == notEnoughStarsEnterAnim) {
                starSkeleton.setAnimationLooping(notEnoughStarsIdleAnim, true);
            }
            if (animId == notEnoughStarsPressAnim) { //navigating to play button
                showingNotEnoughStars = false;
                metaLoopView.openPlay();
            } else if(animId == notEnoughStarsExitAnim) {
                showingNotEnoughStars = false;
            }
        } else {
            if (animId == enterAnim) {
                panelSkeleton.setAnimationLooping(idleAnim, true);
                populateSlabs();
                layoutSlabs();
            } else if (animId == exitAnim) {
                panelSkeleton.setAnimationLooping(idleAnim, true);
                metaLoopView.setCurrentScreen(null, false);
            }
        }
    }
}
