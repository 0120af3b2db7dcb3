/*
 * Moves a Spine-animated dragon around the screen while it is active. Each act calls updateTarget
 * then updateMovement, which steers toward targetPoint within a per-target arrival time and calls
 * onArrive once close. The int state selects the mode: 1 is flying to a target, 2 is sitting and 3
 * is following a drag. Dropping the dragon near the menu's nest bounds deactivates it and shows
 * the nest. Every ten seconds pickIdleAction may send it to rest at a level position or make a
 * sitting dragon fly off.
 */
package app.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

import app.battle.GameUtils;
import app.core.ServiceLocator;
import app.data.SpeedUpTable;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.host.MainScreen;
import app.core.ScreenSize;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

public class DragonActor extends ShaderActor {
	private float speed = 1.0f;
	private float elapsed;
	private float maxSpeed = 300.0f;
	private Vector2 targetPoint = new Vector2();
	private int state;
	private Vector2 velocity = new Vector2();
	private int sitDuration = 1;
	private float sitX;
	private float sitY;
	private float flyTimer;
	private MainScreen battle;
	private Vector2 seekPoint = new Vector2();
	private float idleTime;
	private boolean active;

	public DragonActor(MainScreen battle, SkeletonRenderer spriteRenderer) {
		super(spriteRenderer, null, null);
		this.battle = battle;
		AnimationStateData bundle = ServiceLocator.get().getInstance(SkeletonRegistry.class).getAnimationState("colour_dragon");
		setModel(new Skeleton(bundle.getSkeletonData()));
		setStateMachine(new AnimationState(bundle));
		getStateMachine().setAnimation(0, "fly", true);
		setSize(80.0f, 75.0f);
		// The offset is 40, 37, about half the size; pan subtracts the same amounts from the touch
		// point and onArrive adds them back, so the dragon's centre follows the finger and is
		// compared with the nest centre.
		setOffset(40.0f, 37.0f);
		wander();
		addListener(new ActorGestureListener() {
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				if (state == 2) {
					getStateMachine().setAnimation(0, "fly", true);
				}
				
				x = event.getStageX() - 40;
				y = event.getStageY() - 37;
				state = 3;
				// Zero sitDuration stops updateTarget from replacing the drag target with a level
				// position.
				sitDuration = 0;
				setTarget(x, y, 0.1f);
			}

			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				DragonActor.this.battle.getGame().getDialogRouter().showPetUpgrade();
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				// The ten second drag timeout in updateMovement restarts from each release.
				flyTimer = 0;
			}
		});
	}

	private void updateTarget() {
		if (sitDuration > 0) {
			if (battle.getMenu().getLevelPosition(seekPoint, sitDuration)) {
				targetPoint.set(seekPoint);
				
				// A level position more than about 24.5 px (squared 600) from the sitting spot
				// makes the dragon stop resting and roam, since setRestTurns(0) picks a random
				// target.
				if (state == 2 && seekPoint.dst2(sitX, sitY) > 600)
					setRestTurns(0);
			}
		}
	}
	private void updateMovement(float dt) {
		this.elapsed = this.elapsed + dt;
		idleTime += dt;
		if (idleTime > 10) {
			idleTime = 0;
			pickIdleAction();
		}

		if (state == 3) {
			flyTimer += dt;
			if (flyTimer > 10) {
				flyTimer = 0;
				state = 1;
				setRestTurns(0);
			}
		}
		
		if (state == 1 || state == 3) {
			float tx = targetPoint.x;
			float ty = targetPoint.y;
			float nx = getX();
			float ny = getY();
			
			float d2 = Vector2.dst2(tx, ty, nx, ny);

			// Each axis moves at the distance left over the time left, with the time floored at
			// 0.05 s and the speed capped at maxSpeed. For example, 200 px with speed 4 and
			// elapsed 1 gives 200 / 3, about 67 px/s, so the dragon eases in as the gap shrinks.
			float time = Math.max(this.speed - this.elapsed, 0.05f);
			float maxSpeed = Math.max(0, this.maxSpeed);
			float vx = (float)Math.signum(tx - nx) * Math.min(1000, Math.min(Math.abs(tx - nx) / time, maxSpeed));
			float vy = (float)Math.signum(ty - ny) * Math.min(1000, Math.min(Math.abs(ty - ny) / time, maxSpeed));

			getModel().setFlipX(vx < 0 ? true : false);
			velocity.set(vx, vy);
			moveBy(vx * dt, vy * dt);

			if (d2 < 600f) {
				onArrive();
			}
		}
	}

	private void pickIdleAction() {
		// Five percent of checks try to start resting, only if no rest is set and the profile's
		// turn count is positive; the other checks make a sitting dragon wander.
		if (MathUtils.randomBoolean(0.05f)) {
			if (sitDuration == 0) {
				SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
				int time = profile.userData.getDragonSitTurns();
				if (time > 0) {
					setRestTurns(time);
				}
			}
		} else {
			if (state == 2)
				wander();
		}
	}

	private void pickRandomTarget() {
		float x = getX();
		float y = getY();
		// Up to 100 tries for an on-screen point over 200 px away; if all fail the old target
		// stays.
		for (int i = 0; i < 100; i++) {
			float tx = MathUtils.random(ScreenSize.width);
			float ty = MathUtils.random(ScreenSize.height);
			float d2 = Vector2.dst2(x, y, tx, ty);
			if (d2 > 200 * 200) {
				setTarget(tx, ty, MathUtils.random(4.0f, 8.0f));
				break;
			}
		}
	}

	private void onArrive() {
		if (state == 3) {			
			Rectangle rect = battle.getMenu().getDragonNestBounds();
			float d = Vector2.dst(rect.x + rect.width / 2, rect.y + rect.height / 2, getX() + 40, getY() + 37);
			// Away from the nest the dragon hovers at the drop point until the drag timeout.
			if (d < 30) {
				setActive(false);
				battle.getMenu().setDragonNestVisible(true);
			}
			
		} else {
			if (sitDuration > 0) {
				startSitting();
			} else {
				pickRandomTarget();
				startFlying();
			}
		}
		
	}

	private void setTarget(float tx, float ty, float timeToArrive) {
		targetPoint.set(tx, ty);
		this.speed = timeToArrive;
	}

	private void startFlying() {
		// Only a sitting dragon needs the fly animation restored.
		if (this.state == 2)
			getStateMachine().setAnimation(0, "fly", true);
		this.elapsed = 0.0f;
		this.state = 1;
	}

	private void startSitting() {
		sitX = getX();
		sitY = getY();
		this.state = 2;
		getStateMachine().setAnimation(0, "sit", true);
	}

	public void setRestTurns(int v) {
		this.sitDuration = v;
		// Zero turns means roam; a positive count leaves the target to updateTarget's level
		// position.
		if (v == 0)
			pickRandomTarget();
		startFlying();
	}

	

	public void wander() {
		sitDuration = 0;
		pickRandomTarget();
		startFlying();
	}
	@Override
	public void act (float delta) {
		super.act(delta);
		if (active) {
			updateTarget();
			updateMovement(delta);
		}
	}

	public boolean isActive() {
		return active;
	}

	public void updateLockState() {
		SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
		// A missing entry for the next dragon level passes true to applyLockState.
		SpeedUpTable.SpeedUpLevel pet = profile.colorDragons.get(profile.userData.colorDragonLevel.get() + 1);
		applyLockState(pet == null);
	}

	public void setActive(boolean b) {
		active = b;
		setVisible(b);

	}

	public void applyLockState(boolean lock) {
		GameUtils.setHeadVisible(getModel(), lock);
	}
}
