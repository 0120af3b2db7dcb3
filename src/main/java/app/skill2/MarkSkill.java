/*
 * A scripted sequence driven by a state number. The owner walks right until mid-screen, then a
 * mark sprite appears at the road sprite and the owner blinks. Flying text then travels from the
 * road to the owner. The text's completion callback moves to the final state, which sets a save
 * flag, unblocks the battle hero and advances the task. reset() destroys the mark entity if one
 * exists.
 */
package app.skill2;

import com.badlogic.gdx.math.Vector2;

import app.core.Components;
import app.core.ScreenSize;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameController;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.game3.BattleHero;
import app.geom.Range;
import app.core.ServiceLocator;
import app.slot.ActorState;
import app.slot.ActorView;
import app.task.BaseTask;
import app.task.IdGenerator;
import systems.Context2;

public class MarkSkill extends BaseTask
{
	@SuppressWarnings("hiding")
	public static final int TYPE_ID = IdGenerator.nextId();

	private int state;
	private int hits;

	private float timer;
	private float hitTimer;
	private ActorView animator;
	private Entity markEffect;

	public MarkSkill()
	{
		this.typeId = TYPE_ID;
	}

	private void releaseMark()
	{
		if (this.markEffect != null)
		{
			this.markEffect.destroy();
			this.markEffect = null;
		}
	}

	@Override
	protected void onStart(World world, Context2 context, Entity self, float deltaTime)
	{
		this.timer = 0.0f;
		this.state = 1;

		this.animator = GameWorld.bulletPool.get(self);
		this.animator.playAnimation(0, "move", true);
	}

	@Override
	public void onUpdate(World world, Context2 context, Entity self, float deltaTime)
	{
		this.timer += deltaTime;

		switch (this.state)
		{
			// move
			case 1:
				Range positions = Components.positions.get(self);
				ActorState stateValues = GameWorld.hitPool.get(self);
				// The animFrame value from the hit-pool state serves as the horizontal speed in
				// units per second.
				positions.min += stateValues.animFrame * deltaTime;
				if (positions.min >= ScreenSize.width / 2)
				{
					this.timer = 0;
					this.state = 2;
					this.hitTimer = 0;

					Range roadPositions = Components.positions.get(GameGlobals.roadSprite);
					this.animator.playAnimation(0, "idle", true);
					this.markEffect = EntityFactory.createBasicEntity(world, roadPositions.min + 20.0f, roadPositions.max + 50.0f, "sprite_mark", 80, 79, 34);
				}
				break;
			// blink three times, then send the effect
			case 2:
				this.hitTimer += deltaTime;
				// Visibility toggles every 0.4 s; subtracting keeps the remainder so the rhythm
				// does not drift.
				if (this.hitTimer >= 0.4f)
				{
					this.hitTimer -= 0.4f;
					this.animator.visible = !this.animator.visible;
					this.hits += 1;
				}
				// After three toggles, about 1.2 s, the flying text starts.
				if (this.hits >= 3)
				{
					Range roadPositions = Components.positions.get(GameGlobals.roadSprite);
					positions = Components.positions.get(self);
					GameController controller = ServiceLocator.get().getInstance(GameController.class);
					
					this.timer = 0;
					this.state = 3;
					// The text flies from just above the road sprite to a point 20 left of the
					// owner and 0.4 of its view height above it.
					controller.getScreen().getHud().showFlyingText(3, 0.0f, new Vector2(roadPositions.min + 20.0f, roadPositions.max + 53.2f), new Vector2(positions.min - 20.0f, positions.max + 0.4f * this.animator.height), new Runnable()
					{
						@Override
						public void run()
						{
							MarkSkill.this.timer = 0;
							MarkSkill.this.state = 4;
						}
					});
				}
				break;

			// wait for the effect to arrive
			case 3:
				// Nothing happens here; only the flying-text callback leaves this state.
				break;

			// unlock, release the hero and finish
			case 4:
				ServiceLocator.get().getInstance(SaveProfile.class).userData.setFlag(32);
				ServiceLocator.get().getInstance(BattleHero.class).blocking = false;
				this.advance(world, context, self, deltaTime);
		}
	}

	@Override
	public void reset()
	{
		super.reset();

		// Destroying the mark here keeps the sprite from outliving a reset task.
		this.releaseMark();
	}
}
