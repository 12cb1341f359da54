/*
 * Holds cached animation and folder lists plus file handles, and only frees them, since every
 * input, update and paint callback is empty. releaseResources clears and drops the lists behind a
 * disposing guard, and deallocate runs it before DeallocateStatic.deallocateAll.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.ArrayList;

public class ViewSearchAnimations extends GameView {

    public ArrayList cachedAnimations;
    public ArrayList cachedFolders;
    public FileHandle[] fileHandles;
    public boolean disposing;
    public Array fileEntries;

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void backKeyPressed() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {

    }

    @Override
    public void scrolled(int xDragAmount, int yDragAmount) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void keyPressed(int keyCode, int unicode) {

    }

    @Override
    public void onMessageReceived(int keyCode, String keyName) {

    }

    @Override
    public void update() {

    }

    @Override
    public void swiped(int xDragAmount, int yDragAmount) {

    }

    @Override
    public void onDialogResult(int dialogId, int buttonIndex, String[] userInput) {

    }

    @Override
    public void releaseResources() {
        // Stops a nested call while a release is running; the flag is reset at the end, so a later
        // call runs again and finds the fields already null.
        if (disposing) return;
        disposing = true;
        fileEntries = null;

        // Each list is emptied before the reference is dropped, so anything else holding the same
        // list sees it empty.
        if (cachedAnimations != null) {
            cachedAnimations.clear();
        }
        cachedAnimations = null;

        if (cachedFolders != null) {
            cachedFolders.clear();
        }
        cachedFolders = null;

        fileHandles = null;
        disposing = false;
    }

    @Override
    public void deallocate() {
        releaseResources();
        DeallocateStatic.deallocateAll();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float v) {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }
}
