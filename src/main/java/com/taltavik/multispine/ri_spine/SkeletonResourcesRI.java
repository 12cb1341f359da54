package com.taltavik.multispine.ri_spine;

import com.taltavik.gamemanager.decorations.SkeletonResources;

/**
 * A skeleton's atlas and data, loaded from path at the given scale, for the extension layer.
 */
public class SkeletonResourcesRI extends SkeletonResources {
    public SkeletonResourcesRI(String path, float scale) {
        super(path, scale);
    }
}
