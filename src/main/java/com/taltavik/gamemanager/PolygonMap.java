package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;

/**
 * The world of a map-based level: its entities, its ground polygons and the visible area. Entities
 * added here are painted by paint(); the ones queued with addToAboveGUIDrawList are painted after
 * all others.
 */
public class PolygonMap {

    private static PolygonMap instance;

    /** The part of the world on screen. */
    public static Rect visibleRect = new Rect(0, 0, GameManager.screenWidth, GameManager.screenHeight);

    public ArrayList<Entity> entities = new ArrayList<>();
    public ArrayList<Entity> aboveGUIDrawList = new ArrayList<>();
    public ArrayList<CollisionPoly> collisionPolys = new ArrayList<>();

    public static PolygonMap getInstance() {
        if (instance == null)
            instance = new PolygonMap();
        return instance;
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void addToAboveGUIDrawList(Entity entity) {
        aboveGUIDrawList.add(entity);
    }

    /**
     * The ground polygon nearest below (x, y), or null. The polygon found last time (previous) is
     * kept when it is as near as another one, so an object resting on a seam keeps its ground.
     */
    public CollisionPoly findCollisionPolyBelow(float x, float y, CollisionPoly previous) {
        CollisionPoly nearest = null;
        float nearestY = Float.MAX_VALUE;
        for (int i = 0; i < collisionPolys.size(); i++) {
            CollisionPoly poly = collisionPolys.get(i);
            float[] crossings = poly.getYIntersections(x);
            for (int j = 0; j < crossings.length; j++) {
                // One unit of slack: a resting object's bottom is rounded up onto the surface.
                if (crossings[j] >= y - 1 && (crossings[j] < nearestY || (crossings[j] == nearestY && poly == previous))) {
                    nearestY = crossings[j];
                    nearest = poly;
                }
            }
        }
        return nearest;
    }

    public void paint(PolygonSpriteBatch batch) {
        for (int i = 0; i < entities.size(); i++) {
            entities.get(i).paintEntity(batch, Point.ZERO);
        }
        for (int i = 0; i < aboveGUIDrawList.size(); i++) {
            aboveGUIDrawList.get(i).paintEntity(batch, Point.ZERO);
        }
        aboveGUIDrawList.clear();
    }
}
