/*
 * Drives promo animations shown in a web view over the game. A saved JSON configuration is
 * registered, then parsed into a fixed set of named spots whose files are fetched into private
 * storage. initialize reads the stored configuration and either loads the spots or registers it.
 * reset clears the shared static state, computes screen-to-game scale factors and installs the
 * singleton as listener. Each frame, update and updateSpots poll the game for its active spot
 * index and, through PromoAdView on the UI thread, show, hide, clear, load or reposition the view,
 * with all state held in static fields shared by these calls.
 */
package com.taltavik.riextensions.admanager.promoanims;

import android.content.Context;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.PromoAdEventListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances matter mainly as the listener that reset installs: onPromoLoaded sizes the view once
 * the current spot's URL has been loaded, while most other members are static.
 */
public class PromoAnimationManager implements PromoAdEventListener {

    public static void log(String message) {
        Debug.log("PromoAnimationManager.java >>> " + message);
    }

    /**
     * Receives promo events; reset points it at the singleton and loadPromo replaces it with
     * whatever listener it is given.
     */
    public static PromoAdEventListener promoListener;

    /**
     * Set back to true by reset and cleared by registerPromoAction once the configuration is
     * stored with its registered flag.
     */
    public static boolean registrationPending = true;
    /**
     * Null until loadSpots runs and null again after reset; array positions are the indices the
     * game reports through getActivePromoSpotIndex.
     */
    public static PromoSpot[] spots;
    public static PromoAnimationManager instance;
    /**
     * pendingSpotIndex is the index last polled from the game and activeSpotIndex the one
     * currently shown; -1 means no spot, and a difference between them makes updateSpots reload.
     */
    public static int pendingSpotIndex;
	public static int activeSpotIndex;
    /**
     * Ratio of screen pixels to game units, recomputed in reset and onPromoLoaded; spot positions
     * and sizes in game units are multiplied by these, so a 1920 px screen over a 960 unit game
     * width gives scaleX 2.0.
     */
    public static float scaleX;
    public static float scaleY;


    /**
     * Spot chosen by selectSpot, or null when spots are not loaded.
     */
    public static PromoSpot currentSpot;

    /**
     * Set by initialize; PromoSpot falls back to getPromoDir while this is still null.
     */
    public static String promoDir;
    /**
     * When true, isPromoHidden reports hidden whatever the game itself requests.
     */
    public static boolean suspended = false;

	/**
	 * Kinds of user input passed to onPromoAction.
	 */
	public static enum PromoWebViewAction
	{
		LEFT_PRESSED,
        RIGHT_PRESSED,
        CLICKED;

		public static PromoAnimationManager.PromoWebViewAction[] getAll(){
			return new PromoAnimationManager.PromoWebViewAction[]{LEFT_PRESSED, RIGHT_PRESSED, CLICKED};
		}
	}

	/**
	 * Context.getDir creates the directory when it is absent, so the returned path exists;
	 * ExtensionManager.activity must already be set.
	 */
	public static String getPromoDir(final String _promoAnimFileFolder)
    {
        File projectDir = ((Context)ExtensionManager.activity).getDir(_promoAnimFileFolder, 0); // Context.MODE_PRIVATE
        return projectDir.getPath();
    }

    /**
     * Linear search by spot name that returns null when nothing matches; spots must be loaded
     * before calling.
     */
    public static PromoSpot findSpot(String spotID){
        for(int i = 0; i < spots.length; i++){
            if(spots[i].spotId.equals(spotID)) return spots[i];
        }
        return null;
    }

    /**
     * Builds the ten fixed spots as inactive, then applies each JSON spot entry to the spot with
     * the same name; an entry naming an unknown spot changes nothing, and spots the JSON never
     * mentions stay inactive.
     */
    public static void loadSpots(JSONObject promoActionJSON) throws JSONException
    {
        JSONArray filesJSONArray;
        JSONArray adSpotJSONArray = promoActionJSON.getJSONArray("spots");
        spots = new PromoSpot[]{
                new PromoSpot("menu", 0, 0),
                new PromoSpot("level_select", 0, 0),
                new PromoSpot("character_select", 0, 0),
                new PromoSpot("level_loading", 0, 0),
                new PromoSpot("level_pause", 0, 0),
                new PromoSpot("level_complete", 0, 0),
                new PromoSpot("level_over", 0, 0),
                new PromoSpot("help", 0, 0),
                new PromoSpot("credits", 0, 0),
                new PromoSpot("gameplay", 0, 0)
        };
        for(int i = 0; i < adSpotJSONArray.length(); i++){
            //Iterate over each ad spot in the JSONArray
            try
            {
                JSONObject adSpotBlockJSON = adSpotJSONArray.getJSONObject(i);
                String currentSpotName = adSpotBlockJSON.getString("name");
                String spotFileClient = "promoAnim";
                DictionaryKeyValue echoExtensions = new DictionaryKeyValue();
                // echoExtensions is a comma-separated list of fileName:extension pairs, so
                // "anim.js:php" maps anim.js to php; the literal string null means none, and a
                // pair without a colon throws, which makes the outer catch skip this entry.
                if(adSpotBlockJSON.has("echoExtensions")){
                    String tempString = adSpotBlockJSON.getString("echoExtensions");
                    if(!tempString.equalsIgnoreCase("null")){
                        String[] tempArr = tempString.split(",");
                        for(String temp : tempArr){

                            String[] splitExt = temp.split(":");
                            echoExtensions.put(splitExt[0].trim(), splitExt[1].trim());
                        }
                    }
                }
                // Optional URL that loadPromo opens for this spot and that onPromoLoaded matches
                // against; null when absent.
                String clickURL = adSpotBlockJSON.has("promo_url") ? adSpotBlockJSON.getString("promo_url") : null;
                String adType = null;
                if(adSpotBlockJSON.has("type"))
                {
                    adType = adSpotBlockJSON.getString("type");
                }

                int adWidth = 0, adHeight = 0;
                // "300,250" gives width 300 and height 250 in game units, while an empty or null
                // value leaves both at 0.
                if(adSpotBlockJSON.has("adDimensions")){
                    String adDimensions = adSpotBlockJSON.getString("adDimensions");
                    if(!adDimensions.equalsIgnoreCase("") && !adDimensions.equalsIgnoreCase("null")){
                        String[] adDimensionArray = adDimensions.split(",");
                        adWidth = Integer.parseInt(adDimensionArray[0]);
                        adHeight = Integer.parseInt(adDimensionArray[1]);
                    }
                }

                try{
                    // file_id replaces the default folder name promoAnim unless it is the string
                    // null.
                    if(adSpotBlockJSON.has("file_id"))
                    {
                        if(!adSpotBlockJSON.getString("file_id").equalsIgnoreCase("null"))
                            spotFileClient = adSpotBlockJSON.getString("file_id");
                    }
                    // A spot's own file list takes precedence over the top-level one.
                    if(adSpotBlockJSON.has("files"))
                    {
                        filesJSONArray = adSpotBlockJSON.getJSONArray("files");
                    }
                    else
                    {
                        filesJSONArray = promoActionJSON.getJSONArray("files");
                    }
                    // position, rotation and scale are required: a missing or malformed value
                    // throws, and the inner catch skips this entry without touching any spot.
                    String positionVal =  adSpotBlockJSON.getString("position");
                    int positionX = Integer.parseInt(positionVal.split(",")[0]);
                    int positionY = Integer.parseInt(positionVal.split(",")[1]);
                    int rotation = Integer.parseInt(adSpotBlockJSON.getString("rotation"));
                    String scale = adSpotBlockJSON.getString("scale");
                    float scaleX = Float.parseFloat(scale.split(",")[0]);
                    float scaleY = Float.parseFloat(scale.split(",")[1]);
                    log("Spot to be loaded ("+currentSpotName+","+positionX+", "+positionY+", "+rotation+", "+scaleX+", "+scaleY+")");

                    for(int j = 0; j < spots.length; j++){
                        PromoSpot currSpot = spots[j];
                        if(currSpot.spotId.equals(currentSpotName))
                        {
                            currSpot.fileFolder = spotFileClient;
                            // Files are fetched before the spot is marked active; if any fails,
                            // loadSpots returns at once, so this spot and every later entry stay
                            // inactive.
                            if(!currSpot.initializeFiles(filesJSONArray, adType, echoExtensions)) return;
                            currSpot.echoParams = echoExtensions;
                            currSpot.width = adWidth;
                            currSpot.height = adHeight;
                            currSpot.positionX = positionX;
                            currSpot.positionY = positionY;
                            currSpot.clickUrl = clickURL;
                            // Always set to TRANSPARENT_WEB_VIEW, whatever type the JSON gives.
                            currSpot.adType = PromoSpot.AdType.TRANSPARENT_WEB_VIEW;
                            currSpot.active = true;
                        }
                    }
                }
                catch (Exception e)  {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the manager to its unloaded state with registration pending and both indices at -1.
     * A Throwable from the size calls only leaves the previous scale values in place. The fresh
     * instance becomes the listener before PromoAdView.init runs.
     */
    public static void reset(){
		setRegistrationPending(true);
        spots = null;
        currentSpot = null;
        activeSpotIndex = -1;
		pendingSpotIndex = -1;
        try {
            scaleX =  (float) Utility.getScreenWidth() / ExtensionGDX.getGameWidth();
            scaleY = (float) Utility.getScreenHeight() / ExtensionGDX.getGameHeight();
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        instance = new PromoAnimationManager();
        setListener(instance);
        PromoAdView.init();
    }

    /**
     * Runs on the UI thread, and listener replaces promoListener before loading. The listener's
     * onPromoLoaded is called right after PromoAdView.loadPromo is issued, and nothing is loaded
     * or reported when PromoAdView has no instance.
     */
    public static void loadPromo(final String spotID, final String urlToLoad, final PromoAdEventListener listener)
    {
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setListener(listener);
                if(PromoAdView.instance != null)
                {
                    PromoAdView.instance.loadPromo(spotID, urlToLoad);
                    if(promoListener != null)
                    {
                        promoListener.onPromoLoaded(urlToLoad);
                    }
                }
            }
        });
    }

    /**
     * currentSpot becomes spots[spotToSelect] even when that spot is inactive, but activeSpotIndex
     * moves only for a spot loadSpots marked active; updateSpots calls this only with an index
     * that differs from activeSpotIndex.
     */
    public static void selectSpot(int spotToSelect)
    {
        if(spots == null)
        {
            currentSpot = null;
            return;
        }
        else
        {
			if(activeSpotIndex==spotToSelect)
				spotToSelect = -1;

			currentSpot = spots[spotToSelect];
			if(currentSpot.active)
                activeSpotIndex = spotToSelect;
        }

    }

    /**
     * Returns early when no configuration is saved under promo_action_json or when the push launch
     * limit is reached. A configuration already flagged as registered is loaded into spots now;
     * otherwise registerPromoAction stores it flagged, and spots stay unloaded for this session.
     */
    public static void initialize()
    {
		try
        {
            String promoActionJSONString = Utility.getPreference("promo_action_json", "null");
            if(promoActionJSONString.equals("null"))
            {
                log("PROMO_ACTION_JSON is null");
                return;
            }
            JSONObject promoJSON = new JSONObject(Utility.getPreference("promo_action_json", null));
            JSONObject launchJSONObject = new JSONObject(PushMessageManager.getLaunchInfo());
            boolean launchLimitReached = PushMessageManager.isLimitReached(launchJSONObject, "notification", false);
            if(launchLimitReached)
            {
                // Do not load the PromoAnimationManager for this session
				log("launch count is expired");
                return;
            }
			promoDir = getPromoDir("promoAnim");

			if(promoJSON.has("promo_action_isregistered"))
			{
				// Promo Action is already registered, load the spots into the PromoAnimationManager
				loadSpots(promoJSON);
			}
			// registerPromoAction adds the flag to this same object, so the loop normally runs
			// once and repeats every 50 ms only while the flag cannot be added.
			while(!promoJSON.has("promo_action_isregistered"))
            {
               //Wait till the promoAction is registered
                log("Promo action not registered");
                registerPromoAction(promoJSON);
				Utility.sleep(50);
            }
        }
        catch (Exception e) {
			log("Some exception occured while initializing");
			e.printStackTrace();
        }
    }

    /**
     * clearPromoFiles runs first and deletes the downloaded files and the old stored JSON, then
     * the configuration is saved again with promo_action_isregistered set to the string true.
     * Because this object is changed in place, the wait loop in initialize ends.
     */
    public static void registerPromoAction(JSONObject promoActionJSON)
    {
        clearPromoFiles();
        log("Registering promoAction " + promoActionJSON);

        try
        {
            promoActionJSON.put("promo_action_isregistered", "true");
            Utility.savePreference("promo_action_json", promoActionJSON.toString());
            registrationPending = false;
        }
        catch (Exception e)  {
            e.printStackTrace();
        }
    }

    @Override
    public void onPromoAction(PromoWebViewAction action, Object param) {

    }

    /**
     * Recomputes the scale factors, then, when url matches the current spot's click URL ignoring
     * case, sizes the view from the spot's game-unit size; a width of 300 with scaleX 2.0 gives
     * 600.
     */
    @Override
    public void onPromoLoaded(String url) {
		try
        {
            scaleX = (float) Utility.getScreenWidth() / ExtensionGDX.getGameWidth();
            scaleY = (float) Utility.getScreenHeight() / ExtensionGDX.getGameHeight();
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        if(url == null) return;
        if(currentSpot != null && url.equalsIgnoreCase(currentSpot.clickUrl)) setViewSize(currentSpot.width * scaleX, currentSpot.height * scaleY);
    }

    /**
     * Also passes the flag to the game through clientInterface.
     */
    public static void setSuspended(boolean _suspended) {
        suspended = _suspended;
        ExtensionGDX.clientInterface.setPromoSuspended(_suspended);
    }

    public static void setListener(final PromoAdEventListener _gameListener)
    {
        promoListener = _gameListener;
    }

    /**
     * Runs on the UI thread and does nothing when PromoAdView has no instance.
     */
    public static void setViewSize(final float width, final float height) {
        Utility.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                try
                {
                    if(PromoAdView.instance != null)
                    {
                        PromoAdView.instance.setViewSize(width, height);
                    }
                }
                catch (Exception e)  {
                    e.printStackTrace();
                }
            }
        });

    }
	public static void setViewPosition(final float scaledX, final float scaledY)
    {
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(PromoAdView.instance != null)
                {
                    PromoAdView.instance.setViewPosition(scaledX, scaledY);
                }
            }
        });
    }

    /**
     * Hidden when the game asks for it or when the manager is suspended.
     */
    public final boolean isPromoHidden()
    {
        return (ExtensionGDX.clientInterface.shouldHidePromo() || suspended);
    }

    /**
     * Per-frame entry point: while interstitials are disabled, the view is cleared and no spot is
     * polled.
     */
    public void update()
    {
        if(AdManager.isInterstitialDisabled()){
            if(PromoAdView.instance != null)
                PromoAdView.instance.clearPromo();
            return;
        }
        try
        {
            updateSpots();
        }
        catch (Exception e)  {
            e.printStackTrace();
        }
    }

    public static void setRegistrationPending(boolean registrationPending) {
        PromoAnimationManager.registrationPending = registrationPending;
    }

    // Deletes the promo files and the stored promo action
    public static void clearPromoFiles()
    {
        try
        {
            Utility.deleteDirectory(new File(getPromoDir("promoAnim")));
			Utility.removePreference("promo_action_json");
            // Resetting both indices to -1 makes the next updateSpots treat any reported spot as
            // new.
            activeSpotIndex = -1;
            pendingSpotIndex = -1;
        }
        catch (Exception e)  {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while the game has no current view. Visibility is applied before the index
     * checks, so a hidden promo stays hidden even while the spot changes.
     */
    public void updateSpots()
    {
        if(ExtensionGDX.clientInterface.getCurrentGameView() == null) return;

        // Any exception in this body is swallowed, leaving the indices as they were at the point
        // of failure.
        try
        {
             //Get the current ad spot which is in active state
            pendingSpotIndex = ExtensionGDX.clientInterface.getActivePromoSpotIndex();
            if(isPromoHidden())
            {
                if(PromoAdView.instance != null)
                {
                    PromoAdView.instance.hidePromo();
                }
            }
            else
            {
                if(PromoAdView.instance != null)
                {
                    PromoAdView.instance.showPromo();
                }
            }
            // -1 from the game means no spot, so the view is cleared and the active index follows.
            if(pendingSpotIndex == -1)
            {
                activeSpotIndex = pendingSpotIndex;
                if(PromoAdView.instance != null)
                    PromoAdView.instance.clearPromo();
                return;
            }
            // A changed index clears the old content before the new spot is selected; only an
            // active spot is loaded, and passing this makes onPromoLoaded size the view.
            if (pendingSpotIndex != activeSpotIndex)
            {
                if(PromoAdView.instance != null)
                    PromoAdView.instance.clearPromo();
				selectSpot(pendingSpotIndex);
                if (pendingSpotIndex == -1) return;
                if(currentSpot == null) return;
				try
                {
                    if(currentSpot.active)
                        loadPromo(currentSpot.spotId, currentSpot.clickUrl, this);
                }
                catch (Exception e)  {
                    e.printStackTrace();
                }
            }
            // The position is reapplied on every call, so scale changes take effect without a
            // reload.
            if(currentSpot != null)
            {
                if(currentSpot.active)
				setViewPosition(currentSpot.positionX * scaleX, currentSpot.positionY * scaleY);
            }
            if (currentSpot == null)
			{
				activeSpotIndex = -1;
			}
        }
        catch (Exception exception) {}
    }

}
