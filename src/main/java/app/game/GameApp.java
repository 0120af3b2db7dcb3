/*
 * Acts as the libGDX application root. create() sizes the design resolution, sets the locale,
 * registers the setup tables, wires the shared EventBus and picks a first screen by platform, then
 * installs in-app purchases unless featureE is set. Most later control arrives through handle(),
 * which switches on an integer event type to drive screens, dialogs, HUD refreshes and server
 * calls. Event 8 runs startGame(), which builds the game screen and its services once and then
 * sets started. Purchase callbacks wait for started, and restores that arrive earlier are queued
 * and replayed by startGame(); store orders are verified through VerifyCallback and RetryTask.
 */
package app.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import app.battle3.BattleStats;
import app.bounds.CameraShaker;
import app.bounds.XorCipher;

import app.event.Event2;
import app.event.EventListener2;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import app.game2.AnimationCache;
import app.game2.CrashHandler;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.GameController;
import app.game2.GameData;
import app.game2.GameGlobals;
import app.game2.GamePrefs;
import app.game2.ModeFlags;
import app.game2.OverlayManager;
import app.game2.PaymentService;
import app.game2.PlatformService;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.game2.SoundManager;
import app.game2.StatsReporter;

import app.data.AvatarTable;
import app.data.CardTable;
import app.data.ChapterTable;
import app.data.PetTable3;
import app.data.StoreTable;
import app.data.WaveTable;

import app.dialog.EventDialog;
import app.dialog.GameScreen;
import app.dialog.PetPickerDialog;
import app.dialog.PauseMenu;
import app.dialog.SettingsDialog;

import game.assets.ConfigLoader;
import game.fade.FadeSwapAction;
import aurelienribon.tweenengine.equations.Quad;

import app.host.EndingScreen;
import app.host.ExitScreen;
import app.host.IntroScreen;
import app.host.LoadingScreen;
import screen.LoginScreen;
import app.host.MainScreen;
import app.host.MainScreen2;
import app.host.AboutScreen;

import app.game3.ActionParams;
import app.game3.ActivityRecord;
import app.game3.ArtifactStats;
import app.game3.HeroStateResolver;
import app.game3.BattleHero;
import app.game3.DressResolver;
import app.game3.StatResolver;
import app.game3.PooledValue;
import app.game3.PetAbilityIndex;
import app.game3.EpicArtifactStateResolver;
import app.game3.PlayerData2;
import app.game3.SuperOrbResolver;
import app.game3.PlayerStats;
import app.game3.GemPowers;

import app.core.Localizer;
import base.Notification;
import app.core.ScreenSize;

import app.battle.DropOrderStore;
import app.battle.GameUtils;
import app.battle.PaymentManager;
import app.battle.ServerClient;
import app.battle.Synthesizer;
import service.SyncManager;

import app.data2.AnimationTable;
import java.util.List;
import ecs.RenderSystem;
import app.endless.HandHintGroup;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.battle4.InputHandlerSystem;
import app.battle2.MessageEvent;
import notification.NotificationChannel;
import game.net.CommandDispatcher;
import game.net.RestrictionFlags;
import setup.ActionSetup;
import setup.ComponentSetup;
import setup.EntitySetup;
import setup.SystemSetup;
import app.ui2.GameStage;
import support.SupportService;
import swipe.FxLayer;
import system.PointerSystem;
import task.TaskManager;
import trail.TrailRenderer;

/**
 * The bus calls handle() with each posted Event2, and getCamera() hands out the orthographic
 * camera that render() updates.
 */
public class GameApp extends ApplicationAdapter implements EventListener2, engine.RenderContext {
	public static String tag = "";
	/**
	 * Decrypted once at class load with the given key and passed only as the store parameter for
	 * "GooglePlay" in installPurchases().
	 */
	static final String storeParam = new XorCipher().decryptXor(
								"LjMiITMBIjQpBBEaCxECJEMcUzgqMj8tIjskIDs6WzsmKjMpIB0gIDs6JjsSNzUgExAASBsTNis4UBIAFRUHFCw9J08PUCMiSBEuLyBdDgMGEDI6DgMJVUszB0k5Kj0fFhMmIAssFy4uISgoCzEjMQsiJTVbIApbTBIAUygHAEgfJR5dIRBYVxgoBzIBUA4tBEkGVwARMjNbKBwcVwAOEikzDw8OICA/JSwsLhsfCzwnUU8iUVVAMR9YBTMIDTQKKhkBJSggNUkOTAsyMSxADDQ7FxgOEjgHAkIAADAzJDcfGT9aBTYcKB9AV0gTJxcNAjxcOwAAVDgpOxEcOhEeG1EqEkk7WxYTNz4KUDwMLUkRFwoqFhc5Bz4dGRFENSkaCj4dNj9aG0gzKDQKLkwiJDBTCk0HFhcpNhYDLw45Ng0lMQNcKjlEADY6BC0YEEIAJDREUBMAEgkqNksbAAITDRgvBx08NggjIAMbL0M4IDUfEzg5CjsYLz4gATEEJgwGJg0iJzs6Ijg=" , "czk");

	/**
	 * Shared EventBus from the ServiceLocator. It also owns the sprite batch, clear color,
	 * viewport and current screen, and its update2() is read throughout as the current stage.
	 */
	EventBus engine;	
	Camera camera;	
	/**
	 * Updated every frame in render() around screenCenter; event 1021 sets its duration.
	 */
	CameraShaker cameraController;	
	GameAssets assetManager;	
	/**
	 * Its engine holds the ECS systems and its entityWorld receives MessageEvents; setScreen(this)
	 * in create() links it back to this app.
	 */
	GameController screenManager;	
	/**
	 * Assigned only by event 1055, so handlers and helpers that dereference it rely on that event
	 * having run first.
	 */
	SaveProfile gameState;
	
	/**
	 * Created in create() on iOS without featureM, or lazily by showLoadingScreen(), and reused
	 * after that.
	 */
	ExitScreen loadingScreen;
	/**
	 * Built in startGame(); it is null before then, which is why many handlers test it first.
	 */
	MainScreen2 gameScreen;	
	
	FPSLogger fpsLogger;

	/**
	 * Set to GMT+8 in create() and reused to turn millisecond timestamps into a day of the year
	 * for the daily checks and the calendar dialog.
	 */
	Calendar calendar = new GregorianCalendar();
	
	/**
	 * Set only at the end of the first startGame(); gates purchase handling and many of the server
	 * and daily handlers.
	 */
	boolean started;
	/**
	 * Set by event 1055; event 10054 shows the pause overlay only after that.
	 */
	boolean loginStarted;
	
	OverlayManager hud;
	DialogRouter gameScene;
	SupportService supportService;

	/**
	 * First screen on every platform other than iOS.
	 */
	AboutScreen desktopScreen;
	
	PlatformService sdk;
	
	/**
	 * Menu screen, built lazily by event 1024 or getPopupScreen(); getOverlayStage() returns it
	 * without building it.
	 */
	MainScreen popupScreen;
	
	/**
	 * Shake anchor for the camera. The constructor sets it from the design size, and
	 * setLanguageFromPrefs() resets it after that size changes.
	 */
	Vector2 screenCenter;
	
	/**
	 * Holds copies of restored transactions that arrive before started, until
	 * flushPendingTransactions() replays them.
	 */
	Array<Transaction> pendingTransactions = new Array<Transaction>();

	LoadingScreen sceneRunner;

    FxLayer fxLayer;
	TrailRenderer glowEffect;
	Texture gradientTexture;
	/**
	 * Time of the last server time request in event 3. It starts at 0, so the first request after
	 * start always goes out.
	 */
	long lastRefreshMillis;

	
	public GameApp(PlatformService sdk) {
		// Runs before create(), so this uses the ScreenSize values before setLanguageFromPrefs()
		// may change them.
		screenCenter = new Vector2(ScreenSize.width / 2, ScreenSize.height / 2);
		this.sdk = sdk;		
		ServiceLocator.get().getInstance(PaymentService.class).setPlatform(sdk);
	}
	
	/**
	 * 购买成功给予奖励处理
	 */
	public boolean handleTransaction(Transaction transaction, boolean isRestore) {
		String id = transaction.getIdentifier();
		// The reward comes from the item PaymentManager currently holds, not from the transaction
		// identifier; with no such item nothing is saved or verified and the method returns false.
		StoreTable.StoreItem item = ServiceLocator.get().getInstance(PaymentManager.class).getCurrentItem();
		
		// A restore reports the id to the server even when there is no current item and the method
		// then returns false.
		if (isRestore) {
			ServiceLocator.get().getInstance(ServerClient.class).restoreTransaction(id);
		}
		if (item != null) {
			PaymentService ps = ServiceLocator.get().getInstance(PaymentService.class);
			// Store code 4 for "AppleiOS"; "GooglePlay" and any other store name give 3.
			int pt = "GooglePlay".equals(transaction.getStoreName()) ? 3:
					("AppleiOS".equals(transaction.getStoreName()) ? 4: 3);

			String productId = item.payload;

			DropOrderStore store = ServiceLocator.get().getInstance(DropOrderStore.class);
			// The order is stored before verification and removed only in the state 1 branch
			// below, so a failure or any other state leaves it in DropOrderStore.
			store.saveDropOrder(productId, transaction.getTransactionData(), transaction.getTransactionDataSignature(), id, pt);
			
			ps.verifyIap(productId, transaction.getTransactionData(), 
					transaction.getTransactionDataSignature(), pt, false, new PaymentService.PaymentCallback() {					
				@Override
				public void onSuccess(int state) {				
					// The pause overlay is hidden on every result, success or failure.
					hud.hidePause();
					if (state == 1) {
						// A positive money value replaces item.value: value 50 with money 600 pays
						// 600, while money 0 keeps 50.
						int reward = item.value.get();
						int diamonds = item.money;
						if (diamonds > 0) {
							reward = diamonds;
						}
						ServiceLocator.get().getInstance(DropOrderStore.class).removeDropOrder(productId);
						ServiceLocator.get().getInstance(ServerClient.class).pay(productId, reward, item.identify);
						ServiceLocator.get().getInstance(PaymentService.class).trackPurchase("", id, reward, "USD", isRestore ? "iap_restore": "iap");

						GameUtils.processPurchase(item);
					}
				}
				
				@Override
				public void onFailure(Throwable e) {
					getHud().hidePause();
				}
			});	
			// True means verification was started, not that it succeeded.
			return true;
		} else {
			return false;
		}			
	}
	
	@Override
	public void create () {		
		CommandDispatcher.debugEnabled = false;
		// All day-of-year checks use this fixed zone, whatever the device zone is.
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		GameGlobals.init();
		
		applyLocale();
		ServiceLocator.get().getInstance(CrashHandler.class).install();
		startServices();
		initTrackers();
		// Despite its name this resizes ScreenSize, so it must run before the viewport and camera
		// below are built from those values.
		setLanguageFromPrefs();		
		fpsLogger = new FPSLogger();
		
		engine = ServiceLocator.get().getInstance(EventBus.class);
		// The clear color is set to black with zero alpha.
		engine.setBatch(new SpriteBatch());
		engine.setClearRed(0.0f);
		engine.setClearGreen(0.0f);
		engine.setClearBlue(0.0f);
		engine.setClearAlpha(0.0f);	
		engine.setViewport(ScreenSize.width, ScreenSize.height);
		// Both this app and the ServerClient listen on the same bus.
		engine.addListener(this);
		engine.addListener(ServiceLocator.get().getInstance(ServerClient.class));
		
		sceneRunner = new LoadingScreen(this);
		hud = new OverlayManager(this);
		gameScene = new DialogRouter(this);
		supportService = ServiceLocator.get().getInstance(SupportService.class);
 		
 		// iOS with featureM opens the login screen, iOS without it shows ExitScreen, and every
 		// other platform shows AboutScreen.
 		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
 			if (GameConfig.featureM) {
 				openLoginScreen();
 			} else {	 	
 				engine.setScreen(loadingScreen = new ExitScreen(this));
 			}
 		} else {
 			engine.setScreen(desktopScreen = new AboutScreen(this));
		}

 		camera = new OrthographicCamera(ScreenSize.width, ScreenSize.height);
 		// Centering the camera on half the viewport puts (0,0) at the bottom-left corner of the
 		// design area.
 		camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0);
 		
 		cameraController = new CameraShaker();
		assetManager = ServiceLocator.get().getInstance(GameAssets.class);
		screenManager = ServiceLocator.get().getInstance(GameController.class); 
		screenManager.setScreen(this);
		
		// With the back key caught, libGDX does not pass it on to the system, so the game handles
		// it itself.
		Gdx.input.setCatchBackKey(true);				
		
		if (!GameConfig.featureE) {
			installPurchases();
		}
		// handle() has no case for 2001 and returns false for it, so this post is meant for the
		// other listeners.
		engine.post(2001, null);
	}
	
	/**
	 * Purchase, error and cancel callbacks are moved to the render thread with postRunnable and
	 * dropped if the game has not started by then.
	 */
	public PurchaseObserver purchaseObserver = new PurchaseObserver() {
		@Override
		public void handleInstall() {
		}

		@Override
		public void handleInstallError(Throwable e) {
		}

		@Override
		public void handlePurchase(final Transaction transaction) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {		
					if (GameApp.this.started) {
						handleTransaction(transaction, false);
					}
				}
			});
		}

		@Override
		public void handlePurchaseError(final Throwable throwable) {
			final Localizer localizer = ServiceLocator.get().getInstance(Localizer.class);
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {	
					if (GameApp.this.started) {
						hud.hidePause();
						String message = localizer.format("tip_billing_failure", throwable.getMessage());							
						hud.showText(message);
					}
				}
			});
		}

		@Override
		public void handlePurchaseCanceled() {
			final Localizer localizer = ServiceLocator.get().getInstance(Localizer.class);
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					if (GameApp.this.started) {
						hud.hidePause();
						String message = localizer.get("tip_billing_cancel");
						hud.showText(message);
					}					
				}
			});
		}

		@Override
		public void handleRestore(final Transaction[] transactions) {
			// Unlike the other callbacks this runs directly on the calling thread. Before start it
			// replaces any earlier queue with copies, which startGame() later replays as restores.
			if (GameApp.this.started) {
				for (int i = 0; i < transactions.length; i++) {
					handleTransaction(transactions[i], true);
				}
			} else {
				pendingTransactions.clear();
				for (int i = 0; i < transactions.length; i++) {
					pendingTransactions.add(GameUtils.copyTransaction(transactions[i]));
				}
			}
		}

		@Override
		public void handleRestoreError(Throwable throwable) {
		}
	};
	
	// Fits the design width to the screen ratio and fixes the dependent layout positions.
 	private void setLanguageFromPrefs() {
 		// r is height over width. With a design width of 1280, a 1920x1080 screen gives r 0.5625
 		// and drawY 720, so the height becomes 720. A 2400x1080 screen gives r 0.45 and drawY 576,
 		// below 700, so the height is fixed at 720 and the width becomes round(720/0.45), which is
 		// 1600.
 		float r = (float)Gdx.graphics.getHeight() / Gdx.graphics.getWidth();
 		int designX = ScreenSize.width;
 		int drawY = (int)(designX * r);
 		if (drawY < 700) {
 			ScreenSize.height = 720;
 			int rawX = Math.round(720 / r);
 			ScreenSize.width = rawX;
 			GameStage.defaultViewport = new ExtendViewport(rawX, ScreenSize.height, new OrthographicCamera());
 		} else {
 			ScreenSize.height = (int)(designX * r);
 		}
		// The center is reset because the constructor computed it from the old size.
		screenCenter.set(ScreenSize.width / 2, ScreenSize.height / 2);
		// Every layout constant is an offset from the final width; with width 1600, rightX is 1540
		// and panelWidthF is 1320, while panelWidthG adds 220 instead of subtracting.
		GameData.rightX = ScreenSize.width - 60;
		GameData.panelWidthF = ScreenSize.width - 280;
		GameData.panelWidthD = ScreenSize.width - 80;
 		GameData.wideRightX = ScreenSize.width - 40;
 		GameData.panelWidthA = ScreenSize.width - 160;
 		GameData.panelWidthB = ScreenSize.width - 260;
 		GameData.panelWidthC = ScreenSize.width - 260;
 		GameData.panelWidthE = ScreenSize.width - 170;
 		GameData.panelWidthG = ScreenSize.width + 220;
	}
 	
	private void setLanguage(int lang) {
		// Codes map as 1 to en_US, 2 to zh_CN, 3 to ja_JP and 4 to zh_TW; any other value uses the
		// base "res" bundle.
		ServiceLocator.get().getInstance(Localizer.class).setLocale(lang != 1 ? (lang != 2 ? (lang != 3 ? (lang != 4 ? "res": "res_zh_TW"): "res_ja_JP"): "res_zh_CN"): "res_en_US");
	}

	private void applyLocale() {
		setLanguage(GamePrefs.getLanguage());
	}
	
	private void openLoginScreen() {
		LoginScreen screen = new LoginScreen(this);
		engine.setScreen(screen);
	}
	
	private void enterMenu() {
		BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
		// Chapter 110 is read from gameState, so this needs event 1055 to have run first.
		hero.chapter = gameState.chapters.get(110);
		screenManager.removeListener(MessageEvent.create(77));
		// Passing false selects the 2000 ms fade and leaves the music as it is.
		switchScreen(null, false);
		this.gameScreen.getHud().setVisible(false);
		this.gameScreen.playStartEffect();
		this.gameScreen.showMap(hero.chapter);					
	}

	private void enterChapter() {
		// Mode 3 and chapter 101 at level 1 are set before any assets load.
		ModeFlags.setMode(3);
		BattleHero logic = ServiceLocator.get().getInstance(BattleHero.class);
		ChapterTable.Chapter chapter = gameState.chapters.get(101);
		logic.chapter = chapter;
		logic.level = 1;
		
		ConfigLoader.ConfigParameters param = new ConfigLoader.ConfigParameters();
		param.cacheKey = chapter.chapterId;
		// The wave file is keyed by chapter id, so chapter 101 loads "data/chapter_wave101.json".
		String path = String.format("data/chapter_wave%d.json", param.cacheKey);
		assetManager.load(path, WaveTable.class, param);
		
		assetManager.load(chapter.bgm, Music.class);
				
		// Blocks until the wave table and the music are loaded, so both are ready before the
		// screen switches.
		assetManager.finishLoading();
					
		screenManager.removeListener(MessageEvent.create(45));
		switchScreen(null, true);
		
		// While this flag is set, the debug overlay of event 1033 is suppressed.
		GameGlobals.isPendingReset = true;
		gameScreen.getHud().setVisible(false);
		gameScreen.showIntro();
		gameScreen.showMap(logic.chapter);
	}
	
	private void switchScreen(Runnable then, boolean delay) {
		// Does nothing when the game screen is already current. Otherwise it fades in over 800 ms
		// when delay is set or 2000 ms when it is not, and only the delayed path stops all sounds
		// and restarts the music.
		if (engine.update2() != gameScreen) {
			FadeSwapAction action = FadeSwapAction.create(gameScreen, engine.update2(), 
					delay ? 800: 2000, Quad.INOUT);
			engine.setScreen(action);
			gameScreen.getHud().updateHud();
			gameScreen.removeIntro();
			gameScreen.removeStartEffect();
			if (delay) {
				SoundManager sm = ServiceLocator.get().getInstance(SoundManager.class);
				sm.stopAll();	
				sm.playMusic();
			}
		}
	}

	// Hands the app to every entity that needs it and adds those entities to the game screen.
	private void registerEntities() {
		List<RenderSystem> entities = screenManager.engine.getSystems();
		for (int i = 0; i < entities.size(); i++) {
			RenderSystem entity = entities.get(i);
			// Only systems that implement engine.Notification are attached and added to the
			// screen; all others are skipped.
			if (entity instanceof engine.Notification) {
				engine.Notification appEntity = (engine.Notification)entity;
				appEntity.attach(this);
				gameScreen.addEntity(appEntity);
			}
		}
	}

	private void startGame() {
		// Guarded by started, so a repeated event 8 never builds a second screen or input system.
		if (!this.started) {
			ServiceLocator.get().getInstance(StatsReporter.class).logEvent(4, gameState.userData.getDragonCount());
			ServiceLocator.get().getInstance(StatsReporter.class).logEvent(18, gameState.userData.epicArtifacts.size);
						
			screenManager.start2();
			InputHandlerSystem inputSystem = new InputHandlerSystem(this);
			// The input system is added to the engine and bound before it becomes a processor of
			// the new screen's input multiplexer.
			screenManager.engine.addSystem(inputSystem);
			inputSystem.bindSystems();
			gameScreen = new MainScreen2(this);
			gameScreen.getInputMultiplexer().addProcessor(inputSystem);
						
			ServiceLocator.get().getInstance(SyncManager.class).init();
			ServiceLocator.get().getInstance(ArtifactStats.class).resolve();
			ServiceLocator.get().getInstance(PlayerStats.class).refresh();
			ServiceLocator.get().getInstance(EpicArtifactStateResolver.class).resolve();
			ServiceLocator.get().getInstance(TaskManager.class).load();
			ServiceLocator.get().getInstance(BattleStats.class).load();
			ServiceLocator.get().getInstance(PetAbilityIndex.class).refreshAll();
	    	ServiceLocator.get().getInstance(HeroStateResolver.class).recalculate();
	    	ServiceLocator.get().getInstance(GemPowers.class).refreshStates();			
			ServiceLocator.get().getInstance(SuperOrbResolver.class).init();
			ServiceLocator.get().getInstance(Synthesizer.class).init();
			ServiceLocator.get().getInstance(StatResolver.class).updateAll();
			ServiceLocator.get().getInstance(DressResolver.class).resolve();
			
			// Both this and initEffects() need gameScreen, which is built above.
			registerEntities();
			
			initEffects();
			
			// started is set before the posts below, so a case-4 handler reached from them sees
			// started as true.
			this.started = true;
			
			// The start time is posted only when it is nonzero.
			if (GameGlobals.startTime != 0) {
				engine.post(4, GameGlobals.startTime);
			}
			engine.post(2002, null);
			
			screenManager.addListener(MessageEvent.create(42));
			// Restored transactions queued before start are replayed here, after the services they
			// reward are initialized.
			flushPendingTransactions();

			sdk.reset();
		}
	}  
	
	public void showLoadingScreen() {
		if (loadingScreen == null) {
			loadingScreen = new ExitScreen(this);
		}
		engine.setScreen(loadingScreen);
	}
 
	@Override
	public Camera getCamera() {
		return camera;
	}
	
	public boolean isLoginStarted() {
		return loginStarted;
	}
	
	/**
	 * Only direct children of the current stage are checked; a null stage counts as having no
	 * dialog open.
	 */
	public boolean noDialogOpen() {
		Stage stage = engine.update2();
		if (stage != null) {
			Array<Actor> children = stage.getActors();
			for (int i = 0, s = children.size; i < s; i++) {
				Actor actor = children.get(i);
				if (actor instanceof Dialog) {
					return false;
				}
			}
		}
		return true;
	}
	
	@Override
	public boolean handle(Event2 e) {
		// Every matched case keeps true except 11, 1055, 9999 and 52038, which return false, as do
		// unknown types.
		boolean result = true;
		
		switch (e.getType()) {
			case 1:
				// The time scale changes only for a Float payload.
				if (screenManager != null && e.getPayload() != null && e.getPayload() instanceof Float) {
					screenManager.setTimeScale((Float)e.getPayload());
				}
				break;
				
			case 2:
				// The payload is a language code in the form setLanguage() maps.
				setLanguage((Integer)e.getPayload());
				if (gameScene != null) {
					gameScene.refreshSettings();
				}
				break;
				
			case 3:
				// asks the server for its time at most every 30 seconds
				if (started) {
					long millis = TimeUtils.millis();
					if (millis - lastRefreshMillis > 30000L) {
						lastRefreshMillis = millis;
						ActionParams params = new ActionParams(15);
						params.paramStr1 = gameState.userData.getAccountId();
						params.paramStr2 = gameState.userData.getSessionToken();
						ServiceLocator.get().getInstance(ServerClient.class).connectServer(params, false, new ServerClient.ConnectCallback() {
							@Override
							public void onFailure(ActivityRecord record) {
							}

							@Override
							public void onSuccess(ActivityRecord record) {
								long time = record.time;
								// timeDifference is in milliseconds, so a gap of 301000 ms gives
								// 301 and shows the illegal-time dialog; 300000 ms does not.
								if (ServiceLocator.get().getInstance(SaveProfile.class).userData.timeDifference(time) / 1000L > 300L) {
									gameScene.showIllegalSyncTime();
								}
								// Message 27 carries the server time to the controller.
								MessageEvent message = MessageEvent.create(27);
								message.time = time;
								screenManager.removeListener(message);
							}
						});
					}
				}
				break;
				
			case 4:
				if (e.getPayload() instanceof Long) {
					long time = (Long)e.getPayload();
					if (started) {
						calendar.setTimeInMillis(time);
						// The day is counted in GMT+8. When it differs from the saved travelDate,
						// the new day is stored and the travel count is reset from the HUD.
						int days = calendar.get(Calendar.DAY_OF_YEAR);
						if (gameState != null && gameState.userData.travelDate != days) {
							gameState.userData.travelDate = days;
							gameState.userData.setTravelCount(GameGlobals.hud.travelCount);
						}
						if (gameState != null && gameState.userData.canGainDiamonds(days)) {
							// Posting 1007 makes handle() autosave the profile.
							ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
						}
					}
					// playTime is updated even before the game has started.
					GameGlobals.playTime = time;	
				}
				break;
				
			case 8:
				startGame();
				// Without mode flag 64 the intro screen follows through 1032; with it the menu
				// follows through 1024.
				if (!ModeFlags.hasFlag(64)) {
					ServiceLocator.get().getInstance(EventBus.class).post(1032, null);
				} else {
					ServiceLocator.get().getInstance(EventBus.class).post(1024, null);
				}
				break;
				
			case 11:
				if (sdk != null) {
					// A null payload is reported as an empty id.
					String id = e.getPayload() != null ? e.getPayload().toString(): "";
					sdk.reportPurchase(id, id, "1", "0", "0", "0");
				}
				result = false;
				break;

			case 1001:
				sceneRunner.startLoading((Runnable)e.getPayload());
				break;
				
			case 1002:
				// The login screen opens only with featureM and platform mode 2; otherwise the
				// reused ExitScreen is shown.
				if (GameConfig.featureM && GameUtils.getPlatformMode() == 2) {
					openLoginScreen();
				} else {
					showLoadingScreen();
				}
				break;
				
			case 1003: {
				Runnable runnable = (Runnable)e.getPayload();
				if (runnable != null) {
					runnable.run();
				}
				break;
			}
				
			case 1007:
				// the real-name check saves before the login sets gameState
				ServiceLocator.get().getInstance(SaveProfile.class).autoSave();
				break;
				
			case 1008:
				if (e.getPayload() instanceof Runnable) {
					switchScreen((Runnable)e.getPayload(), true);
				} else {
					switchScreen(null, true);
				}
				break;
				
			case 1011:
				gameState.userData.resetDaily();
				break;
				
			case 1012:
				screenManager.resume();
				// The controller resumes before message 21 goes to the ECS world, and the music
				// state is then refreshed.
				screenManager.entityWorld.dispatchEvent(MessageEvent.create(21));
				refreshBgm();
				break;
				
			case 1015: {
				PlayerData2 userData = gameState.userData;
				// The grant runs when the player has not been invited yet or can share now. It
				// stores the share day if sharing is possible, marks the player invited, adds 100
				// diamonds from source 2, and posts 1016 to refresh the resource labels.
				if (!userData.invited || userData.canShare()) {
					if (gameState.userData.canShare()) {
						calendar.setTimeInMillis(GameGlobals.startTime);
						int shareDay = calendar.get(Calendar.DAY_OF_YEAR);
						gameState.userData.setShareDay(shareDay);	
					}
					
					gameState.userData.invited = true;					
					gameState.userData.addDiamondSrc(100, 2);
					
					AnimationTable.AnimationEntry def = gameState.spriteRes.getAnimation("diamond_light");
					Animation<TextureRegion> a = ServiceLocator.get().getInstance(AnimationCache.class).buildAnimation(def);								
	                hud.showBannerAnim(a, 100);
					
	    			ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_diamond.mp3");
					engine.post(1016, null);
					PauseMenu pauseMenu = gameScene.pauseMenu;
					if (pauseMenu != null) {
						pauseMenu.refreshValues();
					}
					SettingsDialog settingsDialog = gameScene.settingsPanel;
					if (settingsDialog != null) {
						settingsDialog.refreshState();
					}
				}
				break;
			}
				
			case 1016: {
				if (gameScreen != null) {
					gameScreen.getHud().getLeftPanel().updateResourceLabels();
					// The menu is refreshed only while it is the current screen.
					if (popupScreen != null && engine.update2() == popupScreen) {
						popupScreen.refreshMenu();
					}
				}
				if (gameScene != null) {
					GameScreen home = gameScene.homeDialog;
					if (home != null) {
						home.refreshAll();
					}
				}
				break;
			}
				
			case 1017:
				this.gameScreen.getHud().getTopBar().refresh();
				break;
				
			case 1018: {
				if (gameScene != null) {
					GameScreen home = gameScene.homeDialog;
					if (home != null) {
						home.refreshAll();
					}
				}
				break;
			}
				
			case 1019: {
				getGameScreen().getHud().getRightPanel().refresh();
				int chapterId = ServiceLocator.get().getInstance(BattleHero.class).chapter.chapterId;
				// Music pauses for every chapter except 100, 104, 105 and 106; any exception from
				// pausing is printed and dropped.
				if (chapterId != 100 && chapterId != 104 && chapterId != 106 && chapterId != 105) {
					try {
			    		ServiceLocator.get().getInstance(SoundManager.class).pause();
			    	} catch (Exception e2) {
			    		e2.printStackTrace();
			    	}
				}
				break;
			}
				
			case 1020:
				getGameScreen().getHud().resetRightPanel();
				break;
				
			case 1021: {
				float amount;
				// A null payload gives the default shake duration of 0.3.
				if (e.getPayload() == null) {
					amount = 0.3f;
				} else {
					amount = (Float)e.getPayload();
				}
				cameraController.setDuration(amount);
				break;
			}
				
			case 1022: {
				BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
				// Only a guarded hero triggers the clear dialog. Chapters 100 to 106 get
				// showStageClear(); any other chapter gets showStageClear2(), which first hides
				// the menu side panel when the hero is charged.
				if (hero.guard) {
					int chapterId = hero.chapter.chapterId;
					if (chapterId != 100 && chapterId != 101 && chapterId != 102 && chapterId != 104
							&& chapterId != 103 && chapterId != 105 && chapterId != 106) {
						if (hero.charged) {
							if (popupScreen != null && popupScreen.getMenu() != null) {
								popupScreen.getMenu().hideSidePanel();
							}
						}
						gameScene.showStageClear2();
					} else {
						gameScene.showStageClear();
					}
				}
				break;
			}
				
			case 1023:
				if (gameScreen != null) {
					BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
					gameScreen.getHud().updateHud();
					if (!hero.chapter.isSpecialChapter()) {
						gameScreen.showMap(hero.chapter);
					}
				}
				break;
				
			case 1024:
				// The menu is built on first use and faded in over 500 ms only when it is not
				// current, and then 1080 may show the calendar.
				if (popupScreen == null) {
					popupScreen = new MainScreen(this);
				}
				if (engine.update2() != popupScreen) {
					popupScreen.refreshMenu();
					FadeSwapAction action = FadeSwapAction.create(popupScreen, engine.update2(), 500, Quad.INOUT);

					engine.setScreen(action);
					engine.post(1080, null);
				}
				break;	
				
			case 1026:
				if (gameScreen != null) {
					float time = ServiceLocator.get().getInstance(BattleHero.class).flashTime;
					// The flash lasts at least 3 seconds: a flashTime of 1.5 gives 3, while 4.2
					// stays 4.2.
					float duration = time > 3.0f ? time : 3.0f;
					gameScreen.getHud().flashCover((Color)e.getPayload(), duration);
				}
				break;
				
			case 1027:
				if (gameScreen != null) {
					gameScreen.getHud().refreshTopBar();
				}
				break;
				
			case 1028:
				hud.showPopup((PetTable3.PetInfo)e.getPayload());
				break;
				
			case 1029:
				gameScene.showPurchaseCoupon((CardTable.Card)e.getPayload());
				break;	
				
			case 1030:
				if (popupScreen != null) {
					popupScreen.refreshMenu();
				}
				break;
				
			case 1031:
				if (this.hud != null) {
					this.hud.showTextColored(e.getPayload().toString(), Color.WHITE);
				}
				break;	
				
			case 1032:
				engine.setScreen(new IntroScreen());
				break;
				
			case 1033:
				if (GameConfig.debugMode && !GameGlobals.isPendingReset) {
					Object target = e.getPayload();
					// A payload that is not an Actor shows the overlay with no target.
					if (target != null && target instanceof Actor) {
						hud.showOverlayOn(0.1f, (Actor)target);
					} else {
						hud.showOverlayOn(0.1f, null);
					}
				}
				break;
				
			case 1034:
				if (ServiceLocator.get().getInstance(BattleHero.class).alive && GameConfig.debugMode) {
					screenManager.entityWorld.dispatchEvent(MessageEvent.create(28));
					hud.getTutorialOverlay().setState(1);
				}
				break;
				
			case 1035:
				break;
				
			case 1036:
				if (GameConfig.debugMode) {
					screenManager.entityWorld.dispatchEvent(MessageEvent.create(29));
					hud.getTutorialOverlay().setState(0);
				}
				break;
				
			case 1037:
				if (gameScreen != null && gameScreen.getHud() != null) {
					gameScreen.getHud().getBottomBar().refreshSlots();
				}
				break;
				
			case 1038: {
				ServiceLocator.get().getInstance(EpicArtifactStateResolver.class).resolve();
				ServiceLocator.get().getInstance(HeroStateResolver.class).recalculate();
				if (gameScene != null) {
					GameScreen home = gameScene.homeDialog;
					if (home != null) {
						home.updateHeroSlots();
					}
				}
				break;
			}
				
			case 1039:
				enterChapter();
				break;
				
			case 1040:
				if (screenManager != null && screenManager.engine != null) {
					Vector2 vector = (Vector2)e.getPayload();
					// Coordinates are truncated: (12.7, 40.2) becomes x 12 and y 40, sent to
					// PointerSystem in message 3 as time and extra1.
					int x = (int)vector.x;
					int y = (int)vector.y;
					MessageEvent message = MessageEvent.create(3);
					message.time = x;
					message.extra1 = y;
					screenManager.engine.getSystem(PointerSystem.class).receive(message);
				}
				break;
				
			case 1041:
				if (e.getPayload() != null && e.getPayload() instanceof Integer) {
					gameState.userData.orbSkModel.refreshSkillsFor((Integer)e.getPayload());
				}
				break;
				
			case 1042:
				if (e.getPayload() != null && e.getPayload() instanceof String) {
					ServiceLocator.get().getInstance(SoundManager.class).playSound((String)e.getPayload());
				}
				break;
				
			case 1043:
				if (gameScreen != null) {
					hud.showHelp(gameScreen, (Integer)e.getPayload());
				}
				break;
				
			case 1044:
				if (gameScreen != null && gameScreen.getHud() != null) {
					gameScreen.getHud().flashCover(Color.RED, 2);
				}
				break;
				
			case 1045: {
				int value = (Integer)e.getPayload();
				MessageEvent message = MessageEvent.create(56);
				// The integer payload travels in the time field of message 56.
				message.time = value;
				screenManager.addListener(message);
				break;
			}
				
			case 1046: {
				Vector2 vec = (Vector2)e.getPayload();
				this.screenManager.removeListener(MessageEvent.create(28));
				this.screenManager.pause();
				this.hideDialogs();
				// Mode 4 is set only after the controller has paused and all dialogs are hidden.
				ModeFlags.setMode(4);
				this.hud.showCoinFly(vec.x, vec.y, 0.4f);
				// The drawn box is 100 by 100 at (x-200, y-150), but the hit area below spans 400
				// by 300 around the point.
				Rectangle rect  = new Rectangle(vec.x - 200, vec.y - 150, 100, 100);
				HandHintGroup tip = hud.showBoxInRect(rect, false);
				tip.setHitArea(vec.x - 200, vec.y - 150, vec.x + 200, vec.y + 150);
				tip.setMessage(GameUtils.getText(GameConfig.debugMode ? "tv_tip_swipe_dead_boss": "tip_swipe_dead_boss"));
				tip.setDuration(100f);
				
				break;
			}
				
			case 1047: {
				if (gameScene != null) {
					GameScreen home = gameScene.homeDialog;
					if (home != null) {
						home.updateOrbSelection();
					}
				}
				break;
			}
				
			case 1048: {
				if (gameScene != null) {
					GameScreen home = gameScene.homeDialog;
					if (home != null) {
						home.clearOrbSelection();
					}
				}
				break;
			}
				
			case 1050:
				// Only payload 301 opens the gift box.
				if (((Integer)e.getPayload()).intValue() == 301) {
					if (gameScene != null) {
						GameScreen home = gameScene.homeDialog;
						if (home != null) {
							home.getGame().showGiftBox();
						}
					}
				}
				break;
				
			case 1051:
				this.gameScene.showPauseMenu();
				break;
				
			case 1052:
				if (this.gameScreen != null) {
					int stageId = (Integer)e.getPayload();
					this.gameScreen.getHud().showCombo(stageId);
				}
				break;
				
			case 1054:
				if (started) {
					gameScene.showInvite();
					ServiceLocator.get().getInstance(EventBus.class).post(10065, null);
				}
				break;
				
			case 1055:
				// loginStarted is set first. Each server call below sits in its own try, so a
				// failing silent login does not stop gameState from being assigned or the main
				// login from running.
				loginStarted = true;
				try {
					if (GamePrefs.hasAccount()) {
						ServiceLocator.get().getInstance(ServerClient.class).loginThenRun(null, false);
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				gameState = ServiceLocator.get().getInstance(SaveProfile.class);
				if (GameConfig.trackingEnabled && GamePrefs.hasAccount()) {
					getPlatform().trackScreen("Login");
				}
				try {
				ServiceLocator.get().getInstance(ServerClient.class).login();
				} catch (Exception e3) {
					e3.printStackTrace();
				}
				getPlatform().cancel();
				result = false;
				break;
				
			case 1056:
				if (gameScene != null) {
					this.screenManager.pause();
					gameScene.showGemSpirit();
					ServiceLocator.get().getInstance(EventBus.class).post(10065, null);
				}
				break;
				
			case 1057:
				if (started) {
					gameScene.showConfirm(GameUtils.getText("tip_exit_game"), new Runnable() {
						@Override
						public void run() {
							Gdx.app.exit();
							GameApp.this.getPlatform().onExit();
						}
					});
				}
				break;
				
			case 1059:
				if (gameScene != null) {
					this.screenManager.pause();
					gameScene.showSettings();
				}
				break;
				
			case 1060:
				if (gameScene != null) {
					gameScene.showSyncProgress();
				}
				break;
				
			case 1061:
				if (popupScreen != null) {
					popupScreen.getMenu().refresh();
					popupScreen.refreshMenu();
				}
				break;
				
			case 1062:
				if (started) {
					if (gameScene != null) {
						GameScreen home = gameScene.homeDialog;
						if (home != null) {
							home.refreshAll();
						}
					}
				}
				break;
				
			case 1063:
				if (started) {
					// The payload must be an ActivityRecord, whose time gives the day for the
					// diamond check.
					final ActivityRecord record = (ActivityRecord)e.getPayload();
					calendar.setTimeInMillis(record.time);
					int days = calendar.get(Calendar.DAY_OF_YEAR);
					if (gameState.userData.canGainDiamonds(days)) {
						engine.post(1007, null);
					}
				}
				break;
				
			case 1065: {
				if (gameScene != null) {
					PetPickerDialog mailDialog = gameScene.petPickerDialog;
					if (mailDialog != null) {
						mailDialog.refreshList();
					}
				}
				break;
			}
				
			case 1066:
				ServiceLocator.get().getInstance(PaymentManager.class).checkPendingOrder(false);
				break;
				
			case 1067: {
				if (gameScene != null) {
					EventDialog eventDialog = gameScene.eventDialog;
					if (eventDialog != null) {
						eventDialog.refresh();
					}
				}
				break;
			}
				
			case 1068: {
				if (popupScreen != null) {
					// Menu visibility follows the foreignLand flag.
					popupScreen.setMenuVisible(gameState.userData.foreignLand);
				}
				
				if (gameScene != null) {
					GameScreen home = gameScene.homeDialog;
					if (home != null) {
						home.updateArtifactStack();
						gameScene.homeDialog.updateSkillStack();
					}
				}

				// Pet levels are bound before the hero, player and artifact stats are
				// recalculated, in that order.
				gameState.bindPetLevels();
				ServiceLocator.get().getInstance(HeroStateResolver.class).recalculate();
				ServiceLocator.get().getInstance(PlayerStats.class).refresh();
				ServiceLocator.get().getInstance(ArtifactStats.class).resolve();
				break;	
			}
				
			case 1069:
				if (this.gameScreen != null) {
					PooledValue params = (PooledValue)e.getPayload();
					this.gameScreen.showHighlight(params.typeId, params.level, params.rate, params.value, params.count);
				}
				break;
				
			case 1071:
				if (e.getPayload() != null && e.getPayload() instanceof Runnable) {
					((Runnable)e.getPayload()).run();
				}
				break;
				
			case 1072:
				if (this.started) {
					if (gameScene != null) {
						Actor home = gameScene.homeDialog;
						// Only dialogs currently attached to a parent are refreshed.
						if (home != null && home.hasParent()) {
							gameScene.homeDialog.refreshAll();
						}
					}
					if (gameScene != null) {
						Actor a = gameScene.heroStatsDialog;
						if (a != null && a.hasParent()) {
							System.out.println("refresh...");
							gameScene.heroStatsDialog.refresh();
						}
					}
				}
				break;
				
			case 1073:
				if (started) {
					int points = gameState.userData.swman.getSkillPoints();
					// The payload is the number of points added; the tip also shows the current
					// total.
					GameUtils.showTip(GameUtils.formatText("tip_swordman_add_sk_point", (Integer)e.getPayload(), points));
				}
				break;
				
			case 1074:
				if (started) {
					// Fades to the ending screen over 2800 ms.
					FadeSwapAction action = FadeSwapAction.create(new EndingScreen(), engine.update2(), 2800, Quad.INOUT);
					engine.setScreen(action);
				}
				break;

			case 1075:
				enterMenu();
				break;
				
			case 1076: {
				// A payload that is not an Integer, including null, unloads every loaded atlas in
				// GameData.atlasPaths; the break inside the if leaves the switch.
				if (!(e.getPayload() instanceof Integer)) {
					for (int i = 0; i < GameData.atlasPaths.length; i++) {
						if (assetManager.isLoaded(GameData.atlasPaths[i])) {
							assetManager.unload(GameData.atlasPaths[i]);
						}
					}
					break;
				}
				Integer chapterId = (Integer)e.getPayload();
				ChapterTable.Chapter chapter = gameState.chapters.get(chapterId);
				// For a chapter id, only that chapter's decoration resource is unloaded, and only
				// if it is loaded and the chapter exists.
				if (chapter != null && assetManager.isLoaded(chapter.decoRes)) {
					System.out.println("disposeRes=" + chapter.decoRes);
					assetManager.unload(chapter.decoRes);
				}
				break;
			}
				
			case 1077: {
				SkeletonRegistry registry = ServiceLocator.get().getInstance(SkeletonRegistry.class);
				for (PetTable3.PetInfo entry : gameState.pets.getPets().values()) {
					// For each pet with a level, the avatar for its current record's rewardDrop is
					// looked up, and its skeleton's animation state is requested from the
					// registry.
					AvatarTable.AvatarInfo def = entry.hasLevel() ? gameState.resources.get(entry.getCurrentRecord().rewardDrop) : null;
					if (def != null) {
						registry.getAnimationState(def.skeleton);
					}
				}
				break;
			}
				
			case 1078:
				gameScene.showDragonPick((Integer)e.getPayload());
				break;
				
			case 1079:
				if (started) {
					gameScene.showCalendar(calendar);
				}
				break;
				
			case 1080:
				// The calendar appears only after start, with featureZ set and a verified
				// platform.
				if (started && GameConfig.featureZ) {	
					if (sdk != null && sdk.isVerified()) {
						gameScene.showCalendar(calendar);
					}
				}
				break;	
				
			case 9999:
				// Restriction flags are copied into the profile, and 1007 then saves it.
				gameState.instructionState = RestrictionFlags.getFlags();
				engine.post(1007, null);
				result = false;
				break;
				
			case 10054:
				if (hud != null && isLoginStarted()) {
					hud.showPause();
				}
				break;
				
			case 10055:
				if (hud != null) {
					hud.hidePause();
				}
				break;
				
			case 52038:
				// Opens the same pause menu as 1051 but returns false.
				gameScene.showPauseMenu();
				result = false;
				break;
				
			default:
				result = false;
				break;
		}
		return result;		
	}
	
	public void verifyOrder(final StoreTable.StoreItem item, final String identifier, final int payType, final boolean restore) {
		// The product id is item.identify. VerifyCallback keeps the same arguments, so RetryTask
		// can call this method again with them.
		String productId = item.identify;
		PaymentService ps = ServiceLocator.get().getInstance(PaymentService.class); 
		final DropOrderStore service = ServiceLocator.get().getInstance(DropOrderStore.class);
		
		ps.verifyPayment(item, identifier, payType, restore, new VerifyCallback(this, service, identifier, item, productId, payType, restore));		
	}
		
	public PlatformService getPlatform() {
		return this.sdk;
	}
	
	@Override
	public void dispose() {	
		super.dispose();
		engine.dispose();

		ServiceLocator.get().getInstance(SoundManager.class).dispose();
		ServiceLocator.get().getInstance(GameAssets.class).dispose();
	}
	
	@Override
	public void render() {
		// The frame delta is capped at 0.2 s, so a 0.5 s stall advances the game by only 0.2.
		float delta = Math.min(Gdx.graphics.getDeltaTime(), 0.2f);
		
		if (this.camera != null) {
			this.camera.update();
			// The camera is updated before the shake is applied. The bus then updates the screens,
			// and the trail effects are drawn last on top.
			this.cameraController.update(delta, this.camera, this.screenCenter);			
		}
		
		if (this.screenManager != null) {
			this.screenManager.update(delta);
		}
		
		engine.update();
		renderEffects();
	}
 
	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		if (engine != null) {
			engine.viewportChanged(width, height);
		}
	}
 
	@Override
	public void resume() {
		super.resume();
		// Posting 3 on resume refreshes the server time, subject to the 30-second limit in that
		// case.
		if (started) {
			engine.post(3, null);
		}
	}
	
	private void refreshBgm() {
		// Nothing changes unless the hero is alive; bgmPlaying being set chooses pause, otherwise
		// music starts.
		if (ServiceLocator.get().getInstance(BattleHero.class).alive) {
			if (GameGlobals.bgmPlaying != null) {
				ServiceLocator.get().getInstance(SoundManager.class).pause();
			} else {
				ServiceLocator.get().getInstance(SoundManager.class).playMusic();
			}
		}
	}
	
	private void installPurchases() {
		// Without a purchase manager the observer is never installed, so no purchase callbacks
		// reach this app.
		if (sdk.getPurchaseManager() == null) {
			System.err.println("PurchaseManager is null.....");
		} else {
			PurchaseManagerConfig config = new PurchaseManagerConfig();
			// Fifteen consumable offers are registered, and the store parameter is added only for
			// "GooglePlay".
			config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("diamonds_100"));
			config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("diamonds_600"));
			config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("diamonds_4000"));
			config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("diamonds_10000"));
			config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("giftbox2"));
			config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("dragon_golden"));
			config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("dragon_nana"));
			config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("remove_ad"));
			config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("week_promote"));
			config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("mall_gem"));
			config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("dragon_color"));
			config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("dress_man"));
			config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("coin_dress"));
			config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("gem_spirit_x4"));
			config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("gem_spirit_x8"));
			config.addStoreParam("GooglePlay", storeParam);
			
			sdk.getPurchaseManager().install(purchaseObserver, config, true);
		}
	}

	private void startServices() {
		ServiceLocator.get().getInstance(Notification.class).start();
	}

	private void initTrackers() {
		// Registers the entity, component, system and action setup tables during create(), before
		// the bus and controller are fetched.
		EntitySetup.register();
		ComponentSetup.register();
		SystemSetup.register();
		ActionSetup.register();
	}
	
    private void initEffects() {	    	
	    // fxLayer becomes an input processor of the game screen and records swipe paths; the trail
	    // renderer draws them 20 wide in white.
	    fxLayer = new FxLayer(10, this.gameScreen);
	    fxLayer.minDistance = 10;
	    fxLayer.startDistance = 10; 
	    glowEffect = new TrailRenderer();
	    glowEffect.width = 20;
	    glowEffect.color = Color.WHITE;

	    gradientTexture = new Texture(Gdx.files.internal("textures/gradient3.png"));
		gameScreen.getInputMultiplexer().addProcessor(fxLayer);
    }

	private void renderEffects() {
		// Draws only after setOverlayVisible(true) and while fxLayer is drawing. Blending and the
		// gradient texture are set each frame before the trail is drawn.
		if (this.overlayVisible) {
			if (fxLayer != null && fxLayer.isDrawing()) {
				Gdx.gl20.glEnable(GL20.GL_BLEND);
				Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
				gradientTexture.bind();			
				glowEffect.setPath(fxLayer.path());
				glowEffect.draw(this.camera);			
			}   
		}
	}
	
	boolean overlayVisible = false;
	
	public void setOverlayVisible(boolean visible) {
		this.overlayVisible = visible;
	}
	
	private void flushPendingTransactions() {
		// Each queued transaction is replayed as a restore, then the queue is emptied.
		for (int i = 0; i < pendingTransactions.size; i++) {
			handleTransaction(pendingTransactions.get(i), true);
		}
		pendingTransactions.clear();
	}
	
	public MainScreen getPopupScreen() {
		// Unlike getOverlayStage(), this builds the menu if it does not exist yet.
		if (popupScreen == null) {
			popupScreen = new MainScreen(this);
		}
		return popupScreen;
	}
	
	/**
	 * The menu screen once it has been built, else null; the update prompt is shown there.
	 */
	public MainScreen getOverlayStage() {
		return popupScreen;
	}

	public DialogRouter getDialogRouter() {
		return this.gameScene;
	}
	
	public EventBus getEngine() {
		return this.engine;
	}
	
	public SaveProfile getGameState() {
		return this.gameState;
	}
	
	public GameController getSceneManager() {
		return this.screenManager;
	}
	
	public MainScreen2 getGameScreen() {
		return this.gameScreen;
	}

	public NotificationChannel getNotificationChannel() {
		return ServiceLocator.get().getInstance(Notification.class).getChannel();
	}

	public ExitScreen getLoadingScreen() {
		return this.loadingScreen;
	}

	public OverlayManager getHud() {
		return this.hud;
	}
	
	public void hideDialogs() {
		// Hides every Dialog that is a direct child of the current stage; nested dialogs are not
		// reached.
		Stage stage = engine.update2();
		if (stage != null) {
			Array<Actor> children = stage.getActors();
			for (int i = 0, s = children.size; i < s; i++) {
				Actor actor = children.get(i);
				if (actor instanceof Dialog) {
					((Dialog)actor).hide();
				}
			}
		}
	}
}
