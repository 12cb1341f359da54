/*
 * Plain stand-in for the Spine runtime (com.esotericsoftware.spine), which no registry serves in the
 * variant this game calls. Reads the same placeholder skeleton format as SkeletonJson (see there),
 * whatever the file's extension.
 */
package com.esotericsoftware.spine;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class SkeletonBinary
{
    final TextureAtlas atlas;
    float scale = 1;

    public SkeletonBinary(TextureAtlas atlas)
    {
        this.atlas = atlas;
    }

    public void setScale(float scale)
    {
        this.scale = scale;
    }

    /** readSkeletonData; a missing file is an error that names its path. */
    public SkeletonData f(FileHandle file)
    {
        return SkeletonJson.read(file, scale);
    }
}
