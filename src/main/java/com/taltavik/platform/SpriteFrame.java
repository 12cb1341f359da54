package com.taltavik.platform;

import java.io.IOException;

/**
 * One frame of a frame-by-frame sprite animation.
 */
public class SpriteFrame {
    public Bitmap bitmap;

    public SpriteFrame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Loads a numbered sequence: path + "1.png", path + "2.png", ... (or starting at 0). A path
     * that names a folder loads the pngs in it in name order; a path to one image is one frame.
     */
    public static SpriteFrame[] loadFrames(String path) throws IOException {
        java.util.ArrayList<SpriteFrame> frames = new java.util.ArrayList<SpriteFrame>();
        int first = LoadResources.exists(path + "0.png") ? 0 : 1;
        for (int i = first; LoadResources.exists(path + i + ".png"); i++)
            frames.add(new SpriteFrame(new Bitmap(path + i + ".png")));
        if (frames.isEmpty()) {
            String[] files = LoadResources.listFiles(path, ".png");
            for (int i = 0; i < files.length; i++)
                frames.add(new SpriteFrame(new Bitmap(files[i])));
        }
        if (frames.isEmpty() && LoadResources.exists(path))
            frames.add(new SpriteFrame(new Bitmap(path)));
        if (frames.isEmpty())
            throw new IOException("No frames at " + path);
        return frames.toArray(new SpriteFrame[0]);
    }

    public static void disposeFrames(SpriteFrame[] frames) {
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] != null && frames[i].bitmap != null)
                frames[i].bitmap.dispose();
        }
    }
}
