/*
 * Picks a shot for a carrom AI player. evaluateBoardState scores two ghost positions per token and
 * turns the scores into a weighted pick list. It then writes the aim point and the striker x into
 * the caller's returnValues array. hasObstacleOnPath scores the lane from token to hole, and
 * addLineBlockParts (or its close-to-striker variant) scores the free striker positions and how
 * far their shooting angle is from the ghost's rangeLeft; all of them fill token lists through
 * calculateHitPointsWallAndRockets. Chance rolls on the player's aiBehaviour decide no-play,
 * wrong-angle, opponent-token, bad-shot, better-token and angle or force variation outcomes.
 * player and directorPlaying are set by evaluateBoardState and read by hasObstacleOnPath and
 * isAllowedTarget, while the tmpVector fields, probabilityList, chosenGhost and onlyToken are
 * static and shared by every instance.
 */
package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.carrom.gameobjects.CarromBoardHole;
import com.taltavik.newgameproject.carrom.gameobjects.CarromToken;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

import java.util.Arrays;
import java.util.Comparator;

public class WorldAI {
    /**
     * Reset to null before each token's path check in evaluateBoardState.
     */
    public float[] obstaclePoints;
    /**
     * Scratch vectors shared by all instances. isPointNearPolygon overwrites all three on every
     * edge it tests, and addLineBlockParts uses tmpVector1 and tmpVector2 as intersectLines
     * output, so no value in them survives a call to either.
     */
    public static Vector2 tmpVector1 = new Vector2(), tmpVector2 = new Vector2(), tmpVector3 = new Vector2();
    /**
     * Cleared at the start of evaluateBoardState. While it is non-null, the token scan builds info
     * for that entity alone, and an empty pick list falls back to the last sorted ghost instead of
     * a random aim.
     */
    public static Entity onlyToken;
    /**
     * Weighted pick list rebuilt by addGhostCopies on each evaluation. A ghost appears once per
     * point, in ascending point order, so higher indexes hold better-scored ghosts.
     */
    public static ArrayList probabilityList;
    /**
     * Ghost picked by the last evaluateBoardState, or null when it returned early; paintDebug
     * renders only this ghost.
     */
    public static GhostTokenInfo chosenGhost;
    /**
     * Debug quad written by addLineBlockParts for a blocking token.
     */
    public float[] lastBlockPoints;
    /**
     * Maps each token entity to its AITokenInfo; cleared and refilled on each evaluateBoardState
     * and walked by paintDebug.
     */
    public DictionaryKeyValue tokenInfoMap = new DictionaryKeyValue<>();
    public Point scratchPoint = new Point();
    /**
     * Striker y at the moment the last ghost was chosen, passed to the ghost's render in
     * paintDebug.
     */
    public float lastStrikerY;
    /**
     * Set by evaluateBoardState and read by hasObstacleOnPath and isAllowedTarget, so those need
     * evaluateBoardState to have run first.
     */
    public CarromPlayerInfo player;
    public CarromDirectorBasic directorPlaying;
    public CarromBoard board;
    /**
     * Scratch points overwritten by addLineBlockParts and hasObstacleOnPath; their values only
     * matter inside the call that set them.
     */
    public Point leftEdgePoint;
    public Point rightEdgePoint;
    /**
     * Tokens near the striker limits; evaluateBoardState replaces the list, and addLineBlockParts
     * clears and refills it for each ghost.
     */
    public ArrayList limitTokens;
    /**
     * Set by setDebugPosition; paintDebug draws its first two values as a point.
     */
    public float[] debugPosition;

    /**
     * Also resets the shared statics tmpVector1, tmpVector2, probabilityList and chosenGhost, so
     * creating another WorldAI replaces them for every instance.
     */
    public WorldAI(CarromBoard board) {
        this.board = board;
        tmpVector1 = new Vector2();
        tmpVector2 = new Vector2();
        leftEdgePoint = new Point();
        rightEdgePoint = new Point();
        probabilityList = new ArrayList<>();
        limitTokens = new ArrayList<>();
        chosenGhost = null;

    }

    /**
     * Clears tokenList and fills it with every carrom token whose centre lies inside the polygon
     * or within tokenRadius of one of its edges. The entity whose UID matches striker is skipped;
     * pass null to keep all tokens. Callers reuse one list per kind of check, which is why it is
     * cleared first.
     */
    public static void calculateHitPointsWallAndRockets(CarromBoard board, float[] points, ArrayList<CarromToken> tokenList, Entity striker) {
        tokenList.clear();
        ArrayList<Entity> entities = board.entities;
        for (int i = 0; i < entities.size(); i++) {
            Entity e1 = entities.get(i);
            if (!CarromToken.isCarromToken(e1))
                continue;
            if (striker != null && striker.UID == e1.UID)
                continue; //dont include swipe token in calculation
            CarromToken token = (CarromToken) e1;
            Point pos = token.position;
            boolean found = isPointNearPolygon(points, pos.x, pos.y, CarromBoardEntityCreator.tokenRadius);
            if (found) {
                tokenList.add(token);
            }
        }
    }

    /**
     * Treats polyPoints as x,y pairs of a closed polygon. Returns true when the point is inside
     * it, or when a circle of the given radius around the point touches any edge, including the
     * closing edge. Fewer than four floats (under two vertices) gives false.
     */
    public static boolean isPointNearPolygon(float[] polyPoints, float px, float py, float radius) {

        int len = polyPoints.length;
        if (len < 4)
            return false;
        //find if lies inside polygon
        boolean inside = Utility.isPointInsidePolygon(px, py, polyPoints, true);
        if (inside) {
            return true;
        }

        for (int i = 0; i < polyPoints.length; i += 2) {
            float x1 = polyPoints[i];
            float y1 = polyPoints[i + 1];
            float x2 = 0;
            float y2 = 0;
            // The last pair closes the polygon by pairing with the first: for an array of length
            // 8, i = 6 pairs (p[6], p[7]) with (p[0], p[1]).
            if (i == polyPoints.length - 2) {
                x2 = polyPoints[0];
                y2 = polyPoints[1];
            } else {
                x2 = polyPoints[i + 2];
                y2 = polyPoints[i + 3];
            }

            tmpVector1.set(x1, y1);
            tmpVector2.set(x2, y2);
            tmpVector3.set(px, py);

            // libGDX's intersectSegmentCircle takes the squared radius, hence radius * radius.
            boolean nearLine = Intersector.intersectSegmentCircle(tmpVector1, tmpVector2, tmpVector3, radius * radius);
            if (nearLine) {

                return true;
            }
        }

        return false;
    }

    /**
     * Scores the striker side for one ghost. It collects tokens in the lane from the striker
     * limits to the ghost and turns each into a blocked striker-x segment on ghostTokenInfo. It
     * also blocks a span around each token near the limits, then walks the free x positions to
     * find the one whose angle toward the selected token is closest to the ghost's rangeLeft.
     * returnValues gets that angle difference in [0], its x in [1], and 1 in [2] when no blocking
     * token was found.
     */
    public final void addLineBlockParts(CarromPlayerInfo playerInfo, ArrayList<CarromToken> tokensInBlockParts, Entity swipeToken,
                                        GhostTokenInfo ghostTokenInfo,
                                        AITokenInfo aiTokenInfo,
                                        float[] returnValues) {
        tokensInBlockParts.clear();
        // The selected token whose ghost is being scored; its y decides the close-to-striker
        // branch, and its position is the angle origin in the scan.
        Entity tokenGhostTokenInLineOfStriker = aiTokenInfo.selectedToken;

        // Upper bound on scan steps: the limit span measured in tokenRadius steps. For example,
        // limits 300 apart with a tokenRadius of 15 allow 20 steps.
        float checkXIncrement = (playerInfo.strikerLimitBones.maxLimit.getWorldX() - playerInfo.strikerLimitBones.minLimit.getWorldX()) / CarromBoardEntityCreator.tokenRadius;
        float strikerX = playerInfo.strikerLimitBones.strikerBone.getWorldX();
        float strikerY = playerInfo.strikerLimitBones.strikerBone.getWorldY();

        //if token is too close to striker
        if ((int) Math.abs(tokenGhostTokenInLineOfStriker.position.y - strikerY) < 40) {
            if (CarromDirectorBasic.superAimEnabled) {
                Debug.log("addLineBlockParts_TokenCloseToStriker");
            }

            addLineBlockParts_TokenCloseToStriker(playerInfo, tokensInBlockParts, swipeToken, ghostTokenInfo, returnValues, checkXIncrement, strikerX, strikerY);
            return;
        }

        if (CarromDirectorBasic.superAimEnabled) {
            Debug.log("addLineBlockParts");
        }

        // Step-1- Block created from the striker limits to the ghost token

        StrikerLimitBones strikerBones = playerInfo.strikerLimitBones;

        //the block is offset away from the board side the striker is on
        int direction = strikerBones.flipped ? -1 : 1;

        // The trapezoid's top edge runs 28 units past each limit so that tokens overlapping the
        // ends of the striker line are still caught; its bottom edge spans the ghost anchor plus
        // or minus 14.
        leftEdgePoint.x = strikerBones.minLimit.getWorldX() - 28.0F;
        leftEdgePoint.y = strikerBones.minLimit.getWorldY() + (direction * 28);
        rightEdgePoint.x = strikerBones.maxLimit.getWorldX() + 28.0F;
        rightEdgePoint.y = strikerBones.maxLimit.getWorldY() + (direction * 28);

        float ghostTokenX = ghostTokenInfo.anchorX;
        float ghostTokenY = ghostTokenInfo.anchorY;
        float[] blockRegionPoints = new float[]{
                leftEdgePoint.x, leftEdgePoint.y, //left top corner
                ghostTokenX - 14.0F, ghostTokenY, //left bottom corner
                ghostTokenX + 14.0F, ghostTokenY,//right bottom corner
                rightEdgePoint.x, rightEdgePoint.y // right top corner
        };

        //Add this block as a line block
        calculateHitPointsWallAndRockets(board, blockRegionPoints, tokensInBlockParts, swipeToken);
        // A token overlapping the ghost anchor is added even when it lies outside the trapezoid;
        // findTokenNearGhost skips ones already listed, so none is counted twice.
        CarromToken tokenHitTokenInLine = findTokenNearGhost(board, tokensInBlockParts, swipeToken, ghostTokenInfo);

        if (tokenHitTokenInLine != null) {
            tokensInBlockParts.add(tokenHitTokenInLine);
        }

        //Step-2 Get Blocking tokens and create Angular line block
        limitTokens.clear();
        // Filled here but only read after the segment loop, to block striker positions around
        // tokens on the striker line.
        CarromBoard.collectTokensNearLimits(limitTokens, strikerBones, board);
        if (CarromDirectorBasic.superAimEnabled) {
            Debug.log("playerInfo.strikerBones.minLimit.getWorldX(): " + strikerBones.minLimit.getWorldX() + ", playerInfo.strikerBones.maxLimit.getWorldX(): " + strikerBones.maxLimit.getWorldX());
        }

        for (int i = 0; i < tokensInBlockParts.size(); i++) {
            CarromToken token = tokensInBlockParts.get(i);
            Point pos = token.position;
            // Builds each blocking token's shadow: perpendicular offsets of tokenRadius on the
            // token and 28 on the ghost, taken across the token-to-ghost direction.
            float angle = (float) Utility.angleBetween(pos.x, pos.y, ghostTokenX, ghostTokenY);

            //points for angular aim block
            float upX = Utility.getRotatedPointX(pos.x, pos.y, pos.x + CarromBoardEntityCreator.tokenRadius, pos.y, angle + 90);
            float upY = Utility.getRotatedPointY(pos.x, pos.y, pos.x + CarromBoardEntityCreator.tokenRadius, pos.y, angle + 90);
            float downX = Utility.getRotatedPointX(pos.x, pos.y, pos.x + CarromBoardEntityCreator.tokenRadius, pos.y, angle - 90);
            float downY = Utility.getRotatedPointY(pos.x, pos.y, pos.x + CarromBoardEntityCreator.tokenRadius, pos.y, angle - 90);

            //project ghost token points
            float upGhostX = Utility.getRotatedPointX(ghostTokenX, ghostTokenY, ghostTokenX + 28.0F, ghostTokenY, angle + 90);
            float upGhostY = Utility.getRotatedPointY(ghostTokenX, ghostTokenY, ghostTokenX + 28.0F, ghostTokenY, angle + 90);
            float downGhostX = Utility.getRotatedPointX(ghostTokenX, ghostTokenY, ghostTokenX + 28.0F, ghostTokenY, angle - 90);
            float downGhostY = Utility.getRotatedPointY(ghostTokenX, ghostTokenY, ghostTokenX + 28.0F, ghostTokenY, angle - 90);

            //--------Add the angular line block blocking tokens----------
            Intersector.intersectLines(
                    upGhostX, upGhostY,
                    downX, downY, playerInfo.strikerLimitBones.minLimit.getWorldX(), playerInfo.strikerLimitBones.minLimit.getWorldY(), playerInfo.strikerLimitBones.maxLimit.getWorldX(), playerInfo.strikerLimitBones.maxLimit.getWorldY(), tmpVector1);
            Intersector.intersectLines(
                    downGhostX, downGhostY,
                    upX, upY, playerInfo.strikerLimitBones.minLimit.getWorldX(), playerInfo.strikerLimitBones.minLimit.getWorldY(), playerInfo.strikerLimitBones.maxLimit.getWorldX(), playerInfo.strikerLimitBones.maxLimit.getWorldY(), tmpVector2);

            //keep the unclamped intersection points
            float lineBlockLeftFinal = tmpVector1.x;
            float lineBlockLeftFinalY = tmpVector1.y;
            float lineBlockRightFinal = tmpVector2.x;
            float lineBlockRightFinalY = tmpVector2.y;

            //clamp the intersections to the striker limits
            tmpVector1.x = Utility.clamp(playerInfo.strikerLimitBones.minLimit.getWorldX(), playerInfo.strikerLimitBones.maxLimit.getWorldX(), tmpVector1.x);
            tmpVector2.x = Utility.clamp(playerInfo.strikerLimitBones.minLimit.getWorldX(), playerInfo.strikerLimitBones.maxLimit.getWorldX(), tmpVector2.x);

            //convert the line block to striker aim block
            ghostTokenInfo.addAimSegment(tmpVector2.x, tmpVector1.x,
                    upGhostX, upGhostY,
                    downGhostX, downGhostY,
                    lineBlockRightFinal, lineBlockRightFinalY,
                    lineBlockLeftFinal, lineBlockLeftFinalY);

            if (CarromDirectorBasic.superAimEnabled) {
                Debug.log("ghostTokenInfo.addAimLineBlock: left: " + tmpVector2.x + ", right: " + tmpVector1.x);
            }

            //points for debug
            {
                // Each blocking token overwrites this, so only the last token's quad survives the
                // loop for debug drawing.
                lastBlockPoints = new float[]{
                        downGhostX, downGhostY, upX, upY, upGhostX, upGhostY, downX, downY
                };
            }
        }

        //block the striker positions taken by tokens near the striker limit
        for (int i = 0; i < limitTokens.size(); i++) {
            // Each token near the limits blocks its own width, centre plus or minus tokenRadius,
            // wherever the ghost is.
            float blockingTokenX = ((Entity) limitTokens.get(i)).position.x;
            float left = blockingTokenX - CarromBoardEntityCreator.tokenRadius;
            float right = blockingTokenX + CarromBoardEntityCreator.tokenRadius;
            ghostTokenInfo.addAimBlock(left, right);

            if (CarromDirectorBasic.superAimEnabled) {
                Debug.log("ghostTokenInfo.addAimLineBlock: left: " + left + ", right: " + right);
            }
        }

        //find the closest point to ghost token rangeLeft
        float closestPoint = 9999;
        float closestPointOriginalX = 9999;
        // Angles are measured from the selected token to each candidate striker position, not from
        // the ghost anchor.
        Point targetDirection = tokenGhostTokenInLineOfStriker.position;

        float checkX = playerInfo.strikerLimitBones.minLimit.getWorldX();

        // Walks the striker line from left to right. A free x is scored and then advanced by
        // tokenRadius; a blocked x jumps to half a tokenRadius past that block's right end (with
        // tokenRadius 16 and a block ending at 200, the next x tested is 208). The loop stops at
        // maxLimit or after checkXIncrement steps, whichever comes first.
        for (int i = 0; i < checkXIncrement; i++) {
            if (CarromDirectorBasic.superAimEnabled) {
                Debug.log("---- checkX: " + checkX + ", left: " + (checkX - 28.0F) + ", right: " + (checkX + 28.0F));
            }
            AimLineBlock inLineBlockPart = ghostTokenInfo.findBlockAt(checkX);
            if (CarromDirectorBasic.superAimEnabled) {
                Debug.log("inLineBlockPart: " + inLineBlockPart);
            }
            if (inLineBlockPart == null) {
                float tempAreaShootingAngle = (float) Utility.angleBetween(targetDirection.x, targetDirection.y, checkX, strikerY);
                tempAreaShootingAngle = Utility.normalizeAngle(tempAreaShootingAngle);
                // The normalized candidate angle is compared with the ghost's rangeLeft, and only
                // the smallest difference and its x are kept.
                float diffAngle = Math.abs(Utility.angleDifference(ghostTokenInfo.rangeLeft, tempAreaShootingAngle));
                if (diffAngle < closestPoint) {
                    closestPoint = diffAngle;
                    closestPointOriginalX = checkX;
                }
                checkX += CarromBoardEntityCreator.tokenRadius;
            } else {
                checkX = inLineBlockPart.right + (CarromBoardEntityCreator.tokenRadius / 2);
            }

            if (checkX >= playerInfo.strikerLimitBones.maxLimit.getWorldX()) {
                break;
            }
        }

        // Tested after the near-ghost token has been added, so [2] is 1 only when neither the lane
        // nor the anchor holds a token.
        if (tokensInBlockParts.size() == 0) {
            returnValues[2] = 1;
        }

        //return values
        returnValues[0] = closestPoint;
        returnValues[1] = closestPointOriginalX;
    }

    /**
     * Handles a selected token lying within 40 units of the striker line. It sets [3], then looks
     * for tokens in a 56-wide corridor from the striker to the ghost. Next it blocks striker
     * positions around tokens in a band along the striker line and searches from the ghost's x for
     * a free stretch far enough from the ghost. The striker x is drawn at random inside that
     * stretch, or stays at the striker's current x when no stretch is found.
     */
    public final void addLineBlockParts_TokenCloseToStriker(CarromPlayerInfo playerInfo, ArrayList<CarromToken> tokensInBlockParts, Entity swipeToken, GhostTokenInfo ghostTokenInfo, float[] returnValues, float checkXIncrement, float strikerX, float strikerY) {
        float checkX;
        returnValues[3] = 1;

        //block region between the ghost token and the striker
        double ghostAngle = Utility.angleBetween(strikerX, strikerY, ghostTokenInfo.anchorX, ghostTokenInfo.anchorY);


        // Corners 28 units on either side of the ghost anchor and of the striker, across the
        // striker-to-ghost direction, form a corridor 56 wide joining the two.
        float upX = Utility.getRotatedPointX(ghostTokenInfo.anchorX, ghostTokenInfo.anchorY, ghostTokenInfo.anchorX + 28.0F, ghostTokenInfo.anchorY, (float) (ghostAngle + 90));
        float upY = Utility.getRotatedPointY(ghostTokenInfo.anchorX, ghostTokenInfo.anchorY, ghostTokenInfo.anchorX + 28.0F, ghostTokenInfo.anchorY, (float) (ghostAngle + 90));

        float downX = Utility.getRotatedPointX(ghostTokenInfo.anchorX, ghostTokenInfo.anchorY, ghostTokenInfo.anchorX + 28.0F, ghostTokenInfo.anchorY, (float) (ghostAngle - 90));
        float downY = Utility.getRotatedPointY(ghostTokenInfo.anchorX, ghostTokenInfo.anchorY, ghostTokenInfo.anchorX + 28.0F, ghostTokenInfo.anchorY, (float) (ghostAngle - 90));


        //project from striker


        float upStrikerMoveTokenX = Utility.getRotatedPointX(strikerX, strikerY, strikerX + 28.0F, strikerY, (float) (ghostAngle + 90));
        float upStrikerMoveTokenY = Utility.getRotatedPointY(strikerX, strikerY, strikerX + 28.0F, strikerY, (float) (ghostAngle + 90));

        float downStrikerMoveTokenX = Utility.getRotatedPointX(strikerX, strikerY, strikerX + 28.0F, strikerY, (float) (ghostAngle - 90));
        float downStrikerMoveTokenY = Utility.getRotatedPointY(strikerX, strikerY, strikerX + 28.0F, strikerY, (float) (ghostAngle - 90));

        float[] blockRegionPoints = new float[]{
                upX, upY,
                upStrikerMoveTokenX, upStrikerMoveTokenY,
                downStrikerMoveTokenX, downStrikerMoveTokenY,
                downX, downY};


        calculateHitPointsWallAndRockets(board, blockRegionPoints, tokensInBlockParts, swipeToken);

        // Only an empty corridor sets the no-obstacle flag in [2].
        if (tokensInBlockParts.size() == 0) {
            returnValues[2] = 1;
        }

        //----------Apply the blocker tokens
        blockRegionPoints[0] = playerInfo.strikerLimitBones.minLimit.getWorldX() - 28.0F;
        blockRegionPoints[1] = playerInfo.strikerLimitBones.minLimit.getWorldY() + 28.0F;
        blockRegionPoints[2] = playerInfo.strikerLimitBones.maxLimit.getWorldX() + 28.0F;
        blockRegionPoints[3] = playerInfo.strikerLimitBones.maxLimit.getWorldY() + 28.0F;

        blockRegionPoints[4] = playerInfo.strikerLimitBones.maxLimit.getWorldX() + 28.0F;
        blockRegionPoints[5] = playerInfo.strikerLimitBones.maxLimit.getWorldY() - 28.0F;
        blockRegionPoints[6] = playerInfo.strikerLimitBones.minLimit.getWorldX() - 28.0F;
        blockRegionPoints[7] = playerInfo.strikerLimitBones.minLimit.getWorldY() - 28.0F;

        // Step-2 Get Blocking tokens
        tokensInBlockParts.clear();
        // null excludes no token, so the selected token also blocks its own span when it lies in
        // the band.
        calculateHitPointsWallAndRockets(board, blockRegionPoints, tokensInBlockParts, null);

        for (int i = 0; i < tokensInBlockParts.size(); i++) {
            float blockingTokenX = tokensInBlockParts.get(i).position.x;
            float left = blockingTokenX - CarromBoardEntityCreator.tokenRadius;
            float right = blockingTokenX + CarromBoardEntityCreator.tokenRadius;
            ghostTokenInfo.addAimBlock(left, right);
        }

        // The scan starts from the ghost's x, truncated to an int and clamped to the striker
        // limits.
        checkX = (int) ghostTokenInfo.anchorX;
        checkX = (int) Utility.clamp(playerInfo.strikerLimitBones.minLimit.getWorldX(), playerInfo.strikerLimitBones.maxLimit.getWorldX(), checkX);


        // A token to the right of the striker makes the scan step left (-1); otherwise the scan
        // steps right.
        int checkDirection = 1;
        if (ghostTokenInfo.owner.selectedToken.position.x > strikerX) {
            checkDirection = -1;
        }

        // Random minimum distance, 100 to 150 units, between a candidate striker x and the ghost
        // anchor, so the chosen spot varies between shots.
        int maxHypotDist = PlatformService.randomIntInRange(100, 150);

        //find the farthest x
        float farthestLeftX = 0;
        float farthestRightX = 0;

        // farthestLeftX records the first free x beyond maxHypotDist, tested after each step of
        // tokenRadius in checkDirection. farthestRightX is the x where the scan then meets a block
        // or leaves the limits. Blocks met before a stretch starts are jumped, landing tokenRadius
        // past their far edge. Both stay 0 until set, so 0 also serves as the not-found marker.
        for (int i = 0; i < checkXIncrement; i++) {

            AimLineBlock inLineBlockPart = ghostTokenInfo.findBlockAt(checkX);
            if (inLineBlockPart == null) {
                checkX += CarromBoardEntityCreator.tokenRadius * checkDirection;
                if (Utility.distanceSquared(checkX, strikerY, ghostTokenInfo.anchorX, ghostTokenInfo.anchorY) > maxHypotDist * maxHypotDist) {
                    if (farthestLeftX == 0)
                        farthestLeftX = checkX;
                }
            } else {
                if (farthestLeftX != 0) // first block is found
                {
                    farthestRightX = checkX;
                    break;
                }

                if (checkDirection == 1)
                    checkX = (int) (inLineBlockPart.right + (CarromBoardEntityCreator.tokenRadius * checkDirection));
                else
                    checkX = (int) (inLineBlockPart.left + (CarromBoardEntityCreator.tokenRadius * checkDirection));
            }

            // Leaving the limits ends the scan only after a stretch has started; before that, the
            // loop keeps stepping until checkXIncrement runs out.
            if (checkX > playerInfo.strikerLimitBones.maxLimit.getWorldX() || checkX < playerInfo.strikerLimitBones.minLimit.getWorldX()) {
                if (farthestLeftX != 0) // first block is found
                {
                    farthestRightX = checkX;
                    break;
                }
            }

        }

        if (farthestLeftX == 0 || farthestRightX == 0) {  // no free range found, aim from the current striker position

            // angleAtClosestPoint is the hole-to-token direction, and [0] is its difference,
            // truncated to an int, from the token-to-striker direction.
            float angleAtClosestPoint = (float) Utility.angleBetween(ghostTokenInfo.hole.position, ghostTokenInfo.owner.selectedToken.position);
            Point tokenPos = ghostTokenInfo.owner.selectedToken.position;
            Point pos = board.striker.position;
            returnValues[0] = (int) Math.abs(Utility.angleDifference(angleAtClosestPoint, (float) Utility.angleBetween(tokenPos.x, tokenPos.y, pos.x, pos.y)));
            returnValues[1] = board.striker.position.x;

        } else {
            // The stretch can run in either direction from farthestLeftX, so min and max order it
            // before the draw; edges of 260 and 180 give a random x between 180 and 260.
            float minDist = Math.min(farthestLeftX, farthestRightX);
            float maxDist = Math.max(farthestLeftX, farthestRightX);

            float actualTargetX = PlatformService.randomFloatInRange(minDist, maxDist);


            // return the angle at farthest point
            float angleAtClosestPoint = (float) Utility.angleBetween(ghostTokenInfo.hole.position, ghostTokenInfo.owner.selectedToken.position);
            Point tokenPos = ghostTokenInfo.owner.selectedToken.position;
            // Same angle measure as the no-stretch case, taken toward the random x at the
            // striker's current y.
            returnValues[0] = (int) Math.abs(Utility.angleDifference(angleAtClosestPoint, (float) Utility.angleBetween(tokenPos.x, tokenPos.y, actualTargetX, board.striker.position.y)));
            returnValues[1] = actualTargetX;

        }

    }

    // marks the queen as compulsory when it is the only piece left to pot
    public final void markCompulsoryShot(AITokenInfo tokenInfo, CarromPlayerInfo player, CarromDirector directorPlaying) {

        // With gameMode 2 only the player's team count matters. With 1 the counts of IDs 383
        // and 380 are summed. In both cases the token must be 384 and the queen must still be on
        // the board.
        if (directorPlaying.gameMode == 2) {
            //check queen
            {
                if (board.queenOnBoard) {
                    int oppTeamID = player.teamInfo.getTeamId();

                    //if team has only one piece on board and its queen, play queen
                    if (board.getPieceCount(oppTeamID) == 1 && tokenInfo.selectedToken.ID == 384) {
                        // Setting pendingShot makes evaluateBoardState limit its pick to this
                        // token's two ghosts.
                        tokenInfo.pendingShot = true;
                    }
                }
            }
        } else if (directorPlaying.gameMode == 1) {
            //check queen
            {
                if (board.queenOnBoard) {
                    //if only one piece is on board and its queen, play queen
                    if ((board.getPieceCount(383) + board.getPieceCount(380)) == 1 && tokenInfo.selectedToken.ID == 384) {
                        tokenInfo.pendingShot = true;
                    }
                }
            }
        }
    }

    /**
     * Runs one AI turn decision and writes it into returnValues: [0] and [1] are the aim point,
     * [2] the striker x, [3] a force variation when one is rolled, and [4] is 1 for a skipped
     * turn. The steps are chance rolls, one AITokenInfo per token, token-to-hole scoring,
     * striker-side scoring, compulsory and colour filtering, an ascending sort, a weighted random
     * pick, then shot variations and a final striker-position check. Slots that are not written
     * keep the caller's values.
     */
    public void evaluateBoardState(CarromPlayerInfo playerInfo, CarromDirectorBasic directorPlaying, float[] returnValues) {
        //reset chosen
        chosenGhost = null;
        // Stored before any scoring, because hasObstacleOnPath and isAllowedTarget read these
        // fields.
        this.player = playerInfo;
        this.directorPlaying = directorPlaying;

        if (CarromDirectorBasic.superAimEnabled) {
            Debug.log("========================================    evaluateBoardState-  ==========================================-");
        }

        // no play chance check
        if (playerInfo.aiBehaviour.noPlayChance.rollSuccess()) {
            playerInfo.aiBehaviour.noPlayChance.resetChance();

            playerInfo.aiBehaviour.resetShotCount();
            returnValues[4] = 1; //no play
            return;
        }

        //wrong angle check
        boolean wrongAngleShot = false;
        // The raw roll is also handed to fillAITokenInfo for every token, while wrongAngleShot can
        // later turn true through the opponent-token roll as well.
        boolean wrongAngleRoll = playerInfo.aiBehaviour.wrongAngleChance.rollSuccess();
        if (wrongAngleRoll) {
            playerInfo.aiBehaviour.wrongAngleChance.resetChance();
            wrongAngleShot = true;
        } else {
            playerInfo.aiBehaviour.wrongAngleChance.increaseChance();

        }
        playerInfo.aiBehaviour.updateProbabilities();

        //potting the striker is never chosen
        playerInfo.aiBehaviour.potStrikerChance.resetHit();
        boolean hitStriker = false;
        if (CarromDirectorBasic.superAimEnabled) {
            Debug.log("pot stiker roll: " + hitStriker);
        }
        playerInfo.aiBehaviour.potStrikerChance.increaseChance();


        //check opponent potting
        //tokens with this ID lose their points
        int toPotTokenID = -1;
        // gameMode 2 or 3 is treated as multiplayer here. markCompulsoryShot and
        // isAllowedTarget only distinguish 1 and 2.
        boolean isMultiPlayer = directorPlaying.gameMode == 3 || directorPlaying.gameMode == 2;
        if (isMultiPlayer) {
            // Default filter: a team of 383 zeroes the 380 tokens, and any other team zeroes the
            // 383 tokens. Outside these game modes the value stays -1 for the later ID comparison.
            toPotTokenID = playerInfo.getTeamInfo().getTeamId() == 383 ? 380 : 383;

            if (!wrongAngleShot) {
                boolean opponentTokenAllowed = playerInfo.aiBehaviour.potOpponentChance.rollSuccess();

                if (opponentTokenAllowed) {
                    // A successful roll flips the filter to 383 for team 383 and to 380 otherwise,
                    // so the player's own-ID tokens are zeroed instead, and the shot then counts
                    // as wrong-angle for the later rules.
                    toPotTokenID =
                            playerInfo.getTeamInfo().getTeamId() == 383 ?
                                    383
                                    :
                                    380;
                    wrongAngleShot = true;
                } else {
                    //opponent token pot not allowed according to AI personality
                    playerInfo.aiBehaviour.potOpponentChance.increaseChance();
                }

                if (CarromDirectorBasic.superAimEnabled) {
                    Debug.log("pot potOpponentTokenCurrentProbability roll: " + opponentTokenAllowed);
                }
            }
        }


        //----------find all unpocked tokens

        ArrayList<Entity> entities = board.entities;
        tokenInfoMap.clear();
        // These lists are reused for every token, since calculateHitPointsWallAndRockets clears
        // them before each fill.
        ArrayList<CarromToken> obstaclesBetweenTokenAndHole1 = new ArrayList<CarromToken>();
        ArrayList<CarromToken> obstaclesBetweenTokenAndHole2 = new ArrayList<CarromToken>();
        ArrayList<CarromToken> actualObstacles = new ArrayList<CarromToken>();
        limitTokens = new ArrayList<CarromToken>();
        onlyToken = null;


        //-------scan all tokens and try potting on each hole, at each angle---
        for (int i = 0; i < entities.size(); i++) {
            Entity e = entities.get(i);
            if (!CarromToken.isCarromToken(e))
                continue;

            //in case of swipe only token if there
            if (onlyToken != null && onlyToken != e) {
                continue;
            }

            AITokenInfo tokenInfo = new AITokenInfo();
            CarromToken token = (CarromToken) e;
            token.fillAITokenInfo(tokenInfo, playerInfo, wrongAngleRoll);
            tokenInfoMap.put(token, tokenInfo);
        }


        // ------- path clear from token to hole
        // ----------cond-1 check

        if (CarromDirectorBasic.superAimEnabled) {
            Debug.log("----step2 token to hole path clear ---------");
        }
        for (int i = 0; i < entities.size(); i++) {
            Entity e = entities.get(i);
            if (!CarromToken.isCarromToken(e))
                continue;


            // Entities left out by the onlyToken filter have no entry and are skipped.
            AITokenInfo tokenInfo = (AITokenInfo) tokenInfoMap.get(e);

            if (tokenInfo == null) {
                continue;
            }

            CarromToken token = tokenInfo.selectedToken;


            /////---------ghost1
            GhostTokenInfo ghostTokenInfo = tokenInfo.tokenOne;
            this.lastBlockPoints = null;
            this.obstaclePoints = null;
            // An unplaced ghost reports no obstacle here and gets 2 points, but its returnValues1
            // slots stay at 9999 in the next step, which resets it to 0.
            boolean foundObstacle = hasObstacleOnPath(obstaclesBetweenTokenAndHole1, token, ghostTokenInfo);


            // A clear lane is worth 2 points. The later steps add up to 4 more (2 for angle, 1 for
            // no obstacle, 1 for being the closer ghost) or take 1 away, so scores range from -1
            // to 6.
            if (foundObstacle) {
                ghostTokenInfo.points = 0;
            } else {
                ghostTokenInfo.points = 0x02;
            }

            if (CarromDirectorBasic.superAimEnabled) {
                Debug.log("ghostTokenInfo1: " + ghostTokenInfo + " obs found: " + foundObstacle + " points: " + ghostTokenInfo.points);
            }

            ///////-------ghost 2
            GhostTokenInfo ghostTokenInfo2 = tokenInfo.tokenTwo;
            foundObstacle = hasObstacleOnPath(obstaclesBetweenTokenAndHole2, token, ghostTokenInfo2);


            if (foundObstacle) {
                ghostTokenInfo2.points = 0;
            } else {
                ghostTokenInfo2.points = 0X02;
            }
            if (CarromDirectorBasic.superAimEnabled) {
                Debug.log("ghostTokenInfo2: " + ghostTokenInfo2 + " obs found: " + foundObstacle + " points: " + ghostTokenInfo2.points);
            }
        }


        if (CarromDirectorBasic.superAimEnabled) {
            Debug.log("----step3- striker area to ghost token path clear--------");
        }

        //-------scan all tokens and try potting on each hole---
        for (int i = 0; i < entities.size(); i++) {
            Entity e = entities.get(i);
            if (!CarromToken.isCarromToken(e))
                continue;

            AITokenInfo tokenInfo = (AITokenInfo) tokenInfoMap.get(e);

            if (tokenInfo == null)
                continue;


            if (CarromDirectorBasic.superAimEnabled) {
                Debug.log("evaluate: " + tokenInfo.selectedToken);
            }


            GhostTokenInfo ghostTokenInfo = tokenInfo.tokenOne;
            GhostTokenInfo ghostTokenInfo2 = tokenInfo.tokenTwo;

            //angle diff, striker x, no obstacle flag, close to striker flag
            float[] returnValues1 = new float[]{9999, 9999, 0, 0};

            float[] returnValues2 = new float[]{9999, 9999, 0, 0};

            //path striker to ghost token for ghost 1
            if (ghostTokenInfo.isPlaced()) {
                addLineBlockParts(playerInfo, actualObstacles, e, ghostTokenInfo, tokenInfo, returnValues1);
            }
            ghostTokenInfo.angleDifference = returnValues1[0];
            ghostTokenInfo.checkX = returnValues1[1];

            // Angle bands: up to 10 adds 2, up to 40 adds 1, values between 40 and 60 change
            // nothing, and 60 or more marks a direct token hit and takes a point away, but only
            // when the ghost is at least 400 from its hole. For example, a difference of 25 adds
            // 1.
            if (returnValues1[0] <= 10) {
                ghostTokenInfo.points += 2; //preferable path
                if (CarromDirectorBasic.superAimEnabled) {
                    Debug.log("ghostTokenInfo1 angle preferable: " + returnValues1[0] + " points+2");
                }
            } else if (returnValues1[0] <= 40) {
                ghostTokenInfo.points += 1; //preferable path
                if (CarromDirectorBasic.superAimEnabled) {
                    Debug.log("ghostTokenInfo1 angle preferable: " + returnValues1[0] + " points+1");
                }
            } else if (returnValues1[0] >= 60) {
                //cant hit the ghost,try direct to token
                if (ghostTokenInfo.getDistanceToHole() >= 400) {
                    ghostTokenInfo.points -= 1;
                    ghostTokenInfo.hitTokenDirectly = true;
                    if (CarromDirectorBasic.superAimEnabled) {
                        Debug.log("ghostTokenInfo1 angle bad: " + returnValues1[0] + " do direct token hit points-1");
                    }

                }

            }

            if (returnValues1[2] == 1) {
                //no tokens obstacles
                ghostTokenInfo.points += 1;
                if (CarromDirectorBasic.superAimEnabled) {
                    Debug.log("ghostTokenInfo1 no tokens obs  points+1");
                }
            }

            // A checkX of 9999 means addLineBlockParts was skipped or found no free position. The
            // ghost then scores nothing and gets fallback values of 90 and the striker bone's x,
            // so the later steps read real numbers.
            if (ghostTokenInfo.rangeLeft == 9999 || ghostTokenInfo.checkX == 9999) {
                ghostTokenInfo.points = 0;
                if (CarromDirectorBasic.superAimEnabled) {
                    Debug.log("ghostTokenInfo1 angle or checkX invalid: points reset");
                }
                ghostTokenInfo.rangeLeft = 90;
                ghostTokenInfo.checkX = playerInfo.strikerLimitBones.strikerBone.getWorldX();
            }

            //---------------ghost2
            if (ghostTokenInfo2.isPlaced()) {
                addLineBlockParts(playerInfo, actualObstacles, e, ghostTokenInfo2, tokenInfo, returnValues2);
            }
            ghostTokenInfo2.angleDifference = returnValues2[0];
            ghostTokenInfo2.checkX = returnValues2[1];


            if (returnValues2[0] <= 10) {
                ghostTokenInfo2.points += 2; //preferable path
                if (CarromDirectorBasic.superAimEnabled) {
                    Debug.log("ghostTokenInfo2 angle preferable: " + returnValues2[0] + " points+2");
                }
            } else if (returnValues2[0] <= 40) {
                ghostTokenInfo2.points += 1; //preferable path
                if (CarromDirectorBasic.superAimEnabled) {
                    Debug.log("ghostTokenInfo2 angle preferable: " + returnValues2[0] + " points+1");
                }
            } else if (returnValues2[0] >= 60) {
                //cant hit the ghost,try direct to token

                if (ghostTokenInfo2.getDistanceToHole() >= 400) {
                    ghostTokenInfo2.points -= 1;
                    ghostTokenInfo2.hitTokenDirectly = true;
                    if (CarromDirectorBasic.superAimEnabled) {
                        Debug.log("ghostTokenInfo2 angle bad: " + returnValues2[0] + " do direct token hit points-1");
                    }
                }

            }

            if (returnValues2[2] == 1) {
                //no tokens obstacles
                ghostTokenInfo2.points += 1;
                if (CarromDirectorBasic.superAimEnabled) {
                    Debug.log("ghostTokenInfo2 no tokens obs  points+1");
                }

            }


            if (ghostTokenInfo2.rangeLeft == 9999 || ghostTokenInfo2.checkX == 9999) {
                ghostTokenInfo2.points = 0;
                if (CarromDirectorBasic.superAimEnabled) {
                    Debug.log("ghostTokenInfo2 angle or checkX invalid: points reset");
                }
                ghostTokenInfo2.rangeLeft = 90;
                ghostTokenInfo2.checkX = playerInfo.strikerLimitBones.strikerBone.getWorldX();
            }

            // Only ghost 1's close-to-striker flag is read. The ghost whose anchor is nearer the
            // striker bone gets 1 point, and ghost 2 gets it on a tie.
            if (returnValues1[3] == 1) {
                if (CarromDirectorBasic.superAimEnabled) {
                    Debug.log("close to striker detected");
                }

                if (Utility.distanceSquared(ghostTokenInfo.anchorX, ghostTokenInfo.anchorY, playerInfo.strikerLimitBones.strikerBone.getWorldX(), playerInfo.strikerLimitBones.strikerBone.getWorldY())
                        < Utility.distanceSquared(ghostTokenInfo2.anchorX, ghostTokenInfo2.anchorY, playerInfo.strikerLimitBones.strikerBone.getWorldX(), playerInfo.strikerLimitBones.strikerBone.getWorldY())) {  //select ghostTokenInfo1

                    ghostTokenInfo.points += 1; //preferable path
                    if (CarromDirectorBasic.superAimEnabled) {
                        Debug.log("ghostTokenInfo1 closer points+1");
                    }
                } else {
                    ghostTokenInfo2.points += 1; //preferable path
                    if (CarromDirectorBasic.superAimEnabled) {
                        Debug.log("ghostTokenInfo2 closer points+1");
                    }

                }

            }

            if (CarromDirectorBasic.superAimEnabled) {
                Debug.log("ghostTokenInfo1: " + ghostTokenInfo + " angle diff found: " + returnValues1[0] + " obs: " + returnValues1[2]);
            }
            if (CarromDirectorBasic.superAimEnabled) {
                Debug.log("ghostTokenInfo2: " + ghostTokenInfo2 + " angle diff found: " + returnValues2[0] + " obs: " + returnValues2[2]);
            }
            //---------------------
        }

        if (CarromDirectorBasic.superAimEnabled) {
            Debug.log("----step4-reduce points if opposite colour------");
        }

        Array<GhostTokenInfo> ghostTokenList = new Array<>();
        Array<GhostTokenInfo> compulsoryTokenList = new Array<>();

        // Each token contributes both of its ghosts, so the list holds two entries per scored
        // token.
        Iterator itr = tokenInfoMap.keys();
        while (itr.hasNext()) {

            Entity key = (Entity) itr.next();
            AITokenInfo tokenInfo = (AITokenInfo) tokenInfoMap.get(key);

            if (tokenInfo == null)
                continue;

            markCompulsoryShot(tokenInfo, player, directorPlaying);


            if (tokenInfo.pendingShot) {
                if (CarromDirectorBasic.superAimEnabled) {
                    Debug.log("token: " + key + " marked compulsory");
                }

                compulsoryTokenList.add(tokenInfo.tokenOne);
                compulsoryTokenList.add(tokenInfo.tokenTwo);
            }

            if (CarromDirectorBasic.superAimEnabled && tokenInfo.tokenOne.preferableTokenInTheWay) {
                Debug.log("token: " + key + " hole: " + tokenInfo.tokenOne.hole + " preferableTokenInTheWay: true");
            }
            if (CarromDirectorBasic.superAimEnabled && tokenInfo.tokenTwo.preferableTokenInTheWay) {
                Debug.log("token: " + key + " hole: " + tokenInfo.tokenTwo.hole + " preferableTokenInTheWay: true");
            }

            // Filtered tokens lose their points unless hasObstacleOnPath marked that ghost's lane
            // as blocked only by allowed tokens lined up with it; the two ghosts are checked
            // separately.
            if (key.ID == toPotTokenID) {
                if (!tokenInfo.tokenOne.preferableTokenInTheWay)
                    tokenInfo.tokenOne.points = 0;
            }
            if (key.ID == toPotTokenID) {
                if (!tokenInfo.tokenTwo.preferableTokenInTheWay)
                    tokenInfo.tokenTwo.points = 0;
            }

            ghostTokenList.add(tokenInfo.tokenOne);
            ghostTokenList.add(tokenInfo.tokenTwo);


            if (CarromDirectorBasic.superAimEnabled) {
                Debug.log("token: " + key + " hole: " + tokenInfo.tokenOne.hole + " points: " + tokenInfo.tokenOne.points);
            }
            if (CarromDirectorBasic.superAimEnabled) {
                Debug.log("token: " + key + " hole: " + tokenInfo.tokenTwo.hole + " points: " + tokenInfo.tokenTwo.points);
            }
        }

        if (compulsoryTokenList.size > 0) {
            //only compulsory ghosts are considered
            ghostTokenList = compulsoryTokenList;
        }
        //do sorting
        ghostTokenList.sort(new Comparator<GhostTokenInfo>() {
            @Override
            public int compare(GhostTokenInfo o1, GhostTokenInfo o2) {
                if (o1.points == o2.points)
                    return 0;
                return o1.points > o2.points ? 1 : -1;
            }
        });


        //reset probability list
        probabilityList.clear();

        //add copy of sorted ghost token list
        addGhostCopies(ghostTokenList);

        if (CarromDirectorBasic.superAimEnabled) {
            Debug.log("----step5---sort choose ----");
        }

        if (CarromDirectorBasic.superAimEnabled) {
            Debug.log("sorted ghostTokenList: " + ghostTokenList);
        }


        //from a specific distance choose the ghostTokenListChosen with higher probability

        GhostTokenInfo ghostTokenListChosen;
        boolean badShotChance = false;
        boolean betterTokenChosen = false;

        // An empty list means every ghost scored 0 or less.
        if (probabilityList.size() == 0) {

            if (onlyToken == null) {

                //no ghost has points, aim at a random point
                returnValues[0] = (int) (PlatformService.randomFloatInRange(GameManager.screenWidth * 0.2f, GameManager.screenWidth * .8f));
                returnValues[1] = GameManager.screenHeight / 2;
                returnValues[2] = playerInfo.strikerLimitBones.strikerBone.getWorldX();
                return;
            }
            //assign any ghost
            probabilityList.add(ghostTokenList.get(ghostTokenList.size - 1));
        }


        //--applying randomizer
        int minIndexOpenPotProbability = (int) (probabilityList.size() * 0.75);
        int bestRandomIndex = PlatformService.randomIntInRange(minIndexOpenPotProbability, probabilityList.size());
        ghostTokenListChosen = (GhostTokenInfo) probabilityList.get(bestRandomIndex);

        if (CarromDirectorBasic.superAimEnabled) {
            Debug.log("probability: " + probabilityList);
        }


        if (CarromDirectorBasic.superAimEnabled) {
            Debug.log("probabilityListChosen min : " + minIndexOpenPotProbability + " index:  " + bestRandomIndex);
        }

        if (CarromDirectorBasic.superAimEnabled) {
            Debug.log("ghostTokenListChosen: " + ghostTokenListChosen);
        }


        if (CarromDirectorBasic.superAimEnabled) {
            Debug.log("----step6---------");
        }

        //bad shot based on potting
        if (!wrongAngleShot) {

            // After more shots than backToBackTarget, the pick comes from the second quarter
            // instead, among lower-scored ghosts: with 8 entries, between (int)(8 * 0.25) = 2 and
            // (int)(8 * 0.5) = 4. The shot counter is then reset.
            if (probabilityList.size() > 0 && playerInfo.aiBehaviour.shotsTaken > playerInfo.aiBehaviour.backToBackTarget) {

                int toIndex = (int) (probabilityList.size() * 0.5f);

                minIndexOpenPotProbability = (int) (probabilityList.size() * 0.25);
                bestRandomIndex = PlatformService.randomIntInRange(minIndexOpenPotProbability, toIndex);
                ghostTokenListChosen = (GhostTokenInfo) probabilityList.get(bestRandomIndex);
                badShotChance = true;

                if (CarromDirectorBasic.superAimEnabled) {
                    Debug.log("pot tokenPottedStreak badShotChosen: " + badShotChance);
                }


                if (CarromDirectorBasic.superAimEnabled) {
                    Debug.log("ghostTokenListChosen min : " + minIndexOpenPotProbability + " index:  " + bestRandomIndex);
                }

                if (CarromDirectorBasic.superAimEnabled) {
                    Debug.log("ghostTokenListChosen: " + ghostTokenListChosen);
                }

                //resetting the counters
                playerInfo.aiBehaviour.resetShotCount();

            } else if (playerInfo.aiBehaviour.betterTokenChance.rollSuccess()) {


                //from sorted list select the last element
                ghostTokenListChosen = (GhostTokenInfo) probabilityList.get(probabilityList.size() - 1);
                betterTokenChosen = true;

                playerInfo.aiBehaviour.betterTokenChance.resetChance();
                if (CarromDirectorBasic.superAimEnabled) {
                    Debug.log("pot betterTokenCurrentProbability roll: " + true);
                }


                if (CarromDirectorBasic.superAimEnabled) {
                    Debug.log("ghostTokenListChosen: " + ghostTokenListChosen);
                }
            } else {
                playerInfo.aiBehaviour.betterTokenChance.increaseChance();
                if (CarromDirectorBasic.superAimEnabled) {
                    Debug.log("pot betterTokenCurrentProbability roll: " + false);
                }
            }
        }


        //Apply the SHOT VARIATIONS
        {

            //adding angle variation

            boolean angleVariationApplied = false;

            // Variations apply only to a plain top-quarter pick; a bad-shot, wrong-angle or
            // better-token pick is left exact.
            if (!badShotChance && !wrongAngleShot && !betterTokenChosen) {
                float randomAngleVariation = randomAngleVariation(playerInfo);
                if (CarromDirectorBasic.superAimEnabled) {
                    Debug.log("angleVar: " + randomAngleVariation);
                }
                if (randomAngleVariation != 0) {

                    // Rotates the ghost anchor about the striker point (checkX, striker bone y)
                    // using the random variation, which moves the aim point while keeping its
                    // distance from that point.
                    double angle = Utility.angleBetween(ghostTokenListChosen.checkX, playerInfo.strikerLimitBones.strikerBone.getWorldY(), ghostTokenListChosen.anchorX, ghostTokenListChosen.anchorY);

                    float ghostX = ghostTokenListChosen.anchorX;
                    float ghostY = ghostTokenListChosen.anchorY;
                    ghostTokenListChosen.anchorX = Utility.getRotatedPointX(ghostTokenListChosen.checkX, playerInfo.strikerLimitBones.strikerBone.getWorldY(), ghostX, ghostY, (float) (angle + randomAngleVariation));
                    ghostTokenListChosen.anchorY = Utility.getRotatedPointY(ghostTokenListChosen.checkX, playerInfo.strikerLimitBones.strikerBone.getWorldY(), ghostX, ghostY, (float) (angle + randomAngleVariation));

                    angleVariationApplied = true;
                    playerInfo.aiBehaviour.angleVariationChance.resetChance();

                } else {
                    playerInfo.aiBehaviour.angleVariationChance.increaseChance();
                }
            }


            // A force variation is tried only when no angle variation was applied, and only a
            // positive result is written to [3].
            if (!badShotChance && !wrongAngleShot && !betterTokenChosen && !angleVariationApplied) {
                float randomForceVariation = randomForceVariation(playerInfo);
                if (CarromDirectorBasic.superAimEnabled) {
                    Debug.log("forceVar: " + randomForceVariation);
                }
                if (randomForceVariation > 0) {
                    returnValues[3] = randomForceVariation;
                    playerInfo.aiBehaviour.forceVariationChance.resetChance();
                } else {
                    playerInfo.aiBehaviour.forceVariationChance.increaseChance();
                }

            }

            // Wrong-angle shots, including opponent-token picks, reset potOpponentChance.
            if (wrongAngleShot) {
                playerInfo.aiBehaviour.potOpponentChance.resetChance();
            }


        }


        chosenGhost = ghostTokenListChosen;

        lastStrikerY = this.board.striker.position.y;

        returnValues[0] = ghostTokenListChosen.anchorX; //x
        returnValues[1] = ghostTokenListChosen.anchorY; //y
        returnValues[2] = ghostTokenListChosen.checkX;  //striker x

        //hit the token directly
        if (ghostTokenListChosen.hitTokenDirectly) {
            // A ghost flagged for a direct hit aims at the token's own centre instead of the
            // anchor, while the striker x stays the ghost's checkX.
            Point pos = ghostTokenListChosen.owner.selectedToken.position;
            returnValues[0] = pos.x;
            returnValues[1] = pos.y;
            returnValues[2] = ghostTokenListChosen.checkX;  //striker x
        }


        if (CarromDirectorBasic.superAimEnabled) {
            Debug.log("returnValues: " + Arrays.toString(returnValues));
        }


        // The striker x falls back to the striker's current x when the chosen x lies outside the
        // limits or a token overlaps that spot; the ghost's checkX is updated as well.
        boolean offLimit = ghostTokenListChosen.checkX < playerInfo.strikerLimitBones.minLimit.getWorldX() || ghostTokenListChosen.checkX > playerInfo.strikerLimitBones.maxLimit.getWorldX();
        Entity tokenOnTarget = findTokenAt(board, ghostTokenListChosen.checkX, playerInfo.strikerLimitBones.strikerBone.getWorldY());
        if (tokenOnTarget != null || offLimit) {

            //shift striker back to its position
            returnValues[2] = ghostTokenListChosen.checkX = board.striker.position.x;
        }
    }

    /**
     * Returns the first carrom token, in board.entities order, whose tokenRadius circle overlaps a
     * circle of radius 28 at (x, y), or null. No token is excluded, so the target token itself
     * counts if it sits there.
     */
    public final CarromToken findTokenAt(CarromBoard board, float x, float y) {
        for (int i = 0; i < board.entities.size(); i++) {
            Entity e = (Entity) board.entities.get(i);

            if (CarromToken.isCarromToken(e)) {
                CarromToken token = (CarromToken) e;
                if (Utility.circlesOverlap(token.position.x, token.position.y, CarromBoardEntityCreator.tokenRadius, x, y, 28.0F)) {
                    return token;
                }
            }
        }
        return null;

    }

    /**
     * Nulls references, including the static tmpVector1, tmpVector2, onlyToken, probabilityList
     * and chosenGhost shared by every instance; this instance is unusable afterwards.
     */
    public void deallocate() {
        tokenInfoMap = null;
        scratchPoint = null;
        board = null;
        limitTokens = null;
        tmpVector1 = null;
        tmpVector2 = null;
        leftEdgePoint = null;
        rightEdgePoint = null;
        onlyToken = null;
        probabilityList = null;
        chosenGhost = null;
    }

    /**
     * Returns 0 when the chance roll fails, otherwise a profile-range magnitude with a random
     * sign. The angle's caller treats any nonzero value as applied; the force's caller only a
     * positive one, since a negative ratio would pull past the striker's full-power cap.
     */
    public final float randomAngleVariation(CarromPlayerInfo playerInfo) {
        //Random angle variation
        if (playerInfo.aiBehaviour.angleVariationChance.rollSuccess()) {
            CarromAIProfilesInfo profile = playerInfo.aiBehaviour.profile;
            float angleVariation = PlatformService.randomFloatInRange(profile.angleVariationRangeMin, profile.angleVariationRangeMax);
            if (PlatformService.randomBoolean()) {
                return angleVariation;
            } else
                return -angleVariation;
        }
        return 0;
    }

    /**
     * Same scheme as randomAngleVariation, using the force range: 0 on a failed roll, otherwise a
     * profile-range value with a random sign, so a successful roll can still return a negative
     * value.
     */
    public final float randomForceVariation(CarromPlayerInfo playerInfo) {
        if (playerInfo.aiBehaviour.forceVariationChance.rollSuccess()) {
            CarromAIProfilesInfo profile = playerInfo.aiBehaviour.profile;
            float forceVariation = PlatformService.randomFloatInRange(profile.forceVariationRangeMin, profile.forceVariationRangeMax);
            if (PlatformService.randomBoolean()) {
                return forceVariation;
            } else
                return -forceVariation;

        }
        return 0;
    }

    //check if another token overlaps the ghost position
    public final CarromToken findTokenNearGhost(CarromBoard board, ArrayList<CarromToken> tokenInLineOfSight, Entity hitToken, GhostTokenInfo ghostTokenInfo) {
        // Returns the first token other than hitToken whose circle overlaps a circle of radius 28
        // at the ghost anchor and that is not already in tokenInLineOfSight; hitToken must be
        // non-null.
        for (int i = 0; i < board.entities.size(); i++) {
            Entity e = (Entity) board.entities.get(i);

            if (CarromToken.isCarromToken(e) && hitToken.UID != e.getUID()) {
                CarromToken token = (CarromToken) e;
                if (Utility.circlesOverlap(token.position.x, token.position.y, CarromBoardEntityCreator.tokenRadius,
                        ghostTokenInfo.anchorX, ghostTokenInfo.anchorY, 28.0F) &&
                        !tokenInLineOfSight.contains(token)) //this is to prevent same token found twice
                {
                    return token;
                }
            }
        }

        return null;

    }

    // returns true when tokens block the path from the token to the hole
    public final boolean hasObstacleOnPath(ArrayList<CarromToken> blockingTokens, CarromToken token, GhostTokenInfo ghostTokenInfo) {

        // Stays false for an unplaced ghost, so such ghosts count as clear here.
        boolean foundCarromToken = false;

        // if ghost token is not created
        // no need to check
        if (ghostTokenInfo.isPlaced()) {
            CarromBoardHole hole = ghostTokenInfo.hole;

            //find angle of token wrt hole
            double ballToHoleAngle = Utility.angleBetween(token.position.x, token.position.y, hole.position.x, hole.position.y);


            float leftX = Utility.getRotatedPointX(token.position.x, token.position.y, token.position.x + CarromBoardEntityCreator.tokenRadius, token.position.y, (float) (ballToHoleAngle + 90));
            float leftY = Utility.getRotatedPointY(token.position.x, token.position.y, token.position.x + CarromBoardEntityCreator.tokenRadius, token.position.y, (float) (ballToHoleAngle + 90));
            leftEdgePoint.x = leftX;
            leftEdgePoint.y = leftY;

            float rightX = Utility.getRotatedPointX(token.position.x, token.position.y, token.position.x + CarromBoardEntityCreator.tokenRadius, token.position.y, (float) (ballToHoleAngle - 90));
            float rightY = Utility.getRotatedPointY(token.position.x, token.position.y, token.position.x + CarromBoardEntityCreator.tokenRadius, token.position.y, (float) (ballToHoleAngle - 90));
            rightEdgePoint.x = rightX;
            rightEdgePoint.y = rightY;


            float[] blockRegionPoints = new float[]{leftEdgePoint.x, leftEdgePoint.y, hole.leftEdge.x, hole.leftEdge.y,
                    hole.rightEdge.x, hole.rightEdge.y, rightEdgePoint.x, rightEdgePoint.y
            };

            calculateHitPointsWallAndRockets(board, blockRegionPoints, blockingTokens, token);


            // In indirect-shot mode, a lane counts as clear when every blocking token is an
            // allowed target lying within 4 of rangeLeft as seen from the hole; the ghost is then
            // marked preferableTokenInTheWay. One disallowed or off-line token ends the check, and
            // an empty list leaves found false.
            if (this.player.aiBehaviour.isIndirectShot()) {
                boolean found = false;
                for (int i = 0; i < blockingTokens.size(); i++) {
                    CarromToken blockingToken = blockingTokens.get(i);

                    boolean intersects = isAllowedTarget(blockingToken);

                    if (!intersects) {
                        found = false;
                        break;
                    }
                    float obstacleAngle = (float) Utility.angleBetween(hole.position.x, hole.position.y, blockingToken.position.x, blockingToken.position.y);
                    float diff = Math.abs(Utility.angleDifference(ghostTokenInfo.rangeLeft, obstacleAngle));


                    // With rangeLeft at 30, an obstacle angle of 33 passes and one of 35 fails.
                    if (diff <= 4) {
                        found = true;
                    } else {
                        found = false;
                        break;
                    }

                }
                if (found) {
                    ghostTokenInfo.preferableTokenInTheWay = true;
                    return false;
                }
            }

            if (blockingTokens.size() > 0) {
                foundCarromToken = true;
            }

        }

        return foundCarromToken;
    }

    /**
     * gameMode 1 accepts any token. gameMode 2 accepts the ID from player.teamInfo or 384.
     * Every other case is rejected.
     */
    public final boolean isAllowedTarget(CarromToken blockingToken) {
        if (directorPlaying.gameMode == 1) {
            return true;
        } else if (directorPlaying.gameMode == 2) {
            int oppTeamId = player.teamInfo.getTeamId();
            if (blockingToken.ID == oppTeamId || blockingToken.ID == 384) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws only when superAimEnabled is set: the debug point, the chosen token's UID at (200,
     * 200), and the chosen ghost, found by matching it against each token's two ghosts.
     */
    public void paintDebug(PolygonSpriteBatch spriteBatch) {
        if (!CarromDirectorBasic.superAimEnabled) {
            return;
        }
        if (debugPosition != null)
            Bitmap.drawPoint(spriteBatch, debugPosition[0], debugPosition[1], ColorRGBA.markerColor);

        if (chosenGhost != null) {
            String text = "chosen: " + chosenGhost.owner.selectedToken.UID;
            Bitmap.drawString(spriteBatch, text, 200, 200);
        }

        Iterator itr = tokenInfoMap.keys();
        while (itr.hasNext()) {

            Entity key = (Entity) itr.next();
            AITokenInfo tokenInfo = (AITokenInfo) tokenInfoMap.get(key);

            if (chosenGhost == tokenInfo.tokenOne)
                tokenInfo.tokenOne.render(spriteBatch, lastStrikerY);

            if (chosenGhost == tokenInfo.tokenTwo)
                tokenInfo.tokenTwo.render(spriteBatch, lastStrikerY);

        }

    }

    // each ghost is added once per point, so better ghosts are more likely to be picked
    public final void addGhostCopies(Array<GhostTokenInfo> ghostTokenList) {
        for (int i = 0; i < ghostTokenList.size; i++) {
            GhostTokenInfo tokenData = ghostTokenList.get(i);
            // 0 or negative points add nothing: sorted ghosts with points 0, 1 and 3 give four
            // entries, one of the second ghost followed by three of the third.
            int repitition = tokenData.points;
            for (int j = 0; j < repitition; j++) {
                probabilityList.add(tokenData);
            }
        }
    }

    /**
     * Keeps the caller's array itself, so later changes to it show up in paintDebug.
     */
    public void setDebugPosition(float[] hitPos) {
        this.debugPosition = hitPos;
    }
}
