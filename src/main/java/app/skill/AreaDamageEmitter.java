/*
 * A task that fires a limited number of area blasts at a fixed interval, each centred on the area
 * rectangle. Each blast may spawn an effect and play a sound. It then queues a damage message for
 * every target whose position lies within radius of the centre, and optionally for the road sprite
 * too. Once shots reach zero, the next update destroys the owning entity.
 */
package app.skill;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.bounds.MathHelper;
import app.collect.SortableList;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameGlobals;
import app.game2.SoundManager;
import app.geom.Range;
import app.core.ServiceLocator;
import app.task.BaseTask;
import app.task.IdGenerator;
import systems.Context2;
import systems.EventSystem;

public class AreaDamageEmitter extends BaseTask
{
	@SuppressWarnings("hiding")
	public static final int TYPE_ID = IdGenerator.nextId();

	public Rectangle area;
	public float radius;
	public long damage;
	public SortableList<Entity> targets;
	public int shots;
	public float interval;
	public boolean hitTargetToo;
	public String effectName;
	public String soundName;

	private float elapsed;

	public AreaDamageEmitter()
	{
		this.area = new Rectangle();
		this.typeId = TYPE_ID;
	}

	@Override
	protected void onStart(World world, Context2 context, Entity self, float deltaTime)
	{
		this.elapsed = 0.0f;
	}

	@Override
	public void onUpdate(World world, Context2 context, Entity self, float deltaTime)
	{
		if (this.shots > 0)
		{
			this.elapsed += deltaTime;
			// Subtracting the interval instead of zeroing keeps leftover time: with interval 0.5
			// and 0.6 accumulated, the next shot needs only 0.4 more seconds.
			if (this.elapsed > this.interval)
			{
				this.elapsed -= this.interval;
				this.shots--;

				Vector2 center = MathHelper.centerOf(this.area);
				
				if (this.effectName != null)
				{
					EntityFactory.createEffect(world, center.x, center.y, this.effectName);
				}
				if (this.soundName != null)
				{
					ServiceLocator.get().getInstance(SoundManager.class).playSound(this.soundName);
				}
				
				// Comparing squared distances avoids a square root; positions hold x in min and y
				// in max.
				float squaredRadius = this.radius * this.radius;
				EventSystem eventSystem = world.getSystem(EventSystem.class);
				for (int i = 0, n = this.targets.size(); i < n; i++)
				{
					Entity target = this.targets.get(i);
					Range positions = Components.positions.get(target);
					if (Vector2.dst2(center.x, center.y, positions.min, positions.max) < squaredRadius)
					{
						// Gems are added only when the list is the alien group itself, compared by
						// reference.
						if (this.targets == GameWorld.alienGroup)
						{
							GameUtils.addGems(this.damage);
						}
						MessageEvent event = MessageEvent.create(4);
						event.set(self, target, this.damage, 2);
						eventSystem.queueEvent(event);
					}
				}

				if (this.hitTargetToo)
				{
					Entity roadSprite = GameGlobals.roadSprite;
					// This is skipped when there is no road sprite or its id is -1.
					if (roadSprite != null && roadSprite.id != -1)
					{
						Range roadPositions = Components.positions.get(roadSprite);
						if (Vector2.dst2(center.x, center.y, roadPositions.min, roadPositions.max) < squaredRadius)
						{
							MessageEvent event = MessageEvent.create(4);
							event.set(self, roadSprite, this.damage, 2);
							eventSystem.queueEvent(event);
						}
					}
				}
			}
		}
		else
		{
			self.destroy();
		}
	}
}
