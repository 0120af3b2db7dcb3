/*
 * Runs a missile strike as a three-state machine. onStart spawns the missile sprite and plays the
 * launch sound. State 1 waits 0.2s. State 2 climbs the missile at 1000 units/s until it is 400
 * above the screen height, then picks a landing x and flips the sprite. State 3 waits 0.5s, then
 * dives at 1500 units/s. On landing it destroys the task's entity and spawns a bouncing ground-hit
 * sprite. It also queues damage for every target inside a 200x240 box around the impact, plus the
 * road sprite if that lies inside.
 */
package app.skill;

import app.bounds.MathHelper;
import app.game2.EntityFactory;
import app.game2.GameData;
import app.game2.GameGlobals;
import app.game2.SoundManager;
import app.geom.Range;
import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.collect.SortableList;
import app.slot.MoveTween;
import app.geom.Gravity;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Rectangle;
import app.core.ServiceLocator;
import ecs.Entity;
import ecs.World;
import systems.Context2;
import systems.EventSystem;
import app.core.Components;
import app.core.ScreenSize;

public class MissileAttack extends BaseTask {
    public static final int ID = IdGenerator.nextId();

    /**
     * These are passed to createBasicEntity as the missile's spawn position.
     */
    public float offsetX, offsetY;
    /**
     * Used both to pick the aim point, from its last entry, and as the list scanned for splash
     * hits.
     */
    public SortableList<Entity> targets;
    public long damage;

    private float targetX, targetY;
    private int state; // 1=wait, 2=launch, 3=dive
    private float timer;

    private Entity missile;
    /**
     * A single rectangle reused for every landing; only its centre moves, and its size stays
     * 200x240.
     */
    private Rectangle hitArea = new Rectangle(0, 0, 200, 240);

    public MissileAttack() { this.typeId = ID; }

    /**
     * The missile is owned by this task, so restarting or resetting destroys it rather than
     * leaving an old one behind.
     */
    private void releaseMissile() {
        if (missile != null) {
            missile.destroy();
            missile = null;
        }
    }

    @Override
    protected void onStart(World world, Context2 ctx, Entity entity, float dt) {
        timer = 0f;
        state = 1;

        releaseMissile();
        missile = EntityFactory.createBasicEntity(world, offsetX, offsetY, "pink_big_fly", 157, 255, 18);

        var soundService = ServiceLocator.get().getInstance(SoundManager.class);
        soundService.playSound("launch_missile_stanley2.mp3");
    }

    @Override
    public void onUpdate(World world, Context2 ctx, Entity entity, float dt) {
        timer += dt;

        Range pos;
        switch (state) {
            case 1: // 起飞前等待
                if (timer > 0.2f) {
                    timer = 0;
                    state = 2;
                }
                break;
            case 2: // 飞行中
                pos = Components.positions.get(missile);
                // The climb is scaled by dt, so it runs at 1000 units per second regardless of
                // frame rate.
                pos.max += 1000f * dt;
                if (pos.max > ScreenSize.height + 400) {
                    timer = 0;
                    state = 3;
                    var sprite = Components.sprites.get(missile);
                    sprite.flipY = true;

                    // Aim priority is the last entry of targets, then the road sprite, then a
                    // random point. An entity whose id is -1 is treated as no target.
                    var target = GameUtils.getLastTarget(targets);
                    if (target == null || target.id == -1) {
                        target = GameGlobals.roadSprite;
                        if (target != null && target.id != -1) {
                            var targetPos = Components.positions.get(target);
                            targetX = targetPos.min;
                            targetY = targetPos.max;
                        } else {
                            targetX = MathHelper.randomFloat(GameData.bottomMargin + 100, GameData.panelWidthF);
                            targetY = MathHelper.randomInt(50, 269);
                        }
                    } else {
                        var targetPos = Components.positions.get(target);
                        targetX = targetPos.min;
                        targetY = targetPos.max;
                    }

                    // Only x snaps to the target. y stays above the screen, so the dive starts
                    // from there and falls to targetY.
                    pos.min = targetX;
                }
                break;
            case 3: // 俯冲
                // timer was zeroed on entering state 3, so the missile hangs for 0.5s before
                // falling.
                if (timer > 0.5f) {
                    pos = Components.positions.get(missile);
                    pos.max -= 1500f * dt;
                    if (pos.max < targetY) { // 落地
                        entity.destroy();
                        var x = pos.min;
                        var y = pos.max;

                        var land = EntityFactory.createTweenSprite(world, x, y, "sprite_hit_ground", 128, 44, 34, 0.3f, 0.1f, null);
                        var moveTween = world.createComponent(MoveTween.class);
                        moveTween.weight = 6;
                        moveTween.velocityX = 6f;
                        land.add(moveTween);

                        var gravity = world.createComponent(Gravity.class);
                        gravity.force = 0.6f;
                        land.add(gravity);

                        // Example: an impact at (500,100) gives a box spanning x 400..600 and y
                        // -20..220.
                        hitArea.setCenter(x, y);

                        var eventSystem = world.getSystem(EventSystem.class);
                        var list = targets;
                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            var next = list.get(i);
                            pos = Components.positions.get(next);
                            if (hitArea.contains(pos.min, pos.max)) {
                                var msg = MessageEvent.create(4);
                                msg.set(entity, next, damage, 2);
                                // Each target inside the box gets its own queued message and a
                                // knockback of -400 over 0.2.
                                eventSystem.queueEvent(msg);

                                GameUtils.applyKnockback(world, next, -400f, 0.2f);
                            }
                        }

                        var roadSprite = GameGlobals.roadSprite;
                        // The road sprite is tested against the same box and gets the same damage
                        // if inside, but no knockback.
                        if (roadSprite != null && roadSprite.id != -1) {
                            pos = Components.positions.get(roadSprite);
                            if (hitArea.contains(pos.min, pos.max)) {
                                var msg = MessageEvent.create(4);
                                msg.set(entity, GameGlobals.roadSprite, damage, 2);
                                eventSystem.queueEvent(msg);
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Also destroys a missile still alive, for example when the task is reset mid-flight.
        releaseMissile();
    }
}
