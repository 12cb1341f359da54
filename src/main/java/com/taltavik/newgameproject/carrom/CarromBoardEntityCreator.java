/*
 * Builds the Box2D bodies for a carrom board and wraps each in its game entity, converting every
 * pixel measurement to world units by multiplying it by pixelsToMeters. Each body-building method
 * creates a body in the shared World and attaches one fixture. The fixture's shape is disposed
 * right after the fixture is created. The method stores an integer tag as the body's user data and
 * passes that same tag as the entity id. Collision filters split bodies into two groups: striker
 * and tokens in one, holes and boundaries in the other. Pieces therefore meet walls, holes and
 * each other, while walls and holes ignore one another. The power-up, slider and lucky-area
 * methods create no bodies and only build entities.
 */
package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.carrom.gameobjects.CarromBoardBoundary;
import com.taltavik.newgameproject.carrom.gameobjects.CarromBoardHole;
import com.taltavik.newgameproject.carrom.gameobjects.CarromLuckyTargetArea;
import com.taltavik.newgameproject.carrom.gameobjects.CarromObstacle;
import com.taltavik.newgameproject.carrom.gameobjects.CarromPowerUp;
import com.taltavik.newgameproject.carrom.gameobjects.CarromStriker;
import com.taltavik.newgameproject.carrom.gameobjects.CarromStrikerSlider;
import com.taltavik.newgameproject.carrom.gameobjects.CarromToken;

public class CarromBoardEntityCreator {
    /**
     * The static tuning fields used below are read when a body is created, so changing them
     * affects only bodies built afterwards.
     */
    public static float strikerLinearDamping = 0.7f;
    public static float holeRadiusFactor = 6;
    public static float obstacleRadiusLimit = 15;
    public static float spineScaleLimit = 50;
    public static float strikerDensity = 2f;
    public static float strikerRestitution = 0.6f;
    public static float strikerHitMinForce = 0.001f;
    public static float strikerHitMaxForce = 0.36f;
    /**
     * In pixels, scaled when a token is built; with pixelsToMeters 0.01 a token's radius is 0.19
     * world units.
     */
    public static int tokenRadius = 19;
    public static float tokenLinearDamping = 0.5f;
    public static float specialTokenLinearDamping = 4.5f;
    public static float tokenDensity = 0.4f;
    public static float specialTokenDensity = 4f;
    public static float tokenRestitution = 0.4f;
    /**
     * Striker and tokens take category 1 and mask 1|2 = 3, so they meet both groups. Holes and
     * boundaries take category 2 and mask 1, so they meet only pieces: 1 & 2 = 0 keeps walls and
     * holes apart.
     */
    public static short defaultCategoryBits = 1;
    public static short defaultMaskBits = 2;
    /**
     * Shared by every body built here; board is handed on to the entities that take it.
     */
    public World world;
    public float pixelsToMeters;
    public CarromBoard board;
    public CarromBoardEntityCreator(World world, float pixelsToMeters, CarromBoard board) {
        this.world = world;
        this.pixelsToMeters = pixelsToMeters;
        this.board = board;
    }

    /**
     * Centers a circle of CarromBoardHole.radius pixels on the bone's n(), o() point, the same
     * pair used as x and y elsewhere in this creator.
     */
    public CarromBoardHole createHole(Bone hole) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;

        bodyDef.position.set(hole.n() * pixelsToMeters, hole.o()* pixelsToMeters);
        Body body = world.createBody(bodyDef);

        FixtureDef fixtureDef = new FixtureDef();
        // A sensor only reports overlaps, so striker and tokens pass over the hole instead of
        // bouncing off it.
        fixtureDef.isSensor = true;
        fixtureDef.filter.categoryBits = defaultMaskBits;
        fixtureDef.filter.maskBits = defaultCategoryBits;
        CircleShape shape = new CircleShape();
        shape.setRadius(CarromBoardHole.radius * pixelsToMeters);
        fixtureDef.shape = shape;
        body.createFixture(fixtureDef);
        fixtureDef.shape.dispose();
        body.setUserData(385);
        return new CarromBoardHole(385, body, hole);
    }

    /**
     * Builds a static edge between two pixel points. The fixture holds them in world units, while
     * setPoints keeps the unconverted pixel values on the entity. normalDirection is handed to the
     * boundary as given.
     */
    public Entity createBoundary(float x0, float y0, float x1, float y1, String normalDirection) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        Body body = world.createBody(bodyDef);

        EdgeShape shape = new EdgeShape();
        shape.set(x0 * pixelsToMeters, y0 * pixelsToMeters, x1 * pixelsToMeters, y1 * pixelsToMeters);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = 1.0f;
        fixtureDef.filter.categoryBits = defaultMaskBits;
        fixtureDef.filter.maskBits = defaultCategoryBits;
        // Box2D mixes restitution by taking the larger of the two, so a striker at 0.6 rebounds
        // from a wall at 0.65.
        fixtureDef.restitution = 0.65f;
        body.createFixture(fixtureDef);
        fixtureDef.shape.dispose();

        body.setUserData(382);
        CarromBoardBoundary boundary =  new CarromBoardBoundary(382, body, board, normalDirection);
        boundary.setPoints(x0, y0, x1, y1);
        return boundary;
    }

    /**
     * Radius is the pixel distance from the first vertex of the first bounding box to the bone's
     * point; vertex (110, 200) with the bone at (100, 200) gives 10 px. Throws when the collision
     * spine has no bounding box. The body is created at the world origin, with the circle at its
     * local origin. Being kinematic, it is moved by velocity or transform, not by contacts.
     */
    public Entity createCircleObstacle(Bone obstacleBone, CollisionSpine collisionSpine) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.KinematicBody;
        Body body = world.createBody(bodyDef);

        CircleShape shape = new CircleShape();
        float obstacleRadius;
        Array<FloatArray>  boundingBoxes = collisionSpine.getBounds().l();
        if(boundingBoxes.size == 0) throw new RuntimeException("Bounding Box not found for bone: "+obstacleBone.f().b());
        FloatArray boundingBoxVertices = boundingBoxes.get(0);
        obstacleRadius = Utility.distance(boundingBoxVertices.get(0), boundingBoxVertices.get(1), obstacleBone.n(), obstacleBone.o());
        shape.setPosition(new Vector2(0f, 0f));
        shape.setRadius(obstacleRadius * pixelsToMeters);

        // No filter is set, so Box2D's default category 1 with a full mask applies; striker and
        // tokens, whose mask includes 1, collide with it.
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = 1.0f;
        fixtureDef.restitution = 0.25f;
        body.createFixture(fixtureDef);
        fixtureDef.shape.dispose();

        body.setUserData(388);
        return new CarromObstacle(388, obstacleBone, body, board);
    }

    /**
     * Makes each bounding-box vertex relative to the bone's point, then scales it to world units;
     * vertex (130, 250) with the bone at (100, 200) becomes (30, 50) px before scaling. Throws
     * when no bounding box exists, and keeps the default filter like the circle obstacle.
     */
    public Entity createPolygonObstacle(Bone obstacleBone, CollisionSpine collisionSpine) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.KinematicBody;
        Body body = world.createBody(bodyDef);

        PolygonShape shape = new PolygonShape();
        Array<FloatArray>  boundingBoxes = collisionSpine.getBounds().l();
        if(boundingBoxes.size == 0) throw new RuntimeException("Bounding Box not found for bone: "+obstacleBone.f().b());
        FloatArray boundingBoxVertices = boundingBoxes.get(0);
        // Capacity equals the value count and exactly that many values are added, so items has no
        // unused trailing slots when handed to shape.set.
        FloatArray relativeVertices = new FloatArray(boundingBoxVertices.size);
        for(int i=0; i<boundingBoxVertices.size; i++) {
            float vertex = boundingBoxVertices.get(i);
            if (i == 0 || i % 2 == 0) {    // even index is x value
                vertex -= obstacleBone.n();
            } else {                    // odd index is y value
                vertex -= obstacleBone.o();
            }
            vertex *= pixelsToMeters;
            relativeVertices.add(vertex);
        }
        // A Box2D polygon takes between 3 and 8 vertices, so the bounding box must supply that
        // many points.
        shape.set(relativeVertices.items);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = 1.0f;
        fixtureDef.restitution = 0.25f;
        body.createFixture(fixtureDef);
        fixtureDef.shape.dispose();

        body.setUserData(388);
        return new CarromObstacle(388, obstacleBone, body, board);
    }

    /**
     * Creates no body; the power-up is tied to an existing hole entity.
     */
    public CarromPowerUp createPowerUp(String boneName, CarromBoardHole hole) {
        return new CarromPowerUp(boneName, hole);
    }

    /**
     * Builds a dynamic circle of 28 px radius at the given pixel point; the same 28 is passed to
     * CarromStriker, so both must change together. Bullet mode enables continuous collision, so a
     * fast striker cannot skip past a token or edge between steps.
     */
    public Entity createStriker(float x, float y) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.position.set(x * pixelsToMeters, y * pixelsToMeters);
        Body body = world.createBody(bodyDef);
        body.setLinearDamping(strikerLinearDamping);

        body.setBullet(true);
        CircleShape circleShape = new CircleShape();
        circleShape.setRadius(28 * pixelsToMeters);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = circleShape;
        fixtureDef.density = strikerDensity;
        fixtureDef.restitution = strikerRestitution;
        fixtureDef.filter.categoryBits = defaultCategoryBits;
        fixtureDef.filter.maskBits = (short) (defaultCategoryBits | defaultMaskBits);
        body.createFixture(fixtureDef);
        fixtureDef.shape.dispose();
        body.setUserData(381);
        return new CarromStriker(381, body, board, 28);
    }

    /**
     * Creates no physics body; the slider entity only gets the board and the three bones.
     */
    public Entity createStrikerSlider(Bone slider, Bone rail0, Bone rail1) {
        return new CarromStrikerSlider(386, board, slider, rail0, rail1);
    }

    public CarromLuckyTargetArea createLuckyTargetArea(Bone bar0, Bone bar1, Bone crossBar0, Bone crossBar1) {
        return new CarromLuckyTargetArea(board, bar0, bar1, crossBar0, crossBar1);
    }

    /**
     * Delegates with isCommon true, which selects specialTokenLinearDamping and
     * specialTokenDensity.
     */
    public CarromToken createToken(float x, float y, int tokenNo) {
        return createToken(x, y, tokenNo, true);
    }

    /**
     * isCommon true uses damping 4.5 and density 4, while false uses 0.5 and 0.4. With equal
     * radius, mass follows density, so a true token is ten times heavier by default and slows
     * faster.
     */
    public CarromToken createToken(float x, float y, int tokenNo, boolean isCommon) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.position.set(x * pixelsToMeters, y * pixelsToMeters);
        Body body = world.createBody(bodyDef);

        body.setBullet(true);
        body.setLinearDamping(isCommon ? specialTokenLinearDamping : tokenLinearDamping);
        CircleShape circleShape = new CircleShape();
        FixtureDef fixtureDef = new FixtureDef();
        circleShape.setRadius(tokenRadius * pixelsToMeters);
        fixtureDef.shape = circleShape;
        fixtureDef.density = isCommon ? specialTokenDensity : tokenDensity;
        fixtureDef.restitution = tokenRestitution;
        fixtureDef.filter.categoryBits = defaultCategoryBits;
        fixtureDef.filter.maskBits = (short) (defaultCategoryBits | defaultMaskBits);

        body.createFixture(fixtureDef);
        fixtureDef.shape.dispose();

        // Unlike the other bodies, whose tags are fixed, a token's tag is the caller's tokenNo,
        // used as both user data and entity id.
        body.setUserData(tokenNo);
        return new CarromToken(tokenNo, body, board);
    }
}
