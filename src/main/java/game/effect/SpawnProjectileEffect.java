/*
 * EffectSkill variant that spawns a sprite at the caster's position plus the offsets. chain copies
 * the configuration of the previous node and starts straight away. createEffect picks a tweened
 * sprite when spread is positive and a plain one otherwise. updateEffect counts delay until
 * duration plus spread has passed.
 */
package game.effect;

import app.slot.NoopComponent;
import app.geom.Range;
import app.task.ActionNode;
import app.task.IdGenerator;
import app.game2.EntityFactory;
import ecs.Entity;
import ecs.World;
import app.core.Components;

public class SpawnProjectileEffect extends EffectSkill {
    public static final int TYPE_ID = IdGenerator.nextId();

    public String name;

    public SpawnProjectileEffect() { typeId = TYPE_ID; }

    public int spriteWidth;
    public int spriteHeight;
    public int  spriteFrame;
    public boolean followCaster;

    public float spread;

    @Override public void chain(World world, Entity entity, ActionNode prevAction)
    {
        // prevAction must be a SpawnProjectileEffect, or this cast throws ClassCastException.
        final SpawnProjectileEffect data = (SpawnProjectileEffect) prevAction;
        name         = data.name;
        offsetX      = data.offsetX;
        offsetY      = data.offsetY;
        duration   = data.duration;
        spread       = data.spread;
        spriteWidth  = data.spriteWidth;
        spriteHeight = data.spriteHeight;
        followCaster = data.followCaster;
        spriteFrame  = data.spriteFrame;

        // step runs only after every field has been copied, so it sees the new settings.
        step(world, entity, 0f);
    }

    @Override public Entity createEffect(World world, Entity caster)
    {
        Entity effect;
        final Range origin = Components.positions.get(caster);

        // A positive spread selects the tween sprite, and spread also lengthens the effect's
        // lifetime in updateEffect.
        if (spread > 0) {
            effect = EntityFactory.createTweenSprite(world, origin.min + offsetX, origin.max + offsetY, name,
                                                                   spriteWidth, spriteHeight, spriteFrame, spread, duration, null);
        } else {
            effect = EntityFactory.createBasicEntity(world, origin.min + offsetX, origin.max + offsetY, name,
                                                                   spriteWidth, spriteHeight, spriteFrame);
        }

        if (followCaster) {
            // followCaster only decides whether a NoopComponent is added; nothing in this class
            // repositions the effect.
            effect.add(world.createComponent(NoopComponent.class));
        }
        return effect;
    }

    @Override public boolean updateEffect(World world, Entity projectile, float time)
    {
        delay += time;
        // With duration 1 and spread 0.5 the effect finishes once delay reaches 1.5. With spread 0
        // it finishes at duration.
        return delay >= duration + spread;
    }
}
