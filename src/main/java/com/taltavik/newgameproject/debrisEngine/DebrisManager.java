/*
 * Holds, for each comma-separated id string, the array of skeleton bones it names, and turns those
 * bones into debris when spawnDebris is called. Constructing a manager makes sure the debris pool
 * exists.
 */
package com.taltavik.newgameproject.debrisEngine;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;

public class DebrisManager {
    public DictionaryKeyValue boneMap = new DictionaryKeyValue();

    public DebrisManager() {
        Debris.createPool();
    }

    /**
     * The whole id string, commas included, is the map key, so spawnDebris must be called with
     * exactly the same string; the array has one entry per name, looked up through the animation's
     * skeleton.
     */
    public void registerBones(String id, Animation animation) {
        String[] ids = Utility.splitString(id, ",");
        Bone[] bones = null;
        if (isFullLength()) {
            bones = new Bone[ids.length];
            for (int i = 0; i < ids.length; i++) {
                bones[i] = animation.spineSkeleton.skeleton.b(ids[i]);
            }
        } else {
            bones = new Bone[ids.length / 2];
            for (int i = 0; i < ids.length / 2; i++) {
                bones[i] = animation.spineSkeleton.skeleton.b(ids[i]);
            }
        }
        boneMap.put(id, bones);
    }

    public final boolean isFullLength() {
        return true;
    }

    public void spawnDebris(String architecture, Animation animation) {
        Bone[] bones = (Bone[]) boneMap.get(architecture);
        for (Bone bone : bones) {
            animation.spineSkeleton.skeletonPath.replace("skeleton", "debris/");
            animation.spineSkeleton.skeleton.l(bone.f().b()).b().a();
        }
    }
}
