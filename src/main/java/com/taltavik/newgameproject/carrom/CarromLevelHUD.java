/*
 * Draws the level HUD: a progress bar with three stars, plus a striker icon, a rectangle and a
 * level number that can glide to fixed anchors. The constructor loads the images and parks the
 * three moving points at (-999, -999). bindBones gives them their starting positions from skeleton
 * bones. After startMoving, each update() call steps every point toward its anchor until all three
 * arrive. update() also eases the drawn progress toward the target each call. drawHUD draws the
 * striker group first, then the bar and stars, then the level label.
 */
package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;

public class CarromLevelHUD {
    public Bitmap frameImage;
    public Bitmap fillImage;
    public Bitmap starImage;
    public Bitmap starEmptyImage;

    /**
     * Fraction of the bar that is actually drawn. It starts at 1, so a new HUD shows a full bar
     * and three stars until a lower target is set.
     */
    public float currentProgress = 1f;
    public float targetProgress = 1f;

    public Bitmap rectangleImage;
    public Bitmap strikerImage;

    public Point rectanglePoint;
    public Point strikerPoint;
    public Point countPoint;

    /**
     * Set by startMoving and cleared by update only once all three points report that they have
     * reached their anchors.
     */
    public boolean isMoving = false;

    /**
     * The anchors are computed once in the constructor from cameraOffsetY, so later changes to the
     * offset do not move them.
     */
    public Point anchorPoint1;
    public Point anchorPoint2;
    public Point anchorPoint3;
    /**
     * Scratch vector reused by every constrainPointNearAnchor call instead of allocating a new
     * one.
     */
    public Vector2 tempVector;
    /**
     * Length in pixels of one step that a moving point takes per update call.
     */
    public float projectionScale = 20f;

    public CarromLevelHUD() {
        frameImage = new Bitmap("Images/GUI/Carrom/LevelHUD/frame.png");
        fillImage = new Bitmap("Images/GUI/Carrom/LevelHUD/fill.png");
        rectangleImage = new Bitmap("Images/GUI/Carrom/LevelHUD/rectangle.png");
        strikerImage = new Bitmap("Images/GUI/Carrom/LevelHUD/striker.png");
        starImage = new Bitmap("Images/GUI/Carrom/LevelHUD/star.png");
        starEmptyImage = new Bitmap("Images/GUI/Carrom/LevelHUD/starEmpty.png");

        rectanglePoint = new Point(-999, -999);
        strikerPoint = new Point(-999, -999);
        countPoint = new Point(-999, -999);

        anchorPoint1 = new Point(50, 100 + GameManager.cameraOffsetY);   // target striker
        anchorPoint2 = new Point(115, 100 + GameManager.cameraOffsetY);// target count
        anchorPoint3 = new Point(90, 100 + GameManager.cameraOffsetY);  // target rect

        tempVector = new Vector2();

    }

    /**
     * Maps progress to a star count. For example, 0.45 gives 2 and 0.6 gives 3. Anything below
     * 0.30, including negative values, still gives 1.
     */
    public static int starCountFor(float progress) {
        if (progress >= 0.60f) return 3;
        if (progress >= 0.30f) return 2;
        return 1;
    }

    public final float getCurrentProgress() {return currentProgress;}

    // Moves the point one step of projectionScale towards the anchor; returns true once it has arrived.
    public final boolean constrainPointNearAnchor(Point anchor, Point pointToMove) {
        Vector2 anchorVec = tempVector;
        anchorVec.x = anchor.x;
        anchorVec.y = anchor.y;
        // This is the direction from the point to the anchor. If the point already sits on the
        // anchor, the vector is zero and nor() leaves it zero. Then nx and ny equal the current
        // position, both distances are 0, and the else branch snaps the point and returns true.
        anchorVec = anchorVec.sub(pointToMove.x, pointToMove.y);
        anchorVec.nor();

        // The int cast truncates toward zero, so a diagonal step can come out slightly shorter
        // than projectionScale.
        int nx = (int)(pointToMove.x + projectionScale * anchorVec.x);
        int ny = (int)(pointToMove.y + projectionScale * anchorVec.y);


        int distanceFromCurrent = (int)Utility.distance(pointToMove.x, pointToMove.y, nx, ny);
        int distanceFromAnchor = (int)Utility.distance(pointToMove.x, pointToMove.y, anchor.x, anchor.y);
        // Example: the point is at (50,400) and the anchor at (50,100). The step target is
        // (50,380), the step distance is 20 and the remaining distance is 300, so the point moves.
        // Once the remaining distance is 20 or less, the point snaps onto the anchor instead of
        // overshooting.
        if (distanceFromAnchor > distanceFromCurrent) {
            pointToMove.x = nx;
            pointToMove.y = ny;
            return false;
        } else {
            pointToMove.x = anchor.x;
            pointToMove.y = anchor.y;
            return true;
        }
    }

    public void drawHUD(PolygonSpriteBatch pbl,int levelId  , String smallLevelNumber) {
        drawStrikerAndCount(pbl,levelId);
        drawProgressAndStars(pbl);
        Game.carromBlackFont.drawString(pbl, smallLevelNumber + "", GameManager.screenWidth * 0.5f , 200, 0.8f);
    }

    /**
     * Each image is disposed and nulled. The draw methods dereference these fields, so they must
     * not be called after this.
     */
    public void deallocate() {
        if(frameImage != null)
            frameImage.dispose();
        frameImage = null;
        if(fillImage != null)
            fillImage.dispose();
        fillImage = null;
        if(rectangleImage != null)
            rectangleImage.dispose();
        rectangleImage = null;
        if(strikerImage != null)
            strikerImage.dispose();
        strikerImage = null;
        if(starImage != null)
            starImage.dispose();
        starImage = null;
        if(starEmptyImage != null)
            starEmptyImage.dispose();
        starEmptyImage = null;
    }


    public final void drawProgressAndStars(PolygonSpriteBatch pbl) {
        // The bar is centered horizontally at y = 100 + cameraOffsetY, the same height as the
        // three anchors.
        float cx = GameManager.screenWidth * 0.5f;
        float cy = 100 + GameManager.cameraOffsetY;

        // The bar reads the eased value, not targetProgress, so fill and stars animate together.
        float filledProgress = getCurrentProgress();

        Bitmap.drawRegion(pbl, frameImage, cx - frameImage.getWidth() / 2, cy - frameImage.getHeight() / 2, -1f, -1f, -1f, -1f, 255, 255, 255, 255, frameImage.getWidth() / 2, frameImage.getHeight() / 2, 0f, 1f, 1f);

        // Only the left part of the fill texture is drawn. Example: a 200-px fill at progress 0.5
        // draws a 100-px region starting from its left edge.
        float filledWidth = fillImage.getWidth() * filledProgress;
        Bitmap.drawRegion(pbl, fillImage, cx - fillImage.getWidth() / 2, cy - fillImage.getHeight() / 2, 0f, 0f, filledWidth, fillImage.getHeight(), 255, 255, 255, 255, fillImage.getWidth() / 2, fillImage.getHeight() / 2, 0f, 1f, 1f);

        // Stars sit at 0, 0.3 and 0.6 of the frame width, measured from the frame's left edge.
        // These positions match the starCountFor thresholds. The first star is always the full
        // image because the count is never below 1.
        float threshold1 = 0;
        float starX1 = cx - frameImage.getWidth() / 2 + frameImage.getWidth() * threshold1;
        Bitmap.drawRegion(pbl, starImage, starX1 - starImage.getWidth() / 2, cy - starImage.getHeight() / 2, -1f, -1f, -1f, -1f, 255, 255, 255, 255, starImage.getWidth() / 2, starImage.getHeight() / 2, 0f, 1f, 1f);


        float threshold2 = 0.3f;
        float starX2 = cx - frameImage.getWidth() / 2 + frameImage.getWidth() * threshold2;
        // The star switches to full once currentProgress passes 0.30 during easing.
        Bitmap star2 = (starCountFor(currentProgress) >= 2) ? starImage : starEmptyImage;
        Bitmap.drawRegion(pbl, star2, starX2 - star2.getWidth() / 2, cy - star2.getHeight() / 2, -1f, -1f, -1f, -1f, 255, 255, 255, 255, star2.getWidth() / 2, star2.getHeight() / 2, 0f, 1f, 1f);

        float threshold3 = 0.6f;
        float starX3 = cx - frameImage.getWidth() / 2 + frameImage.getWidth() * threshold3;
        Bitmap star3 = (starCountFor(currentProgress) == 3) ? starImage : starEmptyImage;
        Bitmap.drawRegion(pbl, star3, starX3 - star3.getWidth() / 2, cy - star3.getHeight() / 2, -1f, -1f, -1f, -1f, 255, 255, 255, 255, star3.getWidth() / 2, star3.getHeight() / 2, 0f, 1f, 1f);
    }

    public final void drawStrikerAndCount(PolygonSpriteBatch pbl, int levelId) {

        // Each point is treated as the image center, so half the width and height are subtracted.
        Bitmap.drawBitmap(pbl, rectangleImage, rectanglePoint.x - rectangleImage.getWidth() / 2, rectanglePoint.y - rectangleImage.getHeight() / 2);

        Bitmap.drawBitmap(pbl, strikerImage, strikerPoint.x - strikerImage.getWidth() / 2, strikerPoint.y - strikerImage.getHeight() / 2);

        // Level id 999 draws the single character "`" instead of the number.
        if(levelId == 999){
            Game.carromHudFont.drawString(pbl, "`", countPoint.x, countPoint.y, 1.0f);
        }else {
            Game.carromHudFont.drawString(pbl, levelId + "", countPoint.x, countPoint.y, 1.0f);
        }
    }



    public void startMoving() {
        isMoving = true;
    }

    /**
     * Sets the three moving points from the given bones. Until this runs, they stay at (-999,
     * -999).
     */
    public void bindBones(Bone strikerBone, Bone levelIdBone, Bone rectangleBone) {
        strikerPoint.setFromBone(strikerBone);
        countPoint.setFromBone(levelIdBone);
        rectanglePoint.setFromBone(rectangleBone);
    }

    public void setTargetProgress(float progress) {
        this.targetProgress = Utility.clamp(0f, 1f, progress);
    }

    public void update() {
        // Moves currentProgress toward targetProgress with factor 0.1 on each update, so a target
        // change shows over several frames.
        currentProgress = Utility.lerp(currentProgress, targetProgress, 0.1f);
        if (isMoving) {
            // All three steps run on every call, even for points that have already arrived. An
            // arrived point just snaps to its anchor again and returns true.
            boolean a1Done = constrainPointNearAnchor(anchorPoint1, strikerPoint);
            boolean a2Done = constrainPointNearAnchor(anchorPoint2, countPoint);
            boolean a3Done = constrainPointNearAnchor(anchorPoint3, rectanglePoint);
            if (a1Done && a2Done && a3Done) {
                isMoving = false;
            }
        }
    }
}
