/*
 * Holds AI shot-planning data for one ghost: an anchor where it is placed, the target token
 * position taken from its owner, and a list of blocked spans along a line, sorted by left edge,
 * with their corner points. findBlockAt tests a span around an x value against those blocks and
 * records each tested x as a hit or a miss. render draws the hits in green and the misses in red,
 * along with the anchor, the target and the blocks. reset clears the per-shot state so the
 * instance can be reused, while id comes from a static counter and stays fixed.
 */
package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.carrom.gameobjects.CarromBoardHole;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.LinkedList;

public class GhostTokenInfo
{
    /**
     * Only incremented, so each new instance takes the next id.
     */
    public static int instanceCounter = 0;
    public float anchorX;
    public float anchorY;
    public float targetX;
    public float targetY;

    public float elapsed;
    public float distance;
    public String label;
    public LinkedList aimBlocks;
    public ArrayList cachedPoints;
    public AITokenInfo owner;

    public ArrayList candidates;

    /**
     * x values that findBlockAt found inside or outside a block; they are kept until reset.
     */
    public ArrayList hitPoints;
    public ArrayList missPoints;
    public boolean isHit;
    public float rangeLeft;
    public boolean placed;
    public CarromBoardHole hole;

    /**
     * Colour for every shape that render draws for this ghost.
     */
    public ColorRGBA color;

    public final int id;
    public int points;
    public boolean isLocked;
    // the free striker-line x chosen for this ghost (9999 when none was found)
    public float checkX;
    // difference between rangeLeft and the shooting angle from checkX
    public float angleDifference;
    // the ghost cannot be reached well, so the striker aims at the token itself
    public boolean hitTokenDirectly;
    // a token of the shooter's colour lies in the path and may be potted on the way
    public boolean preferableTokenInTheWay;

    public GhostTokenInfo()
    {
        isLocked = false;
        candidates = new ArrayList();
        cachedPoints = new ArrayList();
        aimBlocks = new LinkedList();
        hitPoints = new ArrayList();
        missPoints = new ArrayList();
        placed = false;
        hole = null;
        color = ColorRGBA.create();

       this.id =  instanceCounter++;
    }

    // Inserts a block keeping the list sorted by its left edge
    public AimLineBlock addAimBlock(float left, float right)
    {
        AimLineBlock block = new AimLineBlock();
        // The endpoints are ordered so that left ≤ right, e.g. (40, 10) gives left 10, right 40.
        block.left = left <= right ? left : right;
        block.right = left > right ? left : right;

        if (aimBlocks.size() == 0)
        {
            aimBlocks.add(block);
            return block;
        }
        // The new block goes before the first block with a larger left edge; equal left edges go
        // after the existing ones, and a block with the largest left edge is appended.
        for(int i = 0; i < aimBlocks.size(); i++)
        {
            AimLineBlock ab = (AimLineBlock) aimBlocks.get(i);
            if(block.left < ab.left)
            {
                aimBlocks.insertAt(i, block);
                return block;
            }
        }

        aimBlocks.add(block);

        return block;
    }

    public void addAimSegment(float left, float right, float leftBottomX1, float leftBottomY1,
                       float leftTopX, float leftTopY, float rightTopX, float rightTopY,
                       float rightBottomX, float rightBottomY)
    {
        // addAimBlock has already placed the block in the list, so the corners are filled in
        // place.
        AimLineBlock block = addAimBlock(left, right);
        block.leftBottomX = leftBottomX1;
        block.leftBottomY = leftBottomY1;
        block.leftTopX = leftTopX;
        block.leftTopY = leftTopY;
        block.rightTopX = rightTopX;
        block.rightTopY = rightTopY;
        block.rightBottomX = rightBottomX;
        block.rightBottomY = rightBottomY;
    }

    public void reset()
    {
        // Clears the per-shot state but keeps the anchor and target coordinates, label, owner,
        // rangeLeft, colour, points and id.
        isLocked = false;
        cachedPoints.clear();
        candidates.clear();
        aimBlocks.clear();
        hitPoints.clear();
        missPoints.clear();
        placed = false;
        isHit = false;
        hole = null;
        elapsed = 0;
        distance = 0;
        checkX = 0;
        angleDifference = 0;
        hitTokenDirectly = false;
        preferableTokenInTheWay = false;

    }

    public float getDistanceToHole()
    {
        // Needs a hole set by place; after reset hole is null.
        return Utility.distance(anchorX, anchorY, hole.position.x, hole.position.y);
    }

    // Checks both edges of a span around x against the aim blocks
    public AimLineBlock findBlockAt(float x)
    {
        // The span is x ± 28, the same radius render uses for the anchor circle, e.g. x 100 gives
        // 72 to 128.
        float x1 = x - 28.0F;
        float x2 = 28.0F + x;
        for(int i = 0; i < aimBlocks.size(); i++)
        {
            AimLineBlock b = (AimLineBlock) aimBlocks.get(i);
            // Only the span's two ends are tested against each block in left-edge order. The first
            // block that contains either end is returned and x is logged as a hit.
            if (x1 >= b.left && x1 <= b.right)
            {
                hitPoints.add(x);
                return b;
            }

            if (x2 >= b.left && x2 <= b.right)
            {
                hitPoints.add(x);
                return b;
            }
        }

        // If no block contains either end, x is logged as a miss.
        missPoints.add(x);
        return null;
    }

    public boolean isPlaced()
    {
        return placed;
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch, float otherLineBottomY)
    {
        Bitmap.drawCircle(polygonSpriteBatch, anchorX, anchorY, 28.0F, 2, 100, color.red, color.green, color.blue, color.alpha, Point.ZERO);
        Bitmap.drawCircle(polygonSpriteBatch, targetX, targetY, CarromBoardEntityCreator.tokenRadius, 2, 100, color.red, color.green, color.blue, color.alpha, Point.ZERO);

        Game.smallFont.drawString(polygonSpriteBatch, "" + label, anchorX,anchorY,0.5f);

        for(int i = 0; i < aimBlocks.size(); i++)
        {
            AimLineBlock b = (AimLineBlock) aimBlocks.get(i);
            // Each block's span is drawn on the line at otherLineBottomY, and its bottom and top
            // edges are drawn from the stored corners.
            Bitmap.drawLine(polygonSpriteBatch, b.left, otherLineBottomY, b.right, otherLineBottomY, 2, color.red, color.green, color.blue, color.alpha);

             Bitmap.drawLine(polygonSpriteBatch, b.leftBottomX, b.leftBottomY, b.rightBottomX, b.rightBottomY, 2, color.red, color.green, color.blue, color.alpha);
             Bitmap.drawLine(polygonSpriteBatch, b.leftTopX, b.leftTopY, b.rightTopX, b.rightTopY, 2, color.red, color.green, color.blue, color.alpha);
        }

        for(int i = 0; i < hitPoints.size(); i++)
        {
            float p = (float) hitPoints.get(i);
            Bitmap.drawPoint(polygonSpriteBatch, p, otherLineBottomY, ColorRGBA.GREEN);
        }

        for(int i = 0; i < missPoints.size(); i++)
        {
            float p = (float) missPoints.get(i);
            Bitmap.drawPoint(polygonSpriteBatch, p, otherLineBottomY, ColorRGBA.RED);
        }
    }

    public void place(float seedXPos, float yPos, CarromBoardHole hole)
    {
        // Marks the ghost placed at (seedXPos, yPos) for the given hole. The target copies the
        // owner's selected token position only when both exist; otherwise the previous target
        // stays.
        this.hole = hole;
        anchorX = seedXPos;
        anchorY = yPos;
        placed = true;

        if (owner != null)
        {
            if (owner.selectedToken != null)
            {
                targetX = owner.selectedToken.position.x;
                targetY = owner.selectedToken.position.y;
            }
        }
    }

    @Override
    public String toString()
    {
        return "GhostTokenInfo{" +
                "str='" + label + '\'' +
                ", points=" + (owner != null ? (Object) owner.selectedToken : "") +
                ", points=" + points +
                '}';
    }
}
