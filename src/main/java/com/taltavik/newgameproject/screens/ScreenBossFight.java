/*
 * Thin screen for a boss fight that hands each frame's step to the ViewGameplay it was built with
 * and draws the shared PolygonMap singleton. One static cinematic slot serves every instance.
 * Releasing a pointer or a key while that slot is set skips the cinematic and clears the one held
 * by ViewGameplay. releaseResources lets the view release itself before the base screen does, and
 * a flag turns away nested calls.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.views.ViewGameplay;

public class ScreenBossFight extends Screen{
    /**
     * Static, so every instance shares one cinematic; deallocateCinematic frees it, while
     * clearCinematic only drops the reference.
     */
    public static Cinematic cinematic;
    public boolean isClosing = false;
    public ViewGameplay gameplayView;



    public ScreenBossFight(int id, GameView g){
        super( id, g);
        // The cast requires g to be a ViewGameplay; any other GameView throws ClassCastException
        // here.
        gameplayView = (ViewGameplay)g;
    }
    public static void deallocateCinematic(){
        if(cinematic != null){
            cinematic._deallocateClass();
        }
        cinematic = null;
    }
    public static void clearCinematic(){
        cinematic = null;
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void pointerDragged(int button, int x, int y) {

    }

    @Override
    public void pointerReleased(int button, int x, int y) {
        // Only a release skips the cinematic, not a press or a drag, and the ViewGameplay side is
        // cleared right after.
        if (cinematic != null) {
            cinematic.skip();
            ViewGameplay.setCinematic(null);
        }
    }

    @Override
    public void pointerPressed(int button, int x, int y) {

    }

    public void onPointerCancelled() {

    }

    @Override
    public void update() {
        stepGameplay();
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, String[]  result) {

    }

    @Override
    public void onAnimationComplete(int id) {

    }

    @Override
    public void onEnter() {

    }

    public void releaseHeldEvents() {

    }


    public final void stepGameplay()
    {
        // releaseResources sets gameplayView to null, so this step depends on update not being
        // called after release.
        gameplayView.updateGameplay();
    }


    @Override
    public void pointerMoved(int keycode, int value) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void keyReleased(int state) {
        if (cinematic != null) {
            cinematic.skip();
            ViewGameplay.setCinematic(null);
        }
    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void paint(PolygonSpriteBatch polyBatcher) {
        PolygonMap.getInstance().paint(polyBatcher);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polyBatcher) {

    }

    @Override
    public void releaseResources() {

        // Guard against re-entrant release
        if (isClosing) {
            return;
        }
        // Set before releaseView so that a call back into releaseResources during the release
        // returns at once; it is reset at the end so a later release runs again.
        isClosing = true;


        if (gameplayView != null) {
            gameplayView.releaseView();
        }

        this.gameplayView = null;

        super.releaseResources();

        isClosing = false;
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }
}
