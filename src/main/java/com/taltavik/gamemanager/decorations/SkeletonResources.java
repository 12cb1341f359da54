package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

/**
 * The loaded data of one skeleton, shared by every SpineSkeleton made from it. A skeleton lives in
 * its own folder under the assets root; its file is that folder's skeleton.json (the placeholder
 * format the Spine stand-in's SkeletonJson reads). Each animation gets the game's id for its name.
 */
public class SkeletonResources
{
    public static final String SKELETON_FILE = "skeleton.json";

    public String path;
    public TextureAtlas atlas;
    public SkeletonData skeletonData;

    /** Sound groups and event sound data of the skeleton; null when it has none. */
    public DictionaryKeyValue soundGroups;
    public DictionaryKeyValue eventDataMap;

    /**
     * Loads path/skeleton.json with every length multiplied by scale. The path may end in a slash
     * or use backslashes. A missing file is an error that names it.
     */
    public SkeletonResources(String path, float scale)
    {
        this.path = path;
        String folder = path.replace('\\', '/');
        if (folder.endsWith("/"))
            folder = folder.substring(0, folder.length() - 1);
        atlas = new TextureAtlas();
        SkeletonJson json = new SkeletonJson(atlas);
        json.setScale(scale);
        skeletonData = json.readSkeletonData(Gdx.files.internal(folder + "/" + SKELETON_FILE));
        assignAnimationIds(skeletonData);
    }

    public SkeletonResources(TextureAtlas atlas, SkeletonData skeletonData)
    {
        this.atlas = atlas;
        this.skeletonData = skeletonData;
        path = skeletonData.getName();
        assignAnimationIds(skeletonData);
    }

    public static void assignAnimationIds(SkeletonData skeletonData)
    {
        for (Animation animation : skeletonData.getAnimations())
            animation.b = PlatformService.stringToId(animation.getName());
    }

    /** Frees the atlas; the skeleton data stays usable by the skeletons made from it. */
    public void dispose()
    {
        if (atlas != null)
            atlas.dispose();
    }
}
