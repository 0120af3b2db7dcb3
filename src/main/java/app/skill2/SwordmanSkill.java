/*
 * Plays a six-phase scripted summon while the owner sprite spins at 360 degrees per second. After
 * one second a decorator entity is created, which grows and spins out 250 units ahead over 1.5 s.
 * After a one-second wait, flying text runs from the road sprite to it. The text callback starts
 * the return, which shrinks the decorator back onto the owner and destroys it. The owner then
 * fades out over one second and is destroyed, and the last step unblocks the battle hero, stops
 * sounds, sets a mode flag, unlocks a mission and posts event 1007.
 */
package app.skill2;

import com.badlogic.gdx.math.Vector2;

import app.battle.GameUtils;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameController;
import app.game2.GameGlobals;
import app.game2.ModeFlags;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.game2.SoundManager;
import app.game3.BattleHero;
import app.geom.Range;
import app.geom.SpriteState;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.slot.ActorView;
import app.task.BaseTask;
import app.task.IdGenerator;
import systems.Context2;

public class SwordmanSkill extends BaseTask
{
	@SuppressWarnings("hiding")
	public static final int TYPE_ID = IdGenerator.nextId();

	/**
	 * The decorator entity spawned in phase 1; this task owns it and destroys it through
	 * releaseTarget.
	 */
	private Entity target;

	private SpriteState sprite;
	private float elapsed;
	/**
	 * The length of the current phase in seconds; t = elapsed / duration is the phase's progress
	 * from 0 to 1.
	 */
	private float duration = 1.0f;
	/**
	 * The current spin angle given to the decorator's root bone, in degrees.
	 */
	private float tint;
	private int phase;

	public SwordmanSkill()
	{
		this.typeId = TYPE_ID;
	}

	private void releaseTarget()
	{
		if (this.target != null)
		{
			this.target.destroy();
			this.target = null;
		}
	}

	@Override
	protected void onStart(World world, Context2 context, Entity self, float deltaTime)
	{
		this.phase = 1;
		this.elapsed = 0;
		this.duration = 1.0f;

		this.sprite = Components.sprites.get(self);

		// Destroys any decorator left from an earlier run before a new one can be spawned.
		this.releaseTarget();
	}

	@Override
	public void onUpdate(World world, Context2 context, Entity self, float deltaTime)
	{
		this.elapsed += deltaTime;

		this.sprite.rotation += -360 * deltaTime;

		float t = this.elapsed / this.duration;

		switch (this.phase)
		{
			// step 1: wait, then spawn the target
			case 1:
				if (t >= 1)
				{
					this.elapsed = 0f;
					this.phase = 2;
					this.duration = 1.5f;
					this.tint = 0.0f;

					Range posiiton = Components.positions.get(self);
					this.target = EntityFactory.createDecorator(world, posiiton.min, posiiton.max, "Swordman_mangod", "idle", 168, 140);
					ServiceLocator.get().getInstance(SkeletonRegistry.class).attachSkeleton(world, this.target);

					GameUtils.refreshSwordIcons(GameWorld.bulletPool.get(this.target).model);

					ActorView targetView = GameWorld.bulletPool.get(this.target);
					// It starts at one tenth scale so phase 2 can grow it to full size.
					targetView.model.getRootBone().setScale(0.1f);
					targetView.visible = true;
				}
				break;

			// step 2: move to target in spin
			case 2:
			{
				Range positions = Components.positions.get(self);
				Range targetPositions = Components.positions.get(this.target);
				ActorView targetView = GameWorld.bulletPool.get(this.target);

				if (t >= 1)
				{
					// Snaps exactly to the end values, since the last frame's t may pass 1.
					targetPositions.min = positions.min + 250;
					targetPositions.max = positions.max;
					targetView.model.getRootBone().setRotation(0);
					targetView.model.getRootBone().setScale(1.0f);

					this.elapsed = 0f;
					this.duration = 1.0f;
					this.phase = 3;
				}
				else
				{
					// Five full turns over the phase; for example, t = 0.5 gives 900 degrees, 125
					// units ahead and scale 0.55.
					this.tint = 360 * 5 * t;
					targetPositions.min = positions.min + 250 * t;
					targetPositions.max = positions.max;
					targetView.model.getRootBone().setRotation(this.tint);
					targetView.model.getRootBone().setScale(0.1f + 0.9f * t);
				}
				break;
			}

			// step 3: effect
			case 3:
			{
				if (t > 1.0f)
				{
					this.elapsed = 0f;
					// A huge duration keeps t near zero, so only the flying-text callback ends
					// phase 4.
					this.duration = 100000;
					this.phase = 4;

					Range roadPositions = Components.positions.get(GameGlobals.roadSprite);
					Range targetPositions = Components.positions.get(this.target);
					ActorView targetView = GameWorld.bulletPool.get(this.target);

					GameController controller = ServiceLocator.get().getInstance(GameController.class);
					// The end point is raised by 0.4 times the view's height.
					controller.getScreen().getHud().showFlyingText(2, 0.0f, new Vector2(roadPositions.min + 20.0f, roadPositions.max + 53.2f), new Vector2(targetPositions.min - 20.0f, targetPositions.max + 0.4f * targetView.height), new Runnable()
					{
						@Override
						public void run()
						{
							SwordmanSkill.this.elapsed = 0f;
							SwordmanSkill.this.phase = 5;
							SwordmanSkill.this.duration = 1f;

							ServiceLocator.get().getInstance(SoundManager.class).playSound("magic_slowdown.mp3");
						}
					});
				}
				break;
			}

			// step 4: wait for the effect to arrive
			case 4:
				break;

			// step 5: move back
			case 5:
			{
				Range positions = Components.positions.get(self);
				Range targetPositions = Components.positions.get(this.target);
				ActorView targetView = GameWorld.bulletPool.get(this.target);
				
				if (t >= 1)
				{
					targetPositions.min = positions.min;
					targetPositions.max = positions.max;

					this.elapsed = 0f;
					this.duration = 1.0f;
					this.phase = 6;

					// The decorator is destroyed here; phase 6 only fades the owner.
					this.releaseTarget();
				}
				else
				{
					// Mirrors phase 2 with 1 - t, so the decorator spins and shrinks back onto the
					// owner.
					this.tint = 360 * 5 * (1 - t);
					targetPositions.min = positions.min + 250 * (1 - t);
					targetPositions.max = positions.max;
					targetView.model.getRootBone().setRotation(this.tint);
					targetView.model.getRootBone().setScale(0.1f + 0.9f * (1 - t));
				}
				break;
			}

			// step 6: fade out
			case 6:
				if (t >= 1)
				{
					// Phase 0 matches no case, so nothing here runs again if update is called once
					// more.
					this.phase = 0;
					self.destroy();

					ServiceLocator.get().getInstance(BattleHero.class).blocking = false;
					ServiceLocator.get().getInstance(SoundManager.class).stopAll();

					ModeFlags.addFlag(16384);
					ServiceLocator.get().getInstance(SaveProfile.class).userData.unlockMission(24, 1, 0);
					ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
				}
				else
				{
					// Alpha falls linearly from 1 to 0 over the one-second fade.
					this.sprite.tintA = (1 - t);
				}
				break;
		}
	}

	@Override
	public void reset()
	{
		super.reset();

		this.releaseTarget();
	}
}
