/*
 * Moves the owning entity from a start point to a target point over duration, speeding up as it
 * goes. On arrival it plays an optional effect and sound, applies one of three hit modes and
 * destroys the entity. Mode 1 damages targets within radius, mode 2 puts a decay effect on targets
 * within radius, and mode 3 spawns an area damage object. Any other mode only destroys the entity.
 */
package app.skill;

import app.battle.GameUtils;
import app.bounds.UiUtils;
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
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import game.effect.EffectFactory;
import systems.Context2;

public class SpellEffectAction extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();
    public float startX, startY, targetX, targetY, radius, duration;
    public long damage;
    public SortableList<Entity> targets;
    public int mode;
    public String effectName;
    public String soundName;
    private float elapsed;
    public SpellEffectAction() {
        this.typeId = TYPE_ID;
    }
    @Override
    protected void onStart(World world, Context2 context, Entity entity, float dt) {
        Range posC = Components.positions.get(entity);
        posC.min = startX;
        posC.max = startY;
        elapsed = 0f;
    }
    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float dt) {
        elapsed += dt;
        // elapsed over duration gives the progress. pow2In squares it, so halfway through the time
        // (0.5) the entity has covered a quarter of the distance.
        float alpha = elapsed / duration;
        Range posC = Components.positions.get(entity);
        if(alpha < 1f) {
            float t = Interpolation.pow2In.apply(alpha);
            posC.min = startX + (targetX - startX) * t;
            posC.max = startY + (targetY - startY) * t;
            // Returns until progress reaches 1. The entity is never snapped onto the target point
            // before the hit.
            return;
        }
        // The visual effect is skipped when cheats are enabled. The sound and the hit still apply.
        if(effectName != null && !GameGlobals.cheatsEnabled) {
            EntityFactory.createEffect(world, targetX, targetY, effectName);
        }
        if(soundName != null) {
            ServiceLocator.get().getInstance(SoundManager.class).playSound(soundName);
        }
        switch(mode) {
            case 1: 
                GameUtils.damageTargetsInRadius(world, targetX, targetY, radius, damage, targets, 1);
                break;
            case 2: 
                float radiusSq = radius * radius;
                int count = targets.size();
                for(int i = 0; i < count; i++) {
                    Entity target = targets.get(i);
                    Range positionC = Components.positions.get(target);
                    // Strict test of squared distance against radius squared.
                    if(Vector2.dst2(targetX, targetY, positionC.min, positionC.max) < radiusSq) {
                        GameUtils.applyEffectToTarget(world, target, EffectFactory.obtainDecaySprite(1.5f, damage));
                    }
                }
                break;
            case 3: 
                // Uses the entity's last interpolated x, not targetX, to make a band 280 wide
                // centred there.
                Entity effect = UiUtils.spawn(world, PooledObjects.obtainAreaDamage(posC.min - 140f, posC.min + 140f, 4f, damage, targets, true));
                GameWorld.groups.add(effect, "gp_spell");
                break;
        }
        entity.destroy();
    }
}
