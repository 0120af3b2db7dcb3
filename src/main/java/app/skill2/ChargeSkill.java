/*
 * Scrolls the game screen panels by a position that advances at a speed, which a boosting schedule
 * changes over time. While boosting, crossing 15 s sets an acceleration of +200 for 2 s, and
 * crossing 46 s sets -50 for 8 s. After 5 s, the animation rate of the defenders and of the owner
 * follows the speed. start() must be called to turn boosting on.
 */
package app.skill2;

import com.badlogic.gdx.math.MathUtils;

import app.battle.GameUtils;
import app.collect.SortableList;
import ecs.Entity;
import ecs.World;
import app.game2.GameWorld;
import app.game2.GameController;
import app.core.ServiceLocator;
import app.slot.ActorView;
import app.task.BaseTask;
import app.task.IdGenerator;
import systems.Context2;

public class ChargeSkill extends BaseTask
{
	@SuppressWarnings("hiding")
	public static final int TYPE_ID = IdGenerator.nextId();

	float time;
	float velocity;
	float boostTime;
	boolean boosting;

	float position = 100000000;
	float speed = 120;

	public ChargeSkill()
	{
		this.typeId = TYPE_ID;
	}

	@Override
	protected void onStart(World world, Context2 context, Entity self, float deltaTime)
	{
		this.position = -10000000;
		this.speed = 120;
		this.time = 0.0f;
		this.velocity = 5.0f;
		this.boostTime = 10.0f;

		GameUtils.refreshWeaponIcons(GameWorld.bulletPool.get(self).model);
	}

	@Override
	public void onUpdate(World world, Context2 context, Entity self, float deltaTime)
	{
		GameController gameController = ServiceLocator.get().getInstance(GameController.class);

		if (this.boosting)
		{
			// This crossing test fires once, on the frame that steps past 15 s, even for a large
			// deltaTime.
			if (this.time < 15.0f && this.time + deltaTime >= 15.0f)
			{
				this.velocity = 200;
				this.boostTime = 2.0f;
			}
			if (this.time < 46.0f && this.time + deltaTime >= 46.0f)
			{
				this.velocity = -50;
				this.boostTime = 8.0f;
			}
	
			this.time += deltaTime;
	
			// Acceleration applies only while boostTime stays positive, so each boost lasts its
			// set number of seconds.
			if (this.velocity != 0 && this.boostTime > 0)
			{
				this.boostTime -= deltaTime;
				this.speed += this.velocity * deltaTime;
			}
		}

		if (this.time > 5)
		{
			SortableList<Entity> defenders = GameWorld.defenderGroup;
			// A speed of 150 or less gives scale 1. For example, speed 330 gives (330-150)/180+1 =
			// 2, and the scale caps at 6 from speed 1050.
			float animationScale = MathUtils.clamp((this.speed - 150) / 180, 0, 5) + 1;

			for (int i = 0, n = defenders.size(); i < n; i++)
			{
				Entity defender = defenders.get(i);
				ActorView view = GameWorld.bulletPool.get(defender);
				view.getTrack(0).setTimeScale(animationScale);
			}

			ActorView view = GameWorld.bulletPool.get(self);
			view.getTrack(0).setTimeScale(animationScale);
		}

		this.position += this.speed * deltaTime;

		gameController.screen.getGameScreen().scrollPanels(this.position, 1.0f);
	}

	public void start()
	{
		this.time = 0;
		this.boosting = true;
		this.speed = 120;
	}
}
