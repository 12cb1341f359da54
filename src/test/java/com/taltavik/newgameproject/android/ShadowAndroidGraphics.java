package com.taltavik.newgameproject.android;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-side shadow of libGDX's Android graphics: the check for OpenGL ES 2.0 needs a device's
 * native EGL, which the JVM has not, and answers yes; the GL thread then never renders, so the
 * test drives the frames itself. The surface a frame sees is the desktop's 720x1280 at 60 frames
 * a second, with the GL the test sets in Gdx.gl20.
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }

    @Implementation
    protected int getWidth() {
        return 720;
    }

    @Implementation
    protected int getHeight() {
        return 1280;
    }

    @Implementation
    protected float getDeltaTime() {
        return 1 / 60f;
    }

    @Implementation
    protected GL20 getGL20() {
        return Gdx.gl20;
    }
}
