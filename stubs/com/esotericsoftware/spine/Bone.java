/*
 * Plain stand-in for the Spine runtime (com.esotericsoftware.spine), which no registry serves in the
 * variant this game calls. A bone keeps its local pose (x, y, rotation, scale) and the world transform
 * computed from its parent; members are named as the game calls them.
 */
package com.esotericsoftware.spine;

public class Bone
{
    final BoneData data;
    final Skeleton skeleton;
    final Bone parent;
    float x, y, rotation, scaleX, scaleY;
    float a, b, c, d, worldX, worldY;

    public Bone(BoneData data, Skeleton skeleton, Bone parent)
    {
        this.data = data;
        this.skeleton = skeleton;
        this.parent = parent;
        setToSetupPose();
    }

    public void setToSetupPose()
    {
        x = data.x;
        y = data.y;
        rotation = data.rotation;
        scaleX = data.scaleX;
        scaleY = data.scaleY;
    }

    /** Computes the world transform from the local pose and the parent's world transform. */
    public void updateWorldTransform()
    {
        float cos = (float) Math.cos(Math.toRadians(rotation)), sin = (float) Math.sin(Math.toRadians(rotation));
        float la = cos * scaleX, lb = -sin * scaleY, lc = sin * scaleX, ld = cos * scaleY;
        if (parent == null)
        {
            float lx = x, ly = y;
            if (skeleton.flipX)
            {
                lx = -lx;
                la = -la;
                lb = -lb;
            }
            if (skeleton.flipY)
            {
                ly = -ly;
                lc = -lc;
                ld = -ld;
            }
            worldX = lx + skeleton.x;
            worldY = ly + skeleton.y;
            a = la;
            b = lb;
            c = lc;
            d = ld;
            return;
        }
        Bone p = parent;
        worldX = p.a * x + p.b * y + p.worldX;
        worldY = p.c * x + p.d * y + p.worldY;
        a = p.a * la + p.b * lc;
        b = p.a * lb + p.b * ld;
        c = p.c * la + p.d * lc;
        d = p.c * lb + p.d * ld;
    }

    /** Recomputes the world transform (the skeleton's parents were updated before). */
    public void a()
    {
        updateWorldTransform();
    }

    /** getData */
    public BoneData f()
    {
        return data;
    }

    public BoneData getData()
    {
        return data;
    }

    /** World rotation in degrees. */
    public float g()
    {
        return (float) Math.toDegrees(Math.atan2(c, a));
    }

    /** World scale X. */
    public float h()
    {
        return (float) Math.sqrt(a * a + c * c);
    }

    /** World scale Y. */
    public float i()
    {
        return (float) Math.sqrt(b * b + d * d);
    }

    /** Local rotation in degrees. */
    public float k()
    {
        return rotation;
    }

    /** Local scale X. */
    public float l()
    {
        return scaleX;
    }

    /** Local scale Y. */
    public float m()
    {
        return scaleY;
    }

    /** World X. */
    public float n()
    {
        return worldX;
    }

    /** World Y. */
    public float o()
    {
        return worldY;
    }

    /** Local X. */
    public float p()
    {
        return x;
    }

    /** Local Y. */
    public float q()
    {
        return y;
    }

    /** setPosition (local). */
    public void s(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    /** setRotation (local, degrees). */
    public void t(float rotation)
    {
        this.rotation = rotation;
    }

    /** setScale (both axes). */
    public void u(float scale)
    {
        scaleX = scale;
        scaleY = scale;
    }

    public void setScale(float scale)
    {
        u(scale);
    }

    /** setScale (per axis). */
    public void v(float scaleX, float scaleY)
    {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /** setScaleX */
    public void w(float scaleX)
    {
        this.scaleX = scaleX;
    }

    /** setScaleY */
    public void x(float scaleY)
    {
        this.scaleY = scaleY;
    }

    /** setX (local). */
    public void z(float x)
    {
        this.x = x;
    }

    /** setY (local). */
    public void A(float y)
    {
        this.y = y;
    }

    public float getWorldX()
    {
        return worldX;
    }

    public float getWorldY()
    {
        return worldY;
    }

    public float getScaleX()
    {
        return scaleX;
    }

    public float getScaleY()
    {
        return scaleY;
    }

    public float getY()
    {
        return y;
    }

    public void setY(float y)
    {
        this.y = y;
    }

    public float getA()
    {
        return a;
    }

    public float getB()
    {
        return b;
    }

    public float getC()
    {
        return c;
    }

    public float getD()
    {
        return d;
    }

    public Bone getParent()
    {
        return parent;
    }

    public String toString()
    {
        return data.name;
    }
}
