/*
 * Turns keyboard and touch input into queued MessageEvents and entity selection events, with
 * haptic feedback. Touch callbacks feed both a libGDX GestureDetector, whose long press and fling
 * handlers queue events, and an inner ClickListener whose clicked callback runs handleTap.
 * bindSystems must be called before input arrives, since the tap hit list and the haptics object
 * several handlers use are fetched there. Handlers read the shared BattleHero state and
 * GameGlobals, and every callback returns false so input keeps passing to later processors.
 */
package app.battle4;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.collect.SortableList;
import app.game.GameApp;
import app.game2.GameWorld;
import app.game2.GameGlobals;
import app.game2.ModeFlags;
import app.game2.SoundManager;
import app.game3.ArtifactStats;
import app.game3.BattleHero;
import app.skill.PlayerCombatBehavior;
import events.EntityEvent;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.TimeUtils;
import app.core.ServiceLocator;
import systems.EventSystem;
import systems.ShapeRenderSystem;
import ecs.Entity;
import game.action.OneShotAction;
import haptics.HapticFeedback;

public class InputHandlerSystem extends OneShotAction implements InputProcessor {

	GameApp screen;
	SortableList<Entity> uiTarget;
	GestureDetector gestures;
	Vector2 tempVec = new Vector2();
	BattleHero gameState;
	Vector3 worldPos = new Vector3();
	InputEvent inputEvent;
	float touchStartX, touchStartY;
	/**
	 * Fed by hand from the touch callbacks below rather than attached to an actor; its clicked
	 * callback is reached through touchUp.
	 */
	ClickDetector clickDetector = new ClickDetector();
	HapticFeedback feedback;
	/**
	 * lastTapTime and lastTapped hold the previous tap so handleTap can spot a double tap.
	 */
	long lastTapTime;	
	Entity lastTapped;
	
	private class ClickDetector extends ClickListener {

		/**
		 * Screen position of the latest press, compared against in isOver.
		 */
		private Vector2 lastTouch = new Vector2();

		@Override
		public void clicked(InputEvent event, float x, float y) {
			// Taps are dropped while mode flag 256 is set or the hero state is blocking.
			if (!ModeFlags.isMode(256) && !gameState.blocking)
				handleTap(x, y);			
		}

		// a click only counts while the pointer stays near where it went down
		@Override
		public boolean isOver(Actor actor, float x, float y) {
			if (lastTouch.sub(x, y).len() < 10)
				return true;
			else
				return false;
		}

		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			lastTouch.set(x, y);
			return super.touchDown(event, x, y, pointer, button);
		}

		/**
		 * Left empty, so a drag does not run ClickListener's own drag handling; whether a release
		 * counts is left to isOver.
		 */
		@Override
		public void touchDragged(InputEvent event, float x, float y, int pointer) {
		}
	}

	public InputHandlerSystem(GameApp gameApp) {
		super();
		screen = gameApp;
		gameState = ServiceLocator.get().getInstance(BattleHero.class);
		// Only longPress and fling react; the other gesture callbacks return false and do nothing.
		gestures = new GestureDetector(new GestureDetector.GestureListener() {

			@Override
			public boolean touchDown(float x, float y, int pointer, int button) {
				return false;
			}

			@Override
			public boolean tap(float x, float y, int count, int button) {
				return false;
			}

			@Override
			public boolean longPress(float x, float y) {

				// Ignored while blocking, dead, loading, or when no road sprite is set.
				if (gameState.blocking || !gameState.alive || GameGlobals.roadSprite == null || GameGlobals.isLoading)
					return false;

				Entity selectedAnchor = GameGlobals.roadSprite;
				// The road sprite must still have an id other than -1 and the hero must have
				// pending skills before event 32 is queued.
				if (selectedAnchor != null && selectedAnchor.id != -1
						&& gameState.hasPendingSkills()) {
					MessageEvent event = MessageEvent.create(32);
					world.getSystem(EventSystem.class).queueEvent(event);
					feedback.play(4, 0, 0, 0);
				}

				return false;
			}

			@Override
			public boolean fling(float velocityX, float velocityY, int button) {
				// A fling counts only when its vertical speed exceeds 600 and the road sprite's
				// coin component is inactive; event.time carries the direction, -1 for positive
				// velocityY and 1 otherwise.
				if (!gameState.blocking && Math.abs(velocityY) > 600 && GameGlobals.roadSprite != null && GameGlobals.roadSprite.id != -1
						&& !GameWorld.coinPool.get(GameGlobals.roadSprite).active) {
					MessageEvent event = MessageEvent.create(8);
					event.time = velocityY > 0 ? -1 : 1;
					world.getSystem(EventSystem.class).queueEvent(event);
					feedback.play(2, velocityY > 0 ? -1 : 1, 0, 0);
				}
				return false;
			}

			@Override
			public boolean pan(float x, float y, float deltaX, float deltaY) {
				return false;
			}

			@Override
			public boolean zoom(float initialDistance, float distance) {
				return false;
			}

			@Override
			public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
				return false;
			}

			@Override
			public void pinchStop() {
			}

			@Override
			public boolean panStop(float x, float y, int pointer, int button) {
				return false;
			}

		});
		ArtifactStats stats = ServiceLocator.get().getInstance(ArtifactStats.class);
		// Half a second shortened by the artifact's fraction: longPressDecrease 0.2 gives (1 -
		// 0.2) * 0.5 = 0.4 s.
		gestures.setLongPressSeconds((1 - stats.longPressDecrease) * 0.5f);
		inputEvent = new InputEvent();
	}

	public void bindSystems() {
		// The active list of ShapeRenderSystem becomes the hit-test list for taps.
		uiTarget = world.getSystem(ShapeRenderSystem.class).getActives();
		feedback = ServiceLocator.get().getInstance(HapticFeedback.class);
	}

	public void setLongPressDuration(float seconds) {
		// Clamped to 0.1..0.5 s, so 0.05 becomes 0.1 and 1 becomes 0.5.
		gestures.setLongPressSeconds(MathUtils.clamp(seconds, 0.1f, 0.5f));
	}

	@Override
	public boolean keyDown(int keycode) {
		// A key press while stunned, alive and not blocking queues event 13 with time 3; every key
		// callback also calls recordLastTime.
		if (!gameState.blocking && gameState.alive && gameState.stunTimer > 0) {
			MessageEvent event = MessageEvent.create(13);
			event.time = 3;
			world.getSystem(EventSystem.class).queueEvent(event);
		}
		GameUtils.recordLastTime();
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		GameUtils.recordLastTime();
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		GameUtils.recordLastTime();
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Both detectors get every press so gesture and tap tracking start at the same point; the
		// start is saved for the drag-distance test in touchDragged.
		gestures.touchDown(screenX, screenY, pointer, button);
		clickDetector.touchDown(null, screenX, screenY, pointer, button);
		touchStartX = screenX;
		touchStartY = screenY;
		// Unlike keyDown this skips the alive check and also plays haptics.
		if (!gameState.blocking && gameState.stunTimer > 0) {
			MessageEvent event = MessageEvent.create(13);
			event.time = 3;
			world.getSystem(EventSystem.class).queueEvent(event);
			feedback.play(1, 3, 0, 0);
		}
		// touching outside the open panel closes it
		if (!gameState.blocking && screen.getGameScreen().getHud().isPopupVisible()) {
			// The popup bounds are in world units, so the touch is unprojected through the screen
			// camera before the contains test.
			Rectangle boundRect = screen.getGameScreen().getHud().getBounds();
			worldPos.set(screenX, screenY, 0);
			screen.getCamera().unproject(worldPos);
			if (!boundRect.contains(worldPos.x, worldPos.y)) {
				screen.getGameScreen().getHud().hidePopup();
			}
		}
		GameUtils.recordLastTime();
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		// While blocking, drags never reach the gesture or click detectors.
		if (gameState.blocking)
			return false;
		gestures.touchDragged(screenX, screenY, pointer);
		clickDetector.touchDragged(null, screenX, screenY, pointer);
		worldPos.set(screenX, screenY, 0);
		screen.getCamera().unproject(worldPos);
		float worldPosX = worldPos.x;
		float worldPosY = worldPos.y;

		// Event 2 carries the drag point in world units, truncated to int, plus the pointer index,
		// and is queued only while the scene is not paused.
		if (!screen.getSceneManager().isPaused()) {
			MessageEvent event = MessageEvent.create(2);
			event.time = (int) worldPosX;
			event.extra1 = (int) worldPosY;
			event.extra2 = pointer;
			world.getSystem(EventSystem.class).queueEvent(event);
		}

		// a long enough drag leaves the current mode
		if (ModeFlags.isMode(4) && Vector2.dst(touchStartX, touchStartY, screenX, screenY) > 100) {
			// The 100 is in screen pixels from the press point; the scene resumes and the hud
			// labels hide either way, but the mode flags are replaced only when lives is at least
			// 2.
			screen.getSceneManager().resume();
			if (GameGlobals.lives >= 2) {
				ModeFlags.clearMode();
				ModeFlags.addFlag(8192);
			}
			screen.getHud().hideCoinFly();
			screen.getHud().hideScoreLabel();
		}
		GameUtils.recordLastTime();
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// Detectors are fed first so a pending tap completes; clickDetector gets the shared
		// inputEvent and may run handleTap from here.
		gestures.touchUp(screenX, screenY, pointer, button);
		clickDetector.touchUp(inputEvent, screenX, screenY, pointer, button);
		// Only left-button releases queue event 33 (skipped while loading) and play the click
		// sound.
		if (button == Buttons.LEFT) {
			if (!GameGlobals.isLoading) {
				MessageEvent event = MessageEvent.create(33);
				world.getSystem(EventSystem.class).queueEvent(event);
				feedback.play(5, 0, 0, 0);
			}

			ServiceLocator.get().getInstance(SoundManager.class).playClick();
		}
		GameUtils.recordLastTime();
		return false;
	}

	/**
	 * Takes screen coordinates from the click detector, unprojects them and hit-tests the tap
	 * list; a hit queues a selection or double-tap event, a miss may end replay, and both paths
	 * queue event 13 with time 1.
	 */
	private void handleTap(float screenX, float screenY) {
		worldPos.set(screenX, screenY, 0);
		screen.getCamera().unproject(worldPos);
		float worldPosX = worldPos.x;
		float worldPosY = worldPos.y;
		Entity target = GameUtils.findTargetAt(uiTarget, worldPosX, worldPosY);
		long moment = TimeUtils.millis();
		if (target != null) {
			EntityEvent selectEvent;
			// a second tap on the same target within 500 ms is a double tap
			if (moment - lastTapTime < 500 && lastTapped == target) {
				// Taps at 1000 ms and 1400 ms on one target make a double tap; a third at 1800 ms
				// is another, since lastTapTime moves on every tap.
				MessageEvent event = MessageEvent.create(44);
				event.source = target;
				world.getSystem(EventSystem.class).queueEvent(event);
			}
			else {
				// A single tap queues an EntityEvent naming the target; tapping the road sprite
				// adds its own haptic pattern.
				selectEvent = world.createComponent(EntityEvent.class);
				selectEvent.entity = target;
				world.getSystem(EventSystem.class).queueEvent(selectEvent);

				if (GameGlobals.roadSprite == target) {
					feedback.play(12, 0, 0, 0);
				}
			}
			MessageEvent event2 = MessageEvent.create(13);
			event2.time = 1;
			world.getSystem(EventSystem.class).queueEvent(event2);
		}
		else {
			MessageEvent event = MessageEvent.create(13);
			event.time = 1;
			world.getSystem(EventSystem.class).queueEvent(event);
			// A tap on empty ground clears the replay flag and, if the middle sprite is still
			// valid and not loading, has its combat behaviour refresh its idle animation.
			if (GameGlobals.isReplay) {
				GameGlobals.isReplay = false;
				Entity player = GameGlobals.middleSprite;
				if (player != null && player.id != -1) {
					PlayerCombatBehavior behavior = (PlayerCombatBehavior) GameUtils.getTargetBar(player, PlayerCombatBehavior.typeId47);
					if (behavior != null && !GameGlobals.isLoading) {
						behavior.updateIdleAnimation();
					}
				}
			}
		}
		feedback.play(1, 1, 0, 0);
		// Set after both branches, so a miss stores null in lastTapped and the next tap cannot
		// count as a double tap.
		lastTapTime = moment;
		lastTapped = target;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	/**
	 * Nothing runs per step; all work happens in the input callbacks.
	 */
	@Override
	protected void onOneShot() {
	}
}
