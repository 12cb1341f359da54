package com.taltavik.newgameproject.carrom.gameobjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.carrom.CarromBoard;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Watches the board's contacts. Bodies must not be changed inside World.step, so a piece that
 * reaches a hole sensor is only queued here; update, called after each step, puts it into the
 * hole once its centre is inside the hole circle. Wall hits are counted on tokens, and the first
 * token the struck striker touches is marked as hit directly.
 */
public class CarromContactListener implements ContactListener {
    public final DictionaryKeyValue bodyToEntity;
    public final World world;
    public final CarromBoard board;
    // pairs of (piece, hole) whose fixtures overlap, kept as two parallel lists
    public final ArrayList overlapPieces = new ArrayList();
    public final ArrayList overlapHoles = new ArrayList();
    public boolean firstHitDone;
    public final Vector2 lastContactPoint = new Vector2();

    public CarromContactListener(DictionaryKeyValue bodyToEntity, World world, CarromBoard board) {
        this.bodyToEntity = bodyToEntity;
        this.world = world;
        this.board = board;
    }

    /**
     * Called at the start of every turn.
     */
    public void reset() {
        firstHitDone = false;
    }

    public static int idOf(Body body) {
        Object data = body.getUserData();
        if (data instanceof Integer) {
            return (Integer) data;
        }
        return -1;
    }

    @Override
    public void beginContact(Contact contact) {
        Fixture fixtureA = contact.getFixtureA();
        Fixture fixtureB = contact.getFixtureB();
        Body bodyA = fixtureA.getBody();
        Body bodyB = fixtureB.getBody();
        int idA = idOf(bodyA);
        int idB = idOf(bodyB);
        Entity entityA = (Entity) bodyToEntity.get(bodyA);
        Entity entityB = (Entity) bodyToEntity.get(bodyB);
        if (entityA == null || entityB == null) {
            return;
        }

        if (idA == 385 || idB == 385) {
            Entity piece = idA == 385 ? entityB : entityA;
            Entity hole = idA == 385 ? entityA : entityB;
            if (piece instanceof CarromToken || piece instanceof CarromStriker) {
                overlapPieces.add(piece);
                overlapHoles.add(hole);
            }
            return;
        }

        // A sensor striker is still being placed; only the struck striker makes contacts count.
        if (fixtureA.isSensor() || fixtureB.isSensor()) {
            return;
        }

        if (idA == 382 || idB == 382) {
            Entity other = idA == 382 ? entityB : entityA;
            if (other instanceof CarromToken) {
                ((CarromToken) other).bounceCount++;
            } else if (other instanceof CarromStriker && board.strikeDone) {
                CarromStriker striker = (CarromStriker) other;
                striker.playStrikeSound(striker.b2DBody.getLinearVelocity().len() / CarromBoard.pixelsToMeters);
            }
            return;
        }

        if (idA == 381 || idB == 381) {
            CarromStriker striker = (CarromStriker) (idA == 381 ? entityA : entityB);
            Entity other = idA == 381 ? entityB : entityA;
            if (!board.strikeDone) {
                return;
            }
            if (other instanceof CarromToken && !firstHitDone) {
                firstHitDone = true;
                ((CarromToken) other).hitDirectly = true;
            }
            Vector2 relative = new Vector2(bodyA.getLinearVelocity()).sub(bodyB.getLinearVelocity());
            striker.playStrikeSound(relative.len() / CarromBoard.pixelsToMeters);
            if (contact.getWorldManifold().getNumberOfContactPoints() > 0) {
                Vector2 p = contact.getWorldManifold().getPoints()[0];
                lastContactPoint.set(p.x / CarromBoard.pixelsToMeters, p.y / CarromBoard.pixelsToMeters);
            }
        }
    }

    @Override
    public void endContact(Contact contact) {
        Body bodyA = contact.getFixtureA().getBody();
        Body bodyB = contact.getFixtureB().getBody();
        int idA = idOf(bodyA);
        int idB = idOf(bodyB);
        if (idA != 385 && idB != 385) {
            return;
        }
        Object piece = bodyToEntity.get(idA == 385 ? bodyB : bodyA);
        Object hole = bodyToEntity.get(idA == 385 ? bodyA : bodyB);
        for (int i = 0; i < overlapPieces.size(); i++) {
            if (overlapPieces.get(i) == piece && overlapHoles.get(i) == hole) {
                overlapPieces.removeAt(i);
                overlapHoles.removeAt(i);
                return;
            }
        }
    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {
    }

    /**
     * Applies the hole captures queued during the last step.
     */
    public void update() {
        ArrayList capturedPieces = null;
        ArrayList capturedHoles = null;
        for (int i = 0; i < overlapPieces.size(); i++) {
            Entity piece = (Entity) overlapPieces.get(i);
            CarromBoardHole hole = (CarromBoardHole) overlapHoles.get(i);
            if (piece.shouldRemove()) {
                overlapPieces.removeAt(i);
                overlapHoles.removeAt(i);
                i--;
                continue;
            }
            if (piece.ignoreHoleCheck()) {
                continue;
            }
            // The placed striker is a sensor and is never captured.
            if (piece.b2DBody == null || piece.b2DBody.getFixtureList().get(0).isSensor()) {
                continue;
            }
            if (Utility.distanceSquared(piece.position, hole.position) < CarromBoardHole.radius * CarromBoardHole.radius) {
                overlapPieces.removeAt(i);
                overlapHoles.removeAt(i);
                i--;
                if (capturedPieces == null) {
                    capturedPieces = new ArrayList();
                    capturedHoles = new ArrayList();
                }
                capturedPieces.add(piece);
                capturedHoles.add(hole);
            }
        }
        // Applied after the scan: putting a piece in a hole deactivates its body, and Box2D then
        // reports the ended contacts, which edits the lists above.
        for (int i = 0; capturedPieces != null && i < capturedPieces.size(); i++) {
            Entity piece = (Entity) capturedPieces.get(i);
            // A captured piece stops: from here it is steered into the hole, not pushed by physics.
            piece.b2DBody.setLinearVelocity(0, 0);
            piece.b2DBody.setAngularVelocity(0);
            piece.onPutInHole((CarromBoardHole) capturedHoles.get(i));
        }
    }

    public void paint(PolygonSpriteBatch batch) {
        if (Debug.enabled && firstHitDone) {
            Bitmap.drawPoint(batch, lastContactPoint.x, lastContactPoint.y, ColorRGBA.debugPointColor);
        }
    }
}
