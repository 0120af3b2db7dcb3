/*
 * Same timed twin-sprite effect as FireBurstEffect: two "fire_point" sprites track the entity's
 * min coordinate at 10 to either side. Every interval seconds it adds amount gems, then dispatches
 * a MessageEvent carrying the same amount. It ends when delay passes duration or when a tick finds
 * the entity dead. Sprites are released in enter, reset and the next step.
 */
package game.effect;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.bounds.UiUtils;
import app.game2.EntityFactory;
import app.task.ActionNode;
import app.task.IdGenerator;
import app.geom.Health;
import app.geom.Range;
import ecs.Entity;
import ecs.World;
import app.core.Components;
import systems.EventSystem;

public class FireShotEffect extends ActionNode {
    public static  final int TYPE_ID = IdGenerator.nextId();
    
    public float interval;
    public long amount;
    
    private Entity leftSprite;
    private Entity rightSprite;
    
    private float timer;
    
    public FireShotEffect() {
        typeId = TYPE_ID;
    }
    
    private void releaseSprites() {
        if (leftSprite != null) {
            leftSprite.destroy();
            leftSprite = null;
        }
        
        if (rightSprite != null) {
            rightSprite.destroy();
            rightSprite = null;
        }
    }

    @Override
    public void enter(World world, Entity entity, float deltaTime) {
        releaseSprites();
    }

    @Override
    public void chain(World world, Entity entity, ActionNode prev) {
        delay = 0;
    }

    @Override
    public void step(World world, Entity entity, float deltaTime) {
        // Destroys any pair left from a previous run before timer and delay restart and new
        // sprites are made.
        releaseSprites();

        timer = 0;
        delay = 0;
        Range lp = Components.positions.get(entity);
        // Offsets are -10, -3 on the left and +10, +3 on the right of the entity's position.
        leftSprite = EntityFactory.createBasicEntity(world, lp.min - 10, lp.max - 3, "fire_point", 57, 56, 34);
        rightSprite = EntityFactory.createBasicEntity(world, lp.min + 10, lp.max + 3, "fire_point", 57, 56, 34);
    }

    @Override
    public boolean check(World world, Entity entity, float deltaTime) {
        delay += deltaTime;
        timer += deltaTime;
        Range lp = Components.positions.get(entity);

        // Sprites are repositioned only when UiUtils.isActive reports them active. Only min is
        // kept in step with the entity.
        if (UiUtils.isActive(leftSprite)){
            Components.positions.get(leftSprite).min = lp.min - 10;
        }
        if (UiUtils.isActive(rightSprite)){
            Components.positions.get(rightSprite).min = lp.min + 10;
        }
        // The end test comes first, so a tick falling due on the last frame is skipped.
        if (delay > duration) {
            return true;
        }
        
        if (timer >= interval) {
            Health lhp = Components.healths.get(entity);
            if (!lhp.isAlive()) {
                return true;
            }
            
            // The remainder is kept. With interval 0.5 and a 0.7 s tick, one payout fires and
            // timer holds 0.2.
            timer -= interval;
            
            // Gems are added before the event is dispatched, the reverse of FireBurstEffect.
            GameUtils.addGems(amount);
            MessageEvent me = MessageEvent.create(4);
            me.set(null, entity, amount, 1);
            world.getSystem(EventSystem.class).dispatchEvent(me);
        }

        return false;
    }
    
    @Override
    public void reset() {
        super.reset();
        releaseSprites();
    }

}
