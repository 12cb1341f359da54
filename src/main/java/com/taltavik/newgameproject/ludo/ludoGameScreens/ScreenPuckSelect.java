/*
 * Builds a scrollable list of puck skins, one button per config entry, each anchored to a bone
 * named grid1, grid2 and so on in the screen skeleton. Entries come from the remote puck config,
 * or from the bundled puckSkins.json when that is null. A single tracked pointer feeds
 * scrollVelocity while dragging, and updateScroll applies it to moveBone each frame with friction,
 * stopping at either end of the list. A release after little movement counts as a tap and goes to
 * the back box and to every button. Each button plays its own press animation, and when that
 * completes it selects the skin, starts a rewarded ad, or spends gems or coins. All drawing
 * happens in paintOverlay; onEnter resets the buttons and the scroll state.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ludo.GamePlaySkin;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.ludo.RemoteConfigReader;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import org.json.JSONObject;

public class ScreenPuckSelect extends Screen {

	public SpineSkeleton skeleton;
	public CollisionSpine collision;
	public ArrayList<PuckSelectButton> buttons;
	public Bitmap backgroundBitmap;
	public GameFont font;
	public Bone moveBone ;

	public Bone topBone ;
	public Bone bottomBone ;
	public Bone bgBone;
	public Bone headingBone;

	/**
	 * These ids serve the screen skeleton only and are resolved once when the class loads; each
	 * button resolves its own.
	 */
	public static final int ENTER_ANIM = PlatformService.stringToId("enter"), IDLE_ANIM = PlatformService.stringToId("idle"),BACK_PRESS_ANIM = PlatformService.stringToId("backPress");
	/**
	 * -999 means no pointer is tracked; only the first pointer pressed while none is tracked
	 * drives scrolling.
	 */
	public int activePointer = -999;
	public int lastTouchY;
	/**
	 * The absolute smoothed movement summed over one drag; over 10 on release, the touch counts as
	 * a scroll and not a tap.
	 */
	public int dragDistance;
	/**
	 * Signed amount applied per frame: applyDrag sets it and updateScroll decays it.
	 */
	public float scrollVelocity = 0;
	/**
	 * The weight that pulls scrollVelocity toward zero each frame; with a linear lerp, 10 becomes
	 * 9.4, then 8.836.
	 */
	public float scrollFriction = 0.06f;

	public ScreenPuckSelect(int id, GameView view) {
		super(id, view);
		screenName = "ScreenDiceSkinSelect";

		// Must run before the skeleton is built, since the constructor reads
		// BitmapCacher.puckSelectSkeleton.
		BitmapCacher.loadPuckSelectAssets();

		skeleton = new SpineSkeleton(this, BitmapCacher.puckSelectSkeleton);
		collision = new CollisionSpine(skeleton.skeleton);

		initBones();
		RemoteConfigReader.loadPuckSkinsConfig();
		buttons = new ArrayList<>();
		try{
			// The remote config wins, and the bundled JSON file is read only when it is null.
			JSONObject diceSkins = RemoteConfigReader.puckSkinsConfig;
			if (diceSkins == null)
				diceSkins = new JSONObject(LoadResources.readTextFile("jsonFiles/puckSkins.json"));


			// Entries are read by the string keys "1" up to length(); with keys "1" to "3" this
			// gives three buttons on grid1 to grid3. A missing key throws and ends the loop.
			int i = 1;
			while (i<=diceSkins.length()) {
				JSONObject diceSkin = diceSkins.getJSONObject(i+"");
				int cost =0;
				boolean costInGems = false;
				int adsForUnlock = 0;
				if(diceSkin.has("cost")){
					// Values are stored as strings and parsed; a non-numeric value throws, and the
					// rest of the list is skipped.
					cost = Integer.parseInt(diceSkin.getString("cost"));
				}
				if(diceSkin.has("costInGems")){
					costInGems = Boolean.parseBoolean(diceSkin.getString("costInGems"));
				}
				if(diceSkin.has("numberOfAdsRequiredToWatch")){
					adsForUnlock = Integer.parseInt(diceSkin.getString("numberOfAdsRequiredToWatch"));
				}
				// Entries without cost, costInGems or numberOfAdsRequiredToWatch get 0, false and
				// 0.
				GamePlaySkin diceSkin1 = new GamePlaySkin(diceSkin.getString("ID"), diceSkin.getString("displayName"),cost,2,adsForUnlock,costInGems);
				PuckSelectButton button = new PuckSelectButton(diceSkin1, skeleton.skeleton.b("grid" + i));
				buttons.add(button);
				i++;
			}
		}catch (Exception e){
			// A failure keeps the buttons built so far, and the background and font below are
			// still set.
			e.printStackTrace();
		}
		backgroundBitmap = BitmapCacher.puckSelectBackground;
		font = Game.carromYellowFont;
	}

	private void initBones() {
		moveBone = skeleton.skeleton.b("move");
		topBone= skeleton.skeleton.b("top");
		bottomBone= skeleton.skeleton.b("bottom");
		bgBone = skeleton.skeleton.b("bg");
		headingBone = skeleton.skeleton.b("heading");
	}

	@Override
	public void onExit() {

	}

	@Override
	public void pointerDragged(int pointerId, int x, int y) {
		// Moves from any other pointer are ignored.
		if (activePointer == pointerId) {
			applyDrag(x, y);
		}
	}

	@Override
	public void pointerPressed(int pointerId, int x, int y) {
		// A second finger pressed during a drag neither takes over nor resets dragDistance.
		if (activePointer == -999) {
			activePointer = pointerId;
			lastTouchY = y;
			dragDistance = 0;
		}
	}

	@Override
	public void pointerReleased(int pointerId, int x, int y) {
		if (activePointer == pointerId) {
			activePointer = -999;
			// Only the tracked pointer's release can be cut short here; a release from another
			// pointer always goes on to the hit tests.
			if (dragDistance > 10) return;
		}

		String boneName = collision.getCollidingBoxName(x, y);
		if(boneName.equals("back_box")){
			if(skeleton.animationId!=BACK_PRESS_ANIM){
				skeleton.setAnimationLooping(BACK_PRESS_ANIM,false);
			}
		}
		for (int i = 0; i < buttons.size(); i++) {
			// Only releases whose y lies between topBone.o() and bottomBone.o() minus 20 reach the
			// buttons; each button still checks its own hit box.
			if(y>topBone.o() && y<(bottomBone.o()-20)){
				buttons.get(i).onPointerReleased(x, y);
			}
		}
	}

	@Override
	public void pause() {

	}

	@Override
	public void update() {
		// Buttons update before the screen skeleton, and updateScroll runs last, after the hit
		// boxes are refreshed.
		for (int i = 0; i < buttons.size(); i++) {
			buttons.get(i).update();
		}
		skeleton.skeleton.v(GameManager.screenWidth/2f,GameManager.screenHeight/2f + 50);
		skeleton.update();
		collision.update();
		updateScroll();
	}

	@Override
	public void onMessage(String uri) {

	}

	@Override
	public void onDialogResult(int emptyBitmap, int selectedLan, String[] lan) {

	}

	@Override
	public void resume() {

	}

	@Override
	public void pointerMoved(int x, int y) {

	}

	public void onStart() {

	}

	public void onScreenAdded(int screenId) {

	}

	public void onScreenRemoved(int screenId) {

	}

	public void onStop() {

	}

	@Override
	public void paint(PolygonSpriteBatch polygonSpriteBatch) {

	}

	@Override
	public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        // Subtracting half the bitmap's width and height from bgBone's values centres it there;
        // buttons draw over it, then the skeleton, then the title.
        Bitmap.drawBitmap(polygonSpriteBatch,backgroundBitmap,bgBone.n()-backgroundBitmap.getWidth()/2f,bgBone.o()-backgroundBitmap.getHeight()/2f);
		for (int i = 0; i < buttons.size(); i++) {
			buttons.get(i).paint(polygonSpriteBatch);
		}
		SpineSkeleton.drawAtOrigin(polygonSpriteBatch,skeleton.skeleton);

		// The title is centred the same way, with its width scaled by headingBone.h() and its line
		// height by headingBone.i().
		Game.titleFont.drawString(polygonSpriteBatch, "PUCKS", headingBone.n() - Game.titleFont.getStringWidth("PUCKS") / 2 * headingBone.h(), headingBone.o() - Game.titleFont.getLineHeight() / 2 * headingBone.i(), headingBone.h(), headingBone.i());
	}

	@Override
	public void deallocate() {
		// The skeleton is freed, every button frees its own skeletons, and the list is emptied, so
		// update and paint must not run afterwards.
		if(skeleton != null)
			skeleton.deallocate();
		skeleton = null;
		if(buttons != null) {
			for (int i = 0; i < buttons.size(); i++) {
				PuckSelectButton button = buttons.get(i);
				if (button != null)
					button.deallocate();
			}
			buttons.clear();
		}

		if(backgroundBitmap != null)
			backgroundBitmap.dispose();
		backgroundBitmap = null;
	}

	@Override
	public void onAnimationComplete(int animId) {
		// The screen skeleton loops idle after enter, and the end of backPress asks the view to
		// clear its current screen.
		if(animId == ENTER_ANIM){
			skeleton.setAnimationLooping(IDLE_ANIM, true);
		}else if(animId == BACK_PRESS_ANIM)
			gameView.setCurrentScreen(null,false);
	}

	@Override
	public void onEnter() {

        // Each reset reloads the unlock state and replays the button's enter animation.
        for (int i = 0; i < buttons.size(); i++) {
			buttons.get(i).reset();
		}
        // Scroll state is cleared so a drag left over from the last visit does not carry into this
        // one.
        lastTouchY = 0;
		dragDistance = 0;
		activePointer = -999;
		scrollVelocity = 0;
		skeleton.setAnimationLooping(IDLE_ANIM,true);
	}

	private void applyDrag(int x, int y) {
		// With a linear lerp at weight 0.5, moving from y 100 to 120 at zero velocity gives delta
		// 20 and velocity 10; the next 20-pixel move gives 15.
		float delta = y - lastTouchY;
		float smoothedDelta = Utility.lerp(scrollVelocity, delta, 0.5f);
		scrollVelocity = smoothedDelta;

		lastTouchY = y;
		// Accumulates the smoothed value, not the raw delta, so two such moves add 10 and then 15,
		// giving 25, which is past the tap limit of 10.
		dragDistance += (int) Math.abs(scrollVelocity);

	}
	/**
	 * Does nothing when there are no buttons.
	 */
	private void updateScroll() {
		if (buttons.size() == 0)
			return;
		// The first and last buttons mark the ends of the list, and the last one's bottom gets a
		// 150 margin.
		PuckSelectButton firstButton = buttons.get(0);
		PuckSelectButton lastButton = buttons.get(buttons.size() - 1);

		float firstButtonTop = firstButton.collision.getTop();
		float lastButtonBottom = lastButton.collision.getBottom() + 150;

		// The step is refused when it would carry an end past its bound; scrollVelocity is then
		// left as is, so scrolling stays stopped until a drag changes it.
		if (scrollVelocity > 0 && firstButtonTop + scrollVelocity > topBone.o())
			return;
		if (scrollVelocity < 0 && lastButtonBottom + scrollVelocity < bottomBone.o())
			return;

		// Feeds moveBone.q() minus the velocity into moveBone.A(), then applies friction.
		moveBone.A((moveBone.q() - scrollVelocity));
		scrollVelocity = Utility.lerp(scrollVelocity, 0f, scrollFriction);
	}

	public class PuckSelectButton implements AnimationEventListener, AdEventListener{

		public SpineSkeleton skeleton ;
		public int enterAnim, exitAnim, pressAnim, selectIdleAnim;
		public CollisionSpine collision;
		public GamePlaySkin skin;

		/**
		 * Read through v() in update every frame, so the button follows the list as moveBone
		 * moves.
		 */
		public Bone anchorBone;// This the bone on the main skeleton to anchor the button to.
		public Bone productBone;
		public Bone coinBone;
		public Bone nameBone;
		public SpineSkeleton iconSkeleton;

		public PuckSelectButton(GamePlaySkin skin, Bone anchorBone){

			BitmapCacher.loadSkinButtonAssets();
			BitmapCacher.loadPuckIconAssets();

			this.anchorBone = anchorBone;
			this.skin = skin;
			enterAnim = PlatformService.stringToId("enter");
			exitAnim = PlatformService.stringToId("exit");
			pressAnim = PlatformService.stringToId("press");

			// Each button owns two skeletons, the button frame and the puck icon, and both receive
			// this button's animation callbacks.
			skeleton = new SpineSkeleton(this, BitmapCacher.skinButtonSkeleton);
			collision = new CollisionSpine(skeleton.skeleton);

			productBone = skeleton.skeleton.b("product");

			iconSkeleton = new SpineSkeleton(this, BitmapCacher.puckIconSkeleton);

			// The icon loops the animation named after the skin id plus "_gui", so an id of x
			// needs an animation x_gui.
			iconSkeleton.setAnimationLooping(PlatformService.stringToId(skin.id + "_gui"), true);
			chooseAnim(skin);
			skeleton.update();
			skeleton.update();
			skeleton.update();

			coinBone = skeleton.skeleton.b("coin");
			nameBone = skeleton.skeleton.b("name");

			// A skin whose display name is exactly "Default" is unlocked whenever a button is
			// built for it.
			if (skin.displayName.equals("Default")) {
				skin.unlock();
			}
		}

		/**
		 * Unlocked skins idle on select_idle and locked ones on price_idle; update calls this
		 * every frame, so an unlock takes effect on the next frame.
		 */
		private void chooseAnim(GamePlaySkin skin) {
			if(skin.isUnlocked()) {
				if (PlayerDataCarromGame.getEquippedDiceSkin().equals(this.skin.id) || PlayerDataCarromGame.getEquippedDiceSkin().equals("default")) {
					selectIdleAnim = PlatformService.stringToId("select_idle");
				} else {
					selectIdleAnim = PlatformService.stringToId("select_idle");
				}
			}else{
				selectIdleAnim = PlatformService.stringToId("price_idle");
			}
		}

		@Override
		public void animationInterruptedOfSkeleton(int i, int i1) {

		}

		@Override
		public void animationStateCompleteOfSkeleton(int animId) {
			if(animId == enterAnim){
				skeleton.setAnimationLooping(selectIdleAnim, true);
			}else if(animId == pressAnim){
				// Pressing an unlocked skin that is already equipped does nothing except replay
				// the idle animation below.
				if(skin.isUnlocked()){
					if(!PlayerDataCarromGame.getEquippedDiceSkin().equals(this.skin.id)) {
						this.skin.select();
					}
				} else{
					// A non-zero skin.cost means the skin is unlocked by ads; onAdRewarded counts
					// the views against that cost.
					if(skin.cost != 0){
						Game.showRewardedAd("puck_" + this.skin.id, this, "puck_" + this.skin.id);
					}else{
						int cost = skin.stage;
						int coins = (int) PlayerWallet.getBalance(1);
						int gems = (int) PlayerWallet.getBalance(0);
						// skin.available picks the currency: true spends gems (balance 0), false
						// spends coins (balance 1), with skin.stage as the price.
						boolean	gemsPurchase = skin.available;

						// With Debug.enabled the balance check is skipped. For example, a stage of
						// 500 with 300 gems and available true falls through to the "Insufficient
						// Gems" message.
						if((cost <= gems|| Debug.enabled)&& gemsPurchase) {
							PlayerWallet.spendCurrency(cost, 0);
							SoundManager.playSoundLooped(153, false);
							this.skin.unlock();

							this.skin.select();
							PlayerWallet.trackCurrencySink("Puck_"+skin.id, cost, "currencyPremium");

						}
						else if((cost <= coins|| Debug.enabled) && !gemsPurchase){
							PlayerWallet.spendCurrency(cost, 1);
							SoundManager.playSoundLooped(153, false);
							this.skin.unlock();

							this.skin.select();
							PlayerWallet.trackCurrencySink("Puck_"+skin.id, cost, "currency");
						}
						else {
							SoundManager.playSoundLooped(152, false);
							if(gemsPurchase)
								PlatformService.showMessage("Insufficient Gems", "Not enough gems to unlock this skin");
							else
								PlatformService.showMessage("Insufficient Coins", "Not enough coins to unlock this skin");
						}
					}
				}
				// Runs after every press, so a skin unlocked above switches at once from
				// price_idle to select_idle.
				chooseAnim(skin);
				skeleton.setAnimationLooping(selectIdleAnim, true);
			}
		}

		@Override
		public void animationEventOfSkeleton(int i, float v, String s) {
		}

		@Override
		public void onAdClosed() {

		}

		public void reset(){
			// Reloads the unlock state from storage before the enter animation, whose completion
			// loops selectIdleAnim.
			skin.refreshUnlocked();
			skeleton.setAnimationLooping(enterAnim, false);
		}

		public void deallocate() {
			if(skeleton != null)
				skeleton.deallocate();
			skeleton = null;
			if(iconSkeleton != null)
				iconSkeleton.deallocate();
			iconSkeleton = null;
		}

		public void paint(PolygonSpriteBatch spriteBatch) {
			SpineSkeleton.drawAtOrigin(spriteBatch,skeleton.skeleton);
			SpineSkeleton.drawAtOrigin(spriteBatch,iconSkeleton.skeleton);
			collision.paint(spriteBatch, Point.ZERO);
			if(!skin.isUnlocked()){
				if(skin.cost != 0){
					// Ad-unlocked skins show views watched against views needed, such as 2/5.
					// Priced skins show the stage with a prefix set by available, and any other
					// locked skin shows "Default".
					getFont(ScreenPuckSelect.this).drawString(spriteBatch, "* "+skin.adsWatched+"/" + skin.cost, coinBone.n(), coinBone.o() , coinBone.h());

				}else if(skin.stage!=0){
					if (skin.available)
						getFont(ScreenPuckSelect.this).drawString(spriteBatch, "| "+skin.stage, coinBone.n(), coinBone.o() , coinBone.h());
					else
					getFont(ScreenPuckSelect.this).drawString(spriteBatch, "~ "+skin.stage, coinBone.n(), coinBone.o() , coinBone.h());
				}else{
					getFont(ScreenPuckSelect.this).drawString(spriteBatch, "Default", coinBone.n(), coinBone.o() , coinBone.h());
				}
			}
			// The display name is drawn on every button, locked or not.
			Game.smallFont.drawString(spriteBatch, "" + skin.displayName , nameBone.n(), nameBone.o(), nameBone.h());
		}

		@Override
		public void onAdFailed() {

		}

		@Override
		public void onAdRewarded() {
			skin.adsWatched++;
			skin.saveAdsWatched();
			// With a cost of 3, the third reward unlocks and selects the skin; each count is saved
			// first, so progress carries over between sessions.
			if(skin.adsWatched>=skin.cost) {
				skin.unlock();

				skin.select();

			}

		}

		public void onPointerReleased(float x, float y) {
			if(collision.isPointInside(x, y)){
				// A tap during the press animation does not restart it, so one press yields one
				// completion callback.
				if(skeleton.animationId != pressAnim){
					skeleton.setAnimationLooping(pressAnim, false);

				}
			}
		}

		@Override
		public void onAdShown() {
		}

		public void update(){

			chooseAnim(skin);

			// Any animation outside these four is replaced. For example, after an unlock, a
			// running price_idle is no longer the select idle, so the button switches to
			// select_idle.
			if(skeleton.animationId != enterAnim && skeleton.animationId != exitAnim && skeleton.animationId != pressAnim && skeleton.animationId != selectIdleAnim)
				skeleton.setAnimationLooping(selectIdleAnim, true);
			skeleton.skeleton.v(anchorBone.n(), anchorBone.o());
			skeleton.update();
			collision.update();
			// The icon is placed from productBone after the button skeleton updates, so it follows
			// this frame's pose.
			iconSkeleton.skeleton.v(productBone.n(), productBone.o());
			iconSkeleton.update();

			updateSelectAttachment(skin);

		}

		/**
		 * Locked skins are left alone. An unlocked skin shows "selected" when it is equipped, or
		 * when the equipped id is "default", and shows "select" otherwise.
		 */
		public final void updateSelectAttachment(GamePlaySkin skin) {
			if(skin.isUnlocked()) {
				if (PlayerDataCarromGame.getEquippedDiceSkin().equals(this.skin.id) || PlayerDataCarromGame.getEquippedDiceSkin().equals("default")) {
					skeleton.skeleton.p( "buttons", "selected");
				} else {
					skeleton.skeleton.p( "buttons", "select");
				}
			}
		}
	}

	/**
	 * Gives the button class the screen's font through the screen instance it is passed.
	 */
	public static GameFont getFont(ScreenPuckSelect screenDiceSkinSelect) {
		return screenDiceSkinSelect.font;
	}

}
