/*
 * Flies a lobbed projectile and resolves its hit once. onStart turns speed and angle into a
 * velocity and sizes a 60 by 60 hitbox. Each onUpdate adds gravity to the vertical velocity; once
 * the projectile has flown over half a second and its y is below triggerY, it tests the hitbox
 * against every entity in targets and against GameGlobals.roadSprite. It then sends a damage
 * MessageEvent for each overlap, shows floatText, plays sound and destroys itself in that same
 * frame whether or not anything was hit.
 */
package app.skill;

import app.battle.GameUtils;
import app.collect.SortableList;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import app.geom.Range;
import app.geom.Vector3Data;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.battle2.MessageEvent;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameGlobals;
import app.game2.SoundManager;
import app.core.ServiceLocator;
import systems.Context2;
import systems.EventSystem;
import app.task.BaseTask;
import app.task.IdGenerator;
import app.slot.ActorView;

public class CollisionAction extends BaseTask {
    public static final int typeId67 = IdGenerator.nextId();

    public float speed;
    public float angle;
    public float gravity;
    public long damage;
    /**
     * Supplied by the caller; every entry must have a position and an ActorView in
     * GameWorld.bulletPool.
     */
    public SortableList<Entity> targets;
    public boolean explodes;
    /**
     * The hit test happens only once the projectile's y drops below this height.
     */
    public float triggerY;
    public String floatText;
    public String sound;

    private Rectangle hitbox = new Rectangle();
    private Rectangle targetBox = new Rectangle();
    private float elapsed;

    public CollisionAction() {
        typeId = typeId67;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float deltaTime) {
        Vector3Data velocity = Components.velocity.get(entity);
        elapsed = 0f;
        // MathUtils trig takes radians, so angle is in radians; speed 500 at angle pi/2 gives
        // velocity (0, 500).
        velocity.x = (speed * MathUtils.cos(angle));
        velocity.y = (speed * MathUtils.sin(angle));
         // Sets width and height both to 60; the box is recentered on the projectile before each
         // test.
         hitbox.setSize(60);
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float deltaTime) {
        Range pos = Components.positions.get(entity);
        Vector3Data velocity = Components.velocity.get(entity);
        elapsed += deltaTime;
        // Only velocity is changed here; position is read from Components.positions. A gravity of
        // -1000 lowers vertical speed by 1000 every second.
        velocity.y += gravity * deltaTime;

        // The 0.5 second guard stops a hit being resolved in the first frames even if the
        // projectile starts below triggerY.
        if (pos.max < triggerY && elapsed > 0.5f) {
            hitbox.setCenter(pos.min, pos.max);

            SortableList<Entity> aliens = this.targets;
            int count = aliens.size();
            for (int i = 0; i < count; i++) {
                Entity target = aliens.get(i);
                Range alienPos = Components.positions.get(target);
                ActorView poseB = GameWorld.bulletPool.get(target);
                // Target box size is taken from the view's width and height fields.
                targetBox.setSize(poseB.width, poseB.height);
                targetBox.setCenter(alienPos.min, alienPos.max);
                if (hitbox.overlaps(targetBox)) {
                    MessageEvent create = MessageEvent.create(4);
                    create.set(entity, target, damage,2);
                    EventSystem script = world.getSystem(EventSystem.class);
                    // Target hits are queued through EventSystem, while the road hit below is
                    // dispatched directly and also plays the pain animation.
                    script.queueEvent(create);
                }
            }

            Entity target = GameGlobals.roadSprite;
            if (target != null) {
                Range alienPos = Components.positions.get(target);
                ActorView poseB = GameWorld.bulletPool.get(target);
                targetBox.setSize(poseB.width, poseB.height);
                targetBox.setCenter(alienPos.min, alienPos.max);
                if (hitbox.overlaps(targetBox)) {
                    MessageEvent create = MessageEvent.create(4);
                    create.set(entity, target, damage, 2);
                    EventSystem script = world.getSystem(EventSystem.class);
                    script.dispatchEvent(create);

                    GameUtils.triggerPainAnimation();
                }
            }

            if (floatText != null){
                EntityFactory.createEffect(world, pos.min, pos.max, floatText);
            }

            if (sound != null){
                ServiceLocator.get().getInstance(SoundManager.class).playSound(sound);
            }

            entity.destroy();
        }
    }
}
