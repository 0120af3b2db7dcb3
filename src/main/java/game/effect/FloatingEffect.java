/*
 * A sprite that appears at the entity, follows it at a fixed offset, and fades in and back out
 * over duration. step creates the sprite, optionally tagged with a NoopComponent. check
 * repositions and tints it until the elapsed fraction passes 1. reset destroys it.
 */
package game.effect;

import app.game2.EntityFactory;
import app.slot.NoopComponent;
import app.task.ActionNode;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import app.geom.Range;
import ecs.Entity;
import ecs.World;
import app.core.Components;

public class FloatingEffect extends ActionNode {

    public static final int TYPE_ID = IdGenerator.nextId();

    public String spriteName;
    public int frameWidth;
    public int frameHeight;
    public float offsetX, offsetY;
    public boolean followTarget;

    private Entity sprite;

    public FloatingEffect() {
        typeId = TYPE_ID;
    }

    private void releaseSprite() {
        if (sprite != null) {
            sprite.destroy();
            sprite = null;
        }
    }

    /**
     * Entering and chaining do nothing. The sprite is destroyed only in reset.
     */
    @Override
    public void enter(World world, Entity entity, float deltaTime) {
    }

    @Override
    public void chain(World world, Entity entity, ActionNode prev) {
    }

    @Override
    public void step(World world, Entity entity, float deltaTime) {
        delay = 0;

        Range lp = Components.positions.get(entity);
        // Placed at the entity's position with the given frame size. followTarget adds a
        // NoopComponent to the sprite.
        sprite = EntityFactory.createBasicEntity(world, lp.min, lp.max, spriteName, frameWidth, frameHeight, 34);
        if (followTarget) {
            sprite.add(world.createComponent(NoopComponent.class));
        }
    }

    @Override
    public boolean check(World world, Entity entity, float deltaTime) {
        delay += deltaTime;
        // With duration 0 the ratio is infinite once delay is positive, so the effect ends on its
        // first check.
        float normalizedDelay = delay / duration;
        float baseAlpha = Interpolation.pow2Out.apply(normalizedDelay);
        
        if (normalizedDelay > 1.f) {
            return true;
        }

        // Without a live sprite, the effect still runs out its time but updates nothing.
        if (sprite == null || sprite.id == -1) {
           return false;
        }
        
        Range lp = Components.positions.get(entity);
        Range sp = Components.positions.get(sprite);
        sp.min = lp.min + offsetX;
        sp.max = lp.max + offsetY;
        // sin of pi times pow2Out(t) rises from 0 to 1 and back to 0. At t of about 0.29, pow2Out
        // gives 0.5, so the tint peaks at fully opaque.
        Components.sprites.get(sprite).tintA = MathUtils.sin(baseAlpha * 3.1415927f);

        return false;
    }

    @Override
    public void reset() {
        super.reset();

        releaseSprite();
    }
}
