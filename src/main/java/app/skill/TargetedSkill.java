/*
 * Runs a bullet entity described by a BulletTable.Bullet. Each frame it moves the bullet left by
 * its velocity and spins and grows it as the data asks. It then applies one of four hit rules
 * chosen by data.type and removes the bullet past the left edge. Positions are Range values, where
 * min is x and max is y. hitTargets records who a pass-through bullet already struck and is
 * cleared in onStart. hitArea is scratch space reused by the box tests. Types other than 1, 3, 11
 * and 18 only move.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.bounds.MathHelper;
import app.collect.SortableList;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import game.effect.EffectFactory;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameData;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.geom.Range;
import app.geom.SpriteState;
import app.core.ServiceLocator;
import app.slot.ActorView;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import systems.Context2;
import systems.EventSystem;

/**
 * A projectile task that moves left each frame and applies the hit rule
 * selected by the bullet's type. It is removed once it leaves the left edge.
 */
public class TargetedSkill extends BaseTask {
    public static final int skillId = IdGenerator.nextId();

    /** Source bullet definition. */
    public app.data.BulletTable.Bullet data;

    /** Timestamp passed to emitted events. */
    public long startTime;
    /** Line compared against the owner line of possible targets. */
    public int ownerId;
    /** When true, hits are sent with kind 4 instead of the default kind. */
    public boolean mirrored;

    /** Scratch rectangle reused every frame to avoid garbage creation. */
    private Rectangle hitArea = new Rectangle();
    
    public TargetedSkill() {
        typeId = skillId;
    }
    
    /**
     * main update
     *
     * @param world The world.
     * @param context The context.
     * @param owner The entity.
     * @param delta The delta.
     */
    @Override
    public void onUpdate (World world, Context2 context, Entity owner, float delta) {
        // skill tracking
        Range range = Components.positions.get(owner);
        // Most hit rules below detect contact once the bullet's left edge passes a target's x,
        // which fits this leftward travel.
        range.min -= data.velocity * delta;
        SpriteState sprite = Components.sprites.get(owner);
        if (data.rotVelocity != 0f) {
            sprite.rotation += data.rotVelocity * delta;
        }
        // Any fromScale other than 1 makes the sprite grow by one unit of scale per second until
        // it reaches 1. fromScale itself is not used as a starting value here.
        if (data.fromScale != 1f) {
            sprite.scaleX = sprite.scaleY = Math.min(1, sprite.scaleX + delta);
        }
        switch (data.type) {
            case 1              : sweepTargets(world, owner, delta); break; // first defender on the owner's line inside the hit box
            case 3              : spreadTargets(world, owner, delta); break;    // every target passed, each hit once
            case 11             : hitFront(world, owner, delta); break; // hit road coin
            case 18             : chainTarget(world, owner, delta); break;
        }
        // despawn once the missile is off the left edge
        if (range.min < -50) {
            // This runs after the hit rule, which may already have destroyed the entity this
            // frame.
            owner.destroy();
        }
    }
    
    //
    // support methods
    //
    
    private void hitFront(World world, Entity o, float delta) {
        // check for road coin
        Range range = Components.positions.get(o);
        // The test point is the bullet's left edge at its centre y. With x 120 and width 40 it
        // lies at 100.
        float px = range.min - data.width / 2;
        Entity front = GameGlobals.roadSprite;
        float y = range.max;
        if (front != null && front.id != -1) {
            Range frontRange = Components.positions.get(front);
            ActorView coin = GameWorld.bulletPool.get(front);
            // The coin's hit box takes the view's width and height, centered on the coin's
            // position.
            hitArea.setSize(coin.width, coin.height);
            hitArea.setCenter(frontRange.min, frontRange.max);
            if (hitArea.contains(px, y)) {
                // send event
                MessageEvent event = MessageEvent.create(4);
                event.set(o, front, startTime, 2);
                // The hit is dispatched rather than queued, with value 2, and the bullet is
                // destroyed right after.
                world.getSystem(EventSystem.class).dispatchEvent(event);
                // hit animation
                GameUtils.triggerPainAnimation();
                // remove
                o.destroy();
            }
        }
        // check if off screen
        if (range.min < -100) {
            o.destroy();
        }
    }
    
    /**
     * Hits only the alien that getAlienByLine returns for the bullet's line, once the bullet's
     * left edge is left of that alien's x. If that does not happen, the road coin on the same line
     * is struck when the left edge passes GameData.bottomMargin.
     */
    private void chainTarget(World world, Entity o, float delta) {
        // check for alien unit
        Range range = Components.positions.get(o);
        float px = range.min - data.width / 2;
        //
        Entity firstAlien = GameUtils.getAlienByLine(ownerId);
        boolean contact = false;
        //
        if (firstAlien != null) {
            // check hit
            Range alienRange = Components.positions.get(firstAlien);
            if (px < alienRange.min) {
                contact = true;
                // effect
                if (data.hitEffect != null) {
                    EntityFactory.createEffectFromDef(world, range.min, range.max, ServiceLocator.get().getInstance(SaveProfile.class).frameAnimations.get(data.hitEffect));
                }
                // sfx
                if (data.hitSfx != null) {
                    ServiceLocator.get().getInstance(SoundManager.class).playSound(data.hitSfx);
                }
                // knockback
                if (MathHelper.chance(data.param1 / 100f)) {
                    // param1 is a percentage chance, so 25 gives this knockback a 0.25 chance.
                    GameUtils.applyKnockback(world, firstAlien, -90, 0.2f);
                }
                // hit
                MessageEvent event = MessageEvent.create(4);
                // The last argument is 4 for a mirrored bullet and 6 otherwise.
                event.set(o, firstAlien, startTime, mirrored ? 4 : 6);
                world.getSystem(EventSystem.class).dispatchEvent(event);
                // remove
                o.destroy();
                // slow effect
                GameUtils.applyEffectToTarget(world, firstAlien, EffectFactory.obtainSlowSprite(10f, 0.5f));
            }
        }
        // hit road coin if any
        if (!contact) {
            Entity front = GameGlobals.roadSprite;
            if (front != null && front.id != -1) {
                // The road coin counts only when its coinPool line matches this bullet's line.
                if (GameWorld.coinPool.get(front).line == ownerId) {
                    if (px < GameData.bottomMargin) {
                        // hit
                        MessageEvent event = MessageEvent.create(4);
                        event.set(o, front, startTime, 2);
                        world.getSystem(EventSystem.class).dispatchEvent(event);
                        // hit animation
                        GameUtils.triggerPainAnimation();
                        // remove
                        o.destroy();
                    }
                }
            }
        }
    }
    
    /**
     * Lets the bullet pass through targets, hitting each one it overtakes once. The bullet is
     * never destroyed here and is removed by the off-screen check in onUpdate.
     */
    private void spreadTargets(World world, Entity o, float delta) {
        // check for alien and defender
        Range range = Components.positions.get(o);
        // ex and ey are the bullet's centre, where hit effects spawn. px is its left edge, used
        // for the pass test.
        float px = range.min - data.width / 2, ex = range.min, ey = range.max;
        //
        SortableList<Entity> targets = null;
        // Targets 1 and 3 both scan defenders and 2 scans aliens. Any other value makes this rule
        // do nothing. Target 3 also hits the road coin below.
        switch (data.target) {
            case 1          : targets = GameWorld.defenderGroup;   break;
            case 2          : targets = GameWorld.alienGroup;   break;
            case 3          : targets = GameWorld.defenderGroup;   break;
        }
        if (targets == null) return;
        int n = targets.size();
        for (int i = 0; i < n; i++) {
            Entity target = targets.get(i);
            // An identity lookup in hitTargets limits each entity to one hit from this bullet.
            if (hitTargets.contains(target, true)) continue;
            Range trange = Components.positions.get(target);
            // A target is hit as soon as the bullet's left edge is left of its x. There is no line
            // or y check here, so targets on any line are struck.
            if (px < trange.min) {
                // effect
                if (data.hitEffect != null) {
                    EntityFactory.createEffectFromDef(world, ex, ey, ServiceLocator.get().getInstance(SaveProfile.class).frameAnimations.get(data.hitEffect));
                }
                // sfx
                if (data.hitSfx != null) {
                    ServiceLocator.get().getInstance(SoundManager.class).playSound(data.hitSfx);
                }
                // hit
                MessageEvent event = MessageEvent.create(4);
                event.set(o, target, startTime, mirrored ? 4 : 2);
                world.getSystem(EventSystem.class).queueEvent(event);
                hitTargets.add(target);
            }
        }
        // hit road coin
        if (data.target == 3 && !hitTargets.contains(GameGlobals.roadSprite, true)) {
            Entity front = GameGlobals.roadSprite;
            if (front != null) {
                // Both the pass test and a coin line equal to ownerId are required.
                if (px < Components.positions.get(front).min && ownerId == GameWorld.coinPool.get(GameGlobals.roadSprite).line) {
                    // Recording the coin in hitTargets keeps it to a single hit per bullet.
                    hitTargets.add(front);
                    // effect
                    if (data.hitEffect != null) {
                        EntityFactory.createEffectFromDef(world, ex, ey, ServiceLocator.get().getInstance(SaveProfile.class).frameAnimations.get(data.hitEffect));
                    }
                    // sfx
                    if (data.hitSfx != null) {
                        ServiceLocator.get().getInstance(SoundManager.class).playSound(data.hitSfx);
                    }
                    // hit
                    MessageEvent event = MessageEvent.create(4);
                    event.set(o, GameGlobals.roadSprite, startTime, mirrored ? 4 : 2);
                    world.getSystem(EventSystem.class).queueEvent(event);
                }
            }
        }
    }
    
    /**
     * Hits the first defender on ownerId's line inside the box, or else the road coin on that
     * line. Either hit destroys the bullet.
     */
    private void sweepTargets(World world, Entity o, float delta) {
        // check for defender
        Range range = Components.positions.get(o);
        // The box is the bullet's data size centred on its position, but only its horizontal span
        // is used below.
        hitArea.setSize(data.width, data.height);
        hitArea.setCenter(range.min, range.max);
        SortableList<Entity> defenders = GameWorld.defenderGroup;
        // contact records whether a defender or the coin was hit, so the off-screen check does not
        // destroy the bullet a second time.
        boolean contact = false;
        int n = defenders.size();
        for (int i = 0; i < n; i++) {
            Entity defender = defenders.get(i);
            if (GameWorld.hitPool.get(defender).tickCount != ownerId) continue;
            // Only x is compared and the bounds are strict: a defender at x 100 is missed by a box
            // spanning 100 to 140.
            float x = Components.positions.get(defender).min;
            //
            if (x > hitArea.x && x < (hitArea.x + hitArea.width)) {
                contact = true;
                // effect
                if (data.hitEffect != null) {
                    EntityFactory.createEffectFromDef(world, range.min, range.max, ServiceLocator.get().getInstance(SaveProfile.class).frameAnimations.get(data.hitEffect));
                }
                // sfx
                if (data.hitSfx != null) {
                    ServiceLocator.get().getInstance(SoundManager.class).playSound(data.hitSfx);
                }
                // knockback
                if (MathHelper.chance(data.param1 / 100f)) {
                    GameUtils.applyKnockback(world, defender, -90, 0.2f);
                }
                // send event
                MessageEvent event = MessageEvent.create(4);
                event.set(o, defender, startTime, mirrored ? 4 : 6);
                world.getSystem(EventSystem.class).dispatchEvent(event);
                // remove
                o.destroy();
                // The first matching defender ends the scan, so one bullet hits at most one
                // defender.
                break;
            }
        }
        // check road coin
        if (!contact) {
            Entity front = GameGlobals.roadSprite;
            if (front != null && front.id != -1) {
                if (GameWorld.coinPool.get(front).line == ownerId) {
                    // Unlike chainTarget, this compares the bullet's centre x with bottomMargin,
                    // not its left edge.
                    if (range.min < GameData.bottomMargin) {
                        contact = true;
                        // send event
                        MessageEvent event = MessageEvent.create(4);
                        event.set(o, front, startTime, 2);
                        world.getSystem(EventSystem.class).dispatchEvent(event);
                        // trigger animation
                        GameUtils.triggerPainAnimation();
                        // remove
                        o.destroy();
                    }
                }
            }
        }
        // check if off screen
        if (!contact && range.min < -100) {
            o.destroy();
        }
    }
    
    @Override
    protected void onStart (World world, Context2 context, Entity o, float delta) {
        // Clearing here lets a task that is started again hit targets it struck in an earlier run.
        hitTargets.clear();
        if (data.launchSfx != null) {
            ServiceLocator.get().getInstance(SoundManager.class).playSound(data.launchSfx);
        }
    }
    
    /** Targets already hit by this missile so they are only damaged once. */
    Array<Entity> hitTargets = new Array<Entity>();
}
