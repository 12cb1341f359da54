/*
 * Plain stand-in for the Spine runtime (com.esotericsoftware.spine), which no registry serves in the
 * variant this game calls. Reads a placeholder skeleton file, a small subset of Spine's JSON:
 *
 * {
 *   "bones": [ {"name": "root"}, {"name": "play", "parent": "root", "x": 0, "y": -300,
 *              "rotation": 0, "scaleX": 1, "scaleY": 1} ],            parents listed before children
 *   "slots": [ {"name": "play_box", "bone": "play", "attachment": "play_box", "color": "ffffffff"} ],
 *   "skins": { "default": { "<slot>": { "<attachment>": {
 *       region:      "x", "y", "rotation", "scaleX", "scaleY", "width", "height", "color"
 *       boundingbox: "type": "boundingbox", "vertexCount": 4, "vertices": [x, y, ...], "color" } } } },
 *   "events": { "<event>": {"int": 0, "float": 0, "string": ""} },
 *   "animations": { "<animation>": { "duration": 1.0,
 *       "bones": { "<bone>": { "translate": [ {"time": 0, "x": 0, "y": 0} ],
 *                              "rotate": [ {"time": 0, "angle": 0} ],
 *                              "scale": [ {"time": 0, "x": 1, "y": 1} ] } },
 *       "events": [ {"time": 0.5, "name": "<event>", "int": 0, "float": 0, "string": ""} ] } }
 * }
 *
 * Y points up, as in Spine. Colours are RRGGBB or RRGGBBAA. Every length is multiplied by the scale.
 */
package com.esotericsoftware.spine;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

public class SkeletonJson
{
    /**
     * Attachments with no colour of their own get these fixed placeholder colours here, while in
     * Spine's runtime an attachment's colour defaults to white.
     */
    static final String REGION_COLOR = "5a6e8cff", BOX_COLOR = "e0a030ff";

    /**
     * The atlas is stored but never read in this stub, whereas Spine's own SkeletonJson looks up
     * each region attachment's texture in it.
     */
    final TextureAtlas atlas;
    float scale = 1;

    public SkeletonJson(TextureAtlas atlas)
    {
        this.atlas = atlas;
    }

    public void setScale(float scale)
    {
        this.scale = scale;
    }

    public float getScale()
    {
        return scale;
    }

    /** Reads the file; a missing file is an error that names its path. */
    public SkeletonData readSkeletonData(FileHandle file)
    {
        return read(file, scale);
    }

    static SkeletonData read(FileHandle file, float scale)
    {
        if (file == null || !file.exists())
            throw new GdxRuntimeException("Skeleton file not found: " + (file == null ? null : file.path()));
        JsonValue root;
        try
        {
            root = new JsonReader().parse(file);
        }
        catch (Exception e)
        {
            throw new GdxRuntimeException("Error reading skeleton file: " + file.path(), e);
        }
        SkeletonData data = new SkeletonData();
        data.name = file.path();

        for (JsonValue boneMap = child(root, "bones"); boneMap != null; boneMap = boneMap.next)
        {
            String name = boneMap.getString("name");
            BoneData parent = null;
            String parentName = boneMap.getString("parent", null);
            if (parentName != null)
            {
                parent = data.findBone(parentName);
                if (parent == null)
                    throw new GdxRuntimeException("Parent bone not found: " + parentName + " in " + file.path());
            }
            BoneData bone = new BoneData(data.bones.size, name, parent);
            bone.x = boneMap.getFloat("x", 0) * scale;
            bone.y = boneMap.getFloat("y", 0) * scale;
            bone.rotation = boneMap.getFloat("rotation", 0);
            bone.scaleX = boneMap.getFloat("scaleX", 1);
            bone.scaleY = boneMap.getFloat("scaleY", 1);
            data.bones.add(bone);
        }

        for (JsonValue slotMap = child(root, "slots"); slotMap != null; slotMap = slotMap.next)
        {
            String boneName = slotMap.getString("bone");
            BoneData bone = data.findBone(boneName);
            if (bone == null)
                throw new GdxRuntimeException("Slot bone not found: " + boneName + " in " + file.path());
            SlotData slot = new SlotData(data.slots.size, slotMap.getString("name"), bone);
            String color = slotMap.getString("color", null);
            if (color != null)
                slot.color = Color.valueOf(color);
            slot.attachmentName = slotMap.getString("attachment", null);
            data.slots.add(slot);
            data.attachments.add(new ObjectMap<String, Attachment>());
        }

        JsonValue skins = root.get("skins");
        JsonValue skin = null;
        if (skins != null && skins.isArray())
        {
            for (JsonValue s = skins.child; s != null; s = s.next)
                if ("default".equals(s.getString("name", null)))
                    skin = s.get("attachments");
        }
        else if (skins != null)
            skin = skins.get("default");
        for (JsonValue slotEntry = skin == null ? null : skin.child; slotEntry != null; slotEntry = slotEntry.next)
        {
            SlotData slot = data.findSlot(slotEntry.name);
            if (slot == null)
                throw new GdxRuntimeException("Skin slot not found: " + slotEntry.name + " in " + file.path());
            for (JsonValue entry = slotEntry.child; entry != null; entry = entry.next)
                data.attachments.get(slot.index).put(entry.name, readAttachment(entry, scale));
        }

        for (JsonValue eventMap = child(root, "events"); eventMap != null; eventMap = eventMap.next)
        {
            EventData event = new EventData(eventMap.name);
            event.intValue = eventMap.getInt("int", 0);
            event.floatValue = eventMap.getFloat("float", 0);
            event.stringValue = eventMap.getString("string", "");
            data.events.add(event);
        }

        for (JsonValue animationMap = child(root, "animations"); animationMap != null; animationMap = animationMap.next)
            data.a.add(readAnimation(animationMap, data, scale, file));
        return data;
    }

    static JsonValue child(JsonValue map, String name)
    {
        JsonValue value = map.get(name);
        return value == null ? null : value.child;
    }

    static Attachment readAttachment(JsonValue map, float scale)
    {
        String name = map.getString("name", map.name);
        if ("boundingbox".equals(map.getString("type", "region")))
        {
            BoundingBoxAttachment box = new BoundingBoxAttachment(name);
            float[] vertices = map.require("vertices").asFloatArray();
            for (int i = 0; i < vertices.length; i++)
                vertices[i] *= scale;
            box.vertices = vertices;
            box.color.set(Color.valueOf(map.getString("color", BOX_COLOR)));
            return box;
        }
        RegionAttachment region = new RegionAttachment(name);
        region.x = map.getFloat("x", 0) * scale;
        region.y = map.getFloat("y", 0) * scale;
        region.rotation = map.getFloat("rotation", 0);
        region.scaleX = map.getFloat("scaleX", 1);
        region.scaleY = map.getFloat("scaleY", 1);
        region.width = map.getFloat("width", 32) * scale;
        region.height = map.getFloat("height", 32) * scale;
        region.color.set(Color.valueOf(map.getString("color", REGION_COLOR)));
        return region;
    }

    static Animation readAnimation(JsonValue map, SkeletonData data, float scale, FileHandle file)
    {
        Animation animation = new Animation(map.name, 0);
        float duration = 0;
        for (JsonValue boneMap = child(map, "bones"); boneMap != null; boneMap = boneMap.next)
        {
            BoneData bone = data.findBone(boneMap.name);
            if (bone == null)
                throw new GdxRuntimeException("Animation bone not found: " + boneMap.name + " in " + file.path());
            for (JsonValue timelineMap = boneMap.child; timelineMap != null; timelineMap = timelineMap.next)
            {
                int type;
                if (timelineMap.name.equals("translate"))
                    type = Animation.BoneTimeline.TRANSLATE;
                else if (timelineMap.name.equals("rotate"))
                    type = Animation.BoneTimeline.ROTATE;
                else if (timelineMap.name.equals("scale"))
                    type = Animation.BoneTimeline.SCALE;
                else
                    throw new GdxRuntimeException("Unknown bone timeline: " + timelineMap.name + " in " + file.path());
                float[] keys = new float[timelineMap.size * 3];
                int i = 0;
                for (JsonValue key = timelineMap.child; key != null; key = key.next, i += 3)
                {
                    keys[i] = key.getFloat("time", 0);
                    if (type == Animation.BoneTimeline.ROTATE)
                        keys[i + 1] = key.getFloat("angle", 0);
                    else if (type == Animation.BoneTimeline.TRANSLATE)
                    {
                        keys[i + 1] = key.getFloat("x", 0) * scale;
                        keys[i + 2] = key.getFloat("y", 0) * scale;
                    }
                    else
                    {
                        keys[i + 1] = key.getFloat("x", 1);
                        keys[i + 2] = key.getFloat("y", 1);
                    }
                    duration = Math.max(duration, keys[i]);
                }
                animation.timelines.add(new Animation.BoneTimeline(bone.index, type, keys));
            }
        }
        for (JsonValue eventMap = child(map, "events"); eventMap != null; eventMap = eventMap.next)
        {
            EventData eventData = data.findEvent(eventMap.getString("name"));
            if (eventData == null)
                throw new GdxRuntimeException("Event not found: " + eventMap.getString("name") + " in " + file.path());
            Event event = new Event(eventMap.getFloat("time", 0), eventData);
            event.intValue = eventMap.getInt("int", eventData.intValue);
            event.floatValue = eventMap.getFloat("float", eventData.floatValue);
            event.stringValue = eventMap.getString("string", eventData.stringValue);
            animation.events.add(event);
            duration = Math.max(duration, event.time);
        }
        animation.events.sort((e1, e2) -> Float.compare(e1.time, e2.time));
        // A "duration" key overrides the computed value in this stub, whereas Spine's reader takes
        // the duration only from the latest key or event time.
        animation.duration = map.getFloat("duration", duration);
        return animation;
    }
}
