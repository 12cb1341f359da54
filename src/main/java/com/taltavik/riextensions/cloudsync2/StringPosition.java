/*
 * Places one text label either at fixed coordinates or on a skeleton bone, which the conflict
 * panel uses to position its data lines.
 */
package com.taltavik.riextensions.cloudsync2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.multispine.ri_spine.BoneRI;

public class StringPosition {
    public String text;
    public float x, y, scale = 1.0f;
    public BoneRI bone;

    public StringPosition(String text) {
        this.text = text;
    }

    /**
     * When a bone is set it overrides x, y and scale, so the label follows the bone's position and
     * its scale times panelScale.
     */
    public void render(PolygonSpriteBatch polygonSpriteBatch_, GameFont font , float panelScale) {
        if (bone!=null){
            font.drawString(polygonSpriteBatch_, text, bone.getX(), bone.getY(), panelScale * bone.getScale());
        }else
            font.drawString(polygonSpriteBatch_, text, x, y, scale * panelScale);
    }
}
