/*
 * An ice spike that sweeps from startX to endX and back, taking duration seconds each way and
 * hitting each target at most once per sweep. A hit spawns an ice explosion at the target, calls
 * GameUtils.addGems with the damage and queues a damage event. Phase 1 hits targets behind the
 * leading edge (x plus reach). Phase 2 swaps the ends and hits targets ahead of the trailing edge
 * (x minus reach); the entity is destroyed when phase 2 ends.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.collect.SortableList;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.geom.Range;
import app.slot.ActorView;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Array;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import systems.Context2;
import systems.EventSystem;

public class IceSpikeSkill extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();

    public SortableList<Entity> targets;

    public long damage;
    public float reach;
    public float duration;
    public float startX;
    public float endX;
    private int phase;
    private float elapsed;
    /**
     * Targets already hit in the current sweep; the list is cleared at start and at the
     * turnaround.
     */
    private Array<Entity> hitEntities = new Array<>();

    public IceSpikeSkill() { typeId = TYPE_ID; }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float dt) {
        hitEntities.clear();
        elapsed = 0.0F;
        phase = 1;
        ActorView bullet = GameWorld.bulletPool.get(entity);
        // Doubles the effects playback rate and plays the move animation once, without looping.
        bullet.effects.setTimeScale(2.0F);
        bullet.playAnimation(0, "move", false);
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float dt) {
        elapsed += dt;
        // duration is the time per sweep, and each phase resets elapsed, so the whole skill lasts
        // about twice duration.
        float progress = elapsed / duration;
        Range range = Components.positions.get(entity);
        float t;
        switch (phase) {
            case 1:
                if (progress < 1.0F) {
                    // pow4In starts slowly and ends fast: progress 0.5 gives 0.0625, so on a sweep
                    // from 0 to 400 the spike is at x 25.
                    t = Interpolation.pow4In.apply(progress);
                    range.min = startX + (endX - startX) * t;
                    float spikeFrontX = range.min + reach;
                    int i = 0;
                    int count = targets.size();
                    while (i < count) {
                        Entity target = targets.get(i);
                        if (!hitEntities.contains(target, true)) {
                            Range targetPos = Components.positions.get(target);
                            float targetX = targetPos.min;
                            // Any target not yet hit that is left of the front counts, including
                            // targets behind the spike's start.
                            if (spikeFrontX > targetX) {
                                EntityFactory.createEffect(world, targetX, targetPos.max, "ice_explosion");
                                GameUtils.addGems(damage);
                                MessageEvent messageEvent = MessageEvent.create(4);
                                messageEvent.set(entity, target, damage, 2);
                                world.getSystem(EventSystem.class).queueEvent(messageEvent);
                                hitEntities.add(target);
                            }
                        }
                        i++;
                    }
                } else {
                    // Swap the ends so the spike travels back.
                    range.min = endX;
                    // Swapping the ends lets phase 2 reuse the same interpolation in the opposite
                    // direction; this changes the public startX and endX.
                    float swapTemp = endX;
                    endX = startX;
                    startX = swapTemp;
                    phase = 2;
                    elapsed = 0.0F;
                    // Clearing the list lets the return sweep hit the same targets again.
                    hitEntities.clear();
                    ActorView bullet = GameWorld.bulletPool.get(entity);
                    bullet.visible = true;
                }
                break;
            case 2:
                if (progress < 1.0F) {
                    t = Interpolation.pow4In.apply(progress);
                    range.min = startX + (endX - startX) * t;
                    float spikeBackX = range.min - reach;
                    int i = 0;
                    int count = targets.size();
                    while (i < count) {
                        Entity target = targets.get(i);
                        if (!hitEntities.contains(target, true)) {
                            Range targetPos = Components.positions.get(target);
                            float targetX = targetPos.min;
                            // Mirror of the outward test: targets to the right of the trailing
                            // edge are hit.
                            if (spikeBackX < targetX) {
                                EntityFactory.createEffect(world, targetX, targetPos.max, "ice_explosion");
                                GameUtils.addGems(damage);
                                MessageEvent messageEvent = MessageEvent.create(4);
                                messageEvent.set(entity, target, damage, 2);
                                world.getSystem(EventSystem.class).queueEvent(messageEvent);
                                hitEntities.add(target);
                            }
                        }
                        i++;
                    }
                } else {
                    entity.destroy();
                }
                break;
        }
    }
}
