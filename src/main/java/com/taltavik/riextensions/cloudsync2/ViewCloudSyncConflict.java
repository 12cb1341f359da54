/*
 * Shows a spine-animated panel that compares the device's player data with the cloud copy and lets
 * the player keep one. The panel plays panel_enter, loops panel_idle, and accepts taps only while
 * idle; a tap on a button box plays its click animation, whose completion records device or cloud,
 * logs an analytics event and starts panel_exit. When the exit ends, the choice is written into
 * the sendPrefsInfo object from the view data, handed to CloudSyncManager.syncInBackground, and
 * the view is disposed. Each update re-lays the text lines on the card bones so they follow the
 * animation.
 */
package com.taltavik.riextensions.cloudsync2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.ext_gamemanager.GameView;
import com.taltavik.platform.PlatformService;
import com.taltavik.gamemanager.Point;
import com.taltavik.multispine.ri_spine.BoneRI;
import com.taltavik.multispine.ri_spine.CollisionSpineRI;
import com.taltavik.multispine.ri_spine.SkeletonResourcesRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.IOException;
import java.util.ArrayList;

public class ViewCloudSyncConflict extends GameView implements AnimationEventListener {
    /**
     * Animation ids from PlatformService.stringToId; animationStateCompleteOfSkeleton compares
     * incoming ids against these to drive the panel's sequence.
     */
    public int button1ClickEvent = PlatformService.stringToId("button1_click");
    public int button2ClickEvent = PlatformService.stringToId("button2_click");
    public int panelEnterEvent = PlatformService.stringToId("panel_enter");
    public int panelIdleEvent = PlatformService.stringToId("panel_idle");
    public int panelExitEvent = PlatformService.stringToId("panel_exit");

    /**
     * Set to device or cloud when a click animation completes, and copied into sendPrefsInfo when
     * the exit animation ends.
     */
    public String selectedSource;
    public float scale = 1f;
    public final SkeletonResourcesRI skeletonResources;
    public SpineSkeletonRI skeleton;
    public final int screenWidth, screenHeight;
    public BoneRI card1Bone;
    public BoneRI card2Bone;
    public final BoneRI lastPlayed1Bone;
    public final BoneRI lastPlayed2Bone;
    public final BoneRI panelBone;
    public CollisionSpineRI collision;
    public final JsonValue playerInfo;
    public final ArrayList currentDataLines;
    public final ArrayList cloudDataLines;
    public ArrayList cloudItems;
    public ArrayList localItems;
    public GameFont font;

    public ViewCloudSyncConflict(DictionaryKeyValueTyped data)
    {
        super("ViewCloudSyncConflict", 13,data);
        this.skeletonResources = new SkeletonResourcesRI("donotdelete/userPromptCloudSyncSkeleton", 0.8f);
        this.skeleton = new SpineSkeletonRI(this, skeletonResources);
        this.skeleton.setAnimation(panelEnterEvent,false);
        this.screenWidth = ExtensionGDX.clientInterface.getScreenWidth();
        this.screenHeight = ExtensionGDX.clientInterface.getScreenHeight();

        this.skeleton.skeleton.setX(screenWidth / 2);
        this.skeleton.skeleton.setY(screenHeight / 2);
        this.skeleton.update();

        this.skeleton.update();
        // Bones are looked up once here; update reads their current positions every frame, so
        // labels stay attached as the panel animates.
        this.card1Bone = this.skeleton.skeleton.findBone("card1");
        this.card2Bone = this.skeleton.skeleton.findBone("card2");
        this.lastPlayed1Bone = this.skeleton.skeleton.findBone("lastPlayed1");
        this.lastPlayed2Bone = this.skeleton.skeleton.findBone("lastPlayed2");
        this.panelBone = this.skeleton.skeleton.findBone("panel");

        this.collision = new CollisionSpineRI(skeleton.skeleton);
        // The view data must hold a json value whose playerInfo has currentData and cloudData
        // arrays of key/value objects.
        this.playerInfo = ((JsonValue) data.get("json")).get("playerInfo");
        JsonValue personal = this.playerInfo.get("currentData");
        JsonValue cloud = this.playerInfo.get("cloudData");

        // Lines are built once from the JSON; update lays out fresh copies of them each frame.
        this.currentDataLines = jsonToLines(personal);
        this.cloudDataLines = jsonToLines(cloud);

        try {
            this.font = new GameFont("donotdelete/userPromptCloudSyncSkeleton/font/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the choice together with the full playerInfo JSON as one analytics event.
     */
    public final void sendConflictAnalytics(String selectedSource)
    {
        DictionaryKeyValue dictionary = new DictionaryKeyValue();
        dictionary.put("selectedData", selectedSource);
        dictionary.put("playerInfoJson", playerInfo.toString());
        AnalyticsManager.logRiEvent("cloudSyncConflictUserSelectedData", dictionary, false);
    }

    @Override
    public void deallocate() {
        font.dispose();
        skeletonResources.dispose();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch_) {
        SpineSkeletonRI.drawSkeleton(polygonSpriteBatch_, skeleton.skeleton);
        collision.paint(polygonSpriteBatch_, Point.ZERO);
        // localItems and cloudItems stay null until the first update, so the null check lets paint
        // run before then.
        for (int i = 0; localItems != null && i < localItems.size(); i++) {
            StringPosition sp = (StringPosition) localItems.get(i);
            sp.render(polygonSpriteBatch_, font, panelBone.getScale());
        }
        for (int i = 0; cloudItems != null && i < cloudItems.size(); i++) {
            StringPosition sp = (StringPosition) cloudItems.get(i);
            sp.render(polygonSpriteBatch_, font, panelBone.getScale());
        }
    }

    @Override
    public boolean keyPressed(int buttonID_) {
        return false;
    }

    @Override
    public boolean keyReleased(int buttonID_) {
        return false;
    }

    @Override
    public void keyHeld(int buttonID_) {

    }

    @Override
    public boolean pointerPressed(int key_, float xTouched_, float yTouched_) {
        return false;
    }

    @Override
    public boolean pointerReleased(int key_, float xTouched_, float yTouched_) {
        // Taps are ignored outside the idle loop, which blocks a second choice while a click or
        // exit animation plays; the method returns false either way.
        if (skeleton.getCurrentAnimation() != panelIdleEvent) return false;
        String boxName = collision.getCollidingBoxName(xTouched_, yTouched_);
        if (boxName.equals("button1_box")) {
            skeleton.setAnimation(button1ClickEvent, false);
        } else if (boxName.equals("button2_box")) {
            skeleton.setAnimation(button2ClickEvent, false);
        }
        return false;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int eventId_) {
        // Button 1 maps to the device copy and button 2 to the cloud copy; the choice is only
        // recorded after the click animation finishes.
        if (eventId_ == panelEnterEvent) skeleton.setAnimation(panelIdleEvent, true);
        else if (eventId_ == button1ClickEvent) {
            selectedSource = "device";
            skeleton.setAnimation(panelExitEvent,false);
            sendConflictAnalytics(selectedSource);
        } else if (eventId_ == button2ClickEvent) {
            selectedSource = "cloud";
            skeleton.setAnimation(panelExitEvent,false);
            sendConflictAnalytics(selectedSource);
        } else if (eventId_ == panelExitEvent) {
            // The view data must carry a SendPrefsToCloudInfo under sendPrefsInfo; sync starts
            // only after the exit animation has completed.
            SendPrefsToCloudInfo sendPrefsToCloudInfo = (SendPrefsToCloudInfo) viewData.get("sendPrefsInfo");
            sendPrefsToCloudInfo.selectedSource = selectedSource;
            CloudSyncManager.syncInBackground(sendPrefsToCloudInfo);
            ExtensionGDX.disposeGameView();
        }
    }

    @Override
    public void update() {
        // Default layout first; a non-null list from getConflictItems replaces it, true for the
        // device side and false for the cloud side.
        localItems = layoutItems(this.currentDataLines, card1Bone, lastPlayed1Bone);
        cloudItems = layoutItems(this.cloudDataLines, card2Bone, lastPlayed2Bone);
        ArrayList temp = ExtensionGDX.clientInterface.getConflictItems(this.currentDataLines,true,skeleton);
        if (temp !=null)
            localItems = temp;
        temp = ExtensionGDX.clientInterface.getConflictItems(this.cloudDataLines,false,skeleton);
        if (temp !=null)
            cloudItems = temp;
        skeleton.update();
        collision.update();
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float polygonSpriteBatch_, String eventEnum) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int polygonSpriteBatch_) {

    }

    public final ArrayList copyStrings(ArrayList input) {
        // Works on a copy so that removing the Last Played line in layoutItems leaves the stored
        // line lists intact.
        ArrayList output = new ArrayList<String>(input.size());
        for (int i = 0; i < input.size(); ++i) {
            output.add((String) input.get(i));
        }
        return output;
    }

    /**
     * The first line containing Last Played is tied to bone1 when that bone exists; the rest are
     * stacked at boneRI's x with y values from Utility.distributePositions around boneRI's y. For
     * Level 5, Last Played 2d, Coins 100 with bone1 present, Last Played follows bone1 and the
     * other two get distributePositions(y, 2, 30).
     */
    public final ArrayList layoutItems(ArrayList stringList, BoneRI boneRI, BoneRI bone1) {
        ArrayList currentDataLinesCopy = copyStrings(stringList);
        ArrayList layoutItems = new ArrayList<StringPosition>();
        if (bone1!=null) {
            for (int i = 0; i < currentDataLinesCopy.size(); ++i) {
                String string = (String) currentDataLinesCopy.get(i);
                if (string.contains("Last Played")) {
                    StringPosition stringPosition = new StringPosition(string);
                    stringPosition.bone = bone1;
                    layoutItems.add(stringPosition);
                    // Only the first matching line is moved, and the loop stops at once, so
                    // removing from the list while indexing does no harm.
                    currentDataLinesCopy.remove(i);
                    break;
                }
            }
        }
        float yPos[] = Utility.distributePositions(boneRI.getY(), currentDataLinesCopy.size(), 30);
        for (int i = 0; i < yPos.length; ++i) {
            StringPosition stringPosition = new StringPosition((String) currentDataLinesCopy.get(i));
            stringPosition.x = boneRI.getX();
            stringPosition.y = yPos[i];
            layoutItems.add(stringPosition);
        }
        return layoutItems;
    }

    /**
     * Turns each element into key and value joined by a space, e.g. key Level with value 12
     * becomes Level 12, keeping the JSON array order.
     */
    public final ArrayList jsonToLines(JsonValue json) {
        int size = json.size;
        ArrayList lines = new ArrayList();
        for (int i = 0; i < size; i++) {
            JsonValue line = json.get(i);
            String keyName = line.get("key").asString();
            String line_ = keyName;
            line_ += " ";
            JsonValue valueJSON = line.get("value");
            String noAssociation = valueJSON.asString();
            line_ += noAssociation;
            lines.add(line_);
        }
        return lines;
    }
}
