package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * The game camera. The viewport keeps at least the 720x1280 design area in view and extends the
 * world on screens of another shape; offset shifts the view vertically in game units.
 */
public class Camera2D {
    public OrthographicCamera camera;
    public Viewport viewport;
    public int offset;

    public Camera2D() {
        camera = new OrthographicCamera();
        viewport = new ExtendViewport(720, 1280, camera);
    }

    public void setZoom(float zoom) {
        camera.zoom = zoom;
        camera.update();
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
