/*
 * A timed effect that spawns two "fire_point" sprites beside the entity and keeps their min
 * coordinate 10 to either side of the entity's. Every interval seconds it dispatches a
 * MessageEvent with amount and adds amount gems. It stops when delay passes duration or when a
 * tick finds the entity dead. The sprites are destroyed by enter, by reset and by the next step.
 * releaseSprites nulls the fields, so calling it again does nothing.
 */
package game.effect;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.game2.EntityFactory;
import app.task.ActionNode;
import app.task.IdGenerator;
import app.geom.Health;
import app.geom.Range;
import ecs.Entity;
import ecs.World;
import app.core.Components;
import systems.EventSystem;

public class FireBurstEffect extends ActionNode {
    public static  final int TYPE_ID = IdGenerator.nextId();
    
    public float interval;
    public long amount;
    
    private Entity leftSprite;
    private Entity rightSprite;
    
    private float timer;
    
    public FireBurstEffect() {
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
        // Clears any sprites from an earlier run before creating new ones, so a reused pooled node
        // does not keep an old pair alive.
        releaseSprites();

        timer = 0;
        delay = 0;
        Range lp = Components.positions.get(entity);
        // The left sprite sits at min - 10, max - 3 and the right at min + 10, max + 3. Only the
        // min offsets are kept up to date in check.
        leftSprite = EntityFactory.createBasicEntity(world, lp.min - 10, lp.max - 3, "fire_point", 57, 56, 34);
        rightSprite = EntityFactory.createBasicEntity(world, lp.min + 10, lp.max + 3, "fire_point", 57, 56, 34);
    }

    @Override
    public boolean check(World world, Entity entity, float deltaTime) {
        delay += deltaTime;
        timer += deltaTime;
        Range lp = Components.positions.get(entity);

        // check relies on step having set both sprites, since the fields are read without a null
        // test. A sprite whose id is -1 is left untouched.
        if (leftSprite.id != -1) {
            Components.positions.get(leftSprite).min = lp.min - 10;
        }
        if (rightSprite.id != -1) {
            Components.positions.get(rightSprite).min = lp.min + 10;
        }
        // Duration is tested before the tick, so a tick due on the final frame does not fire.
        if (delay > duration) {
            return true;
        }
        
        if (timer >= interval) {
            Health lhp = Components.healths.get(entity);
            if (!lhp.isAlive()) {
                return true;
            }
            
            // Overshoot carries over. With interval 1 and ticks of 0.6, the tick fires on the
            // second call and leaves 0.2.
            timer -= interval;
            
            MessageEvent me = MessageEvent.create(4);
            me.set(null, entity, amount, 1);
            // The event goes out before the gems are added. FireShotEffect uses the opposite
            // order.
            world.getSystem(EventSystem.class).dispatchEvent(me);
            
            GameUtils.addGems(amount);
        }

        return false;
    }
    
    @Override
    public void reset() {
        super.reset();
        releaseSprites();
    }
}
