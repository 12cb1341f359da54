/*
 * Static bridge between the game client and the extension layer: panels, ads, purchases, analytics
 * and cloud sync. initialize() creates the background executor, sets up platform and sound, and
 * queues a task that loads Bitmap and the panels and then sets initComplete. Each updateFrame runs
 * the queued tasks, updates sound and refreshes gameView and the panels. Touch input goes to the
 * panels first and then to gameView; key input goes to gameView. drawOverlays paints the view and
 * panels, plus debug text outside release mode. Many methods dereference clientInterface without a
 * null check, so it must be assigned before they are used.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.DynamicPanels.CustomAdEventListener;
import com.taltavik.DynamicPanels.DesktopStub;
import com.taltavik.DynamicPanels.ExtensionIAPListener;
import com.taltavik.DynamicPanels.IGeneralInterfaceClient;
import com.taltavik.DynamicPanels.PanelManager;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.ViewCloudSyncConflict;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.utilities.ArrayList;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ExtensionGDX
{
	public static GameFont gameFont;

	public static boolean touchHandled;
	public static boolean keyHandled;
	public static boolean statusFlag;

	public static GameView gameView;
	/**
	 * Tasks queued from anywhere. runPendingRunnables runs them in order on each updateFrame and
	 * then clears the list.
	 */
	public static ArrayList pendingRunnables;
	public static long frameTime;
	public static GameClientInterface clientInterface;

	public boolean enabled = true;
	public static ExtensionGDX instance;

	public static String getLocalizedString(String string,String localizedOrderedString)
	{
		return clientInterface.getLocalizedString(string,localizedOrderedString);
	}

	public static void registerSpineSkeleton(SpineSkeletonRI e)
	{
		// Exceptions thrown by the client are swallowed, so registering a skeleton never
		// propagates an error to the caller.
		try {
			if (clientInterface != null) clientInterface.registerSpineSkeleton(e);
		}catch (Exception ee){}
	}

	public static void drawString(String text, float x, float y, float scale, int align) {
		try {
			if (clientInterface != null) clientInterface.drawString(text, x, y, scale, align);
		}catch (Exception e){}
	}

	public static void showMessage(String message)
	{
		clientInterface.showMessage(message);
	}

	public static void initialize()
	{
		instance = new ExtensionGDX();
		pendingRunnables = new ArrayList();
		// When initialize() is called again, the previous executor is stopped with shutdownNow
		// before a new single-thread executor replaces it. That interrupts its running task and
		// drops any queued ones.
		if(executor!=null)
		{
			executor.shutdownNow();
			executor = null;
		}
		executor = Executors.newSingleThreadExecutor();

		PlatformService.init();

		SoundManager.initialize();
		Sound.init();

		if (PlatformService.isDesktop())
		{
			DesktopStub.init();
		}

		// The setup is deferred to the first updateFrame, so Bitmap and the panels load on the
		// thread that drives frames. initComplete is set to true even if that loading throws.
		queueRunnable(new Runnable()
		{
			public boolean started = true;

			@Override
			public void run()
			{
				try
				{
					Bitmap.init();
					showPanels();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				setInitComplete(true);
			}
		});
	}

	public static boolean initComplete = false;

	public static void resetInitComplete()
	{
		initComplete = false;
	}

	public static boolean isInitComplete()
	{
		return initComplete;
	}

	static public void onStart()
	{
	}

	public static void showPanels()
	{
		setupPanels();
	}

	public static boolean setInitComplete(boolean b)
	{
		initComplete = b;
		return b;
	}

	/**
	 * This is true only when a client exists and is in release mode. The console logging in this
	 * layer prints only while it is false.
	 */
	public static boolean isClientReady()
	{
		return clientInterface != null && clientInterface.isReleaseMode();
	}

	public static void setupPanels()
	{
		PanelManager panelManager = new PanelManager();
		panelManager.initialize();
		// panelsAvailable is checked a second time below so that panels loaded by the desktop
		// fallback also take the second branch.
		if (!PanelManager.panelsAvailable)
		{
			if (PlatformService.isDesktop())
			{
				DesktopStub.loadFallbackPanels();
			}
		}
		if (PanelManager.panelsAvailable)
		{
			IGeneralInterfaceClient general = new IGeneralInterfaceClient();
		}
	}

	public static boolean handleKeyPress(int keyCode)
	{
		// keyHandled is reset first, so it reflects only the current key press.
		keyHandled = false;

		GameView gameView = ExtensionGDX.gameView;
		if (gameView != null)
			keyHandled = gameView.keyPressed(keyCode);

		return keyHandled;
	}

	public static boolean isKeyHandled(int keyCode)
	{
		// Passes the key release to gameView and returns its result, or false when no view is
		// open.
		return gameView != null ? gameView.keyReleased(keyCode) : false;
	}

	public static void purchaseItem(String string, ExtensionIAPListener iapListener, boolean consumable)
	{
		// On desktop the purchase is reported as successful without going through billing.
		if (PlatformService.isDesktop()){
			if (iapListener != null) {
				iapListener.onPurchaseSuccess(string, null);
			}
			return;
		}

		try
		{
			// The purchase runs on a new thread, so listener callbacks from this path arrive on
			// that thread and not on the caller's.
			Thread thread = new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					try
					{
						if (!Utility.isInternetConnected() )
						{
							IAP.showDialog(1010,"Failed","Purchase Failed, Please connect to the internet and try again",new String[]{"OK"},null);
							if (iapListener != null) 
							{
								iapListener.onPurchaseFailed(string);
							}
							return;
						}
						// iapResult stays 0 if IAP.purchase throws, and handlePurchaseResult then
						// reports a failure.
						int iapResult = 0;
						IAPPurchase purchase =null;
						try
						{
							IAPPurchaseResponse obj=IAP.purchase(string,consumable,true);

							purchase = obj.purchase;
							iapResult = obj.responseCode;
						}
						catch (Exception e1)
						{
							e1.printStackTrace();
						}

						Debug.log(" IAPResponse = " + iapResult);
						dispatchPurchase(string, purchase, iapResult, consumable, iapListener);
					}
					catch (Throwable e)
					{
						e.printStackTrace();
					}
				}
			});

			thread.start();
			return ;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		return ;
	}

	public static void dispatchPurchase( String sku, final IAPPurchase purchase, int iapResult, boolean consumable, ExtensionIAPListener iapListener) {
		handlePurchaseResult(sku, purchase, iapResult, consumable, iapListener);
	}

	public static void showRewardedVideo(final CustomAdEventListener listener, String place)
	{
		if(PlatformService.isDesktop() == true) {
			listener.onAdComplete();
			return;
		}

		if (!Utility.isInternetConnected())
		{
			clientInterface.showDialog("No Internet Connection.", "Please Connect to Internet", true, new DialogBoxButtonInfo("Ok"));
			return;
		}

		try
		{
			DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
			dictionaryKeyValue.put("place", "" + place);
			AnalyticsManager.logRiEvent("rewarded_ad", dictionaryKeyValue, false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// video1 is preferred over video2. Whichever slot is shown with the listener, the other
		// slot is passed to showAd.
		if (AdManager.isAdLoaded("video1"))
		{
			Debug.log("//**  Showing video1");
			AdManager.showAdWithListener("video1", listener);
			AdManager.showAd("video2");
		}
		else if (AdManager.isAdLoaded("video2"))
		{
			Debug.log("//** Showing video2");
			AdManager.showAdWithListener("video2", listener);
			AdManager.showAd("video1");
		}
		else
		{
			// With neither slot loaded, the listener is never called and only a dialog is shown.
			Debug.log("NO VIDEO DOWNLOAD");
			AdManager.showAd("video1");
			clientInterface.showDialog("No Video", "Sorry no video available. Please try again after some time", true, new DialogBoxButtonInfo("Ok"));
		}

		return;
	}

	/**
	 * iapListener must be non-null here, because this method calls it without checking.
	 */
	public static void handlePurchaseResult( String sku, final IAPPurchase purchase, int iapResult, boolean consumable, ExtensionIAPListener iapListener) {
		// 101: purchased, consumed right away when consumable
		if (iapResult == 101) {
			// A result of 101 or 103 with a null purchase returns without calling either listener
			// method.
			if (purchase != null) 
			{
				if (consumable) {
					try
					{
						IAP.consume(purchase);
					}
					catch (Exception e1)
					{
						e1.printStackTrace();
					}
				}

				iapListener.onPurchaseSuccess(sku, purchase);
			}
			return ;
		}

		// 103: reported as purchased without consuming
		if (iapResult == 103) {
			if (purchase != null) 
			{
				iapListener.onPurchaseSuccess(sku, purchase);
			}

			return ;
		}

		iapListener.onPurchaseFailed(sku);
	}
	
	
	public static void drawOverlays(PolygonSpriteBatch batch)
	{
		GameView gameView = ExtensionGDX.gameView;
		if (gameView != null)
			gameView.paint(batch);

		if (PanelManager.getInstance() != null)
		{
			PanelManager.paintPanels(batch);
		}
		if (PromoAnimationManager.instance != null)
		{
			PromoAnimationManager.instance.update();
		}

		// The debug lines are stacked at 0.6 of the font line height each. For example, a line
		// height of 40 places them at y = 0, 24, 48 and 72.
		if(clientInterface != null && !clientInterface.isReleaseMode()) {

			try {
				Bitmap.drawString(batch, ExtensionManager.getSdRuleSummary(), getDebugTextX(), 0, 0.5f);
			}catch (Exception e){}
		}

		if (Bitmap.font != null && clientInterface != null && !clientInterface.isReleaseMode()) {
			try {
				Bitmap.drawString(batch, "Consent=" + ExtensionManager.consentAccepted, getDebugTextX(), Bitmap.font.getLineHeight() * 1.2f * 0.5f, 0.5f);
				Bitmap.drawString(batch, "RemoteConfig=" + ExtensionManager.loadingStatus, getDebugTextX(), Bitmap.font.getLineHeight() * 1.2f * 0.5f * 2, 0.5f, 255, 0, 0, 255);
				Bitmap.drawString(batch, "CloudPrimaryKey=" + CloudSyncManager.userPK, getDebugTextX(), Bitmap.font.getLineHeight() * 1.2f * 0.5f * 3, 0.5f, 255, 0, 0, 255);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(clientInterface != null && !clientInterface.isReleaseMode())
			DebugScreenDisplay.getInstance().paint(batch);
	}

	public static float getScale()
	{
		return clientInterface.getScale();
	}

	public static Map getConfigMap()
	{
		return clientInterface.getConfigMap();
	}

	public static JSONObject getJsonConfig()
	{
		return clientInterface.getJsonConfig();
	}

	public static int getIntConfig()
	{
		return clientInterface.getIntConfig();
	}

	public static int getDebugTextX()
	{
		return clientInterface.getDebugTextX();
	}

	/** The game-space width and height (the client's screen size). */
	public static int getGameWidth()
	{
		return clientInterface.getScreenWidth();
	}

	public static int getGameHeight()
	{
		return clientInterface.getScreenHeight();
	}

	/** The extension layer keeps its values in the game's store. */
	public static String loadString(String key, String defaultValue)
	{
		return Storage.getString(key, defaultValue);
	}

	public static void saveString(String key, String value)
	{
		Storage.putString(key, value);
	}

	public static boolean handleTouchDown(final int pointer, final float x, final float y)
	{
		touchHandled = false;
		if (PanelManager.getInstance() != null)
		{
			// Panels get the touch first. gameView receives it only when no panel consumed it.
			if (PanelManager.pointerPressed(pointer, x, y))
			{
				touchHandled = true;
			}
		}

		if (!touchHandled)
		{
			GameView gameView = ExtensionGDX.gameView;
			if (gameView != null)
				touchHandled = gameView.pointerPressed(pointer, x, y);
		}

		return touchHandled;
	}

	public static boolean handleTouchUp(final int pointer, final float x, final float y)
	{
		if (PanelManager.getInstance() != null)
		{
			PanelManager.pointerReleased(pointer, x, y);
		}

		GameView gameView = ExtensionGDX.gameView;
		// The release always reaches the panels, and gameView when one is open. The result is also
		// true when the matching touch down was handled, even if gameView does not handle the
		// release.
		return ((gameView != null && gameView.pointerReleased(pointer, x, y) || touchHandled));
	}

	public static void queueRunnable(Runnable runnable)
	{
		pendingRunnables.add(runnable);
	}

	//Run a Runnable on background thread
	public static ExecutorService executor;

	/**
	 * Tasks run one at a time, in submission order, on the single executor thread. Errors from
	 * execute, including a null executor before initialize(), are printed and not rethrown.
	 */
	public static void runInBackground(Runnable task)
	{
		try
		{
			executor.execute(task);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void runPendingRunnables()
	{
		if (pendingRunnables != null && pendingRunnables.size() > 0)
		{
			// size() is read again on each pass, so runnables queued by earlier ones in this loop
			// also run this frame before the list is cleared.
			for (int i = 0; i < pendingRunnables.size(); i++)
			{
				((Runnable) pendingRunnables.get(i)).run();
			}
			pendingRunnables.clear();
		}
	}

	public static void renderWithBlend(PolygonSpriteBatch spriteBatch)
	{
		if (spriteBatch == null)
			return;

		// GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
		spriteBatch.setBlendFunction(770, 771);
		drawOverlays(spriteBatch);
	}

	public static void forwardMessage(String eventName, String arg0)
	{
		clientInterface.forwardMessage(eventName, arg0);
	}

	public static void refreshPanels()
	{
		if (gameView != null)
			gameView.update();
		if (PanelManager.getInstance() != null)
			PanelManager.getInstance().update();
	}

	public static void updateFrame(long deltaTimeMS)
	{
		// frameTime stores this frame's delta in milliseconds, not an absolute time.
		frameTime = deltaTimeMS;
		// Queued tasks run before sound and view updates, so work queued in the previous frame is
		// applied before this frame's updates.
		runPendingRunnables();

		Sound.update();

		refreshPanels();
	}

	public static void disposeGameView()
	{
		if (gameView != null)
			gameView.deallocate();
		// gameView is cleared after deallocation so that drawing and input stop reaching the old
		// view.
		gameView = null;
	}
	
	public static void openGameView(int gameViewID,DictionaryKeyValueTyped data)
	{
		// The current view is disposed even when the id matches no known view, which leaves
		// gameView null.
		disposeGameView();
		// 13: cloud sync conflict view
		if (gameViewID == 13) {
			gameView = new ViewCloudSyncConflict(data);
		} 
	}

}
