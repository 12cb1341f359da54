/*
 * A single reward card drawn from a Spine skeleton that loops idle. It shows a reward chosen by
 * name and a count drawn at the rewardCount bone. draw does not update the skeleton, so
 * updateTransform is what places and advances it each frame. When an anchor bone is given, it
 * overrides any position set through setPosition.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class RewardCard implements AnimationEventListener {
    public int idleAnim = PlatformService.stringToId("idle");

    public SpineSkeleton skeleton;
    public Bone rewardCountBone;
    public Point position;
    public Bone anchorBone;
    public int rewardCount;

    public boolean hidden;

    public String rewardName;

    public RewardCard(Bone anchorBone, SkeletonResources res) {
        this.skeleton = new SpineSkeleton(this, res);
        this.skeleton.setAnimationLooping(this.idleAnim, true);

        this.position = new Point();

        this.anchorBone = anchorBone;

        this.rewardCountBone = this.skeleton.skeleton.b("rewardCount");
    }

    public void updateTransform() {
        if (this.anchorBone != null) {
            // With an anchor, its n() and o() values replace position on every call, so
            // setPosition only lasts when anchorBone is null.
            this.position.set(this.anchorBone.n(), this.anchorBone.o());
        }

        this.skeleton.skeleton.z(this.position.x);
        this.skeleton.skeleton.A(this.position.y);

        if (this.anchorBone != null) {
            this.skeleton.skeleton.k().t(anchorBone.k());
        }

        this.skeleton.update();
    }

    public void setPosition(float posX, float posY) {
        this.position.set(posX, posY);
    }

    public void setReward(String name, int count){
        this.rewardName = name;
        // Passes the name to the skeleton's p() with "rewards"; the count is only stored and drawn
        // as text.
        this.skeleton.skeleton.p("rewards", this.rewardName);
        this.rewardCount = count;
    }

    public String getRewardName(){
        return this.rewardName;
    }

    public void setHidden(boolean hidden){
        this.hidden = hidden;
    }

    public void draw(PolygonSpriteBatch spriteBatch){
        // When hidden, neither the skeleton nor the count text is drawn.
        if(hidden) return;

        SpineSkeleton.drawAtOrigin(spriteBatch, this.skeleton.skeleton);

        // The count is drawn from rewardCountBone's values, so it moves with the skeleton.
        Game.ludoGreenFont.drawString(spriteBatch, ""+this.rewardCount , rewardCountBone.n(), rewardCountBone.o(), rewardCountBone.h(), rewardCountBone.k());
    }

    @Override
    public void animationEventOfSkeleton(int id, float trackTime, String eventName) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int id) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int id, int loopCount) {

    }
}
